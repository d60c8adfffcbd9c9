package app.drawables;

/**
 * Resource identifier used by the application.
 */
public final class DrawableResourceIds {
    /**
     * Compile-time constant, so code using it inlines the value at build time.
     */
    public static final int drawableId = 0x7f080348;
}
