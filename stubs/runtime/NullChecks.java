// Stand-in for the Kotlin runtime's null checks (Intrinsics), with their messages.
package runtime;

import kotlin.UninitializedPropertyAccessException;

/**
 * The checks compiled Kotlin code makes on values it declares non-null.
 */
public final class NullChecks {
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            // Kotlin's message also names the method; this one gives only the parameter.
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }
}
