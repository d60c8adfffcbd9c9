package app.ids;

/**
 * Resource identifiers used by the application.
 */
public final class StringResourceIds {
    /**
     * Consecutive compile-time constants, so callers inline the values at build time.
     */
    public static final int firstStringId = 0x7f060072;
    public static final int secondStringId = 0x7f060073;
}
