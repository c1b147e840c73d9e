package datastore;

/**
 * The store's value, as last read or written, with its version.
 */
public final class ValueState extends Version {
    public final String value;

    /**
     * Version 0 is the value loaded from the file; each write adds one.
     */
    public ValueState(String value, int i) {
        super(i);
        this.value = value;
    }
}
