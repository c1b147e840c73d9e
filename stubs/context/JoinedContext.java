// Stand-in for the coroutine runtime's combined context.
package context;

import datastore.CombinedFunction;
import functions.Invokable2;
import helpers.ContextElementDefaults;

/**
 * A context of more than one element: element added onto the context left.
 */
public final class JoinedContext implements ExecutionContext {
    /**
     * Unlike Kotlin's CombinedContext, this stub defines no equals or hashCode, so contexts with
     * equal elements compare unequal unless identical.
     */
    public final ContextElement element;
    public final ExecutionContext left;

    public JoinedContext(ContextElement element, ExecutionContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        ContextElement found = this.element.get(key);
        return found != null ? found : this.left.get(key);
    }

    @Override
    public final Object fold(Object initial, Invokable2 operation) {
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext other) {
        return ContextElementDefaults.joinContext(this, other);
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        if (this.element.get(key) != null) {
            return this.left;
        }
        ExecutionContext newLeft = this.left.minusKey(key);
        if (newLeft == this.left) {
            return this;
        }
        return newLeft == EmptyContext.INSTANCE ? this.element : new JoinedContext(this.element, newLeft);
    }

    @Override
    public final String toString() {
        return "[" + this.fold("", new CombinedFunction(1)) + "]";
    }
}
