/*
 * Drives the Wi-Fi calling screen that the entry activity hands over to when the calling-plus
 * system property is 2, going through the entry activity each time. setUp gives every test an
 * empty network table, a verified first-use address and Wi-Fi calling on; a test changes settings
 * or properties before start, then taps rows, widgets, dialog buttons or menu items and checks
 * stored settings, started intents, broadcasts and finishing. On, the list shows five rows; off,
 * two.
 */
package com.lge.wfcsettings.spr;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.widget.Switch;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoLteSettingsTest {
    private final ContentResolver resolver = Spr.app().getContentResolver();
    private PreferenceActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the network database helper's cached instance, so rows from one test do not reach
        // the next.
        Spr.install();
        // Under this value start expects the entry activity to lead to
        // WifiCallingForVoLTESettings, and fails otherwise.
        ShadowSystemProperties.override("persist.product.lge.ims.callingplus", "2");
        Settings.System.putInt(resolver, "def_vowifi_first_use_address_verified", 1);
        Settings.Global.putInt(resolver, "wfc_ims_enabled", 1);
    }

    /** Starts the app as the launcher or settings search does and follows it to the screen. */
    private void start(String searchItem) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(Spr.app(), com.lge.wfcsettings.Settings.class);
        // The search_item extra is added only when a key is given, so start(null) sends a plain
        // launch intent.
        Host.launch(searchItem == null ? launch : launch.putExtra("search_item", searchItem));
        Intent next = Host.nextStarted();
        // The entry activity starts this screen, and only that started intent is launched.
        assertEquals(WifiCallingForVoLTESettings.class.getName(), next.getComponent().getClassName());
        activity = (PreferenceActivity) Host.launch(next);
        // Runs work the activity posted while starting, so the list is bound before a test reads
        // or taps it.
        ShadowLooper.idleMainLooper();
    }

    private void tap(String key) {
        Spr.tap(activity.getListView(), activity.getPreferenceScreen(), activity.findPreference(key));
    }

    @Test
    public void rowsUpdateLocationAndOpenTheNetworksList() throws Exception {
        start(null);
        assertEquals(5, Spr.shown(activity.getPreferenceScreen()).size());
        tap("key_wifi_calling_network_wificalling_for_volte");
        Intent networks = Host.nextStarted();
        assertEquals("com.lge.settings.WifiCallingNetworks", networks.getAction());
        assertEquals(WifiCallingNetworksSettings.class.getName(),
                Spr.app().getPackageManager().resolveActivity(networks, 0).activityInfo.name);

        tap("key_update_registered_location");
        // The location row starts its activity with REQ_CODE 1 and closes this screen.
        assertEquals(1, Host.nextStarted().getIntExtra("REQ_CODE", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offShowsTheSwitchAndTheOffRow() throws Exception {
        Settings.Global.putInt(resolver, "wfc_ims_enabled", 0);
        start(null);
        List<Preference> shown = Spr.shown(activity.getPreferenceScreen());
        assertEquals(2, shown.size());
        assertEquals("wificalling_not_enabled_preference", shown.get(1).getKey());

        // Turned on while shown: the option switches show their stored values.
        Settings.System.putInt(resolver, "def_vowifi_use_passpoint_network", 1);
        Settings.Global.putInt(resolver, "wfc_ims_enabled", 1);
        // The broadcast with enabled true, delivered by the idle below, makes the screen show its
        // three option rows again.
        Spr.app().sendBroadcast(new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED").putExtra("enabled", true));
        ShadowLooper.idleMainLooper();
        assertEquals(5, Spr.shown(activity.getPreferenceScreen()).size());
        // The passpoint value was stored before the broadcast, so the rebuilt switch reads 1 and
        // shows checked.
        assertTrue(((SwitchPreference) activity.findPreference("key_use_passpoint_networks_for_wifi_calling")).isChecked());
    }

    @Test
    public void passpointSwitchStoresOnAndAsksBeforeOff() throws Exception {
        start(null);
        SwitchPreference passpoint = (SwitchPreference) activity.findPreference("key_use_passpoint_networks_for_wifi_calling");
        tap("key_use_passpoint_networks_for_wifi_calling");
        // Turning on needs no confirmation: one tap stores 1 and checks the switch.
        assertEquals(1, Settings.System.getInt(resolver, "def_vowifi_use_passpoint_network", 0));
        assertTrue(passpoint.isChecked());
        tap("key_use_passpoint_networks_for_wifi_calling");
        // Turning off first shows a dialog; until its positive button is pressed the switch stays
        // checked.
        assertTrue(passpoint.isChecked());
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Settings.System.getInt(resolver, "def_vowifi_use_passpoint_network", 1));
        assertTrue(!passpoint.isChecked());
    }

    @Test
    public void searchItemHighlightsItsRow() throws Exception {
        start("key_international_warning_wificalling_for_volte");
        assertEquals(4, activity.getListView().getCheckedItemPosition());
    }

    @Test
    public void aboutOn5g() throws Exception {
        ShadowSystemProperties.override("ro.product.lge.5g_networks", "true");
        start(null);
        // Menu item id 1 under the 5G property starts an activity with REQ_CODE 9.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(9, Host.nextStarted().getIntExtra("REQ_CODE", -1));
    }

    /**
     * Taps the switch_widget inside the master row, not the row itself.
     */
    private void tapMaster() {
        Spr.tapWidget(activity.getListView(), activity.getPreferenceScreen(),
                activity.findPreference("wificalling_settings_switch_preference"), R.id.switch_widget);
    }

    @Test
    public void masterSwitchAsksToTurnTtyAndLocationOn() throws Exception {
        Settings.Global.putInt(resolver, "wfc_ims_enabled", 0);
        // A nonzero TTY mode makes turning on ask first; the positive answer below sets TTY to 0,
        // broadcasts the TTY change and turns Wi-Fi calling on.
        Settings.Secure.putInt(resolver, "preferred_tty_mode", 3);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        start(null);
        tapMaster();
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.Global.getInt(resolver, "wfc_ims_enabled", 0));
        assertEquals(0, Settings.Secure.getInt(resolver, "preferred_tty_mode", 3));
        List<Intent> sent = shadowOf(Spr.app()).getBroadcastIntents();
        assertEquals(TelecomManager.ACTION_TTY_PREFERRED_MODE_CHANGED, sent.get(sent.size() - 1).getAction());

        tapMaster();
        // With Wi-Fi calling on, the switch turns it off at once, with no dialog.
        assertEquals(0, Settings.Global.getInt(resolver, "wfc_ims_enabled", 1));
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        tapMaster();
        // With location off, turning on waits for the dialog; the positive answer turns it on and
        // sets location back to high accuracy.
        assertEquals(0, Settings.Global.getInt(resolver, "wfc_ims_enabled", 1));
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.Global.getInt(resolver, "wfc_ims_enabled", 0));
        assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, 0));
    }
}
