// Stand-in for WorkManager's retry result (androidx is not served here).
package workresults;

import androidx.work.ListenableWorker;

/**
 * The result that asks WorkManager to run the work again later.
 */
public final class RetryResult extends ListenableWorker.Result {
    public RetryResult() {
        super("RETRY");
    }
}
