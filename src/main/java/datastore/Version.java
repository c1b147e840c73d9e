/*
 * Base type holding an immutable int version number, read by checks such as MinVersionCheck.
 */
package datastore;

public abstract class Version {
    public final int version;

    public Version(int i) {
        this.version = i;
    }
}
