// Stand-in for the coroutine runtime's thread-context element.
package jobs;

import context.ContextElement;

/**
 * A context element that sets thread state while its coroutine runs.
 */
public interface ThreadBoundElement extends ContextElement {
}
