// Stand-in for the coroutine runtime's completable deferred value.
package jobs;

import context.ExecutionContext;
import context.Resumable;
import coroutine.ResumableImpl;

import java.util.ArrayList;

/**
 * A value that is completed once; waiters are resumed with it. It can serve as the completion of
 * a suspend call made from outside any coroutine.
 */
public final class PendingResult extends ResumableImpl {
    public final ExecutionContext context;
    public boolean done;
    public Object value;
    public final ArrayList waiters = new ArrayList();

    public PendingResult(ExecutionContext context) {
        super(null);
        this.context = context;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.context;
    }

    @Override
    public final Object invokeStep(Object result) {
        complete(result);
        return result;
    }

    public final boolean complete(Object result) {
        if (this.done) {
            return false;
        }
        this.done = true;
        this.value = result;
        ArrayList ready = new ArrayList(this.waiters);
        this.waiters.clear();
        // Waiters resume right here on this thread, unlike kotlinx, which dispatches each one.
        for (Object waiter : ready) {
            ((Resumable) waiter).resumeWith(result);
        }
        return true;
    }

    /**
     * The value (or FailedOutcome) when done; else waiter is resumed with it later.
     */
    public final Object await(Resumable waiter) {
        if (this.done) {
            return this.value;
        }
        this.waiters.add(waiter);
        return SUSPENDED;
    }
}
