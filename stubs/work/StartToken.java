// Stand-in for WorkManager's start/stop token.
package work;

/**
 * Names one start of a piece of work, so that exactly that start can be stopped.
 */
public final class StartToken {
}
