package com.lge.wfcsettings.telus;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.provider.Settings.Global;

import com.lge.wfcsettings.Host;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import static com.lge.wfcsettings.telus.TelusTest.broadcast;
import static com.lge.wfcsettings.telus.TelusTest.click;
import static com.lge.wfcsettings.telus.TelusTest.idle;
import static com.lge.wfcsettings.telus.TelusTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * telus.HiddenSettings on a debug build. CommonConfig.sDEBUG is read once per Robolectric sandbox
 * and Robolectric's image has no ro.build.type (a user build); the config gives this class a
 * sandbox of its own, where the build type is set before any class reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lge.wfcsettings.telus")
public class HiddenSettingsDebugBuildTest {

    @Test
    public void testModeAndResetOnADebugBuild() throws Exception {
        ShadowSystemProperties.override("ro.build.type", "userdebug");
        Application app = RuntimeEnvironment.getApplication();
        Host.install(7);
        HiddenSettings h = (HiddenSettings) Host.launch(
                new Intent().setClassName(app, "com.lge.wfcsettings.telus.HiddenSettings"));
        assertTrue(CommonConfig.sDEBUG);

        click(h, "Test mode");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals(11, WfcDBSetting.getInt(app, "TESTMODE", 0, 7));

        // reset: clears the listed keys, turns Wi-Fi calling off, ends the running process
        put("AKA_TOKEN", "token", 7);
        put("WFC_RESULT", 2, 7);
        put("IN_PROGRESS", 1, 7);
        Global.putInt(app.getContentResolver(), "wfc_ims_enabled", 1);
        SwitchPreference reset = (SwitchPreference) h.findPreference("WIFI_CALLING_DB_RESET");
        click(h, "Reset Wi-Fi calling database");
        assertFalse(reset.isChecked());
        assertEquals("", WfcDBSetting.getString(app, "AKA_TOKEN", null, 7));
        assertEquals(0, WfcDBSetting.getInt(app, "WFC_RESULT", -1, 7));
        assertEquals(0, WfcDBSetting.getInt(app, "IN_PROGRESS", -1, 7));
        assertEquals(0, Global.getInt(app.getContentResolver(), "wfc_ims_enabled", -1));
        assertFalse(broadcast("com.lge.wfcservice.action.WFC_ENABLE_COMPLETE").getBooleanExtra("state", true));
        assertFalse(broadcast("com.lge.wfcservice.action.WFC_PROGRESS").getBooleanExtra("state", true));

        // the switch is a one-shot button: the next tap resets again and it ends off again;
        // with no process running no second WFC_PROGRESS goes out
        put("AKA_TOKEN", "token", 7);
        click(h, "Reset Wi-Fi calling database");
        assertFalse(reset.isChecked());
        assertEquals("", WfcDBSetting.getString(app, "AKA_TOKEN", null, 7));
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.lge.wfcservice.action.WFC_PROGRESS".equals(i.getAction())).count());
    }
}
