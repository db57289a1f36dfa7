/*
 * Runs the PrefSettings screen under Robolectric, reaching it the way the app does: the entry
 * Settings activity is launched and PrefSettings is built from the intent it started. Screen state
 * lives in WfcDBSetting keys and in the Global wfc_ims_mode setting. The tests write those stores,
 * idle the main looper so the screen's observers update the views, and then read the switch row,
 * the connection rows and the error texts. Call state is set on both the application's and the
 * activity's telephony services. The controller field is shared by start, setCallState and the
 * pause step, so start or an explicit build must run first.
 */
package com.lge.wfcsettings.tmus;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceCategory;
import android.provider.Settings.Global;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.IPDraSettings;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The T-Mobile screen, started through the entry activity. WfcEnabler reads the build variant once
 * per class load, so no test here binds its switch row on another variant.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The diagnostic app's settings store: keeps the last name and value written. */
    public static class DiagStore extends ContentProvider {
        static ContentValues sLast;
        @Override public boolean onCreate() { return true; }
        /**
         * Only insert records anything: the screen's write arrives as a ContentValues holding name
         * and value, and the other operations return null or 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { sLast = values; return uri; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Host.install(3);
    }

    /**
     * Set by start or by an explicit build; setCallState and the pause step read it, so it must be
     * set before they run.
     */
    private ActivityController<PrefSettings> controller;

    /**
     * Launches the entry Settings activity with the given extras, takes the next started intent,
     * checks that it targets PrefSettings and builds the screen from it, so extras such as
     * search_item reach the screen; the idle lets posted work finish before views are read.
     */
    private PrefSettings start(Intent launch) throws Exception {
        Host.launch(launch.setClass(app, com.lge.wfcsettings.Settings.class));
        Intent started = Host.nextStarted();
        assertEquals(PrefSettings.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(PrefSettings.class, started).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads an int with -1 as the default, so -1 in an assertion means the key was never written;
     * the final argument 1 matches the one server() writes with.
     */
    private static int db(String key) {
        return WfcDBSetting.getInt(RuntimeEnvironment.getApplication(), key, -1, 1);
    }

    /**
     * Writes the three values the screen reacts to (off-by-server mark, error text, status) and
     * idles so the observers have run before any assertion.
     */
    private static void server(int offByServer, String error, int status) {
        Application app = RuntimeEnvironment.getApplication();
        WfcDBSetting.putInt(app, "WFC_OFF_BY_SERVER", offByServer, 1);
        WfcDBSetting.putString(app, "WFC_ENABLER_ERROR_SUMMARY", error, 1);
        WfcDBSetting.putInt(app, "WFC_SETTINGS_STATUS", status, 1);
        idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The switch row that the list shows, once it has laid itself out. */
    private static View switchRow(ListView list) {
        // Lays the list out at a fixed 480 by 2000 size so that child 0 is the switch row now
        // bound; it is called before each read because a new layout may replace that row.
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(0);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Index i counts within wfc_preferences_category, not list positions; in these tests list
     * position 3 is category row 1.
     */
    private RadioBoxPreference row(PrefSettings screen, int i) {
        return (RadioBoxPreference) ((PreferenceCategory) screen.getPreferenceScreen()
                .findPreference("wfc_preferences_category")).getPreference(i);
    }

    /** The phone's call state, as each context's telephony service reports it. */
    private void setCallState(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setCallState(state);
        idle();
    }

    @Test
    public void switchWritesAndShowsStatusAndServerErrorShowsE911Link() throws Exception {
        PrefSettings screen = start(new Intent());
        Switch sw = screen.findViewById(R.id.switch_widget);
        TextView label = screen.findViewById(R.id.switch_text);
        // With an empty store, WFC_SWITCH is unset, so the switch starts off and no error row
        // shows.
        assertFalse(sw.isChecked());
        assertFalse(shown(screen, R.id.error_text_linear));

        // A tap writes 1 to WFC_SWITCH, clears WFC_OFF_BY_SERVER to 0 and labels the switch On.
        sw.performClick();
        idle();
        assertEquals(1, db("WFC_SWITCH"));
        assertEquals(0, db("WFC_OFF_BY_SERVER"));
        assertTrue(sw.isChecked());
        assertEquals("On", label.getText().toString());

        // Mark 1 with a REG09 error and status 2 turns the switch off and disables it, shows the
        // error text and adds the link row, whose URLSpan target is checked.
        server(1, "Error REG09: no E911 address", 2);
        assertFalse(sw.isChecked());
        assertFalse(sw.isEnabled());
        assertEquals("Error REG09: no E911 address",
                ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
        assertTrue(shown(screen, R.id.error_text_linear));
        assertTrue(shown(screen, R.id.url_text_linear));
        TextView url = screen.findViewById(R.id.url_text);
        assertEquals("Register your E911 address", url.getText().toString());
        URLSpan[] links = ((Spanned) url.getText()).getSpans(0, url.length(), URLSpan.class);
        assertEquals("https://e911.carrier-c.example/register", links[0].getURL());
    }

    @Test
    public void errorRowsFollowTheServerMarkAndCode() throws Exception {
        PrefSettings screen = start(new Intent());
        // A tap on a connection row lays the list out again: the switch row shown is a new one.
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        idle();
        // ER081 with the mark set shows the error row but no link row; REG09 anywhere in the text,
        // as in "Error 5: REG09 ...", adds the link row.
        server(1, "Error ER081", 0);
        assertTrue(shown(switchRow(list), R.id.error_text_linear));
        assertFalse(shown(switchRow(list), R.id.url_text_linear));
        server(1, "Error 5: REG09 no address", 0);
        assertEquals("Error 5: REG09 no address",
                ((TextView) switchRow(list).findViewById(R.id.error_text)).getText().toString());
        assertTrue(shown(switchRow(list), R.id.url_text_linear));
        // Any other text with the mark set still shows the error row.
        server(1, "Something else", 0);
        assertTrue(shown(switchRow(list), R.id.error_text_linear));
        // Mark 0 hides both rows even though the text holds REG09, so the mark is checked before
        // the code.
        server(0, "Error REG09", 0);
        assertFalse(shown(switchRow(list), R.id.error_text_linear));
        assertFalse(shown(switchRow(list), R.id.url_text_linear));
    }

    @Test
    public void enablerBuiltWithoutSomeViewsTakesThemLater() {
        // Built with only some views given and the rest null; resume must cope without them, and
        // setSwitchTextView later binds a switch and label and writes Off for an unset store.
        WfcEnabler enabler = new WfcEnabler(app, null, null, new TextView(app), null, new LinearLayout(app), null);
        enabler.resume();
        TextView label = new TextView(app);
        enabler.setSwitchTextView(new Switch(app), label);
        assertEquals("Off", label.getText().toString());
    }

    @Test
    public void labelTapTurnsTheUserSettingAroundButNotDuringACall() throws Exception {
        PrefSettings screen = start(new Intent());
        // During an off-hook call the label tap writes nothing, so WFC_SWITCH keeps its -1
        // default.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screen.findViewById(R.id.switch_text).performClick();
        assertEquals(-1, db("WFC_SWITCH"));
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Once idle, taps alternate between 1 and 2: the first stores 1 and the second stores 2
        // with the label reading Off.
        screen.findViewById(R.id.switch_text).performClick();
        idle();
        assertEquals(1, db("WFC_SWITCH"));
        screen.findViewById(R.id.switch_text).performClick();
        idle();
        assertEquals(2, db("WFC_SWITCH"));
        assertEquals("Off", ((TextView) screen.findViewById(R.id.switch_text)).getText().toString());
    }

    @Test
    public void connectionRowsStoreFollowAndLockTheMode() throws Exception {
        // Registers DiagStore as the provider for IPDraSettings.AUTHORITY under the given package
        // name and creates it, so inserts made through the resolver land in sLast.
        ProviderInfo diag = new ProviderInfo();
        diag.authority = IPDraSettings.AUTHORITY;
        diag.packageName = "com.lge.lgdiag";
        diag.name = DiagStore.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(diag);
        Robolectric.buildContentProvider(DiagStore.class).create(diag);
        // Mode 1 stored before start leaves row 0 checked.
        Global.putInt(app.getContentResolver(), "wfc_ims_mode", 1);
        PrefSettings screen = start(new Intent());
        assertTrue(row(screen, 0).isChecked());
        assertFalse(row(screen, 1).isChecked());

        ListView list = screen.getListView();
        // Tapping position 3 (category row 1) writes mode 2 to Global, inserts name
        // CallSettingWFCPreference with value 2 into DiagStore and moves the check to row 1.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        idle();
        assertEquals(2, Global.getInt(app.getContentResolver(), "wfc_ims_mode", -1));
        assertEquals("CallSettingWFCPreference", DiagStore.sLast.getAsString("name"));
        assertEquals(2, (int) DiagStore.sLast.getAsInteger("value"));
        assertFalse(row(screen, 0).isChecked());
        assertTrue(row(screen, 1).isChecked());

        // A mode 1 written from outside moves the check back after an idle, so the screen observes
        // the setting.
        Global.putInt(app.getContentResolver(), "wfc_ims_mode", 1);
        idle();
        assertTrue(row(screen, 0).isChecked());
        assertFalse(row(screen, 1).isChecked());

        // During a call both rows are disabled; returning to idle enables them again.
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(row(screen, 0).isEnabled());
        assertFalse(row(screen, 1).isEnabled());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(row(screen, 1).isEnabled());
    }

    @Test
    public void searchItemHighlightsItsRow() throws Exception {
        // A search_item matching a row title checks that row in the list, here at list position 3.
        PrefSettings screen = start(new Intent().putExtra("search_item", "Wi-Fi preferred"));
        assertEquals(3, screen.getListView().getCheckedItemPosition());
    }

    @Test
    public void tracfoneRowsPutWifiPreferredFirst() {
        // TRF puts Wi-Fi preferred at row 0 and checks it when no mode is stored; mode 1 then
        // checks row 1, the reverse of the default order.
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        // Created only: the switch row is not bound (see the class comment).
        controller = Robolectric.buildActivity(PrefSettings.class).create();
        PrefSettings screen = controller.get();
        assertEquals("Wi-Fi preferred", row(screen, 0).getTitle().toString());
        assertTrue(row(screen, 0).isChecked());
        Global.putInt(app.getContentResolver(), "wfc_ims_mode", 1);
        idle();
        assertTrue(row(screen, 1).isChecked());
        assertFalse(row(screen, 0).isChecked());
    }

    @Test
    public void menuOpensTutorialAndQuestions() throws Exception {
        PrefSettings screen = start(new Intent());
        // The screen adds items with ids 11 and 12; clicking them starts Tutorial and then
        // Questions, read in that order from Host.nextStarted.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("Tutorial", menu.findItem(11).getTitle().toString());
        assertEquals("Questions and answers", menu.findItem(12).getTitle().toString());
        shadowOf(screen).clickMenuItem(11);
        assertEquals(Tutorial.class.getName(), Host.nextStarted().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(12);
        assertEquals(Questions.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void statusBroadcastEnablesOrDisablesTheSwitch() throws Exception {
        PrefSettings screen = start(new Intent());
        // Status 2 disables the switch and 1 enables it; status 0 also disables it, but moving the
        // looper three seconds ahead runs posted work that enables it again.
        broadcast(2);
        assertFalse(screen.findViewById(R.id.switch_widget).isEnabled());
        broadcast(1);
        assertTrue(screen.findViewById(R.id.switch_widget).isEnabled());
        broadcast(0);
        assertFalse(screen.findViewById(R.id.switch_widget).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.findViewById(R.id.switch_widget).isEnabled());
        // While the phone rings, status 1 leaves the switch disabled.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(1);
        assertFalse(screen.findViewById(R.id.switch_widget).isEnabled());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(1);
        // After pause, a status 2 broadcast no longer disables the switch, so the paused screen
        // ignores it.
        controller.pause();
        broadcast(2);
        assertTrue(screen.findViewById(R.id.switch_widget).isEnabled());
    }

    /**
     * Sends the WFC status broadcast with the numeric status and a text form, then idles so
     * registered receivers run.
     */
    private void broadcast(int status) {
        app.sendBroadcast(new Intent("com.movial.WFC_STATUS").putExtra("IMS_WIFI_STATUS", status)
                .putExtra("IMS_WIFI_STATUS_STRING", "status " + status));
        idle();
    }
}
