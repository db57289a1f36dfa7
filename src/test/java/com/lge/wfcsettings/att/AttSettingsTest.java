/*
 * Drives the settings screen for operator code 2 through the app's entry. setUp installs code 2
 * and marks Wi-Fi calling as provisioned. open() starts the entry Settings, launches the activity
 * it dispatched to, and each test then works on the fragment in preference_container. The tests
 * cover the switch and its rows, search highlighting, the about row per SIM name and target
 * operator, finishing on a mismatch, the completion page and the up button, reading stored values
 * back through WfcDBSetting.
 */
package com.lge.wfcsettings.att;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttSettingsTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.install(2);
        ShadowSystemProperties.override("persist.vendor.lge.ims.wfc_provisioned", "1");
    }

    /**
     * Runs all work posted to the main looper, so clicks, broadcasts and database changes are
     * handled before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's entry activity with these extras and follows it to the att screen. */
    static Settings open(Intent extras) throws Exception {
        // setup() runs the entry, which records the screen it starts; Host.launch then builds that
        // screen, and the cast fails if the entry dispatched anywhere else.
        Robolectric.buildActivity(com.lge.wfcsettings.Settings.class, extras).setup();
        Activity activity = Host.launch(Host.nextStarted());
        idle();
        return (Settings) activity;
    }

    /**
     * Gives null when the container holds no fragment.
     */
    static Object page(Activity activity, int container) {
        return activity.getFragmentManager().findFragmentById(container);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row of this key in a preference list. */
    static void tap(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Matches by preference key and skips any item that is not a Preference; the click
            // uses the adapter's own position and id for that row.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no row has the key, instead of tapping nothing.
        fail("no row " + key);
    }

    @Test
    public void screenSwitchesWfcAndOpensItsRows() throws Exception {
        Settings activity = open(new Intent());
        Default_fragment list = (Default_fragment) page(activity, R.id.preference_container);
        // The switch starts off, with the update_address row disabled.
        assertEquals("Off", text(activity, R.id.switch_text));
        assertFalse(list.findPreference("update_address").isEnabled());

        activity.findViewById(R.id.switch_widget).performClick();
        idle();
        // Clicking the switch stores 1 under WFC_SWITCH, checks the switch preference, shows On
        // and enables the row.
        assertEquals(1, WfcDBSetting.getInt(app, "WFC_SWITCH", 0, 1));
        assertTrue(((WfcSwitchPreference) list.findPreference("wfc_switch")).isChecked());
        assertEquals("On", text(activity, R.id.switch_text));
        assertTrue(list.findPreference("update_address").isEnabled());

        tap(list.getListView(), "update_address");
        // Tapping update_address sends a broadcast rather than starting a screen; it is read as
        // the first broadcast recorded, so any earlier broadcast would break this check.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lge.wfcsettings.action.WFC_UPDATE_ADDRESS", sent.getAction());
        tap(list.getListView(), "about_wfc");
        // about_wfc starts an activity whose data is a web page's address.
        assertEquals("http://www.carrier-one.example/wificalling", Host.nextStarted().getDataString());

        // Writing SNT_STATUS 1 and idling disables both rows while the screen stays open.
        WfcDBSetting.putInt(app, "SNT_STATUS", 1, 2);
        idle();
        assertFalse(list.findPreference("about_wfc").isEnabled());
        assertFalse(list.findPreference("update_address").isEnabled());
    }

    @Test
    public void searchItemHighlightsItsRow() throws Exception {
        Settings activity = open(new Intent().putExtra("search_item", "update_address"));
        ListView list = ((Default_fragment) page(activity, R.id.preference_container)).getListView();
        // The searched row becomes the checked list position (2 here), and the stored SEARCH_ITEM
        // is left empty afterwards.
        assertEquals(2, list.getCheckedItemPosition());
        assertEquals("", WfcDBSetting.getString(app, "SEARCH_ITEM", null, 2));
    }

    @Test
    public void aboutPageFollowsTheSubOperator() throws Exception {
        // The SIM name changes which page about_wfc opens.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Cricket");
        Default_fragment list = (Default_fragment) page(open(new Intent()), R.id.preference_container);
        tap(list.getListView(), "about_wfc");
        assertEquals("https://www.carrier-two.example/wificalling.html", Host.nextStarted().getDataString());

        // With the target operator property set, the about row is removed, not only disabled.
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        list = (Default_fragment) page(open(new Intent()), R.id.preference_container);
        assertNull(list.findPreference("about_wfc"));
    }

    @Test
    public void screenEndsItsTaskWithoutAttSupport() throws Exception {
        // The screen is built directly rather than through the entry, so its own checks decide
        // whether it stays.
        Intent intent = new Intent(app, Settings.class);
        Host.install(3);
        // Code 3 finishes; code 2 with provisioning "0" finishes; "true" is accepted like "1".
        assertTrue(Robolectric.buildActivity(Settings.class, intent).setup().get().isFinishing());
        Host.install(2);
        ShadowSystemProperties.override("persist.vendor.lge.ims.wfc_provisioned", "0");
        assertTrue(Robolectric.buildActivity(Settings.class, intent).setup().get().isFinishing());
        ShadowSystemProperties.override("persist.vendor.lge.ims.wfc_provisioned", "true");
        Settings shown = Robolectric.buildActivity(Settings.class, intent).setup().get();
        assertFalse(shown.isFinishing());

        // A new SIM name announced by SIM_STATE_CHANGED with ss=LOADED makes the shown screen
        // finish; idle() delivers the broadcast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("FirstNet Pacific");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void completionPageShowsUntilTheUserLeavesIt() throws Exception {
        // Opening with state 2 shows Complete_fragment first, and its button swaps in the default
        // list.
        Settings activity = open(new Intent().putExtra("state", 2));
        assertTrue(page(activity, R.id.preference_container) instanceof Complete_fragment);
        assertEquals(app.getString(R.string.att_complete_on), text(activity, R.id.complete_text));
        activity.findViewById(R.id.complete_button).performClick();
        idle();
        assertTrue(page(activity, R.id.preference_container) instanceof Default_fragment);

        // A WEB_SHEET_RSP broadcast with state 0 brings the completion page back with the
        // in-progress text.
        app.sendBroadcast(new Intent("com.lge.wfcservice.action.WEB_SHEET_RSP").putExtra("state", 0));
        idle();
        assertEquals(app.getString(R.string.att_complete_in_progress), text(activity, R.id.complete_text));
    }

    @Test
    public void upStartsSystemSettingsBySettingsStyle() throws Exception {
        Settings activity = open(new Intent());
        // With no settings_style, up starts the system settings' network dashboard and finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = Host.nextStarted();
        assertEquals("com.android.settings.Settings$NetworkDashboardActivity", up.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With settings_style 1 and an easy-settings base activity in the task, up just finishes;
        // with any other base, here a launcher, it starts ACTION_SETTINGS with extra text
        // "wireless" in a new, cleared task.
        android.provider.Settings.System.putInt(app.getContentResolver(), "settings_style", 1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.lge.settings", "com.lge.settings.easy.EasySettings");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        activity = open(new Intent());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNull(Host.nextStarted());
        assertTrue(activity.isFinishing());

        task.baseActivity = new ComponentName("com.lge.launcher", "com.lge.launcher.Home");
        activity = open(new Intent());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        up = Host.nextStarted();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, up.getAction());
        assertEquals("wireless", up.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, up.getFlags());
        assertTrue(activity.isFinishing());
    }
}
