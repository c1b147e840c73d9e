// Stand-in for the coroutine runtime's result check (throwOnFailure).
package shared;

import jobs.FailedOutcome;

/**
 * Rethrows the cause of a failed resume value.
 */
public final class Failures {
    public static void throwIfFailed(Object result) {
        if (result instanceof FailedOutcome) {
            Throwable cause = ((FailedOutcome) result).cause;
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // Kotlin rethrows checked causes unwrapped.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
