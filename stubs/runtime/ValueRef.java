// Stand-in for the Kotlin runtime's captured-variable holder (Ref.ObjectRef).
package runtime;

/**
 * One mutable value shared between a function and its continuation.
 */
public final class ValueRef {
    public Object element;
}
