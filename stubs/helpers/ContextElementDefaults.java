// Stand-in for the coroutine runtime's default context-element operations.
package helpers;

import context.ContextElement;
import context.ContextKey;
import context.EmptyContext;
import context.ExecutionContext;
import datastore.CombinedFunction;

/**
 * What a single context element does for get, minusKey and plus.
 */
public final class ContextElementDefaults {
    public static ContextElement findElement(ContextElement element, ContextKey key) {
        return element.getKey() == key ? element : null;
    }

    public static ExecutionContext removeElement(ContextElement element, ContextKey key) {
        return element.getKey() == key ? EmptyContext.INSTANCE : element;
    }

    public static ExecutionContext joinContext(ExecutionContext context, ExecutionContext other) {
        // Adding the empty context changes nothing; otherwise each element of other is added in turn.
        return other == EmptyContext.INSTANCE ? context : (ExecutionContext) other.fold(context, new CombinedFunction(2));
    }
}
