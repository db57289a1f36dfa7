/*
 * Checks the vzw Wi-Fi calling settings screen, its search entry and the roaming screen under
 * Robolectric. open installs operator 6 and seeds wfc_ims_enabled. It then starts the top-level
 * Settings entry, launches the activity that entry forwards to and idles the main looper before
 * the helpers look up rows by key in the fragment at preference_container. Turning on, updating
 * the address and the search entry all start the vzw Confirmation action with their flags. Turning
 * off asks first, then writes 0 and broadcasts enable_complete. The roaming switch writes
 * wfc_ims_roaming_enabled.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Activity open(int wfcOn) throws Exception {
        Host.install(6);
        // Written before the entry activity is built, so the screen reads it when it first shows
        // the switch.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "wfc_ims_enabled", wfcOn);
        Activity entry = Robolectric.buildActivity(com.lge.wfcsettings.Settings.class).setup().get();
        // The entry activity only forwards; the screen under test is launched from the intent it
        // started.
        Activity screen = Host.launch(shadowOf(entry).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static PreferenceFragment fragment(Activity screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.preference_container);
    }

    private static Preference pref(Activity screen, String key) {
        return fragment(screen).findPreference(key);
    }

    private static void click(Activity screen, String key) {
        fragment(screen).findPreference(key).performClick(fragment(screen).getPreferenceScreen());
    }

    @Test
    public void turningOnOpensTheConfirmation() throws Exception {
        Activity screen = open(0);
        Switch wfc = screen.findViewById(R.id.switch_widget);
        assertFalse(wfc.isChecked());
        assertEquals("Off", ((TextView) screen.findViewById(R.id.switch_text)).getText().toString());
        // The update-address row is disabled while Wi-Fi calling is off.
        assertFalse(pref(screen, "update_address").isEnabled());

        // Checking the switch does not turn Wi-Fi calling on: the screen starts the confirmation,
        // and the switch stays unchecked until that flow succeeds.
        wfc.setChecked(true);
        Intent started = Host.nextStarted();
        assertEquals("com.lge.wfcsettings.vzw.Confirmation", started.getAction());
        assertTrue(started.getBooleanExtra("settings", false));
        assertFalse(started.getBooleanExtra("update", false));
        assertFalse(wfc.isChecked());
        // Resolving the action through the package manager shows the manifest maps it to the vzw
        // Confirmation activity.
        assertEquals("com.lge.wfcsettings.vzw.Confirmation",
                screen.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void turningOffAsksThenTurnsOff() throws Exception {
        Activity screen = open(1);
        Switch wfc = screen.findViewById(R.id.switch_widget);
        assertTrue(wfc.isChecked());
        assertEquals("On", ((TextView) screen.findViewById(R.id.switch_text)).getText().toString());

        wfc.setChecked(false);
        // Unchecking is also held back: the switch stays checked until the dialog is answered.
        assertTrue(wfc.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, Settings.Global.getInt(screen.getContentResolver(), "wfc_ims_enabled", -1));
        // get(0) takes the first broadcast, so the off broadcast must be the first one the test
        // sends.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.lge.wfcsettings.enable_complete", sent.getAction());
        assertFalse(sent.getBooleanExtra("enabled", true));
        // The roaming row is disabled once Wi-Fi calling is off.
        assertFalse(pref(screen, "roaming").isEnabled());

        // Disabling the rows lays the list out again: the row shown is a new one, and it is live.
        ListView list = fragment(screen).getListView();
        // Laying the list out at 480 by 2000 creates its child rows so the first one can be
        // inspected.
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(0);
        assertFalse(((Switch) row.findViewById(R.id.switch_widget)).isChecked());
        assertEquals("Off", ((TextView) row.findViewById(R.id.switch_text)).getText().toString());
        // Tapping the rebuilt row's label still starts the confirmation, so its listener is bound
        // to the new view.
        row.findViewById(R.id.switch_text).performClick();
        assertEquals("com.lge.wfcsettings.vzw.Confirmation", Host.nextStarted().getAction());
        // Exactly one registered receiver matches the off broadcast after the relayout.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
    }

    @Test
    public void updateAddressAndRoamingRows() throws Exception {
        Activity screen = open(1);
        click(screen, "update_address");
        Intent update = Host.nextStarted();
        assertEquals("com.lge.wfcsettings.vzw.Confirmation", update.getAction());
        // Update address passes both flags, unlike turning on, which passes only settings.
        assertTrue(update.getBooleanExtra("update", false) && update.getBooleanExtra("settings", false));

        click(screen, "roaming");
        Intent roaming = Host.nextStarted();
        // The roaming row opens RoamingSettings by action, resolved below to that class.
        assertEquals("com.lge.wfcsettings.vzw.RoamingSettings", roaming.getAction());
        assertEquals(RoamingSettings.class.getName(),
                screen.getPackageManager().resolveActivity(roaming, 0).activityInfo.name);
    }

    @Test
    public void mvnoAndVisibleLinesShowTheirRoamingText() throws Exception {
        ShadowTelephonyManager tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class));
        // A SIM named Visible gets the plan summary even without the MVNO build property.
        tm.setSimOperatorName("Visible");
        // Each open builds a fresh screen, so it reads the SIM name and property as set just
        // before it.
        assertEquals("Wi-Fi calling while roaming follows your plan", pref(open(0), "roaming").getSummary().toString());
        tm.setSimOperatorName("Verizon");
        // With a Verizon SIM, it is the TRF target operator that selects the same summary.
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        assertEquals("Wi-Fi calling while roaming follows your plan", pref(open(0), "roaming").getSummary().toString());
    }

    @Test
    public void updateAddressFromSearchOpensTheConfirmation() throws Exception {
        // Building the search entry starts the confirmation and finishes at once, with nothing
        // shown.
        Activity search = Robolectric.buildActivity(UpdateAddressForSearch.class).setup().get();
        Intent started = Host.nextStarted();
        assertEquals("com.lge.wfcsettings.vzw.Confirmation", started.getAction());
        assertTrue(started.getBooleanExtra("update", false) && started.getBooleanExtra("settings", false));
        assertTrue(search.isFinishing());
    }

    @Test
    public void roamingScreenStoresItsSwitch() throws Exception {
        Activity roaming = Robolectric.buildActivity(RoamingSettings.class).setup().get();
        Switch roamingSwitch = roaming.findViewById(R.id.roaming_switch);
        // The switch starts unchecked; each click toggles it and writes 1, then 0.
        assertFalse(roamingSwitch.isChecked());
        roamingSwitch.performClick();
        assertEquals(1, Settings.Global.getInt(roaming.getContentResolver(), "wfc_ims_roaming_enabled", -1));
        roamingSwitch.performClick();
        assertEquals(0, Settings.Global.getInt(roaming.getContentResolver(), "wfc_ims_roaming_enabled", -1));
    }
}
