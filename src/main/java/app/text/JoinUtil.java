package app.text;

public final class JoinUtil {
    private JoinUtil() {
    }

    /** Joins parts with separator between each two: {"a", "b"} and "," give "a,b". */
    public static String join(String[] parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) joined.append(separator);
            joined.append(parts[i]);
        }
        return joined.toString();
    }
}
