package state;

/**
 * The peripheral's states as the plugin publishes them; the stream carries each as its ordinal.
 */
public enum PeripheralState {
    /**
     * The host sees the ordinal: idle 0, advertising 1, poweredOff 2.
     */
    idle,
    advertising,
    poweredOff
}
