// Stand-in for WorkManager's ConstraintTrackingWorker (androidx is not served here).
package androidx.work.impl.workers;

import futures.SettableResult;

/**
 * Holds the state that the worker's completion step reads: its lock, whether its constraints went
 * unmet, and the future its result goes to.
 */
public final class ConstraintTrackingWorker {
    public final Object k = new Object();
    public volatile boolean l;
    public final SettableResult m = new SettableResult();
}
