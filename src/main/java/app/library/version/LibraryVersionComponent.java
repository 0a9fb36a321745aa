/*
 * Two static factories each build an m0.c_2 for LibraryVersion.class: one wraps a fixed name and
 * version in LibraryVersionValue, the other passes a k_2 built on Context.class to builder.a and
 * hands the name and contextFactory to e_2.
 */
package app.library.version;

import android.content.Context;

import m0.k_2;
import app.library.version.e_2;

/**
 * Builds components that provide a {@link LibraryVersion}.
 */
public class LibraryVersionComponent
{

    public static m0.c_2<?> createVersionComponent(
            final String libraryName, final String libraryVersion)
    {
        // Throws NullPointerException for a null name or version before any builder is made.
        LibraryVersionValue version = new LibraryVersionValue(libraryName, libraryVersion);
        m0.c_2.b_2 builder = m0.c_2.a(LibraryVersion.class);
        builder.d = 1;
        builder.e = new m0.b_2(version, 0);
        return builder.b();
    }

    public static m0.c_2<?> createContextComponent(
            final String libraryName, final ContextFactory<Context> contextFactory)
    {
        m0.c_2.b_2 builder = m0.c_2.a(LibraryVersion.class);
        builder.d = 1;
        builder.a(new k_2(Context.class, 1, 0));
        builder.e = new e_2(libraryName, contextFactory);
        return builder.b();
    }

    public interface ContextFactory<T>
    {
    }

}
