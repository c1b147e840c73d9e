package datastore;

import context.Resumable;

/**
 * Suspend call that hands an update to the store's writer and answers with its outcome.
 */
public interface StoreUpdater {
    /**
     * Returns the update's value or SUSPENDED; a failed update is thrown.
     */
    Object update(Object message, Resumable completion);
}
