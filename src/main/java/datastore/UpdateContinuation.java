/*
 * Continuation that records the resumed value, sets the high bit of label and reenters
 * owner.update with a null first argument and itself.
 */
package datastore;

import context.Resumable;
import coroutine.ResumableImpl;

public final class UpdateContinuation extends ResumableImpl {
    public Object result;
    public final StoreUpdater owner;
    public int label;

    public UpdateContinuation(StoreUpdater owner, Resumable completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeStep(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.update(null, this);
    }
}
