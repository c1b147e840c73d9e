// Stand-in for WorkManager's constraint listener.
package constraints;

/**
 * Told each new reading of a tracked state.
 */
public interface StateListener {
    void onChanged(Object state);
}
