// Stand-in for the futures library's cancellation record.
package futures;

/**
 * What SettableResult.value holds once the future is cancelled.
 */
public final class CancelledMarker {
}
