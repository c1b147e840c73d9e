/*
 * Connects host method calls to the Bluetooth adapter and LE advertiser through the helper built
 * in onAttachedToEngine, which must run before any call. onAttachedToActivity then supplies the
 * activity that prompts and settings need. A call that waits on a system prompt parks its
 * CallResult in a field, and the enable-result listener or handleResume answers it later. Other
 * calls are answered by a posted runnable or, for start, from the advertise callback. State
 * changes go through stateHandler, which keeps the last state and sends it to the host's sink.
 */
package norvolix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import binding.ActivityHolder;
import channel.CallResult;
import channel.Encoder;
import channel.Messenger;
import runtime.NullChecks;
import shared.ChannelInfo;
import shared.PeripheralHelper;
import shared.SinkRegistry;
import shared.StateChangeHandler;
import state.PeripheralState;
import state.PermissionState;

/**
 * The Bluetooth peripheral plugin that the host calls. It answers method calls, keeps the calls that
 * wait on a system prompt, and publishes the peripheral's state. Every reply is posted to the main
 * looper.
 */
public final class PeripheralPlugin {
    public static final String STATE_CHANNEL = "norvolix/state";
    public Context context;
    public PeripheralHelper manager;
    public StateChangeHandler stateHandler;
    public SinkRegistry stateEvents;
    public ActivityHolder activityBinding;
    /**
     * Holds either a start call waiting on the enable prompt, with pendingAction set, or, with
     * pendingAction null, a call waiting on the permission prompt.
     */
    public CallResult pendingResult;
    public CallResult enableResult;
    /**
     * Only start sets this, when Bluetooth is off: it is the helper to advertise with once the
     * prompt comes back.
     */
    public PeripheralHelper pendingAction;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void onAttachedToEngine(Context applicationContext, Messenger messenger) {
        this.context = applicationContext;
        this.manager = new PeripheralHelper(applicationContext);
        this.stateHandler = new StateChangeHandler();
        // The registry hands each listening sink to stateHandler, so publish has somewhere to
        // send.
        this.stateEvents = new SinkRegistry(new ChannelInfo(messenger, STATE_CHANNEL, new Encoder()), this.stateHandler);
    }

    public final void onAttachedToActivity(ActivityHolder holder) {
        this.activityBinding = holder;
        // The result of promptEnable's request (code 4) comes back through this listener.
        holder.addActivityResultListener(new BluetoothEnableResultListener(this));
        holder.activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(holder, this));
    }

    public final void onMethodCall(String method, CallResult result) {
        NullChecks.checkParameter(method, "call");
        NullChecks.checkParameter(result, "result");
        PeripheralHelper helper = this.manager;
        // Each branch that needs an activity returns right after a false hasActivity, which has
        // already posted the answer.
        switch (method) {
            case "isBluetoothOn":
                post(new BleActionRunnable(this, result, 0));
                return;
            case "isAdvertising":
                post(new BleActionRunnable(this, result, 1));
                return;
            case "openBluetoothSettings":
                if (hasActivity(result)) {
                    post(new BleActionRunnable(this, result, 2));
                }
                return;
            case "openAppSettings":
                if (hasActivity(result)) {
                    post(new BleActionRunnable(this, result, 3));
                }
                return;
            case "requestPermission":
            case "hasPermission":
                if (hasActivity(result)) {
                    // Without Bluetooth the call answers the unsupported status.
                    post(helper.adapter == null ? new ResultCallbackRunnable(result, 4) : new BleActionRunnable(this, result, method.equals("requestPermission") ? 4 : 5));
                }
                return;
            case "enableBluetooth":
                if (!hasActivity(result)) {
                    return;
                }
                // A missing adapter is answered at once with code 2, and an adapter that is
                // already on with code 1. Only an adapter that is off gets the prompt.
                if (helper.adapter == null) {
                    post(new ResultCallbackRunnable(result, 2));
                } else if (helper.isEnabled()) {
                    post(new ResultCallbackRunnable(result, 1));
                } else {
                    this.enableResult = result;
                    promptEnable();
                }
                return;
            case "start":
                if (!hasActivity(result)) {
                    return;
                }
                if (helper.adapter == null) {
                    post(new ResultCallbackRunnable(result, 2));
                } else if (helper.isEnabled()) {
                    resumeAction(helper, result);
                } else {
                    // BluetoothEnableResultListener starts advertising once the user turns Bluetooth on.
                    this.pendingAction = helper;
                    this.pendingResult = result;
                    promptEnable();
                }
                return;
            default:
                post(new ResultCallbackRunnable(result, 0));
        }
    }

    /**
     * On success this publishes advertising and then replies true. On failure it logs the code and
     * replies false, leaving the state as it was. With no LE advertiser, the helper calls
     * onStartFailure before startAdvertising returns.
     */
    public final void resumeAction(PeripheralHelper helper, CallResult result) {
        helper.startAdvertising(new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                PeripheralPlugin.this.stateHandler.publish(PeripheralState.advertising);
                post(new ResultRunnable(PeripheralPlugin.this, true, result));
            }

            @Override
            public void onStartFailure(int errorCode) {
                Log.e("PeripheralPlugin", "Advertising failed with error code: " + errorCode);
                post(new DispatchRunnable(0, result, Boolean.FALSE));
            }
        });
    }

    /**
     * The bound activity came back: a permission prompt's waiting call is answered, and a change of
     * the Bluetooth state is published.
     */
    public final void handleResume() {
        // The field is cleared below, so a later resume does not answer the same call twice.
        CallResult waiting = this.pendingResult;
        // The enable prompt's waiting call has an action and is answered by the result listener.
        if (waiting != null && this.pendingAction == null) {
            Activity activity = this.activityBinding.activity;
            // Denied with no rationale to show means the system will not ask again.
            if (PeripheralHelper.checkPermissions(activity) != PermissionState.Granted && !activity.shouldShowRequestPermissionRationale(PeripheralHelper.permission())) {
                post(new ResultCallbackRunnable(waiting, 5));
            } else {
                // If the permission is granted, or the user can still be asked, the same runnable
                // that a hasPermission call posts answers the waiting call.
                post(new BleActionRunnable(this, waiting, 5));
            }
            this.pendingResult = null;
        }
        // This runs on every resume. Bluetooth off, or no adapter at all, publishes poweredOff
        // again each time. Bluetooth on after poweredOff goes back to idle, and an advertising
        // state is left as it is.
        if (!this.manager.isEnabled()) {
            this.stateHandler.publish(PeripheralState.poweredOff);
        } else if (this.stateHandler.state == PeripheralState.poweredOff) {
            this.stateHandler.publish(PeripheralState.idle);
        }
    }

    /**
     * Posts code 3 when no activity is bound.
     */
    private boolean hasActivity(CallResult result) {
        if (this.activityBinding == null) {
            post(new ResultCallbackRunnable(result, 3));
            return false;
        }
        return true;
    }

    private void promptEnable() {
        this.activityBinding.activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4);
    }

    /**
     * Handler.post queues the runnable, so an answer never runs inside the call that posted it.
     */
    private void post(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}
