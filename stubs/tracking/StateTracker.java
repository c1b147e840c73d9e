// Stand-in for WorkManager's constraint tracker.
package tracking;

/**
 * Tracks one device state (battery, network, storage); currentState is the latest reading.
 */
public final class StateTracker {
    public volatile Object currentState;
}
