/*
 * Activity-result handler for request code 4. It answers, in priority order, the plugin's waiting
 * enable call or its pending result, clearing each one after use so it is answered once. If
 * anything throws, it logs the error and answers false to whichever of the two is still set. It
 * then clears enableResult, pendingResult and pendingAction and still reports the result as
 * handled.
 */
package norvolix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import channel.CallResult;
import channel.ResultListener;
import shared.PeripheralHelper;

public final class BluetoothEnableResultListener implements ResultListener {
    public final PeripheralPlugin plugin;

    public BluetoothEnableResultListener(PeripheralPlugin peripheralPlugin) {
        this.plugin = peripheralPlugin;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are left unhandled so other listeners can process them.
        if (requestCode != 4) {
            return false;
        }
        try {
            // A waiting enable request takes priority. A resultCode of RESULT_OK answers true,
            // and the field is then cleared so the request is answered only once.
            CallResult enableResult = this.plugin.enableResult;
            if (enableResult != null) {
                enableResult.success(Boolean.valueOf(resultCode == Activity.RESULT_OK));
                this.plugin.enableResult = null;
                return true;
            }
            CallResult pendingResult = this.plugin.pendingResult;
            if (pendingResult != null) {
                // On RESULT_OK with a saved action, the action is resumed with the pending result
                // instead of answering it here. Without an action the call gets true; any other
                // result code gets false.
                if (resultCode == Activity.RESULT_OK) {
                    PeripheralHelper pendingAction = this.plugin.pendingAction;
                    if (pendingAction != null) {
                        this.plugin.resumeAction(pendingAction, pendingResult);
                        this.plugin.pendingAction = null;
                    } else {
                        pendingResult.success(Boolean.TRUE);
                    }
                } else {
                    pendingResult.success(Boolean.FALSE);
                }
                // Cleared on every path through this branch, so a later result cannot answer the
                // same call again.
                this.plugin.pendingResult = null;
            }
            // Code 4 counts as handled even when neither call was waiting.
            return true;
        } catch (Exception e) {
            Log.e("flutter_ble_peripheral", "Error handling Bluetooth enable result: " + e.getMessage());
            // Separate try blocks make sure a failure answering one call does not stop the other
            // from being answered.
            try {
                CallResult failedEnable = this.plugin.enableResult;
                if (failedEnable != null) {
                    failedEnable.success(Boolean.FALSE);
                }
            } catch (Exception ignored) {
            }
            try {
                CallResult failedPending = this.plugin.pendingResult;
                if (failedPending != null) {
                    failedPending.success(Boolean.FALSE);
                }
            } catch (Exception ignored) {
            }
            // All three fields are cleared after an error, so no stale call or action survives
            // into the next result.
            this.plugin.enableResult = null;
            this.plugin.pendingResult = null;
            this.plugin.pendingAction = null;
            return true;
        }
    }
}
