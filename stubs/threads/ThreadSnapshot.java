// Stand-in for the coroutine runtime's saved thread state.
package threads;

/**
 * The thread state saved while a coroutine runs.
 */
public final class ThreadSnapshot {
}
