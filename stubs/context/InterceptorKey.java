// Stand-in for the coroutine runtime's interceptor key.
package context;

/**
 * The key of the Interceptor element.
 */
public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
