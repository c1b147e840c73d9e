// Stand-in for WorkManager's WorkerParameters (androidx is not served here).
package androidx.work;

/**
 * What WorkManager hands a worker at construction; the worker reads none of it.
 */
public final class WorkerParameters {
}
