/*
 * Singleton context key under which NestedUpdateGuard elements are stored.
 */
package datastore;

import context.ContextKey;

public final class DataStoreKey implements ContextKey {
    public static final DataStoreKey KEY = new DataStoreKey();
}
