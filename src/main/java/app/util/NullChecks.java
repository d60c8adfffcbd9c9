/*
 * Gives one static precondition check. The supplier builds the message only when the value is
 * null, so calls that pass do no string concatenation.
 */
package app.util;

import java.util.Objects;

public final class NullChecks {
    private NullChecks() {
    }

    /** Throws a NullPointerException naming the parameter when value is null. */
    public static void checkParameter(Object value, String name) {
        Objects.requireNonNull(value, () -> "Parameter specified as non-null is null: " + name);
    }
}
