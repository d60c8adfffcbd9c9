package app.ids;

/**
 * Resource identifiers used by the application.
 */
public final class ResourceIds {
    /**
     * Compile-time int constants, so callers inline the values at build time.
     */
    public static final int firstResId = 0x7f030041;
    public static final int secondResId = 0x7f030276;
    public static final int thirdResId = 0x7f03034a;
}
