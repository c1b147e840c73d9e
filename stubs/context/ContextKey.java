// Stand-in for the coroutine runtime's context key.
package context;

/**
 * Names one kind of context element; keys are compared by identity.
 */
public interface ContextKey {
}
