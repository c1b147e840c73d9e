// Stand-in for the coroutine runtime's suspend function of no arguments.
package shared;

import context.Resumable;

/**
 * A suspend call: it returns its value, or ResumableImpl.SUSPENDED and resumes completion later.
 */
public interface SuspendCall {
    Object call(Resumable completion);
}
