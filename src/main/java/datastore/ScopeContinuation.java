/*
 * Continuation that stores the resumed value and reenters DataStoreImpl.resumeScope with the store
 * and itself.
 */
package datastore;

import coroutine.ResumableImpl;
import sync.SuspendLock;

public final class ScopeContinuation extends ResumableImpl {
    public final DataStoreImpl store;
    public Object value;
    public SuspendLock lock;

    public int label;

    public ScopeContinuation(DataStoreImpl store, ResumableImpl completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeStep(Object obj) {
        this.value = obj;
        // Sets the same resumed marker as the other continuations before reentering.
        this.label |= Integer.MIN_VALUE;
        return DataStoreImpl.resumeScope(this.store, this);
    }
}
