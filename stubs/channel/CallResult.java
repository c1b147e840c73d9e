// Stand-in for the UI framework's method-call reply (the host implements it).
package channel;

/**
 * Answers one method call, once.
 */
public interface CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
