/*
 * Suspend block that does nothing except rethrow a failed result. invoke creates a new instance
 * bound to the completion and runs its step once, always returning VoidResult.VALUE.
 */
package datastore;

import base.VoidResult;
import context.Resumable;
import coroutine.SuspendBlock;
import flow.ValueCollector;
import functions.Invokable2;
import shared.Failures;

public final class SuspendUnitAction extends SuspendBlock implements Invokable2 {
    @Override
    public final Object invokeStep(Object result) {
        Failures.throwIfFailed(result);
        return VoidResult.VALUE;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        SuspendUnitAction suspendUnitAction = (SuspendUnitAction) create((Resumable) second, (ValueCollector) first);
        VoidResult unit = VoidResult.VALUE;
        // The step's return value is not used; the unit value is returned directly.
        suspendUnitAction.invokeStep(unit);
        return unit;
    }

    @Override
    public final Resumable create(Resumable completion, Object value) {
        // The collector passed as value is discarded; each call gets a fresh instance.
        return new SuspendUnitAction(2, completion);
    }

    public SuspendUnitAction(int i, Resumable completion) {
        super(i, completion);
    }
}
