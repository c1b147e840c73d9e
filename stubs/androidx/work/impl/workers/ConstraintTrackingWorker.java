// Stand-in for WorkManager's ConstraintTrackingWorker (androidx is not served here).
package androidx.work.impl.workers;

import futures.SettableResult;

/**
 * Holds the state that the worker's completion step reads: its lock, whether its constraints went
 * unmet, and the future its result goes to.
 */
public final class ConstraintTrackingWorker {
    /**
     * Plain public fields, unlike WorkManager's class, a ListenableWorker keeping them private.
     */
    public final Object lock = new Object();
    public volatile boolean areConstraintsUnmet;
    public final SettableResult future = new SettableResult();
}
