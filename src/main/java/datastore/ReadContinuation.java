/*
 * Continuation that records the value it is resumed with, marks itself as resumed and reenters
 * body.call with itself. body can then read result and label to decide where to continue.
 */
package datastore;

import coroutine.ResumableImpl;
import shared.SuspendCall;

public final class ReadContinuation extends ResumableImpl {
    public Object result;
    public final SuspendCall body;

    public int label;

    public ReadContinuation(SuspendCall body, ResumableImpl completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public final Object invokeStep(Object result) {
        this.result = result;
        // high bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.body.call(this);
    }
}
