// Stand-in for WorkManager's work generation id.
package shared;

/**
 * Names one piece of work; two keys are the same work only when they are the same instance.
 */
public final class WorkKey {
}
