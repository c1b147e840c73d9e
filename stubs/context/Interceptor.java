// Stand-in for the coroutine runtime's continuation interceptor.
package context;

/**
 * The element that decides where continuations run; it is stored under InterceptorKey.
 */
public interface Interceptor extends ContextElement {
}
