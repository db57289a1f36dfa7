/*
 * Drives WifiCallingSettings inside WifiCallingSettingsActivity, built directly with Robolectric
 * rather than through the entry activity. setUp empties the network table, marks the first-use
 * address verified and turns Wi-Fi calling on; launch then keeps the controller, fragment, list
 * and preference screen in fields that ap, masterSwitch and the tests read, so each test calls
 * launch before using them. Tests seed network rows, saved Wi-Fi networks, TTY and location state,
 * then act as the user and check stored values, toasts, broadcasts, started intents and which rows
 * show.
 */
package com.lge.wfcsettings.spr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.spr.activity.WifiCallingSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiCallingSettingsTest {
    private WifiCallingSettings fragment;
    private ListView list;
    private PreferenceScreen screen;
    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<WifiCallingSettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        Spr.install();
        Settings.System.putInt(Spr.app().getContentResolver(), "def_vowifi_first_use_address_verified", 1);
        Settings.Global.putInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 1);
    }

    private Activity launch() {
        controller = Robolectric.buildActivity(WifiCallingSettingsActivity.class).setup();
        Activity activity = controller.get();
        // The fragment is found with its class name as tag; under any other tag this returns null
        // and the next line throws.
        fragment = (WifiCallingSettings) activity.getFragmentManager().findFragmentByTag(WifiCallingSettings.class.getName());
        list = fragment.getListView();
        screen = fragment.getPreferenceScreen();
        return activity;
    }

    /**
     * Returns the first shown access point row whose ssid field equals the given name, or null, so
     * a caller that expects a row fails on use.
     */
    private CallingAccessPoint ap(String ssid) {
        for (Preference p : Spr.shown(screen)) {
            if (p instanceof CallingAccessPoint && ssid.equals(((CallingAccessPoint) p).ssid)) return (CallingAccessPoint) p;
        }
        return null;
    }

    @Test
    public void onShowsStoredNetworksAndABoxStoresItsValue() throws Exception {
        Spr.addRow("Home", 1, "true");
        // The row is stored checked and enabled, and the phone also has a saved Wi-Fi network of
        // the same name.
        Spr.saveWifi("Home");
        launch();
        assertEquals(5, Spr.shown(screen).size());
        assertTrue(Spr.shown(screen).get(0) instanceof WifiCallingSettingsSwitchPreference);
        // Five rows: the master switch first and update_registered_location last, with the Home
        // row among those between.
        assertEquals("update_registered_location", Spr.shown(screen).get(4).getKey());
        CallingAccessPoint home = ap("Home");
        assertTrue(home.isChecked());
        Spr.tapWidget(list, screen, home, R.id.calling_ap_checkbox);
        // The checkbox tap writes the string false, not a number, into is_ap_enabled.
        assertEquals("false", Spr.enabledOf("Home"));

        // During a Wi-Fi call the box goes back and nothing is stored.
        Host.imsState(18, 1, 1);
        // Looked up again after the state change, so the tap goes to the row the screen now shows.
        home = ap("Home");
        Spr.tap(list, screen, home);
        assertEquals(Spr.app().getString(R.string.sp_vowifi_warning_not_change_setting_during_call), ShadowToast.getTextOfLatestToast());
        assertEquals("false", Spr.enabledOf("Home"));
        // The box ends unchecked, as it was before the tap, and the stored value is unchanged.
        assertFalse(home.isChecked());
    }

    @Test
    public void offShowsTheSwitchAndTheOffRow() throws Exception {
        Settings.Global.putInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0);
        Spr.addRow("Home", 1, "true");
        launch();
        assertEquals(2, Spr.shown(screen).size());
        assertEquals(Spr.app().getString(R.string.sp_wifi_calling_service_off_message_NORMAL), Spr.shown(screen).get(1).getTitle());
        TextView message = Spr.row(list, screen, Spr.shown(screen).get(1)).findViewById(android.R.id.title);
        // More than one line, so the off message is not cut to a single line.
        assertTrue(message.getMaxLines() > 1);

        // The list passes no tap on the switch row itself on to the screen (which would start the
        // address update); only its label and switch act.
        assertFalse(list.getAdapter().isEnabled(0));
    }

    @Test
    public void updateRegisteredLocationStartsTheAddressScreenOrAsksForLocation() throws Exception {
        // With both GPS and network providers off, the update row broadcasts WFC_GPS_DISABLE and
        // keeps the screen open.
        shadowOf(Spr.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Spr.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity activity = launch();
        Preference update = screen.findPreference("update_registered_location");
        Spr.tap(list, screen, update);
        Intent sent = shadowOf(Spr.app()).getBroadcastIntents().get(shadowOf(Spr.app()).getBroadcastIntents().size() - 1);
        assertEquals("com.lge.setting.wifi.WFC_GPS_DISABLE", sent.getAction());
        assertFalse(activity.isFinishing());

        // Only the network provider is turned on, which is enough for the update row to start the
        // address activity with REQ_CODE 1 and finish.
        shadowOf(Spr.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Spr.tap(list, screen, update);
        Intent started = Host.nextStarted();
        assertEquals("com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("REQ_CODE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensHelpStoresTheSwitchesAndDeactivates() throws Exception {
        Activity activity = launch();
        // Menu ids as the screen defines them: 13 opens help, 14 and 11 store their setting as 1
        // after a positive answer, and 12 starts an activity with REQ_CODE 2 and finishes.
        shadowOf(activity).clickMenuItem(13);
        assertEquals(WifiCallingHelpMenuGuide.class.getName(), Host.nextStarted().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(14);
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "def_vowifi_use_passpoint_network", 0));
        shadowOf(activity).clickMenuItem(11);
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "def_vowifi_international_warning_onoff", 0));

        shadowOf(activity).clickMenuItem(12);
        Intent started = Host.nextStarted();
        assertEquals(2, started.getIntExtra("REQ_CODE", -1));
        assertTrue(activity.isFinishing());
    }

    private Switch masterSwitch() {
        // Read from the row the list shows at the moment of the call, so after a toggle the caller
        // gets the rebuilt row's switch.
        return (Switch) Spr.row(list, screen, Spr.shown(screen).get(0)).findViewById(R.id.switch_widget);
    }

    @Test
    public void masterSwitchTurnsWifiCallingOnAndOff() throws Exception {
        Settings.Global.putInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0);
        launch();
        Switch master = masterSwitch();
        assertFalse(master.isChecked());
        master.performClick();
        // Idling lets the enable finish: the setting becomes 1, the last broadcast is
        // WFC_ENABLE_COMPLETED with enabled true, and the list grows to five rows.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Settings.Global.getInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0));
        List<Intent> sent = shadowOf(Spr.app()).getBroadcastIntents();
        assertEquals("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("enabled", false));
        assertEquals(5, Spr.shown(screen).size());

        Switch again = masterSwitch();
        assertTrue(again.isChecked());
        // Turning off stores 0 and leaves only the two off rows.
        again.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Settings.Global.getInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 1));
        assertEquals(2, Spr.shown(screen).size());
    }

    /**
     * A whole call, off-hook then idle, with the looper run so call-state listeners see both
     * changes.
     */
    private static void call() {
        TelephonyManager telephony = Spr.app().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void masterSwitchStaysOffWithTtyAfterACallAndIsReleasedWhenClosed() throws Exception {
        // Calling-plus property 1 and TTY mode 2 keep the master switch disabled, before and after
        // a call.
        ShadowSystemProperties.override("persist.product.lge.ims.callingplus", "1");
        Settings.Secure.putInt(Spr.app().getContentResolver(), "preferred_tty_mode", 2);
        launch();
        Switch master = masterSwitch();
        assertFalse(master.isEnabled());
        call();
        assertFalse(master.isEnabled());

        // Closed, its switch follows no call and no Wi-Fi calling broadcast.
        Settings.Secure.putInt(Spr.app().getContentResolver(), "preferred_tty_mode", 0);
        // TTY is cleared before destroying, so a listener still registered would re-enable the
        // switch on the next call; the switch staying disabled shows the listener was released.
        controller.pause().stop().destroy();
        call();
        assertFalse(master.isEnabled());
        assertTrue(shadowOf(Spr.app()).getReceiversForIntent(
                new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED")).isEmpty());
    }

    @Test
    public void masterSwitchFirstUseStartsTheAddressSetupAndTtyRefuses() throws Exception {
        Settings.Global.putInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0);
        Settings.Secure.putInt(Spr.app().getContentResolver(), "preferred_tty_mode", 2);
        Activity activity = launch();
        masterSwitch().performClick();
        // With TTY on, the tap only shows the TTY toast; the switch and the stored setting stay
        // off.
        assertEquals(Spr.app().getString(R.string.vowifi_tty_on), ShadowToast.getTextOfLatestToast());
        assertFalse(masterSwitch().isChecked());
        assertEquals(0, Settings.Global.getInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0));

        Settings.Secure.putInt(Spr.app().getContentResolver(), "preferred_tty_mode", 0);
        Settings.System.putInt(Spr.app().getContentResolver(), "def_vowifi_first_use_address_verified", 0);
        // With TTY off but the first-use address not verified, the tap starts the address setup
        // with REQ_CODE 0 and closes the screen instead of turning on.
        masterSwitch().performClick();
        Intent started = Host.nextStarted();
        assertEquals(0, started.getIntExtra("REQ_CODE", -1));
        assertTrue(activity.isFinishing());
        assertFalse(masterSwitch().isChecked());
        assertEquals(0, Settings.Global.getInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 0));
    }
}
