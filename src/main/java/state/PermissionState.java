package state;

/**
 * Whether the advertising permission is held. Granted stays first: callers are sent the ordinal.
 */
public enum PermissionState {
    /**
     * Callers get Granted as 0 and Denied as 1.
     */
    Granted,
    Denied
}
