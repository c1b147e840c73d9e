/*
 * Runnable that answers the stored call with the boolean given at construction; the plugin
 * argument is not kept.
 */
package norvolix;

import channel.CallResult;

public final class ResultRunnable implements Runnable {
    public final boolean value;
    public final CallResult result;

    public ResultRunnable(PeripheralPlugin peripheralPlugin, boolean value, CallResult callResult) {
        this.value = value;
        this.result = callResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.result.success(Boolean.valueOf(this.value));
    }
}
