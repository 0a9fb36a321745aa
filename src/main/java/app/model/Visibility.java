package app.model;

/**
 * Lists four visibility levels; ordinal() follows this declaration order, PUBLIC first.
 */
public enum Visibility
{
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE,
}
