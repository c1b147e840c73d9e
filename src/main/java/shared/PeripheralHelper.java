/*
 * Wraps the device's Bluetooth adapter for the plugin. It looks the adapter up once at
 * construction and picks the advertise permission for the running Android version. It checks and
 * requests that permission, and starts a non-connectable LE advertisement that carries only the
 * service UUID. Callers check adapter or isEnabled first, since startAdvertising dereferences the
 * adapter.
 */
package shared;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import cz.torrarel.keg_scale_mobile.PresenceScanWorker;
import state.PermissionState;

/**
 * The plugin's Bluetooth manager: the adapter (null on a device without Bluetooth), the runtime
 * permission that advertising needs, and LE advertising itself.
 */
public final class PeripheralHelper {
    public static final int PERMISSION_REQUEST_CODE = 5;
    public final BluetoothAdapter adapter;

    public PeripheralHelper(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth service the adapter stays null, and isEnabled then reports false.
        this.adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public final boolean isEnabled() {
        return this.adapter != null && this.adapter.isEnabled();
    }

    /**
     * The same permission the presence worker checks: BLUETOOTH_ADVERTISE from Android 12 on.
     */
    public static String permission() {
        // Below Android 12 the older BLUETOOTH permission is checked and requested instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_ADVERTISE : Manifest.permission.BLUETOOTH;
    }

    public static PermissionState checkPermissions(Activity activity) {
        // Any answer other than PERMISSION_GRANTED maps to Denied.
        return activity.checkSelfPermission(permission()) == PackageManager.PERMISSION_GRANTED ? PermissionState.Granted : PermissionState.Denied;
    }

    public static void requestPermissions(Activity activity) {
        // The request uses code 5, and the answer arrives through the activity's permission-result
        // callback, not here.
        activity.requestPermissions(new String[]{permission()}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Advertises as the presence worker does, so that scanners know the device by SERVICE_UUID, but
     * with no time limit.
     */
    @SuppressLint("MissingPermission")
    public final void startAdvertising(AdvertiseCallback callback) {
        BluetoothLeAdvertiser advertiser = this.adapter.getBluetoothLeAdvertiser();
        // getBluetoothLeAdvertiser returns null when Bluetooth is off or the chip cannot
        // advertise. The callback then fails before this method returns.
        if (advertiser == null) {
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setConnectable(false)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .build();
        // The device name stays out because a 128-bit UUID leaves too little room for it in the
        // advertising packet.
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(PresenceScanWorker.Companion.getSERVICE_UUID()))
                .setIncludeDeviceName(false)
                .build();
        advertiser.startAdvertising(settings, data, callback);
    }
}
