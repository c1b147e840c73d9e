/*
 * Runnable answering one channel call, chosen by kind. Cases report whether Bluetooth is enabled,
 * report whether the state handler is advertising, open Bluetooth settings, open this app's
 * details page, request permissions, or report the permission state. Each case reads plugin fields
 * at run time and checks the ones it needs first. Each case answers result with success, except
 * the permission request when permissions are missing: then result goes into plugin.pendingResult
 * and no answer is sent here.
 */
package norvolix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import binding.ActivityHolder;
import channel.CallResult;
import runtime.NullChecks;
import shared.PeripheralHelper;
import shared.StateChangeHandler;
import state.PeripheralState;
import state.PermissionState;

public final class BleActionRunnable implements Runnable {
    /**
     * Picks the action in run; values other than 0 to 4 use the default branch.
     */
    public final int kind;
    public final PeripheralPlugin plugin;
    public final CallResult result;

    public BleActionRunnable(PeripheralPlugin peripheralPlugin, CallResult callResult, int i) {
        this.kind = i;
        this.plugin = peripheralPlugin;
        this.result = callResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PeripheralHelper helper = this.plugin.manager;
                // Fails before querying if the plugin has no manager yet.
                NullChecks.checkNotNull(helper);
                Boolean enabled = helper.isEnabled();
                this.result.success(enabled);
                return;
            case 1:
                StateChangeHandler handler = this.plugin.stateHandler;
                if (handler == null) {
                    // Reports the handler as uninitialized; the throw null that follows ends the
                    // branch even if that call ever returned.
                    NullChecks.throwUninitialized("stateChangedHandler");
                    throw null;
                }
                // True only for the advertising state; every other state answers false.
                Boolean advertising = Boolean.valueOf(handler.state == PeripheralState.advertising);
                this.result.success(advertising);
                return;
            case 2:
                ActivityHolder holder = this.plugin.activityBinding;
                NullChecks.checkNotNull(holder);
                // Opens the Bluetooth settings screen from the bound activity, with a null options
                // bundle.
                holder.activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), null);
                this.result.success(null);
                return;
            case 3:
                PeripheralPlugin peripheralPlugin = this.plugin;
                ActivityHolder settingsHolder = peripheralPlugin.activityBinding;
                NullChecks.checkNotNull(settingsHolder);
                Activity activity = settingsHolder.activity;
                Context context = peripheralPlugin.context;
                NullChecks.checkNotNull(context);
                // Builds a package URI from this app's package name so the settings screen opens
                // this app's details page.
                Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
                this.result.success(null);
                return;
            case 4:
                PeripheralPlugin requestingPlugin = this.plugin;
                PeripheralHelper requestHelper = requestingPlugin.manager;
                NullChecks.checkNotNull(requestHelper);
                ActivityHolder requestHolder = requestingPlugin.activityBinding;
                NullChecks.checkNotNull(requestHolder);
                Activity requestActivity = requestHolder.activity;
                NullChecks.checkExpression(requestActivity, "getActivity(...)");
                PermissionState currentStatus = PeripheralHelper.checkPermissions(requestActivity);
                // Any state other than Granted, denied ones included, leads to a permission
                // request.
                if (currentStatus != PermissionState.Granted) {
                    // The result is stored before the request is made so it can be answered once
                    // the request completes.
                    requestingPlugin.pendingResult = this.result;
                    PeripheralHelper promptHelper = requestingPlugin.manager;
                    NullChecks.checkNotNull(promptHelper);
                    ActivityHolder promptHolder = requestingPlugin.activityBinding;
                    NullChecks.checkNotNull(promptHolder);
                    Activity promptActivity = promptHolder.activity;
                    NullChecks.checkExpression(promptActivity, "getActivity(...)");
                    PeripheralHelper.requestPermissions(promptActivity);
                    return;
                }
                // Already granted: answers the integer 0 immediately.
                this.result.success(0);
                return;
            default:
                PeripheralPlugin statusPlugin = this.plugin;
                PeripheralHelper statusHelper = statusPlugin.manager;
                NullChecks.checkNotNull(statusHelper);
                ActivityHolder statusHolder = statusPlugin.activityBinding;
                NullChecks.checkNotNull(statusHolder);
                Activity statusActivity = statusHolder.activity;
                NullChecks.checkExpression(statusActivity, "getActivity(...)");
                PermissionState permissionState = PeripheralHelper.checkPermissions(statusActivity);
                // Sends the enum ordinal, so the value received depends on the declaration order
                // of PermissionState.
                this.result.success(Integer.valueOf(permissionState.ordinal()));
                return;
        }
    }

    /**
     * Same fields as the first constructor, taking its arguments in a different order.
     */
    public BleActionRunnable(CallResult callResult, PeripheralPlugin peripheralPlugin, int i) {
        this.kind = i;
        this.result = callResult;
        this.plugin = peripheralPlugin;
    }
}
