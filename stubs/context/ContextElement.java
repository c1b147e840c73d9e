// Stand-in for the coroutine runtime's context element.
package context;

/**
 * A context of one element, stored under its key.
 */
public interface ContextElement extends ExecutionContext {
    /**
     * Unlike Kotlin's Element, this gives no default get, fold or minusKey.
     */
    ContextKey getKey();
}
