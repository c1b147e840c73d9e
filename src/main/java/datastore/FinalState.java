package datastore;

/**
 * The state of a closed store; it keeps the last version.
 */
public final class FinalState extends Version {
    /**
     * The version carried over from the state the store had when it closed.
     */
    public FinalState(int i) {
        super(i);
    }
}
