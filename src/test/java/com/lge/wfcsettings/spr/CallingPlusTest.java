/*
 * Tests the CallingPulsSettings screen, which the entry Settings activity opens once setUp has set
 * the callingplus system property, the first-use address flag and def_calling_plus_enabled.
 * start() launches the entry activity as the launcher would, launches the intent it started and
 * keeps the screen in the activity field for tapSwitch and the assertions. Taps and dialog answers
 * go through the Spr helpers, and results are read back from System and Global settings and from
 * the last broadcast the app sent. Until def_cp_displayed_calling_plus_quickstart is 1, the screen
 * hands off to a quick start activity and finishes.
 */
package com.lge.wfcsettings.spr;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.spr.activity.WifiCallingSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallingPlusTest {
    private final ContentResolver resolver = Spr.app().getContentResolver();
    private PreferenceActivity activity;

    @Before
    public void setUp() throws Exception {
        Spr.install();
        // Set before start so the entry activity routes to the CallingPlus screen, as start()
        // asserts.
        ShadowSystemProperties.override("persist.product.lge.ims.callingplus", "1");
        Settings.System.putInt(resolver, "def_vowifi_first_use_address_verified", 1);
        Settings.System.putInt(resolver, "def_calling_plus_enabled", 1);
    }

    /** Starts the app as the launcher does and follows it to the CallingPlus screen. */
    private Activity start() throws Exception {
        Host.launch(new Intent(Intent.ACTION_MAIN).setClass(Spr.app(), com.lge.wfcsettings.Settings.class));
        Intent next = Host.nextStarted();
        assertEquals(CallingPulsSettings.class.getName(), next.getComponent().getClassName());
        activity = (PreferenceActivity) Host.launch(next);
        return activity;
    }

    private void tapSwitch(String key) {
        // Taps the switch widget inside the row, not the row itself; tapped as a whole, the Wi-Fi
        // calling row opens another screen, as the last test shows.
        Spr.tapWidget(activity.getListView(), activity.getPreferenceScreen(), activity.findPreference(key), R.id.switchWidget);
    }

    private Intent lastBroadcast() {
        // Assumes at least one broadcast was sent; on an empty list get throws
        // IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(Spr.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void handsOffToQuickStartUntilItWasShown() throws Exception {
        Activity screen = start();
        Intent next = Host.nextStarted();
        assertEquals("com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity", next.getComponent().getClassName());
        // The hand-off carries REQ_CODE 4 here; the menu items in the last test carry 3, 4 and 2.
        assertEquals(4, next.getIntExtra("REQ_CODE", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turningOffTheLastCallingWayAsksAndTurnsCallingPlusOff() throws Exception {
        Settings.System.putInt(resolver, "def_cp_displayed_calling_plus_quickstart", 1);
        Settings.Global.putInt(resolver, "wfc_ims_enabled", 1);
        start();
        // With Wi-Fi calling on, four rows show; confirming the switch-off turns CallingPlus off
        // and broadcasts that, while wfc_ims_enabled is left at 1.
        assertEquals(4, Spr.shown(activity.getPreferenceScreen()).size());
        tapSwitch("wifi_calling_setting_preference");
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Settings.System.getInt(resolver, "def_calling_plus_enabled", 1));
        assertEquals("com.lge.intent.action.CALLING_PLUS_CHANGED", lastBroadcast().getAction());
        assertFalse(lastBroadcast().getBooleanExtra("enabled", true));
        assertEquals(1, Settings.Global.getInt(resolver, "wfc_ims_enabled", 0));
        // Once CallingPlus is off, the second shown row is the not-enabled notice.
        assertEquals("callingplus_not_enabled_preference", Spr.shown(activity.getPreferenceScreen()).get(1).getKey());
    }

    @Test
    public void switchesStoreWifiAndLteCallingAndTheMasterSwitch() throws Exception {
        Settings.System.putInt(resolver, "def_cp_displayed_calling_plus_quickstart", 1);
        start();
        tapSwitch("wifi_calling_setting_preference");
        // Turning Wi-Fi calling on needs no dialog: the Global value and the completed broadcast
        // follow the tap directly.
        assertEquals(1, Settings.Global.getInt(resolver, "wfc_ims_enabled", 0));
        assertEquals("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED", lastBroadcast().getAction());
        assertTrue(lastBroadcast().getBooleanExtra("enabled", false));

        Spr.tap(activity.getListView(), activity.getPreferenceScreen(), activity.findPreference("lte_calling_setting_preference"));
        // LTE calling waits for a confirmation: the value is still 0 after the tap and becomes 1
        // only after the positive answer.
        assertEquals(0, Settings.System.getInt(resolver, "def_lte_data_call_enabled", 0));
        Spr.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Settings.System.getInt(resolver, "def_lte_data_call_enabled", 0));

        Spr.tap(activity.getListView(), activity.getPreferenceScreen(), activity.findPreference("callingplus_settings_switch_preference"));
        assertEquals(0, Settings.System.getInt(resolver, "def_calling_plus_enabled", 1));
        // With the master switch off only two rows remain shown.
        assertEquals(2, Spr.shown(activity.getPreferenceScreen()).size());
    }

    @Test
    public void wifiCallingRowOpensTheWifiCallingScreenAndMenuHandsOff() throws Exception {
        Settings.System.putInt(resolver, "def_cp_displayed_calling_plus_quickstart", 1);
        start();
        Spr.tap(activity.getListView(), activity.getPreferenceScreen(), activity.findPreference("wifi_calling_setting_preference"));
        Intent next = Host.nextStarted();
        assertEquals("com.lge.settings.WIFI_CALLING_SETTINGS", next.getAction());
        assertEquals(WifiCallingSettingsActivity.class.getName(),
                Spr.app().getPackageManager().resolveActivity(next, 0).activityInfo.name);

        // Each pair is a menu item id and the REQ_CODE its hand-off intent carries; after the
        // three clicks the screen is finishing.
        int[][] menu = { { 1, 3 }, { 2, 4 }, { 3, 2 } };
        for (int[] item : menu) {
            shadowOf(activity).clickMenuItem(item[0]);
            assertEquals(item[1], Host.nextStarted().getIntExtra("REQ_CODE", -1));
        }
        assertTrue(activity.isFinishing());
    }
}
