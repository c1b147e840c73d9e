/*
 * Version subtype with a shared UNSET instance whose version number is -1.
 */
package datastore;

public final class UnsetVersion extends Version {
    public static final UnsetVersion UNSET = new UnsetVersion(-1);

    public UnsetVersion(int i) {
        super(i);
    }
}
