// Stand-in for the coroutine runtime's empty context.
package context;

import functions.Invokable2;

/**
 * The context with no elements.
 */
public final class EmptyContext implements ExecutionContext {
    /**
     * Keeps Object's toString, unlike Kotlin's EmptyCoroutineContext, which prints its name.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public final Object fold(Object initial, Invokable2 operation) {
        return initial;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext other) {
        return other;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        return this;
    }
}
