// Stand-in for the UI framework's event channel, which the host listens to and cancels.
package shared;

import channel.StreamSink;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * An event stream on a channel. When the host listens, a new sink becomes current and is handed to
 * the stream's handler; when it cancels, that sink is closed.
 */
public final class SinkRegistry {
    public final AtomicReference currentSink = new AtomicReference();
    public final ChannelInfo channel;
    public final Consumer onListen;

    public SinkRegistry(ChannelInfo channel, Consumer onListen) {
        this.channel = channel;
        this.onListen = onListen;
    }

    public final void listen() {
        StreamSink sink = new StreamSink(this);
        // Flutter cancels the handler of a replaced sink; this stub doesn't.
        this.currentSink.set(sink);
        this.onListen.accept(sink);
    }

    public final void cancel() {
        StreamSink sink = (StreamSink) this.currentSink.getAndSet(null);
        if (sink != null) {
            sink.closed.set(true);
        }
    }
}
