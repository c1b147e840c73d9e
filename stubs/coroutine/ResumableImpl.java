// Stand-in for the coroutine runtime's continuation base class.
package coroutine;

import context.ExecutionContext;
import context.Resumable;
import jobs.FailedOutcome;

/**
 * A continuation of a suspend function: resuming runs the next step, and the step's outcome, a
 * thrown failure included, goes on to the completion unless the step suspended again.
 */
public abstract class ResumableImpl implements Resumable {
    /**
     * Returned by a suspend function that has suspended and will resume its completion later.
     */
    public static final Object SUSPENDED = new Object();
    public final Resumable completion;

    public ResumableImpl(Resumable completion) {
        this.completion = completion;
    }

    public abstract Object invokeStep(Object result);

    @Override
    public ExecutionContext getContext() {
        return this.completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeStep(result);
        } catch (Throwable th) {
            outcome = new FailedOutcome(th, false);
        }
        // A null completion drops the outcome, where Kotlin's base continuation fails on
        // completion!!.
        if (outcome != SUSPENDED && this.completion != null) {
            // Resumes the completion by recursion, where Kotlin's base continuation loops to keep
            // the stack short.
            this.completion.resumeWith(outcome);
        }
    }
}
