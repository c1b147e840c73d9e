package datastore;

import context.Resumable;

/**
 * Suspend call that applies one update and writes its value.
 */
public interface UpdateRunner {
    /**
     * Returns the written value, or SUSPENDED while waiting for the lock or the transform.
     */
    Object run(Object message, Resumable completion);
}
