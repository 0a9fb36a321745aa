/*
 * Produces a space-separated list of "name/version" entries: the set given to the constructor is
 * formatted once and kept, while the set from versionSource is formatted again on every a() call
 * and appended.
 */
package app.library.version;

import java.util.Iterator;
import java.util.Set;

import app.library.version.c_2;
import app.library.version.g_2;

public class LibraryVersionSummary implements g_2
{

    public final String versionSummary;

    public final c_2 versionSource;

    public LibraryVersionSummary(Set<LibraryVersion> versions, c_2 versionSource)
    {
        this.versionSummary = joinVersions(versions);
        this.versionSource = versionSource;
    }

    @Override
    public String a()
    {
        // With an empty constructor set and a non-empty source set, the result begins with a
        // space.
        if (versionSource.a().isEmpty())
        {
            return versionSummary;
        }
        return versionSummary + " " + joinVersions(versionSource.a());
    }

    // Formats each entry as "name/version", separated by spaces.
    public static String joinVersions(Set<LibraryVersion> versions)
    {
        StringBuilder content = new StringBuilder();
        // Entries follow the set's iteration order; e.g. {a 1, b 2} gives "a/1 b/2", and an empty
        // set gives "".
        Iterator<LibraryVersion> iterator = versions.iterator();
        while (iterator.hasNext())
        {
            LibraryVersion version = iterator.next();
            content.append(version.getLibraryName());
            content.append('/');
            content.append(version.getVersion());
            if (iterator.hasNext())
            {
                content.append(' ');
            }
        }
        return content.toString();
    }

}
