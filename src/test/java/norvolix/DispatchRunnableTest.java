/*
 * One test runs DispatchRunnable, built from a case number, a target and an argument, for cases 2
 * to 8 and checks that each case acts on its own target. Cases 2, 4, 5 and 6 all report into the
 * shared list seen, so the order they run in is checked too. Cases 3, 7 and 8 are checked through
 * the futures they settle.
 */
package norvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import androidx.work.ListenableWorker.Result;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import constraints.StateListener;
import fonts.FontCallback;
import futures.SettableResult;
import scheduling.StopScheduler;
import shared.WorkKey;
import tasks.ForwardingTask;
import tracking.StateTracker;
import work.CompletionListener;
import work.StartToken;
import work.TaskProcessor;
import work.TaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Test
    public void eachCaseActsOnItsTarget() throws Exception {
        List<Object> seen = new ArrayList<>();
        TaskProcessor processor = new TaskProcessor();
        WorkKey key = new WorkKey();
        // Records true only for this key with reschedule false, so a wrong key or a reschedule
        // shows up as false in seen.
        CompletionListener listener = (finished, reschedule) -> seen.add(finished == key && !reschedule);
        // The same listener is registered twice, so case 2 must reach each entry of
        // processor.listeners, giving two trues.
        processor.listeners.addAll(Arrays.asList(listener, listener));
        new DispatchRunnable(2, processor, key).run();
        StartToken token = new StartToken();
        // Records the stop reason only for this token and -1 for any other; the test expects
        // reason 3.
        new DispatchRunnable(4, new StopScheduler((stopped, reason) -> seen.add(stopped == token ? reason : -1)), token).run();
        StateTracker tracker = new StateTracker();
        tracker.currentState = "charging";
        new DispatchRunnable(5, Arrays.asList((StateListener) seen::add, (StateListener) seen::add), tracker).run();
        new DispatchRunnable(6, (FontCallback) seen::add, Typeface.DEFAULT).run();
        assertEquals(Arrays.asList(true, true, 3, "charging", "charging", Typeface.DEFAULT), seen);

        TaskRunner runner = new TaskRunner();
        SettableResult pending = new SettableResult();
        // While runner.future is live, case 3 leaves pending alone; after that future is
        // cancelled, the same call cancels pending.
        new DispatchRunnable(3, runner, pending).run();
        assertFalse(pending.isCancelled());
        runner.future.cancel(true);
        new DispatchRunnable(3, runner, pending).run();
        assertTrue(pending.isCancelled());

        SettableResult source = new SettableResult();
        ForwardingTask task = new ForwardingTask(() -> source);
        SettableResult copy = new SettableResult();
        // copy is linked, not given a snapshot: source is set only after the run, yet copy still
        // ends with "done".
        new DispatchRunnable(7, task, copy).run();
        source.set("done");
        assertEquals("done", copy.get());
        task.future.cancel(true);
        SettableResult cancelled = new SettableResult();
        // Once task.future is cancelled, case 7 cancels the given result instead of forwarding to
        // it.
        new DispatchRunnable(7, task, cancelled).run();
        assertTrue(cancelled.isCancelled());

        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        SettableResult delegate = new SettableResult();
        delegate.set(Result.success());
        new DispatchRunnable(8, worker, delegate).run();
        ConstraintTrackingWorker unmet = new ConstraintTrackingWorker();
        unmet.areConstraintsUnmet = true;
        // The same successful delegate gives the worker success, but retry when its constraints
        // are unmet.
        new DispatchRunnable(8, unmet, delegate).run();
        // Results compare by kind in the ListenableWorker stub, so fresh success() and retry()
        // values match the stored ones.
        assertEquals(Arrays.asList(Result.success(), Result.retry()), Arrays.asList(worker.future.get(), unmet.future.get()));
    }
}
