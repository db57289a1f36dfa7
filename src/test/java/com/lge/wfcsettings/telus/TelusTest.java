/*
 * Drives the operator screens that the entry activity opens once table 7 is installed and a SIM
 * operator name is set, reading each list as plain text. texts flattens a row view into its labels
 * and switch states, rows joins one line per list row, and click taps the first row whose text
 * holds a given string; put stores a WfcDBSetting value and idles the main looper so observers
 * react before the next check. Tests change stored values, then compare rows, stored values,
 * broadcasts, started intents and finishing. HiddenSettingsDebugBuildTest reuses the static
 * helpers.
 */
package com.lge.wfcsettings.telus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper; each helper that reads or taps calls it first so
     * posted updates show.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sim(String name) {
        // open sets it after install and before launch, so the name is in place when the screens
        // start.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName(name);
    }

    /** The user opens Wi-Fi calling settings: the entry screen dispatches to the operator's screen. */
    private Activity open(String simName) throws Exception {
        Host.install(7);
        sim(simName);
        Host.launch(new Intent(app, com.lge.wfcsettings.Settings.class));
        // The entry activity starts the operator's screen, and that started intent is launched and
        // its activity returned.
        Activity shown = Host.launch(Host.nextStarted());
        idle();
        return shown;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // An invisible view yields nothing, children included, since this returns before the
        // recursion.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof CompoundButton) {
            // A switch or checkbox gives [on] or [off] and its own text is left out; a TextView
            // with text gives the text and | or (disabled)|, so a visible title Off beside an
            // unchecked switch reads Off|[off].
            b.append(((CompoundButton) v).isChecked() ? "[on]" : "[off]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(v.isEnabled() ? "|" : "(disabled)|");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The rows the list shows, one text per row. */
    static String rows(Activity a) {
        idle();
        ListView list = a.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        // Each row is built fresh with getView and no recycled view, so rows beyond the visible
        // area are read too.
        for (int i = 0; i < adapter.getCount(); i++) b.append(texts(adapter.getView(i, null, list))).append('\n');
        return b.toString();
    }

    static void click(Activity a, String text) {
        idle();
        ListView list = a.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The first row in adapter order whose text contains the string wins, so a short
            // string may match an earlier row.
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row " + text + " in\n" + rows(a));
    }

    static void put(String key, Object value, int table) {
        // Every value is stored as its String.valueOf text, so the int 3 goes in as the string 3.
        WfcDBSetting.putString(RuntimeEnvironment.getApplication(), key, String.valueOf(value), table);
        idle();
    }

    static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns the earliest matching broadcast sent in the test, not the latest, or null when
        // none was sent.
        for (Intent i : sent) if (action.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void switchWritesRequestFollowsStatusAndReactivates() throws Exception {
        Activity a = open("TELUS");
        assertEquals("Appels Wi-Fi", a.getTitle().toString());
        assertTrue(rows(a), rows(a).startsWith("Off|[off]\nAbout Wi-Fi calling|"));

        ListView list = a.findViewById(android.R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.switch_widget).performClick();
        idle();
        // Tapping the switch widget writes WFC_SWITCH 1 into table 1.
        assertEquals(1, WfcDBSetting.getInt(app, "WFC_SWITCH", 0, 1));
        assertTrue(rows(a), rows(a).startsWith("On|[on]\n"));

        put("WFC_SETTINGS_STATUS", 3, 1);
        // Status 3 keeps the label On but shows it disabled; status 2 shows Off, also disabled.
        assertTrue(rows(a), rows(a).startsWith("On(disabled)|[on]\n"));
        put("WFC_SETTINGS_STATUS", 2, 1);
        assertTrue(rows(a), rows(a).startsWith("Off(disabled)|[off]\n"));

        // the service re-activates: a status change while IN_PROGRESS is 1 asks for on again
        put("WFC_SWITCH", 2, 1);
        put("VOWIFI_STATUS", "enabled", 7);
        // With IN_PROGRESS not yet 1, a status change leaves WFC_SWITCH at 2.
        assertEquals(2, WfcDBSetting.getInt(app, "WFC_SWITCH", 0, 1));
        put("IN_PROGRESS", 1, 7);
        put("VOWIFI_STATUS", "ENABLED", 7);
        // After IN_PROGRESS becomes 1, writing a status different from the last one sets
        // WFC_SWITCH back to 1 and the row to On.
        assertEquals(1, WfcDBSetting.getInt(app, "WFC_SWITCH", 0, 1));
        assertTrue(rows(a), rows(a).startsWith("On|[on]\n"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void recreatedScreenShowsOneSettingsList() throws Exception {
        Host.install(7);
        sim("TELUS");
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
        screen.recreate();
        idle();
        // One child after recreate: the recreated activity holds a single settings list, not a
        // restored one plus a new one.
        assertEquals(1, screen.get().<ViewGroup>findViewById(R.id.preference_container).getChildCount());
    }

    @Test
    public void screenEndsItsTaskWhenTheSimIsNoTelusBrand() throws Exception {
        // An operator name outside the accepted brands finishes the screen at once.
        assertTrue(open("Rogers").isFinishing());

        Activity a = open("Koodo");
        assertFalse(a.isFinishing());
        sim("Bell");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        idle();
        // An ABSENT SIM state leaves the screen open even though the stored name no longer
        // matches.
        assertFalse(a.isFinishing());
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        idle();
        // A LOADED state makes the screen check the name again and finish.
        assertTrue(a.isFinishing());
    }

    @Test
    public void statusRowsShowAndSendTheirRequests() throws Exception {
        Activity a = open("TELUS");
        put("SERVICE_POLICIES", "NO_TNC_USR_ACPT;NO_USR_DEF_N911_ADDR", 7);
        // Writing the status after the policies makes the screen show a row for each listed
        // policy.
        put("WFC_SETTINGS_STATUS", 1, 1);
        String rows = rows(a);
        assertTrue(rows, rows.contains("Review and accept the terms and conditions|\n"));
        assertTrue(rows, rows.contains("Update your emergency (E911) address|\n"));

        click(a, "terms and conditions");
        // Each action is broadcast once in this test, so broadcast finds the one this tap sent.
        assertEquals("tnc", broadcast("com.lge.wfcsettings.action.WFC_REVIEW_TNC").getStringExtra("type"));
        click(a, "E911");
        assertEquals("e911", broadcast("com.lge.wfcsettings.action.WFC_UPDATE_E911_ADRESS").getStringExtra("type"));

        put("SERVICE_POLICIES", "NO_USR_DEF_N911_ADDR", 7);
        put("WFC_SETTINGS_STATUS", 1, 1);
        // With the terms policy gone, its row goes and the E911 row stays.
        assertFalse(rows(a), rows(a).contains("terms"));
        assertTrue(rows(a), rows(a).contains("E911"));

        put("VOWIFI_STATUS", "ENABLED", 7);
        put("WFC_SETTINGS_STATUS", 3, 1);
        assertEquals(2, a.<ListView>findViewById(android.R.id.list).getAdapter().getCount());
        put("VOWIFI_STATUS", "PENDING", 7);
        rows = rows(a);
        // Pending shows a disabled pending row last and hides the E911 row.
        assertTrue(rows, rows.endsWith("Wi-Fi calling activation is pending. This can take a few minutes.(disabled)|\n"));
        assertFalse(rows, rows.contains("E911"));
    }

    @Test
    public void aboutRowOpensTheBrandsPage() throws Exception {
        click(open("TELUS"), "About Wi-Fi calling");
        Intent page = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.carrier.example/en/support/article/android-wifi-calling-explained",
                page.getDataString());

        click(open("koodo"), "About Wi-Fi calling");
        // The lower-case sub-brand name still gets its own page.
        assertEquals("https://www.subbrand.example/help/wifi-calling", Host.nextStarted().getDataString());

        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        // With this target operator property the About row is not shown.
        assertFalse(rows(open("TELUS")).contains("About"));
    }

    @Test
    public void hiddenSettingsStoreTheTestServerInTheTelusTable() throws Exception {
        Host.install(7);
        Intent start = new Intent().setClassName(app, "com.lge.wfcsettings.telus.HiddenSettings");
        // The hidden screen is declared in the manifest, so an explicit intent resolves.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));
        Activity h = Host.launch(start);

        click(h, "Use test server");
        assertTrue(WfcDBSetting.getBoolean(app, "TESTSERVER_USE", false, 7));
        click(h, "Test server URL");
        ((EditTextPreference) ((HiddenSettings) h).findPreference("WIFI_CALLING_TEST_URL_EDIT"))
                .getEditText().setText("https://ses.test.example/gw");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button saves the typed URL.
        idle();
        assertEquals("https://ses.test.example/gw", WfcDBSetting.getString(app, "TESTSERVER_URL", null, 7));
        click(h, "Use test server");
        assertFalse(WfcDBSetting.getBoolean(app, "TESTSERVER_USE", true, 7));
        // Turning the test server off stores false and puts a fixed URL back in TESTSERVER_URL.
        assertEquals("https://test.carrier.example/androidgw", WfcDBSetting.getString(app, "TESTSERVER_URL", null, 7));

    }
}
