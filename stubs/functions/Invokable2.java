// Stand-in for the runtime's two-argument function type.
package functions;

/**
 * A function of two arguments.
 */
public interface Invokable2 {
    Object invoke(Object first, Object second);
}
