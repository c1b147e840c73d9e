// Stand-in for the futures library's settable future.
package futures;

import asyncwork.ObservableFuture;
import jobs.FailedOutcome;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that is set once: to a value, to a failure (a FailedOutcome), to a CancelledMarker, or to
 * whatever another future ends in.
 */
public final class SettableResult implements ObservableFuture {
    public Object value;
    public boolean done;
    public final ArrayList followers = new ArrayList();

    public final boolean set(Object result) {
        ArrayList ready;
        synchronized (this) {
            if (this.done) {
                return false;
            }
            this.value = result;
            this.done = true;
            notifyAll();
            ready = new ArrayList(this.followers);
        }
        for (Object follower : ready) {
            ((SettableResult) follower).set(result);
        }
        return true;
    }

    /**
     * Takes over source's outcome: now when it is done, else when a SettableResult source is set.
     */
    public final boolean setFrom(ObservableFuture source) {
        if (source instanceof SettableResult) {
            SettableResult settable = (SettableResult) source;
            synchronized (settable) {
                if (!settable.done) {
                    // Returns true even when this future is already done, where Guava's setFuture
                    // returns false.
                    settable.followers.add(this);
                    return true;
                }
            }
            return set(settable.value);
        }
        try {
            // Blocks on source.get() until the source finishes, unlike Guava's setFuture, which
            // registers a listener and returns at once.
            return set(source.get());
        } catch (CancellationException e) {
            return cancel(false);
        } catch (ExecutionException e) {
            return set(new FailedOutcome(e.getCause(), false));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return set(new FailedOutcome(e, false));
        }
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Ignores mayInterruptIfRunning and, unlike Guava, does not pass the cancellation on to a
        // source given to setFrom.
        return set(new CancelledMarker());
    }

    @Override
    public final boolean isCancelled() {
        return this.value instanceof CancelledMarker;
    }

    @Override
    public final synchronized boolean isDone() {
        return this.done;
    }

    @Override
    public final synchronized Object get() throws InterruptedException, ExecutionException {
        while (!this.done) {
            wait();
        }
        return outcome();
    }

    @Override
    public final synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!this.done) {
            unit.timedWait(this, timeout);
        }
        if (!this.done) {
            throw new TimeoutException();
        }
        return outcome();
    }

    private Object outcome() throws ExecutionException {
        if (this.value instanceof CancelledMarker) {
            throw new CancellationException();
        }
        if (this.value instanceof FailedOutcome) {
            throw new ExecutionException(((FailedOutcome) this.value).cause);
        }
        return this.value;
    }
}
