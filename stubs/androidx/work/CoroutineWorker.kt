// Stand-in for WorkManager's CoroutineWorker (androidx is not served here).
package androidx.work

import android.content.Context

/** A worker whose work is one suspend call; the host or a test calls [doWork] in its own scope. */
abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker() {
    /**
     * Nothing here calls doWork, unlike WorkManager, whose startWork runs it.
     */
    abstract suspend fun doWork(): Result
}
