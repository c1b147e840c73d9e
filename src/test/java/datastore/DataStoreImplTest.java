/*
 * Exercises the file-backed store directly, starting each suspend call with start and steering
 * suspension by hand. A transform that returns SUSPENDED keeps the write lock until its saved
 * continuation is resumed. Stores sit over files in a fresh temporary folder, and a second store
 * on the same file reads what the first wrote, which proves the disk write. The last two tests
 * check context lookup and the version predicates that notifyWatchers relies on.
 */
package datastore;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import context.ContextElement;
import context.ContextKey;
import context.EmptyContext;
import context.ExecutionContext;
import context.Interceptor;
import context.InterceptorKey;
import context.JoinedContext;
import context.Resumable;
import coroutine.ResumableImpl;
import functions.Invokable2;
import helpers.ContextElementDefaults;
import jobs.FailedOutcome;
import jobs.PendingResult;
import jobs.ThreadBoundElement;
import threads.ThreadSnapshot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoreImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts a suspend call outside any coroutine; its value or FailedOutcome ends up in value. */
    static PendingResult start(Function<Resumable, Object> call) {
        PendingResult done = new PendingResult(EmptyContext.INSTANCE);
        try {
            Object returned = call.apply(done);
            if (returned != ResumableImpl.SUSPENDED) {
                done.complete(returned);
            }
        } catch (RuntimeException e) {
            // A call that throws before suspending is recorded as a FailedOutcome, so tests read
            // failures the same way whatever the timing.
            done.complete(new FailedOutcome(e, false));
        }
        return done;
    }

    static Invokable2 append(String suffix) {
        // The transform returns without suspending, so the update completes within the caller's
        // start.
        return (value, completion) -> value + suffix;
    }

    DataStoreImpl store(String name) {
        // Two stores built with the same name share the file but not the in-memory state.
        return new DataStoreImpl(new File(folder.getRoot(), name));
    }

    static Throwable failure(PendingResult result) {
        // The cast throws ClassCastException when the call did not fail.
        return ((FailedOutcome) result.value).cause;
    }

    @Test
    public void firstReadLoadsTheFile() throws Exception {
        assertEquals("", start(store("missing")::call).value);
        Files.write(new File(folder.getRoot(), "kept").toPath(), "keg".getBytes(UTF_8));
        DataStoreImpl store = store("kept");
        assertEquals("keg", start(store::call).value);
        Files.write(store.file.toPath(), "changed".getBytes(UTF_8));
        // The first read fixed the state, so the change on disk is not seen.
        assertEquals("keg", start(store::call).value);
    }

    @Test
    public void updatesWaitForEachOtherAndAreWritten() {
        DataStoreImpl store = store("s");
        Resumable[] transform = new Resumable[1];
        // This transform suspends and keeps its continuation, so the first update keeps the lock
        // and the second has to wait.
        PendingResult first = start(c -> store.updateData((value, completion) -> {
            transform[0] = (Resumable) completion;
            return ResumableImpl.SUSPENDED;
        }, c));
        PendingResult second = start(c -> store.updateData(append("b"), c));
        assertFalse(second.done);
        // Resuming finishes the first write at version 1. Its release hands the lock to the second
        // update, which writes a plus b as version 2 before this returns.
        transform[0].resumeWith("a");
        assertEquals(Arrays.asList("a", "ab", 2), Arrays.asList(first.value, second.value, store.state.version));
        assertEquals("ab", start(store("s")::call).value);
    }

    @Test
    public void nestedUpdateOfTheSameStoreFails() {
        DataStoreImpl store = store("s");
        DataStoreImpl other = store("o");
        // Updating the same store from inside its own transform is refused by the guard in the
        // transform's context.
        PendingResult same = start(c -> store.updateData((value, inner) -> store.updateData(append("x"), (Resumable) inner), c));
        assertTrue(failure(same) instanceof IllegalStateException);
        start(c -> store.updateData((value, inner) -> other.updateData(append("y"), (Resumable) inner), c));
        // Both stores hold y: the other store appended to its empty file, and that result became
        // the outer transform's value.
        assertEquals(Arrays.asList("y", "y"), Arrays.asList(start(store::call).value, start(other::call).value));
    }

    @Test
    public void closeFailsWaitingAndLaterUpdates() {
        DataStoreImpl store = store("s");
        // This transform never resumes, so it holds the lock. The next update waits on it, and
        // both stay in pending until close fails them.
        PendingResult running = start(c -> store.updateData((value, completion) -> ResumableImpl.SUSPENDED, c));
        PendingResult waiting = start(c -> store.updateData(append("b"), c));
        store.close();
        PendingResult later = start(c -> store.updateData(append("c"), c));
        for (PendingResult update : Arrays.asList(running, waiting, later)) {
            assertTrue(failure(update) instanceof CancellationException);
        }
    }

    @Test
    public void watchGetsEachNewerValueUntilClosed() {
        DataStoreImpl store = store("s");
        List<Object> seen = new ArrayList<>();
        // Watching loads the empty file and sends it at once as version 0.
        PendingResult watch = start(c -> store.watch(seen::add, c));
        start(c -> store.updateData(append("a"), c));
        // A repeat notify sends no duplicate, because a is version 1 and the watcher last got
        // version 1.
        store.notifyWatchers();
        assertFalse(watch.done);
        // Close drops the watcher and resumes its completion, which ends the watch.
        store.close();
        assertEquals(Arrays.asList("", "a"), seen);
        assertTrue(watch.done);
    }

    /** An interceptor or a thread-bound element, by its key. */
    static final class Element implements Interceptor, ThreadBoundElement {
        final ContextKey key;

        Element(ContextKey key) {
            this.key = key;
        }

        public ContextKey getKey() {
            return this.key;
        }

        public ContextElement get(ContextKey key) {
            return ContextElementDefaults.findElement(this, key);
        }

        public ExecutionContext minusKey(ContextKey key) {
            return ContextElementDefaults.removeElement(this, key);
        }

        public ExecutionContext plus(ExecutionContext other) {
            return ContextElementDefaults.joinContext(this, other);
        }

        public Object fold(Object initial, Invokable2 operation) {
            return operation.invoke(initial, this);
        }

        public String toString() {
            return this.key == InterceptorKey.INSTANCE ? "I" : "E";
        }
    }

    @Test
    public void contextOperations() {
        Element interceptor = new Element(InterceptorKey.INSTANCE);
        Element bound = new Element(new ContextKey() { });
        NestedUpdateGuard outer = new NestedUpdateGuard(null, null);
        NestedUpdateGuard inner = new NestedUpdateGuard(outer, null);
        // 2: a newer element replaces the one of its key, and the interceptor stays outermost.
        JoinedContext context = (JoinedContext) interceptor.plus(outer).plus(bound).plus(inner);
        assertSame(interceptor, context.element);
        assertSame(inner, context.get(DataStoreKey.KEY));
        // Three elements remain after the replacement: interceptor, bound and inner.
        assertEquals(3, context.fold(0, new CombinedFunction(6)));
        assertEquals("[E, I]", new JoinedContext(interceptor, bound).toString());
        assertSame(bound, new CombinedFunction(3).invoke(EmptyContext.INSTANCE, bound));
        assertSame(bound, new CombinedFunction(4).invoke(EmptyContext.INSTANCE, bound));
        assertEquals(false, new CombinedFunction(5).invoke(false, bound));
        // 7 counts thread-bound elements, the first standing for itself; 8 keeps the first.
        assertSame(bound, new CombinedFunction(7).invoke(0, bound));
        // Element is thread-bound too, so bound then interceptor counts 2, and adding bound to 2
        // gives 3. outer is not thread-bound, so 5 stays 5.
        assertEquals(Arrays.asList(2, 3, 5), Arrays.asList(new CombinedFunction(7).invoke(bound, interceptor),
                new CombinedFunction(7).invoke(2, bound), new CombinedFunction(7).invoke(5, outer)));
        assertSame(bound, new CombinedFunction(8).invoke(null, bound));
        assertSame(bound, new CombinedFunction(8).invoke(bound, interceptor));
        ThreadSnapshot snapshot = new ThreadSnapshot();
        assertSame(snapshot, new CombinedFunction(9).invoke(snapshot, bound));
    }

    @Test
    public void suspendPredicates() {
        // True means the new state is no newer than version 5, and notifyWatchers then skips the
        // watcher. A closed state gives false even at version 1.
        MinVersionCheck atMostFive = new MinVersionCheck(new ValueState("", 5), null);
        // True for an open state and false for FinalState; notifyWatchers drops the watcher when
        // it is false.
        VersionCheckLambda open = new VersionCheckLambda(2, null);
        assertEquals(Arrays.asList(true, true, false, false, true, false), Arrays.asList(
                atMostFive.invoke(new ValueState("", 3), null), atMostFive.invoke(new ValueState("", 5), null),
                atMostFive.invoke(new ValueState("", 6), null), atMostFive.invoke(new FinalState(1), null),
                open.invoke(new ValueState("", 1), null), open.invoke(new FinalState(1), null)));
        IllegalStateException failed = new IllegalStateException();
        // Given a failed result, the step rethrows the very same exception.
        assertSame(failed, assertThrows(IllegalStateException.class, () -> open.invokeStep(new FailedOutcome(failed, false))));
    }
}
