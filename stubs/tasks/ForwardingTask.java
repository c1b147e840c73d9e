// Stand-in for WorkManager's foreground-forwarding task.
package tasks;

import asyncwork.ObservableFuture;
import futures.SettableResult;

import java.util.function.Supplier;

/**
 * A task whose outcome, once its own future is not cancelled, is the future that source gives.
 */
public final class ForwardingTask {
    public final SettableResult future = new SettableResult();
    public final Supplier<ObservableFuture> source;

    public ForwardingTask(Supplier<ObservableFuture> source) {
        this.source = source;
    }
}
