/*
 * Runnable that runs one of several unrelated small jobs chosen by kind. target and arg are cast
 * to the types that case needs. The jobs are: answering a call with a Boolean, sending the
 * peripheral state to the event sink, notifying completion listeners, cancelling or forwarding
 * futures, stopping work, notifying state listeners, delivering a loaded typeface, and settling a
 * constraint-tracking worker. A kind paired with the wrong object types fails with a
 * ClassCastException when run.
 */
package norvolix;

import android.graphics.Typeface;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import asyncwork.ObservableFuture;
import channel.CallResult;
import channel.StreamSink;
import constraints.StateListener;
import fonts.FontCallback;
import futures.CancelledMarker;
import futures.SettableResult;
import runtime.NullChecks;
import scheduling.StopScheduler;
import shared.ChannelInfo;
import shared.SinkRegistry;
import shared.StateChangeHandler;
import shared.WorkKey;
import state.PeripheralState;
import tasks.ForwardingTask;
import tracking.StateTracker;
import work.CompletionListener;
import work.StartToken;
import work.TaskProcessor;
import work.TaskRunner;
import workresults.RetryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DispatchRunnable(int i, Object target, Object arg) {
        this.kind = i;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CallResult) this.target).success((Boolean) this.arg);
                return;
            case 1:
                StateChangeHandler handler = (StateChangeHandler) this.target;
                PeripheralState newState = (PeripheralState) this.arg;
                StreamSink sink = handler.sink;
                // With no sink attached, the state change is dropped.
                if (sink != null) {
                    // The ordinal is sent, so receivers depend on the declaration order of
                    // PeripheralState.
                    Integer ordinal = newState.ordinal();
                    SinkRegistry registry = sink.owner;
                    // only the sink currently registered on the channel may emit
                    if (!sink.closed.get() && registry.currentSink.get() == sink) {
                        ChannelInfo channel = registry.channel;
                        channel.messenger.send(channel.name, channel.codec.encode(ordinal));
                    }
                }
                return;
            case 2:
                TaskProcessor processor = (TaskProcessor) this.target;
                WorkKey key = (WorkKey) this.arg;
                // Listeners run while processor.lock is held, so code that changes the list under
                // the same lock cannot alter it mid-loop.
                synchronized (processor.lock) {
                    ArrayList listeners = processor.listeners;
                    // Size is read once before the loop; the index is advanced before each call.
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CompletionListener) listener).onFinished(key, false);
                    }
                }
                return;
            case 3:
                TaskRunner runner = (TaskRunner) this.target;
                Future pending = (ObservableFuture) this.arg;
                // The pending future is cancelled, with interruption allowed, only when the
                // runner's own future has been cancelled; otherwise nothing happens.
                if (runner.future.value instanceof CancelledMarker) {
                    pending.cancel(true);
                }
                return;
            case 4:
                StopScheduler scheduler = (StopScheduler) this.target;
                StartToken token = (StartToken) this.arg;
                NullChecks.checkParameter(scheduler, "this$0");
                NullChecks.checkParameter(token, "$token");
                scheduler.launcher.stopWork(token, 3);
                return;
            case 5:
                List list = (List) this.target;
                StateTracker tracker = (StateTracker) this.arg;
                NullChecks.checkParameter(list, "$listenersList");
                NullChecks.checkParameter(tracker, "this$0");
                for (StateListener stateListener : (Iterable<StateListener>) list) {
                    // Every listener in the list gets tracker.currentState, read again for each
                    // listener.
                    stateListener.onChanged(tracker.currentState);
                }
                return;
            case 6:
                ((FontCallback) this.target).onLoaded((Typeface) this.arg);
                return;
            case 7:
                ForwardingTask task = (ForwardingTask) this.target;
                SettableResult future = (SettableResult) this.arg;
                // Unless the task was cancelled, the future is settled from the task's source; a
                // cancelled task cancels the future instead.
                if (!(task.future.value instanceof CancelledMarker)) {
                    future.setFrom(task.source.get());
                    return;
                } else {
                    future.cancel(true);
                    return;
                }
            default:
                // Default, holding worker.lock: sets a retry result on worker.future when the
                // worker's constraints went unmet, otherwise mirrors delegate into worker.future.
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                ObservableFuture delegate = (ObservableFuture) this.arg;
                synchronized (worker.lock) {
                    if (worker.areConstraintsUnmet) {
                        SettableResult workerFuture = worker.future;
                        NullChecks.checkExpression(workerFuture, "future");
                        workerFuture.set(new RetryResult());
                    } else {
                        worker.future.setFrom(delegate);
                    }
                }
                return;
        }
    }
}
