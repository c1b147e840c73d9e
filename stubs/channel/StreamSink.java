// Stand-in for the UI framework's event sink.
package channel;

import java.util.concurrent.atomic.AtomicBoolean;

import shared.SinkRegistry;

/**
 * One listening session of an event stream; closed once the host cancels it.
 */
public final class StreamSink {
    public final SinkRegistry owner;
    public final AtomicBoolean closed = new AtomicBoolean();

    public StreamSink(SinkRegistry owner) {
        this.owner = owner;
    }
}
