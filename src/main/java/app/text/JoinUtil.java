/*
 * Wraps String.join in a static helper; the private constructor stops instances from being made.
 */
package app.text;

public final class JoinUtil {
    private JoinUtil() {
    }

    /** Joins parts with separator between each two: {"a", "b"} and "," give "a,b". */
    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }
}
