// Stand-in for the coroutine runtime's failed completion.
package jobs;

/**
 * The outcome of a call that failed with cause.
 */
public final class FailedOutcome {
    public final Throwable cause;
    public final boolean handled;

    public FailedOutcome(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
