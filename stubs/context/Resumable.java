// Stand-in for the coroutine runtime's continuation.
package context;

/**
 * Where a suspended call goes on: it runs in its context and is resumed with a value or a
 * jobs.FailedOutcome.
 */
public interface Resumable {
    ExecutionContext getContext();

    void resumeWith(Object result);
}
