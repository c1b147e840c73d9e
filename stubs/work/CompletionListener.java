// Stand-in for WorkManager's execution listener.
package work;

import shared.WorkKey;

/**
 * Told when a piece of work has finished, and whether it must be run again.
 */
public interface CompletionListener {
    void onFinished(WorkKey key, boolean needsReschedule);
}
