/*
 * Drives the presence worker, the peripheral plugin and the data store in turn on one thread.
 * Nothing moves by itself: the TestScope clock advances only when asked, and posted main-looper
 * work runs only at looper.idle(), so every printed reply comes out of one of those calls.
 * Bluetooth is switched off between the worker and plugin parts so that start has to go through
 * the enable prompt.
 */
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.work.WorkerParameters
import binding.ActivityHolder
import channel.CallResult
import context.EmptyContext
import context.Resumable
import coroutine.ResumableImpl
import cz.torrarel.keg_scale_mobile.PresenceScanWorker
import datastore.DataStoreImpl
import functions.Invokable2
import jobs.PendingResult
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runCurrent
import norvolix.PeripheralPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The README's example: plays the hosts' part under Robolectric and prints what comes back. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        val looper = shadowOf(Looper.getMainLooper())

        // WorkManager's part, with the settings the app's UI saved.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.presence_scan_enabled", true).putString("flutter.auth_token", "demo").commit()
        val scope = TestScope()
        val work = scope.async { PresenceScanWorker(app, WorkerParameters()).doWork() }
        // runCurrent starts the worker up to its first wait. Idling the looper then delivers the
        // advertiser's callback, and advanceUntilIdle skips the virtual wait, so currentTime shows
        // how long advertising lasted.
        scope.runCurrent()
        looper.idle()
        scope.advanceUntilIdle()
        println("worker: ${work.getCompleted()} after ${scope.testScheduler.currentTime} ms of advertising")

        // The UI framework's part: the plugin on an activity, with Bluetooth off at first.
        shadowOf(adapter).setEnabled(false)
        val plugin = PeripheralPlugin()
        plugin.onAttachedToEngine(app) { channel, message -> println("event on $channel: state ${message.int}") }
        plugin.onAttachedToActivity(ActivityHolder(Robolectric.buildActivity(Activity::class.java).setup().get()))
        // Listening hands the sink to the state handler, so later publishes reach the messenger
        // lambda above.
        plugin.stateEvents.listen()
        for (method in listOf("isBluetoothOn", "hasPermission", "start", "isAdvertising", "scan")) {
            plugin.onMethodCall(method, object : CallResult {
                override fun success(result: Any?) = println("$method -> $result")
                override fun error(code: String, message: String?, details: Any?) = println("$method -> error $code")
                override fun notImplemented() = println("$method -> not implemented")
            })
            // start with Bluetooth off parks its result. Turning Bluetooth on and delivering
            // request code 4 with RESULT_OK lets the result listener finish that call.
            if (method == "start") {
                // The user turns Bluetooth on in the system prompt.
                shadowOf(adapter).setEnabled(true)
                plugin.activityBinding.onActivityResult(4, Activity.RESULT_OK, null)
            }
            looper.idle()
        }

        // The data store on a temporary file.
        val file = File.createTempFile("store", ".txt")
        val store = DataStoreImpl(file)
        // If the call did not suspend, its return value completes the fresh PendingResult. None of
        // the transforms below suspend, so value is ready on return.
        fun start(call: (Resumable) -> Any?): Any? {
            val done = PendingResult(EmptyContext.INSTANCE)
            val returned = call(done)
            if (returned !== ResumableImpl.SUSPENDED) done.complete(returned)
            return done.value
        }
        println("update: " + start { store.updateData(Invokable2 { value, _ -> "${value}keg" }, it) })
        println("update: " + start { store.updateData(Invokable2 { value, _ -> "$value is full" }, it) })
        try {
            // The inner update finds this store's guard in its context and throws
            // IllegalStateException. The failure travels through the ack, and update rethrows it
            // out of start.
            start { store.updateData(Invokable2 { _, inner -> store.updateData(Invokable2 { v, _ -> v }, inner as Resumable) }, it) }
        } catch (e: IllegalStateException) {
            println("nested update refused: " + e.message!!.lines().first())
        }
        // The two successful updates took the version from 0 to 2. The refused one changed
        // nothing, and the file holds what the second update wrote.
        println("read: ${start(store::call)}, version ${store.state.version}, file: ${file.readText()}")
        file.delete()
    }
}
