package shared;

import android.os.Handler;
import android.os.Looper;

import channel.StreamSink;
import norvolix.DispatchRunnable;
import state.PeripheralState;

import java.util.function.Consumer;

/**
 * The plugin's state stream: the last published state, and the sink the host listens on, which the
 * channel hands over on each listen.
 */
public final class StateChangeHandler implements Consumer {
    public PeripheralState state = PeripheralState.idle;
    public StreamSink sink;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void accept(Object listeningSink) {
        // Each listen replaces the sink.
        this.sink = (StreamSink) listeningSink;
    }

    public final void publish(PeripheralState newState) {
        // The field changes at once but the host hears later, on the main looper.
        this.state = newState;
        this.mainHandler.post(new DispatchRunnable(1, this, newState));
    }
}
