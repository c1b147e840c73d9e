/*
 * Checks the presence worker under Robolectric. With everything in place it advertises only the
 * service UUID for exactly 30 000 ms of virtual time and then succeeds. Each missing precondition
 * ends the work with its own result and no advertising. prepare writes the preference keys the
 * worker reads and sets the permission and adapter state.
 */
package cz.torrarel.keg_scale_mobile

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.os.ParcelUuid
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PresenceScanWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * prepare only grants and never revokes, so a case that needs the permission absent must deny
     * it itself, as the loop below does.
     */
    private fun prepare(enabled: Boolean = true, token: String? = "token", permitted: Boolean = true, bluetoothOn: Boolean = true) {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.presence_scan_enabled", enabled).putString("flutter.auth_token", token).commit()
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        shadowOf(adapter).setEnabled(bluetoothOn)
        // Longer than the few bytes that a 128-bit UUID leaves in the packet.
        adapter.name = "Galaxy S24 Ultra"
    }

    /**
     * Counts advertisements that are still running; the first test expects it back at 0 once the
     * worker stops.
     */
    private fun advertisements() = shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount

    @Test
    fun advertisesForThirtySecondsThenStops() {
        prepare()
        val scope = TestScope()
        val work = scope.async { PresenceScanWorker(app, WorkerParameters()).doWork() }
        scope.runCurrent()
        // The advertiser answers on the main looper, which this thread runs while the work waits.
        shadowOf(Looper.getMainLooper()).idle()
        // One millisecond short of 30 000, advertising must still be on. The final advance then
        // lands exactly on 30 000 with advertising stopped.
        scope.advanceTimeBy(29_999)
        assertEquals(1, advertisements())
        val data = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData
        assertEquals(listOf(ParcelUuid(PresenceScanWorker.SERVICE_UUID)), data.serviceUuids)
        assertFalse(data.includeDeviceName)
        scope.advanceUntilIdle()
        assertEquals(30_000L, scope.testScheduler.currentTime)
        assertEquals(0, advertisements())
        assertEquals(Result.success(), work.getCompleted())
    }

    @Test
    fun outcomesWithoutAdvertising() {
        val cases = listOf(
            { prepare(enabled = false) } to Result.success(),
            { prepare(token = "") } to Result.success(),
            { prepare(permitted = false) } to Result.retry(),
            { prepare(bluetoothOn = false) } to Result.failure())
        for ((setUp, expected) in cases) {
            setUp()
            // Each case gets a fresh TestScope, so virtual time starts again at 0.
            val scope = TestScope()
            val work = scope.async { PresenceScanWorker(app, WorkerParameters()).doWork() }
            scope.advanceUntilIdle()
            assertEquals(expected, work.getCompleted())
            // Clears the grant so that the permitted = false case really runs without it.
            shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        }
        // None of the four outcomes may have asked the advertiser to start.
        assertEquals(0, shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount)
    }
}
