// Stand-in for the coroutine runtime's flow collector.
package flow;

/**
 * Receives the values of a stream, one at a time.
 */
public interface ValueCollector {
    /**
     * emit returns at once here; Kotlin's FlowCollector.emit is a suspend call.
     */
    void emit(Object value);
}
