// Stand-in for the coroutine runtime's context.
package context;

import functions.Invokable2;

/**
 * An immutable set of elements, at most one per key.
 */
public interface ExecutionContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, Invokable2 operation);

    /**
     * Abstract here, unlike Kotlin's CoroutineContext, whose plus has a default body.
     */
    ExecutionContext plus(ExecutionContext other);

    ExecutionContext minusKey(ContextKey key);
}
