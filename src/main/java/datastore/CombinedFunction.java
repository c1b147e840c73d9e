/*
 * Implements a two-argument function whose behaviour is fixed by caseIndex at construction. invoke
 * casts both arguments to the types that case expects. One case fails an update message's
 * acknowledgement. Others join context elements into a string, merge or add an element into a
 * context, count or find thread-bound elements, or return the first argument as a Boolean or
 * snapshot. Each case is self-contained and shares no state, so a wrong index or mismatched
 * argument types show up only as a ClassCastException inside invoke.
 */
package datastore;

import base.VoidResult;
import context.ContextElement;
import context.EmptyContext;
import context.ExecutionContext;
import context.Interceptor;
import context.InterceptorKey;
import context.JoinedContext;
import functions.Invokable2;
import java.util.concurrent.CancellationException;
import jobs.FailedOutcome;
import jobs.PendingResult;
import jobs.ThreadBoundElement;
import runtime.NullChecks;
import threads.ThreadSnapshot;

public final class CombinedFunction implements Invokable2 {
    /**
     * Selects the case run by invoke; any value outside 0 to 8 falls to the default branch.
     */
    public final int caseIndex;

    public CombinedFunction(int i) {
        this.caseIndex = i;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.caseIndex) {
            case 0:
                UpdateMessage message = (UpdateMessage) first;
                Throwable th = (Throwable) second;
                NullChecks.checkParameter(message, "msg");
                PendingResult ack = message.ack;
                // A null cause still fails the acknowledgement, using a cancellation exception as
                // the cause.
                if (th == null) {
                    th = new CancellationException("DataStore scope was cancelled before updateData could complete");
                }
                // The ack is always completed with a failure in this case, never with a value.
                ack.complete(new FailedOutcome(th, false));
                return VoidResult.VALUE;
            case 1:
                String str = (String) first;
                ContextElement element = (ContextElement) second;
                NullChecks.checkParameter(str, "acc");
                NullChecks.checkParameter(element, "element");
                // Builds a comma-separated list during a fold, for example "" and A give "A", then
                // "A" and B give "A, B".
                return str.length() == 0 ? element.toString() : str + ", " + element;
            case 2:
                ExecutionContext acc = (ExecutionContext) first;
                ContextElement added = (ContextElement) second;
                ExecutionContext combined = added;
                NullChecks.checkParameter(acc, "acc");
                NullChecks.checkParameter(combined, "element");
                // Removing the added element's key first means an element already in acc with the
                // same key is replaced, not duplicated.
                ExecutionContext rest = acc.minusKey(added.getKey());
                EmptyContext empty = EmptyContext.INSTANCE;
                // When nothing else remains, the result is the added element alone.
                if (rest != empty) {
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    Interceptor interceptor = (Interceptor) rest.get(interceptorKey);
                    if (interceptor == null) {
                        combined = new JoinedContext(added, rest);
                    } else {
                        // keep the interceptor as the outermost element
                        ExecutionContext withoutInterceptor = rest.minusKey(interceptorKey);
                        combined = withoutInterceptor == empty ? new JoinedContext(interceptor, combined) : new JoinedContext(interceptor, new JoinedContext(added, withoutInterceptor));
                    }
                }
                return combined;
            case 3:
                // Cases 3 and 4 behave identically: they add the element to the context with plus.
                return ((ExecutionContext) first).plus((ContextElement) second);
            case 4:
                return ((ExecutionContext) first).plus((ContextElement) second);
            case 5:
                return (Boolean) first;
            case 6:
                // Counting step for a fold, for example 2 becomes 3; a null or non-Integer first
                // argument throws.
                int count = ((Integer) first).intValue();
                return count + 1;
            case 7:
                ContextElement candidate = (ContextElement) second;
                if (candidate instanceof ThreadBoundElement) {
                    // A first argument that is not an Integer, such as an element returned
                    // earlier, counts as 1.
                    Integer num = first instanceof Integer ? (Integer) first : null;
                    int threadCount = num != null ? num.intValue() : 1;
                    // Starting from 0, the first thread-bound element is returned itself; the next
                    // one turns the result into 2, then 3, and so on. Other elements leave the
                    // accumulator unchanged.
                    return threadCount == 0 ? candidate : Integer.valueOf(threadCount + 1);
                }
                return first;
            case 8:
                ThreadBoundElement found = (ThreadBoundElement) first;
                ContextElement next = (ContextElement) second;
                // Keeps the first thread-bound element seen; later ones are ignored once found is
                // non-null.
                if (found == null && (next instanceof ThreadBoundElement)) {
                    found = (ThreadBoundElement) next;
                }
                return found;
            default:
                return (ThreadSnapshot) first;
        }
    }
}
