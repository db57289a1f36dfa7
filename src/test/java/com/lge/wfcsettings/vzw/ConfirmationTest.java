/*
 * Drives the vzw Wi-Fi calling confirmation flow under Robolectric. Every test but one builds a
 * fresh Line, which installs operator 6, sets the line number and points the client at a local
 * E911 address server. It then launches the top-level Confirmation with boolean flags such as
 * "settings", "update" or "phone". Outcomes are read from wfc_ims_enabled through line.wfc(), from
 * the last enable_complete and optin_notification broadcasts, and from whether the activity is
 * finishing. Work the app does off the main thread is waited for with Line.await and
 * Line.awaitDialog.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.provider.Settings;

import com.lge.wfcsettings.Host;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationTest {
    /**
     * Set only by tests that build a Line; the admin-network test leaves it null, which is why
     * tearDown checks before closing.
     */
    private Line line;

    @After
    public void tearDown() {
        // Closing stops the address server the Line started, so no server outlives its test.
        if (line != null) line.close();
    }

    /** Starts the confirmation as the phone does: the top-level Confirmation forwards to it. */
    private Activity start(String... flags) throws Exception {
        Intent intent = new Intent(line.app, com.lge.wfcsettings.Confirmation.class);
        // Each flag name becomes a boolean extra set to true, so start("settings", "update") sets
        // both.
        for (String flag : flags) intent.putExtra(flag, true);
        // This number differs from Line.NUMBER, so later checks of a "number" extra show it was
        // carried through from this launch.
        intent.putExtra("number", "5550009999");
        // The forwarding activity runs its lifecycle here; the intent it starts is taken with
        // Host.nextStarted and given to Host.launch, whose activity is the one returned.
        Robolectric.buildActivity(com.lge.wfcsettings.Confirmation.class, intent).setup();
        return Host.launch(Host.nextStarted());
    }

    @Test
    public void knownLineTurnsOnAtOnce() throws Exception {
        line = new Line(false);
        // Storing the line's own number as def_vowifi_mdn marks it as known; the checks follow
        // start with no await, so the turn-on must complete during launch itself.
        Settings.System.putString(line.resolver, "def_vowifi_mdn", Line.NUMBER);
        Activity confirmation = start("settings");
        assertEquals(1, line.wfc());
        assertTrue(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", false));
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void addressOnFileTurnsOnTheFirstTime() throws Exception {
        line = new Line(false);
        // The server is keyed by MDN, which is NUMBER without its "+1", and start passes no flags.
        line.server.put(Line.MDN, "350", "Main St", "", "Springfield", "IL", "62701", "US");
        Activity confirmation = start();
        // Polls isFinishing, idling the main looper every 20 ms for at most 750 rounds, about 15
        // seconds, while the address lookup runs.
        Line.await(confirmation::isFinishing);
        assertEquals("Wi-Fi calling is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Line.NUMBER, Settings.System.getString(line.resolver, "def_vowifi_mdn"));
        assertEquals(1, line.wfc());
        assertEquals("success", line.lastSent("com.lge.wfcsettings.optin_notification").getStringExtra("reason"));
        assertTrue(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", false));
    }

    @Test
    public void fromSettingsTheAddressOnFileIsShownPrefilled() throws Exception {
        // An MVNO line uses the TRF target operator, skips the login client provider and has no
        // connected Wi-Fi set.
        line = new Line(true);
        line.server.put(Line.MDN, "350", "Main St", "Apt 2", "Springfield", "IL", "62701", "US");
        Activity confirmation = start("settings", "update");
        Line.await(confirmation::isFinishing);
        Intent address = Host.nextStarted();
        assertEquals(LocationSettingActivity.class.getName(), address.getComponent().getClassName());
        assertTrue(address.getBooleanExtra("update", false));
        LocationInfo info = address.getParcelableExtra("locationinfo");
        assertEquals("350 Main St Apt 2", info.getAddrLine1());
        assertEquals("Springfield IL 62701", info.getAddrLine2());

        // With the opt-in notification disabled, a first turn-on from Settings turns on at once.
        line.server.put(Line.MDN, "350", "Main St", "", "Springfield", "IL", "62701", "US");
        // Written under operator 6, the same operator Line installed.
        WfcDBSetting.putBoolean(line.app, "OPT_IN_NOTI_DISABLED", true, 6);
        Activity again = start("settings");
        Line.await(again::isFinishing);
        assertEquals(1, line.wfc());
    }

    @Test
    public void noAddressOpensTheEmptyAddressScreen() throws Exception {
        line = new Line(false);
        // Starting at 1 means the 0 asserted below was written by the flow; an unset value would
        // read as -1.
        Settings.Global.putInt(line.resolver, "wfc_ims_enabled", 1);
        Activity confirmation = start("settings", "update");
        Line.await(confirmation::isFinishing);
        Intent address = Host.nextStarted();
        assertEquals(LocationSettingActivity.class.getName(), address.getComponent().getClassName());
        // No address was put on the server, so only the number from start reaches the address
        // screen.
        assertNull(address.getParcelableExtra("locationinfo"));
        assertEquals("5550009999", address.getStringExtra("number"));
        // In update mode the server's "no address" turns Wi-Fi calling off.
        assertEquals(0, line.wfc());
        // The stored MDN becomes "0", which no longer equals Line.NUMBER.
        assertEquals("0", Settings.System.getString(line.resolver, "def_vowifi_mdn"));
        assertFalse(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", true));
    }

    @Test
    public void networkFailureShowsItsDialog() throws Exception {
        line = new Line(false);
        // Stopping the server before launch makes the address request fail and sends the flow down
        // its network-error path.
        line.server.stop();
        Activity confirmation = start("phone");
        // The phone flag first shows a consent dialog; its positive button starts the request.
        Line.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // awaitDialog passes over the progress dialog shown during the request and returns the
        // next alert dialog once it is showing.
        AlertDialog failure = Line.awaitDialog();
        assertEquals("Wi-Fi calling cannot be turned on now: the emergency address server cannot be reached. Try again later.",
                shadowOf(failure).getMessage().toString());
        // The broadcasts and setting are checked only after the failure dialog has been dismissed
        // with its negative button.
        Line.press(failure, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("network_error", line.lastSent("com.lge.wfcsettings.optin_notification").getStringExtra("reason"));
        Intent off = line.lastSent("com.lge.wfcsettings.enable_complete");
        assertFalse(off.getBooleanExtra("enabled", true));
        assertEquals("5550009999", off.getStringExtra("number"));
        assertEquals(0, line.wfc());
        assertTrue(confirmation.isFinishing());
    }

    /** A phone whose admin network comes up at once, while it is being requested. */
    @Implements(ConnectivityManager.class)
    public static class AdminNetworkAtOnce extends ShadowConnectivityManager {
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
            // Calling super first keeps the callback in the shadow's list, which the test counts.
            super.requestNetwork(request, callback, timeoutMs);
            // onAvailable fires before requestNetwork returns, so the network is ready while
            // connect is still running.
            callback.onAvailable(ShadowNetwork.newInstance(24));
        }
    }

    @Test
    @Config(shadows = AdminNetworkAtOnce.class)
    public void adminNetworkWithoutWifiIsReleasedAfterTheRequest() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No Line and no server here; the checks cover only requesting and releasing the network.
        WfcHttpConnection connection = new WfcHttpConnection(RuntimeEnvironment.getApplication(), "http://127.0.0.1/e911");
        connection.connect();
        // With no connected Wi-Fi set, connect requests the admin network and its callback stays
        // registered while connected.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        connection.disconnect();
        // Disconnect must unregister the callback and unbind the process; a leftover binding would
        // route the app's later traffic over that network.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    @Test
    public void phoneLaunchAsksConsentThenWaitsForImsRegistration() throws Exception {
        line = new Line(false);
        // All IMS states start at 0, so IMS is not yet registered and the turn-on must wait for
        // it.
        Host.imsState(0, 0, 0);
        Settings.System.putString(line.resolver, "def_vowifi_mdn", Line.NUMBER);
        Activity confirmation = start("phone");
        // -1 is the default for an unset wfc_ims_enabled, so nothing is written before consent is
        // given.
        assertEquals(-1, line.wfc());
        Line.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, line.wfc());
        // The switch is on, but enable_complete is held back until IMS registers.
        assertNull(line.lastSent("com.lge.wfcsettings.enable_complete"));

        Host.setImsState(18, 0, 1);
        // The flow learns of the new state through this notification on the service_status URI;
        // idling the main looper delivers it.
        line.resolver.notifyChange(Uri.parse("content://com.lge.ims.provider.ims_state/volte_state/service_status"), null);
        ShadowLooper.idleMainLooper();
        Intent done = line.lastSent("com.lge.wfcsettings.enable_complete");
        assertTrue(done.getBooleanExtra("enabled", false));
        assertEquals("5550009999", done.getStringExtra("number"));
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void phoneLaunchCancelledLeavesWifiCallingOff() throws Exception {
        line = new Line(false);
        Activity confirmation = start("phone");
        // Declining consent opens a second dialog saying nothing changed; its negative button ends
        // the flow.
        Line.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wi-Fi calling was not turned on.", shadowOf(cancelled).getMessage().toString());
        Line.press(cancelled, DialogInterface.BUTTON_NEGATIVE);
        // 0 rather than -1: cancelling writes off explicitly.
        assertEquals(0, line.wfc());
        assertEquals("Wi-Fi calling is off", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmation.isFinishing());
    }
}
