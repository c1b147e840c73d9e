/*
 * Suspend block that checks whether a given Version is a ValueState whose version number is at
 * most minVersion's. invoke builds a fresh instance bound to the completion and the value, then
 * runs its step immediately and returns the Boolean.
 */
package datastore;

import base.VoidResult;
import context.Resumable;
import coroutine.SuspendBlock;
import functions.Invokable2;
import shared.Failures;

public final class MinVersionCheck extends SuspendBlock implements Invokable2 {
    public final Version minVersion;
    public Object value;

    public MinVersionCheck(Version version, Resumable completion) {
        super(2, completion);
        this.minVersion = version;
    }

    @Override
    public final Object invokeStep(Object result) {
        // A failed resume result is rethrown before the stored value is examined.
        Failures.throwIfFailed(result);
        Version version = (Version) this.value;
        // Short-circuiting means minVersion is cast to ValueState only when value is a ValueState;
        // then minVersion must be one too. For example, 3 against a minimum of 5 gives true, and
        // an UnsetVersion gives false.
        return Boolean.valueOf((version instanceof ValueState) && ((ValueState) version).version <= ((ValueState) this.minVersion).version);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Version version = (Version) first;
        return ((MinVersionCheck) create((Resumable) second, version)).invokeStep(VoidResult.VALUE);
    }

    @Override
    public final Resumable create(Resumable completion, Object newValue) {
        // create leaves this instance untouched and stores the value only in the copy that
        // invokeStep reads.
        MinVersionCheck minVersionCheck = new MinVersionCheck(this.minVersion, completion);
        minVersionCheck.value = newValue;
        return minVersionCheck;
    }
}
