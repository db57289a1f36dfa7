/*
 * Runs the operator-2 settings screen on a debug build, enters the hidden key code on it and works
 * the hidden preference screen it opens. Each tapped row is checked by what it stores through
 * WfcDBSetting: the test-server switch and URL, the test mode, and a reset that clears stored
 * values, sends two broadcasts and unchecks itself. The open, tap and idle helpers come from
 * AttSettingsTest.
 */
package com.lge.wfcsettings.att;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static com.lge.wfcsettings.att.AttSettingsTest.idle;
import static com.lge.wfcsettings.att.AttSettingsTest.open;
import static com.lge.wfcsettings.att.AttSettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hidden settings on a debug build. CommonConfig.sDEBUG is read once per Robolectric sandbox,
 * and the image Robolectric runs has no ro.build.type (a user build). The config below gives this
 * class a sandbox of its own, where the build type is set before any class reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lge.wfcsettings.att")
public class HiddenSettingsDebugBuildTest {
    Application app;

    @Before
    public void setUp() {
        // Set before anything else in this sandbox reads the build type, since CommonConfig.sDEBUG
        // takes it once; the first assertion of the test confirms it took effect.
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        app = RuntimeEnvironment.getApplication();
        Host.install(2);
        ShadowSystemProperties.override("persist.vendor.lge.ims.wfc_provisioned", "1");
    }

    @Test
    public void hiddenCodeOpensHiddenSettingsThatStoreTestValues() throws Exception {
        assertTrue(CommonConfig.sDEBUG);
        Settings activity = open(new Intent());
        // A 3-digit key code (a headset's play key) after five matching keys is a mismatch: the
        // code starts over.
        for (int code : new int[] {24, 24, 24, 25, 25, KeyEvent.KEYCODE_MEDIA_PLAY}) {
            // Only key-down events are sent.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        assertNull(Host.nextStarted());
        // 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; after up three times, down
        // three times and up twice, the screen starts the hidden activity.
        for (int code : new int[] {24, 24, 24, 25, 25, 25, 24, 24}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        // Launched through Host.launch like any other start; as a PreferenceActivity its list
        // holds the rows tapped below.
        PreferenceActivity hidden = (PreferenceActivity) Host.launch(Host.nextStarted());
        idle();
        ListView list = hidden.getListView();

        // Tapping the switch row turns TESTSERVER_USE on.
        tap(list, "WIFI_CALLING_TEST_URL_ENABLED");
        assertTrue(WfcDBSetting.getBoolean(app, "TESTSERVER_USE", false, 2));
        tap(list, "WIFI_CALLING_TEST_URL_EDIT");
        DialogPreference edit = (DialogPreference) hidden.findPreference("WIFI_CALLING_TEST_URL_EDIT");
        ((TextView) edit.getDialog().findViewById(android.R.id.edit)).setText("https://test.example/x");
        ((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://test.example/x", WfcDBSetting.getString(app, "TESTSERVER_URL", null, 2));

        tap(list, "WIFI_CALLING_TEST_MODE");
        DialogPreference mode = (DialogPreference) hidden.findPreference("WIFI_CALLING_TEST_MODE");
        ((AlertDialog) mode.getDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(11, WfcDBSetting.getInt(app, "TESTMODE", 0, 2));
        assertEquals(3, WfcDBSetting.getInt(app, "WFC_RESULT", 0, 2));

        // Values are seeded so the reset has something to clear.
        WfcDBSetting.putString(app, "SNT_TOKEN", "tok", 2);
        WfcDBSetting.putInt(app, "IN_PROGRESS", 1, 2);
        WfcDBSetting.updateInt(app, "WFC_SWITCH", 1, 1);
        tap(list, "WIFI_CALLING_DB_RESET");
        assertEquals("", WfcDBSetting.getString(app, "SNT_TOKEN", null, 2));
        assertEquals(0, WfcDBSetting.getInt(app, "WFC_RESULT", 9, 2));
        assertEquals(0, WfcDBSetting.getInt(app, "IN_PROGRESS", 9, 2));
        // The reset also writes wfc_ims_enabled 0 to global settings, and its last two broadcasts
        // are WFC_ENABLE_COMPLETE then WFC_PROGRESS, checked from the end of the list.
        assertEquals(0, android.provider.Settings.Global.getInt(app.getContentResolver(), "wfc_ims_enabled", 9));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.lge.wfcservice.action.WFC_ENABLE_COMPLETE", sent.get(sent.size() - 2).getAction());
        assertEquals("com.lge.wfcservice.action.WFC_PROGRESS", sent.get(sent.size() - 1).getAction());
        // The reset row is a switch and is left unchecked after the reset.
        assertFalse(((SwitchPreference) hidden.findPreference("WIFI_CALLING_DB_RESET")).isChecked());
    }
}
