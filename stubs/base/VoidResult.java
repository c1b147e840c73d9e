// Stand-in for the coroutine runtime's unit value.
package base;

/**
 * The one value of a call that returns nothing.
 */
public final class VoidResult {
    /**
     * Keeps Object's toString, unlike Kotlin's Unit, which prints kotlin.Unit.
     */
    public static final VoidResult VALUE = new VoidResult();
}
