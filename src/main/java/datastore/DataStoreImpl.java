package datastore;

import base.VoidResult;
import context.ExecutionContext;
import context.Resumable;
import coroutine.ResumableImpl;
import flow.ValueCollector;
import functions.Invokable2;
import jobs.FailedOutcome;
import jobs.PendingResult;
import runtime.NullChecks;
import shared.Failures;
import shared.SuspendCall;
import sync.SuspendLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * Keeps one text value (UTF-8) in one file. Each suspend function takes a completion and returns
 * its value or ResumableImpl.SUSPENDED; handed its own continuation with the sign bit of label set,
 * it clears the bit and goes on from label.
 */
public final class DataStoreImpl implements SuspendCall, StoreUpdater, UpdateRunner {
    public final File file;
    public final SuspendLock lock = new SuspendLock();
    public Version state = UnsetVersion.UNSET;
    // updates not yet answered, failed when the store closes
    public final ArrayList pending = new ArrayList();
    // each watcher is {collector, state it last received, completion resumed at close}
    public final ArrayList watchers = new ArrayList();

    public DataStoreImpl(File file) {
        this.file = file;
    }

    /**
     * Reads the value; the first read loads the file.
     */
    @Override
    public final Object call(Resumable completion) {
        ReadContinuation cont;
        if ((completion instanceof ReadContinuation) && (((ReadContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ReadContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ReadContinuation(this, (ResumableImpl) completion);
        }
        if (cont.label == 0) {
            // Only a read that finds no value yet suspends to load; later reads return the cached
            // value and never see later edits to the file.
            if (this.state instanceof UnsetVersion) {
                cont.label = 1;
                if (resumeScope(this, cont) == ResumableImpl.SUSPENDED) {
                    return ResumableImpl.SUSPENDED;
                }
            }
        } else {
            // Resumed with the load's outcome; a failed load is rethrown here.
            Failures.throwIfFailed(cont.result);
        }
        // A closed store holds a FinalState, which has no value, so this check must come before
        // the cast.
        checkOpen();
        return ((ValueState) this.state).value;
    }

    /**
     * Loads the file under the lock, unless a caller that held the lock before has loaded it.
     */
    public static Object resumeScope(DataStoreImpl store, Resumable completion) {
        ScopeContinuation cont;
        if ((completion instanceof ScopeContinuation) && (((ScopeContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ScopeContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ScopeContinuation(store, (ResumableImpl) completion);
        }
        if (cont.label == 0) {
            cont.lock = store.lock;
            cont.label = 1;
            if (cont.lock.lock(cont) == ResumableImpl.SUSPENDED) {
                return ResumableImpl.SUSPENDED;
            }
        } else {
            Failures.throwIfFailed(cont.value);
        }
        try {
            // load reads only while the state is unset, so callers queued behind the first loader
            // do not read the file again.
            store.load();
        } finally {
            cont.lock.unlock();
        }
        // Runs after the unlock and sends the loaded value to watchers that have none yet.
        store.notifyWatchers();
        return VoidResult.VALUE;
    }

    /**
     * Runs transform (an Invokable2 of the value and a completion) on the current value and stores
     * what it returns; updates run one at a time, in the order they came.
     */
    public final Object updateData(Invokable2 transform, Resumable completion) {
        NullChecks.checkParameter(transform, "transform");
        ExecutionContext callerContext = completion.getContext();
        // The caller's context holds a guard for each update it is already inside. Updating this
        // store from within its own transform would wait on the lock that transform holds, so it
        // is refused with IllegalStateException.
        NestedUpdateGuard parent = (NestedUpdateGuard) callerContext.get(DataStoreKey.KEY);
        if (parent != null) {
            parent.assertNoNestedUpdate(this);
        }
        // The ack's context gains this store's guard, and the transform runs in that context, so
        // nested calls find it.
        PendingResult ack = new PendingResult(callerContext.plus(new NestedUpdateGuard(parent, this)));
        return update(new UpdateMessage(transform, ack), completion);
    }

    @Override
    public final Object update(Object msg, Resumable completion) {
        UpdateContinuation cont;
        if ((completion instanceof UpdateContinuation) && (((UpdateContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (UpdateContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new UpdateContinuation(this, completion);
        }
        if (cont.label == 0) {
            UpdateMessage message = (UpdateMessage) msg;
            if (this.state instanceof FinalState) {
                // On a closed store the message fails at once, the way close fails the waiting
                // ones.
                new CombinedFunction(0).invoke(message, null);
            } else {
                // Listed before it waits for the lock, so close can fail it while it waits or
                // while its transform is suspended.
                this.pending.add(message);
                // The write runs as its own coroutine, whose completion is the ack.
                try {
                    Object written = run(message, message.ack);
                    if (written != ResumableImpl.SUSPENDED) {
                        message.ack.complete(written);
                    }
                } catch (Throwable th) {
                    // A synchronous failure is delivered through the ack like a later one, so the
                    // caller sees one path.
                    message.ack.complete(new FailedOutcome(th, false));
                }
            }
            cont.label = 1;
            // Returns the outcome now if the ack is done, else SUSPENDED.
            cont.result = message.ack.await(cont);
            if (cont.result == ResumableImpl.SUSPENDED) {
                return ResumableImpl.SUSPENDED;
            }
        }
        Failures.throwIfFailed(cont.result);
        return cont.result;
    }

    @Override
    public final Object run(Object msg, Resumable completion) {
        WriteContinuation cont;
        if ((completion instanceof WriteContinuation) && (((WriteContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (WriteContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new WriteContinuation(this, (ResumableImpl) completion);
        }
        if (cont.label == 0) {
            cont.store = this;
            // The message is kept in the frame because a resume does not pass it again.
            cont.value = msg;
            cont.label = 1;
            if (this.lock.lock(cont) == ResumableImpl.SUSPENDED) {
                return ResumableImpl.SUSPENDED;
            }
        }
        UpdateMessage message = (UpdateMessage) cont.value;
        String newValue;
        // Held from here until the value is written or the update fails, also while the transform
        // is suspended, so no finally releases it.
        try {
            if (cont.label == 1) {
                checkOpen();
                load();
                // Keeps the version that was read, so the write gets one past it: read 0, written
                // 1.
                cont.scratch = this.state;
                cont.label = 2;
                cont.input = message.transform.invoke(((ValueState) cont.scratch).value, cont);
                if (cont.input == ResumableImpl.SUSPENDED) {
                    return ResumableImpl.SUSPENDED;
                }
            }
            Failures.throwIfFailed(cont.input);
            // A close while the transform was suspended discards its value instead of writing it.
            checkOpen();
            newValue = (String) cont.input;
            write(newValue);
            // The state changes only after the file is written, so a failed write leaves the old
            // value and version.
            this.state = new ValueState(newValue, ((Version) cont.scratch).version + 1);
        } catch (Throwable th) {
            // Removes the message and releases the lock on every failure; the rethrow lets update
            // fail the ack.
            finish(message);
            throw th;
        }
        // Watchers are told before the lock is handed on, since a waiting update may run inside
        // finish and replace the state.
        notifyWatchers();
        finish(message);
        return newValue;
    }

    /**
     * Sends collector the current value, then each newer one; completion is resumed when the store
     * closes.
     */
    public final Object watch(ValueCollector collector, Resumable completion) {
        NullChecks.checkParameter(collector, "collector");
        // A null last state means the first value sent is whatever the store holds.
        this.watchers.add(new Object[]{collector, null, completion});
        // Loads the value first if no read has, and sends it.
        resumeScope(this, new PendingResult(completion.getContext()));
        // Always suspends; only a close resumes the completion.
        return ResumableImpl.SUSPENDED;
    }

    /**
     * Closes the store: the updates still waiting, and all later ones, fail with a
     * CancellationException.
     */
    public final void close() {
        // The version survives the close.
        this.state = new FinalState(this.state.version);
        CombinedFunction failUpdate = new CombinedFunction(0);
        // Iterates a copy so that pending may change while messages are failed.
        for (Object message : new ArrayList(this.pending)) {
            failUpdate.invoke(message, null);
        }
        this.pending.clear();
        // Each watcher sees the FinalState, is removed and has its completion resumed.
        notifyWatchers();
    }

    public final void notifyWatchers() {
        // Before the first load there is nothing to send; watchers added then get the value when
        // it loads.
        if (this.state instanceof UnsetVersion) {
            return;
        }
        // A copy, because the loop removes watchers while it runs.
        for (Object entry : new ArrayList(this.watchers)) {
            Object[] watcher = (Object[]) entry;
            // False only for a FinalState.
            if (!((Boolean) new VersionCheckLambda(2, null).invoke(this.state, null)).booleanValue()) {
                this.watchers.remove(watcher);
                ((Resumable) watcher[2]).resumeWith(VoidResult.VALUE);
            } else if (watcher[1] == null || !((Boolean) new MinVersionCheck((Version) watcher[1], null).invoke(this.state, null)).booleanValue()) {
                watcher[1] = this.state;
                ((ValueCollector) watcher[0]).emit(((ValueState) this.state).value);
            }
        }
    }

    private void checkOpen() {
        if (this.state instanceof FinalState) {
            throw new CancellationException("The DataStore is closed");
        }
    }

    private void load() {
        if (this.state instanceof UnsetVersion) {
            try {
                // A missing file reads as the empty string at version 0.
                this.state = new ValueState(this.file.exists() ? new String(Files.readAllBytes(this.file.toPath()), StandardCharsets.UTF_8) : "", 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void finish(UpdateMessage message) {
        this.pending.remove(message);
        // may hand the lock straight to a waiting update, which then runs
        this.lock.unlock();
    }

    /**
     * Writes a scratch file, syncs it and renames it over the file, so a reader never sees half a
     * value.
     */
    private void write(String value) {
        File scratch = new File(this.file.getPath() + ".tmp");
        try {
            FileOutputStream stream = new FileOutputStream(scratch);
            try {
                // The adapter leaves the stream open, so that it can be synced before it is closed.
                new FileOutputAdapter(stream).write(value.getBytes(StandardCharsets.UTF_8));
                // Synced before the close and the rename, so the renamed file already has its
                // bytes on disk.
                stream.getFD().sync();
            } finally {
                stream.close();
            }
            // renameTo reports failure by returning false, not by throwing.
            if (!scratch.renameTo(this.file)) {
                throw new IOException("Unable to rename " + scratch + " to " + this.file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
