// Stand-in for the coroutine runtime's suspend-lambda base class.
package coroutine;

import context.Resumable;

/**
 * A suspend lambda; create makes the instance that runs one call of it.
 */
public abstract class SuspendBlock extends ResumableImpl {
    /**
     * arity is the lambda's number of parameters, the completion included.
     */
    public SuspendBlock(int arity, Resumable completion) {
        // arity is dropped, unlike Kotlin's SuspendLambda, which keeps it for arity and toString.
        super(completion);
    }

    public Resumable create(Resumable completion, Object value) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
