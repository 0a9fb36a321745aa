/*
 * Immutable LibraryVersion holding a name and a version, both checked non-null at construction,
 * with value equality.
 */
package app.library.version;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class LibraryVersionValue extends LibraryVersion
{

    public final String libraryName;

    public final String version;

    public LibraryVersionValue(String libraryName, String version)
    {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public @Nonnull
    String getLibraryName()
    {
        return libraryName;
    }

    @Override
    public @Nonnull
    String getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        // Any LibraryVersion with the same name and version is equal, not only this class.
        if (o instanceof LibraryVersion)
        {
            LibraryVersion that = (LibraryVersion) o;
            return libraryName.equals(that.getLibraryName()) && version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Multiplication binds tighter than XOR, so this is ((nameHash ^ 1000003) * 1000003) ^
        // versionHash, wrapping on int overflow; equal pairs give equal hashes.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString()
    {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }

}
