// Stand-in for WorkManager's worker wrapper.
package work;

import futures.SettableResult;

/**
 * Runs one worker; future is the outcome it reports.
 */
public final class TaskRunner {
    public final SettableResult future = new SettableResult();
}
