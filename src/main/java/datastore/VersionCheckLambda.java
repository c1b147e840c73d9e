/*
 * Suspend block that answers true unless the given value is a FinalState. invoke creates a copy
 * holding that value, runs its step at once and returns the Boolean.
 */
package datastore;

import base.VoidResult;
import context.Resumable;
import coroutine.SuspendBlock;
import functions.Invokable2;
import shared.Failures;

public final class VersionCheckLambda extends SuspendBlock implements Invokable2 {
    public Object version;

    @Override
    public final Object invokeStep(Object result) {
        Failures.throwIfFailed(result);
        // A null value is not a FinalState, so it yields true.
        return Boolean.valueOf(!(this.version instanceof FinalState));
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Version version = (Version) first;
        return ((VersionCheckLambda) create((Resumable) second, version)).invokeStep(VoidResult.VALUE);
    }

    @Override
    public final Resumable create(Resumable completion, Object value) {
        VersionCheckLambda versionCheckLambda = new VersionCheckLambda(2, completion);
        // The value is set only on the new copy, so one instance can serve as the template for
        // many calls.
        versionCheckLambda.version = value;
        return versionCheckLambda;
    }

    public VersionCheckLambda(int i, Resumable completion) {
        super(i, completion);
    }
}
