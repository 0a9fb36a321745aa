package app.library.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

/**
 * Represents the name and version of a library.
 */
@AutoValue
public abstract class LibraryVersion
{

    /**
     * Implementations must never return null. LibraryVersionValue.equals calls equals on both
     * values.
     */
    public abstract @Nonnull
    String getLibraryName();

    public abstract @Nonnull
    String getVersion();

}
