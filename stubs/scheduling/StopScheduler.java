// Stand-in for WorkManager's timed stop of a started piece of work.
package scheduling;

import work.StartToken;

/**
 * Stops a started piece of work through its launcher.
 */
public final class StopScheduler {
    public final Launcher launcher;

    public StopScheduler(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Starts and stops work; the caller that owns the work implements it.
     */
    public interface Launcher {
        void stopWork(StartToken token, int reason);
    }
}
