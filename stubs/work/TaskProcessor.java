// Stand-in for WorkManager's work processor.
package work;

import java.util.ArrayList;

/**
 * Runs work and tells its listeners, under lock, when a piece of work has finished.
 */
public final class TaskProcessor {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
}
