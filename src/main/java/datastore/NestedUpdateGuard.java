/*
 * Context element that forms a chain of guards through parent links, each tied to one store,
 * stored under DataStoreKey.KEY. assertNoNestedUpdate walks from this guard up through its parents
 * and throws IllegalStateException as soon as a guard's store is the same instance as the
 * candidate. It returns quietly once the chain ends. Lookup, removal and joining delegate to
 * ContextElementDefaults.
 */
package datastore;

import context.ContextElement;
import context.ContextKey;
import context.ExecutionContext;
import functions.Invokable2;
import helpers.ContextElementDefaults;

public final class NestedUpdateGuard implements ContextElement {
    public final NestedUpdateGuard parent;
    public final DataStoreImpl store;

    public NestedUpdateGuard(NestedUpdateGuard parent, DataStoreImpl store) {
        this.parent = parent;
        this.store = store;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return ContextElementDefaults.findElement(this, key);
    }

    public final void assertNoNestedUpdate(DataStoreImpl candidate) {
        // Compares by reference; an equal but distinct store instance does not trigger the
        // exception.
        if (this.store != candidate) {
            NestedUpdateGuard nestedUpdateGuard = this.parent;
            if (nestedUpdateGuard == null) {
                return;
            }
            // For a chain C(store3) to B(store2) to A(store1), a candidate of store1 passes C and
            // B and throws at A.
            nestedUpdateGuard.assertNoNestedUpdate(candidate);
            return;
        }
        throw new IllegalStateException("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        return ContextElementDefaults.removeElement(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return DataStoreKey.KEY;
    }

    @Override
    public final ExecutionContext plus(ExecutionContext other) {
        return ContextElementDefaults.joinContext(this, other);
    }

    @Override
    public final Object fold(Object initial, Invokable2 operation) {
        // A single element folds by applying the operation once, with this as the element.
        return operation.invoke(initial, this);
    }
}
