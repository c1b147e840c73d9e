// Stand-in for the coroutine runtime's mutex.
package sync;

import base.VoidResult;
import context.Resumable;
import coroutine.ResumableImpl;

import java.util.ArrayDeque;

/**
 * A lock for coroutines on one thread: a caller that finds it held suspends, and unlock hands it to
 * the waiters in the order they came.
 */
public final class SuspendLock {
    public boolean locked;
    public final ArrayDeque waiters = new ArrayDeque();

    public final Object lock(Resumable waiter) {
        if (!this.locked) {
            this.locked = true;
            return VoidResult.VALUE;
        }
        this.waiters.add(waiter);
        return ResumableImpl.SUSPENDED;
    }

    public final void unlock() {
        Resumable next = (Resumable) this.waiters.poll();
        // Unlocking a free lock passes silently here; kotlinx Mutex throws.
        if (next == null) {
            this.locked = false;
        } else {
            // The lock stays held: it passes straight to the next waiter.
            next.resumeWith(VoidResult.VALUE);
        }
    }
}
