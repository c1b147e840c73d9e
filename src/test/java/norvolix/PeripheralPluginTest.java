/*
 * Robolectric tests drive PeripheralPlugin as its host would: it is attached to the application
 * context and a live activity and called by method name through onMethodCall. Every reply is
 * logged into answers and every messenger send into events. Some answers come late, on an activity
 * result or on resume, so the order of calls, lifecycle steps and shadow changes in each test is
 * part of what it checks.
 */
package norvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import binding.ActivityHolder;
import channel.CallResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PeripheralPluginTest {
    static final String ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
    final List<Object> answers = new ArrayList<>();
    /**
     * Each messenger send is logged as its channel name and the int read from the start of its
     * buffer, e.g. "norvolix/state 2".
     */
    final List<Object> events = new ArrayList<>();
    final CallResult result = new CallResult() {
        public void success(Object value) {
            answers.add(value);
        }

        public void error(String code, String message, Object details) {
            answers.add("error " + code);
        }

        public void notImplemented() {
            answers.add("not implemented");
        }
    };
    ActivityController<Activity> controller;
    Activity activity;
    BluetoothAdapter adapter;
    PeripheralPlugin plugin;
    ActivityHolder holder;

    @Before
    public void attach() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.setName("Galaxy S24 Ultra");
        plugin = new PeripheralPlugin();
        plugin.onAttachedToEngine(activity.getApplicationContext(), (channel, message) -> events.add(channel + " " + message.getInt()));
        holder = new ActivityHolder(activity);
        plugin.onAttachedToActivity(holder);
    }

    /**
     * Returns the one answers list, so a result also holds replies from earlier calls in the same
     * test.
     */
    List<Object> call(String... methods) {
        for (String method : methods) {
            plugin.onMethodCall(method, result);
        }
        // Idling the main looper runs whatever the plugin posted there, so replies sent from it
        // are in answers when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    void resume() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusAnswersFromAdapterStateAndPermission() {
        shadowOf(adapter).setEnabled(false);
        call("isBluetoothOn", "isAdvertising", "hasPermission");
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity.getApplication()).grantPermissions(ADVERTISE);
        // Five replies in all: false, false and 1 from the first call, with the adapter off and no
        // permission, then true and 0.
        assertEquals(Arrays.asList(false, false, 1, true, 0), call("isBluetoothOn", "hasPermission"));
    }

    @Test
    public void settingsOpenSystemScreens() {
        assertEquals(Arrays.asList(null, null), call("openBluetoothSettings", "openAppSettings"));
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric hands back the most recently started intent first, so the app details screen
        // of the second call comes out before the Bluetooth one.
        Intent details = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:cz.torrarel.keg_scale_mobile", details.getDataString());
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void permissionRequestIsAnsweredOnResume() {
        call("requestPermission");
        assertEquals(ADVERTISE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(answers.isEmpty());
        // No reply came before this; resuming with the permission still missing and no rationale
        // to show answers 8.
        resume();
        call("requestPermission");
        // With a rationale to show, the denial reported on the next resume answers 1.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ADVERTISE, true);
        resume();
        shadowOf(activity.getApplication()).grantPermissions(ADVERTISE);
        // Already granted, so this call answers 0 at once, with no resume.
        call("requestPermission");
        // 8: denied and the system will not ask again; 1: denied; 0: granted, at once.
        assertEquals(Arrays.asList(8, 1, 0), answers);
    }

    @Test
    public void enableBluetoothAnswersTheActivityResult() {
        shadowOf(adapter).setEnabled(false);
        call("enableBluetooth");
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(4, prompt.requestCode);
        // A result under another request code is not handled and gives no reply.
        assertFalse(holder.onActivityResult(3, Activity.RESULT_OK, null));
        assertTrue(answers.isEmpty());
        // The reply follows the result code, not the adapter: the adapter is still off here, yet
        // RESULT_OK answers true.
        assertTrue(holder.onActivityResult(4, Activity.RESULT_OK, null));
        call("enableBluetooth");
        holder.onActivityResult(4, Activity.RESULT_CANCELED, null);
        shadowOf(adapter).setEnabled(true);
        assertEquals(Arrays.asList(true, false, true), call("enableBluetooth"));
    }

    @Test
    public void startAfterEnablePromptAdvertises() {
        shadowOf(adapter).setEnabled(false);
        call("start");
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(adapter).setEnabled(true);
        holder.onActivityResult(4, Activity.RESULT_OK, null);
        call();
        // answers holds the delayed reply of start and then that of isAdvertising, both true.
        assertEquals(Arrays.asList(true, true), call("isAdvertising"));
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void stateEventsReachOnlyAListeningHost() {
        // A resume before listen sends nothing; only the two resumes while listening, adapter off
        // then on, send 2 and then 0.
        resume();
        plugin.stateEvents.listen();
        shadowOf(adapter).setEnabled(false);
        resume();
        shadowOf(adapter).setEnabled(true);
        resume();
        plugin.stateEvents.cancel();
        shadowOf(adapter).setEnabled(false);
        resume();
        assertEquals(Arrays.asList("norvolix/state 2", "norvolix/state 0"), events);
    }

    @Test
    public void unknownCallsAndMissingActivity() {
        PeripheralPlugin unbound = new PeripheralPlugin();
        unbound.onAttachedToEngine(activity.getApplicationContext(), (channel, message) -> events.add(channel));
        unbound.onMethodCall("openAppSettings", result);
        // The unbound plugin shares result, so its error for openAppSettings comes before the
        // bound plugin's reply to the unknown scan.
        assertEquals(Arrays.asList("error No activity", "not implemented"), call("scan"));
    }
}
