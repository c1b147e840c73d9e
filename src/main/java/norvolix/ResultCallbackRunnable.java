/*
 * Runnable that answers a call with a fixed reply chosen by kind. The replies are notImplemented,
 * true, false, a "No activity" error, or a fixed integer.
 */
package norvolix;

import channel.CallResult;

public final class ResultCallbackRunnable implements Runnable {
    public final int kind;
    public final CallResult result;

    public ResultCallbackRunnable(CallResult callResult, int i) {
        this.kind = i;
        this.result = callResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.result.notImplemented();
                return;
            case 1:
                this.result.success(Boolean.TRUE);
                return;
            case 2:
                this.result.success(Boolean.FALSE);
                return;
            case 3:
                // The details argument is the string "null", not a null reference.
                this.result.error("No activity", "FlutterBlePeripheral is not correctly initialized", "null");
                return;
            case 4:
                // Answers the fixed integer 6.
                Integer unsupported = 6;
                this.result.success(unsupported);
                return;
            default:
                // Answers the fixed integer 8.
                Integer permanentlyDenied = 8;
                this.result.success(permanentlyDenied);
                return;
        }
    }
}
