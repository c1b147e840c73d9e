/*
 * Runs as a WorkManager job that broadcasts a non-connectable Bluetooth LE advertisement carrying
 * a fixed service UUID for a set time, then stops it. It reads its switches from the preferences
 * file that Flutter's shared_preferences plugin writes, under the plugin's "flutter." key prefix.
 * doWork runs its checks in order (enabled flag, auth token, permission, adapter state), and each
 * failed check returns early with a WorkManager result. advertise is called only when every check
 * passes. It turns the callback-based start into a suspend call, waits, then stops advertising
 * with the same callback object.
 */
package cz.torrarel.keg_scale_mobile

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

import java.util.UUID
import kotlin.coroutines.resume

class PresenceScanWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    companion object {
        /**
         * Service UUID placed in every advertisement; it is the packet's only payload.
         */
        val SERVICE_UUID: UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890")
        private const val TAG = "PresenceScanWorker"
        /**
         * Used both as the controller's own advertising timeout and as the worker's wait before
         * stopping, so the two end together.
         */
        private const val ADVERTISING_DURATION_MS = 30_000L
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "PresenceScanWorker started")

        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // A missing key counts as disabled.
        val enabled = prefs.getBoolean("flutter.presence_scan_enabled", false)
        if (!enabled) {
            Log.d(TAG, "Presence scanning is disabled, skipping")
            return Result.success()
        }

        val authToken = prefs.getString("flutter.auth_token", null)
        // An empty token is treated the same as a missing one.
        if (authToken.isNullOrEmpty()) {
            Log.d(TAG, "No auth token, skipping advertising")
            return Result.success()
        }

        // Check permissions
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.BLUETOOTH_ADVERTISE
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.BLUETOOTH
            ) == PackageManager.PERMISSION_GRANTED
        }
        if (!hasPermission) {
            Log.w(TAG, "Missing Bluetooth permissions")
            // retry lets WorkManager run the job again later, so a permission granted afterwards
            // can take effect.
            return Result.retry()
        }

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val bluetoothAdapter = bluetoothManager?.adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            Log.w(TAG, "Bluetooth is not available or disabled")
            // failure ends this work request without a retry.
            return Result.failure()
        }

        val success = advertise()
        if (success) {
            Log.d(TAG, "Successfully advertised for ${ADVERTISING_DURATION_MS}ms")
        } else {
            Log.w(TAG, "Failed to advertise")
        }

        // Returned even when advertising did not start, so a failed start is never retried by
        // WorkManager.
        return Result.success()
    }

    /**
     * Carries the callback because stopAdvertising must receive the same instance that was passed
     * to startAdvertising.
     */
    private data class AdvertiseResult(
        val success: Boolean,
        val callback: AdvertiseCallback?
    )

    /**
     * Permission was checked in doWork before this method is reached.
     */
    @SuppressLint("MissingPermission")
    private suspend fun advertise(): Boolean {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val advertiser = bluetoothManager?.adapter?.bluetoothLeAdvertiser
        if (advertiser == null) {
            Log.w(TAG, "BLE advertiser not available")
            return false
        }

        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
            .setConnectable(false)
            .setTimeout(ADVERTISING_DURATION_MS.toInt())
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
            .build()

        val data = AdvertiseData.Builder()
            .addServiceUuid(ParcelUuid(SERVICE_UUID))
            // A 128-bit UUID leaves too little of the 31-byte packet for most device names.
            .setIncludeDeviceName(false)
            .build()

        /**
         * Suspends until a start callback or the catch below resumes it; the isActive checks stop
         * a second resume, which would throw.
         */
        val result = suspendCancellableCoroutine<AdvertiseResult> { cont ->
            val callback = object : AdvertiseCallback() {
                override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
                    if (cont.isActive) cont.resume(AdvertiseResult(true, this))
                }

                override fun onStartFailure(errorCode: Int) {
                    Log.e(TAG, "Advertising failed with error code: $errorCode")
                    if (cont.isActive) cont.resume(AdvertiseResult(false, this))
                }
            }

            try {
                advertiser.startAdvertising(settings, data, callback)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start advertising: ${e.message}")
                if (cont.isActive) cont.resume(AdvertiseResult(false, callback))
            }

            // If the worker is cancelled while waiting for the start result, stop advertising;
            // errors from stopping are ignored.
            cont.invokeOnCancellation {
                try {
                    advertiser.stopAdvertising(callback)
                } catch (_: Exception) {
                }
            }
        }

        if (!result.success) return false

        // Advertise for the specified duration, then stop
        delay(ADVERTISING_DURATION_MS)

        /**
         * The controller's timeout may already have ended advertising; a failure to stop is only
         * logged.
         */
        try {
            advertiser.stopAdvertising(result.callback)
            Log.d(TAG, "Advertising stopped")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to stop advertising: ${e.message}")
        }

        return true
    }
}
