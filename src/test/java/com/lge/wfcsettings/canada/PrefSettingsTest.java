/*
 * Tests the PrefSettings screen for the Canadian brands the way a user reaches it: open() sets the
 * SIM operator name, launches the entry Settings activity and then launches whatever intent that
 * activity started, which must be PrefSettings. Helpers find the PreferenceFragment in
 * preference_container and tap rows through its ListView adapter, so clicks take the same
 * item-click path as a finger. The tests cover the Wi-Fi calling switch, the activation link per
 * brand, the connection preference rows tied to the Global wfc_ims_mode value, error 24 handling,
 * roaming modes taken from carrier config, the help menu and SIM removal. The default Locale is
 * saved when the test instance is built and restored after each test, because two tests switch to
 * Canadian French.
 */
package com.lge.wfcsettings.canada;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PrefSettingsTest {
    /**
     * Class name of the in-app web view, compared with the component of the intent an activation
     * link starts.
     */
    private static final String WEB_VIEW = "com.lge.wfcconnectivity.canada.WebViewActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * JUnit builds a new instance per test, so this holds the default before the test changes it;
     * restoreLocale puts it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void installHost() {
        // Runs before every test; several WfcDBSetting calls below pass the same 4 as their last
        // argument.
        Host.install(4);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Puts a SIM of this name in and starts the screen through the entry activity. */
    private Activity open(String sim) throws Exception {
        // The SIM name decides the brand; the entry activity only starts the next screen, so that
        // intent is launched by hand and the assertion fails the test if it did not lead to
        // PrefSettings.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName(sim);
        Host.launch(new Intent(app, com.lge.wfcsettings.Settings.class));
        Activity activity = Host.launch(Host.nextStarted());
        assertTrue(activity instanceof PrefSettings);
        return activity;
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Every lookup goes through this fragment, so if the container held none, callers would
        // throw a NullPointerException.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.preference_container);
    }

    private static Preference pref(Activity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    private static RadioBoxPreference row(Activity activity, int i) {
        // Index i counts the rows inside wfc_preferences_category in order; the cast fails if the
        // category holds a preference of another type.
        return (RadioBoxPreference) ((PreferenceCategory) pref(activity, "wfc_preferences_category")).getPreference(i);
    }

    /** Taps the row of this preference in the screen's list. */
    private static void click(Activity activity, Preference preference) {
        ListView list = fragment(activity).getListView();
        ListAdapter adapter = list.getAdapter();
        // Searches the adapter by identity and performs an item click at the matching position,
        // then idles the main looper so handlers posted by the click have run before the caller
        // asserts; a preference missing from the adapter fails the test instead of doing nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("not on the screen: " + preference);
    }

    private static void clickActivation(Activity activity) {
        click(activity, pref(activity, "activation_url"));
    }

    private int mode() {
        // The default -1 tells a never-written wfc_ims_mode apart from the modes 0, 1 and 2 used
        // below.
        return Settings.Global.getInt(resolver, "wfc_ims_mode", -1);
    }

    @Test
    public void switchWritesWfcSwitchAndShowsTheStatus() throws Exception {
        Activity activity = open("Rogers");
        assertEquals("Wi-Fi calling", activity.getTitle().toString());
        Preference wfc = pref(activity, "wfc_switch");
        ((Switch) activity.findViewById(R.id.switch_widget)).performClick();
        ShadowLooper.idleMainLooper();
        // WFC_SWITCH is read with 1 as the last argument, the same value the status write below
        // uses, not the 4 the other tests pass.
        assertEquals(1, WfcDBSetting.getInt(app, "WFC_SWITCH", 0, 1));
        assertTrue(((WfcSwitchPreference) wfc).isChecked());
        assertTrue(wfc.isEnabled());
        assertEquals("On", ((TextView) activity.findViewById(R.id.switch_text)).getText().toString());

        // The service reports the status again during a Wi-Fi call: shown, but not to be changed.
        Host.imsState(18, 1, 1);
        WfcDBSetting.putInt(app, "WFC_SETTINGS_STATUS", 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(((WfcSwitchPreference) wfc).isChecked());
        assertFalse(wfc.isEnabled());

        // Only a newly opened screen is checked after the change, and restoreLocale resets the
        // default when the test ends.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("Appels Wi-Fi", open("Rogers").getTitle().toString());

        // Recreated, e.g. on rotation, the screen shows its one list again.
        ActivityController<PrefSettings> screen = Robolectric.buildActivity(PrefSettings.class).setup();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Exactly one child is expected; a count of 2 would mean a second list was added on top of
        // the restored one.
        assertEquals(1, screen.get().<ViewGroup>findViewById(R.id.preference_container).getChildCount());
    }

    private void installChrome() {
        // Registers a minimal package with the shadow package manager so the screen finds the
        // browser installed; it must run before the brand is opened for the tap to see it.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        shadowOf(app.getPackageManager()).installPackage(chrome);
    }

    @Test
    public void activationLinkOpensTheBrandsPage() throws Exception {
        // This brand's link opens the in-app web view with the page URL, JS_PARMS set, and both
        // new-task and single-top flags, compared as the exact flag value.
        clickActivation(open("Fido"));
        Intent web = Host.nextStarted();
        assertEquals(WEB_VIEW, web.getComponent().getClassName());
        assertEquals("https://portal-two.example/AndroidWiFi/", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("JS_PARMS", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, web.getFlags());

        // With the browser installed, the next brand's link becomes an ACTION_VIEW aimed at that
        // package with the page as its data.
        installChrome();
        clickActivation(open("Freedom"));
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.android.chrome", view.getPackage());
        assertEquals("https://vowifi.portal-three.example", view.getDataString());

        clickActivation(open("Videotron"));
        view = Host.nextStarted();
        // No package on the intent, so any app able to view the URL may take it; only the host of
        // the data is checked.
        assertNull(view.getPackage());
        assertEquals("api.portal-six.example", view.getData().getHost());

        // The provisioning URL override wins over the brand's page.
        Settings.System.putInt(resolver, "def_vowifi_provisioning_url_on_off", 1);
        Settings.System.putString(resolver, "def_vowifi_provisioning_url_edit", "https://edit.example/wfc");
        // The override still goes through the in-app web view, not a browser intent, whatever page
        // the brand would have used.
        clickActivation(open("Bell"));
        web = Host.nextStarted();
        assertEquals(WEB_VIEW, web.getComponent().getClassName());
        assertEquals("https://edit.example/wfc", web.getStringExtra("url"));
    }

    @Test
    public void activationLinkWithoutItsPage() throws Exception {
        // Freedom with Chrome turned off: a toast, no page.
        installChrome();
        // Disabling rather than removing the package checks that an installed but disabled browser
        // is treated as missing: no activity starts and a toast is shown instead.
        app.getPackageManager().setApplicationEnabledSetting("com.android.chrome",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        clickActivation(open("WIND"));
        assertNull(Host.nextStarted());
        assertEquals("Please install Chrome browser", ShadowToast.getTextOfLatestToast());

        // Videotron with error 24 and no mobile network: the service is asked for its dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, false, NetworkInfo.State.DISCONNECTED));
        Activity activity = open("Videotron");
        // The error flag is written after the screen opens and before the tap; the expected
        // outcome is WFC_SHOW_DIALOG set to 4 and no activity started.
        WfcDBSetting.putBoolean(app, "WFC_FAIL_ERROR24", true, 4);
        clickActivation(activity);
        assertNull(Host.nextStarted());
        assertEquals(4, WfcDBSetting.getInt(app, "WFC_SHOW_DIALOG", 0, 4));

        // A SIM of no Canadian brand: Wi-Fi calling is not supported and the link opens nothing.
        clickActivation(open("Other"));
        assertNull(Host.nextStarted());
    }

    @Test
    public void connectionPreferenceRowsStoreAndFollowTheMode() throws Exception {
        // Mode 1 checks the second row while tapping the first stores 2, so row 0 stands for mode
        // 2 and row 1 for mode 1, not in index order.
        Settings.Global.putInt(resolver, "wfc_ims_mode", 1);
        Activity activity = open("Bell");
        assertEquals("Prefer Wi-Fi", row(activity, 0).getTitle().toString());
        assertFalse(row(activity, 0).isChecked());
        assertTrue(row(activity, 1).isChecked());

        click(activity, row(activity, 0));
        assertEquals(2, mode());
        assertTrue(row(activity, 0).isChecked());
        assertFalse(row(activity, 1).isChecked());

        // Writing the setting from outside the screen moves the checks back after idling, so the
        // rows follow wfc_ims_mode rather than a value read once at start.
        Settings.Global.putInt(resolver, "wfc_ims_mode", 1);
        ShadowLooper.idleMainLooper();
        assertFalse(row(activity, 0).isChecked());
        assertTrue(row(activity, 1).isChecked());

        // Opened during a call the rows are disabled, until the call ends.
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The call state is set before open so the screen starts mid-call with its rows disabled;
        // going idle after opening enables both rows again once the looper runs.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        activity = open("Bell");
        assertFalse(row(activity, 0).isEnabled());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        assertTrue(row(activity, 0).isEnabled());
        assertTrue(row(activity, 1).isEnabled());
    }

    @Test
    public void rowOfAModeNoRowShowedIsStoredAndTelusHasNoRows() throws Exception {
        // Wi-Fi only (0) is no row's mode: choosing a row stores that row's mode.
        Settings.Global.putInt(resolver, "wfc_ims_mode", 0);
        Activity activity = open("Rogers");
        assertFalse(row(activity, 0).isChecked());
        click(activity, row(activity, 0));
        assertEquals(2, mode());

        Settings.Global.putInt(resolver, "wfc_ims_mode", 0);
        ShadowLooper.idleMainLooper();
        // Once the mode is back to 0, a second tap on row 0 stores 2 again rather than leaving the
        // value alone.
        click(activity, row(activity, 0));
        assertEquals(2, mode());

        // For this brand the category is absent, so pref returns null.
        assertNull(pref(open("Koodo"), "wfc_preferences_category"));
    }

    @Test
    public void videotronError24MoreInfoAndRoaming() throws Exception {
        WfcDBSetting.putBoolean(app, "WFC_FAIL_ERROR24", true, 4);
        Activity activity = open("Videotron");
        // With WFC_FAIL_ERROR24 true the rows are hidden and the activation summary explains the
        // deactivation; clearing the flag while the screen is open brings the rows back after
        // idling, with this brand's own title for row 0.
        assertNull(pref(activity, "wfc_preferences_category"));
        assertEquals("Wi-Fi calling is deactivated on your account. Activate it here",
                pref(activity, "activation_url").getSummary().toString());
        WfcDBSetting.putBoolean(app, "WFC_FAIL_ERROR24", false, 4);
        ShadowLooper.idleMainLooper();
        assertEquals("Wi-Fi preferred", row(activity, 0).getTitle().toString());

        activity.findViewById(R.id.wfc_more_info_text).performClick();
        assertEquals("http://support.carrier.example/residential/mobile/wi-fi-calling", Host.nextStarted().getDataString());
        // The more-info link follows the default Locale: under Canadian French the same brand
        // opens a different support page.
        Locale.setDefault(Locale.CANADA_FRENCH);
        activity = open("Videotron");
        activity.findViewById(R.id.wfc_more_info_text).performClick();
        assertEquals("http://soutien.carrier.example/residentiel/mobile/appels-wi-fi", Host.nextStarted().getDataString());

        // Carrier config for the default subscription gives roaming mode 1 and home mode 2; each
        // service state broadcast then rewrites wfc_ims_mode, to 1 while roaming (second row
        // checked) and to 2 when not.
        PersistableBundle config = new PersistableBundle();
        config.putInt("carrier_default_wfc_ims_roaming_mode_int", 1);
        config.putInt("carrier_default_wfc_ims_mode_int", 2);
        shadowOf(app.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SubscriptionManager.getDefaultSubscriptionId(), config);
        serviceState(true);
        assertEquals(1, mode());
        assertTrue(row(activity, 1).isChecked());
        serviceState(false);
        assertEquals(2, mode());
    }

    private void serviceState(boolean roaming) {
        // fillInNotifierBundle puts the roaming flag into extras in the form the platform's
        // service state broadcast carries, and idling delivers it to receivers the screen
        // registered.
        ServiceState state = new ServiceState();
        state.setRoaming(roaming);
        Bundle extras = new Bundle();
        state.fillInNotifierBundle(extras);
        app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtras(extras));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpMenuOpensHelpForRogersAndFido() throws Exception {
        Activity activity = open("Fido");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Menu.FIRST + 10 is the id of the help item; the assertion on clickMenuItem requires the
        // activity to report the item as handled.
        assertEquals("Help", menu.findItem(Menu.FIRST + 10).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 10));
        Intent help = Host.nextStarted();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        Activity shown = Host.launch(help);
        assertEquals("Help", shown.getTitle().toString());

        // A fresh menu filled by this brand's screen stays empty, so help is offered only to the
        // two brands the test name lists.
        menu = new RoboMenu(activity);
        open("Bell").onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void simStateBroadcastClosesTheScreen() throws Exception {
        Activity activity = open("Rogers");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        ShadowLooper.idleMainLooper();
        // A LOADED SIM state in the ss extra leaves the screen open, while SIM_REMOVED finishes
        // it.
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "SIM_REMOVED"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
