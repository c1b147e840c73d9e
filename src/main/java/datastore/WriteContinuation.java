/*
 * Continuation for the update body. On resume it records the input, sets the high bit of label and
 * reenters body.run with null and itself. Its other fields are not touched here.
 */
package datastore;

import coroutine.ResumableImpl;
import runtime.ValueRef;

public final class WriteContinuation extends ResumableImpl {
    public DataStoreImpl store;
    public ValueRef mutex;
    public Object input;
    public Object value;
    public Object result;
    public final UpdateRunner body;

    public int label;
    public Object scratch;

    public WriteContinuation(UpdateRunner body, ResumableImpl completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public final Object invokeStep(Object obj) {
        this.input = obj;
        this.label |= Integer.MIN_VALUE;
        return this.body.run(null, this);
    }
}
