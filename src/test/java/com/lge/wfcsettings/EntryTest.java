/*
 * Checks the entry activities that dispatch by the operator code stored through Host.install. Each
 * test launches Settings or Confirmation with a search_item extra, expects it to finish at once,
 * and reads the one activity it started. That intent must carry the extra through, with exactly
 * the single-top, new-task and clear-top flags. An operator with no screen starts nothing, and for
 * code 5 a system property picks one of three screens.
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Returns the started class name, or null when the entry finished without starting anything;
     * Host.install runs first so the stored code is in place when setup() runs the entry.
     */
    private String dispatch(Class<? extends Activity> entry, int operator) {
        Host.install(operator);
        Activity activity = Robolectric.buildActivity(entry, new Intent().putExtra("search_item", "about_wfc"))
                .setup().get();
        assertTrue(activity.isFinishing());
        Intent started = Host.nextStarted();
        if (started == null) return null;
        assertEquals("about_wfc", started.getStringExtra("search_item"));
        // The flags are compared as one exact value, so any further flag on the started intent
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                started.getFlags());
        return started.getComponent().getClassName();
    }

    @Test
    public void settingsStartsTheOperatorsScreen() {
        assertEquals("com.lge.wfcsettings.att.Settings", dispatch(Settings.class, 2));
        assertEquals("com.lge.wfcsettings.tmus.PrefSettings", dispatch(Settings.class, 3));
        assertEquals("com.lge.wfcsettings.canada.PrefSettings", dispatch(Settings.class, 4));
        assertEquals("com.lge.wfcsettings.vzw.Settings", dispatch(Settings.class, 6));
        assertEquals("com.lge.wfcsettings.telus.Settings", dispatch(Settings.class, 7));
    }

    @Test
    public void settingsPicksTheSprScreenByCallingPlus() {
        // With no callingplus property the default screen is chosen; "1" and "2" each pick another
        // screen, and each override stays for the dispatches after it in this test, so their order
        // matters.
        assertEquals("com.lge.wfcsettings.spr.activity.WifiCallingSettingsActivity", dispatch(Settings.class, 5));
        ShadowSystemProperties.override("persist.product.lge.ims.callingplus", "1");
        assertEquals("com.lge.wfcsettings.spr.CallingPulsSettings", dispatch(Settings.class, 5));
        ShadowSystemProperties.override("persist.product.lge.ims.callingplus", "2");
        assertEquals("com.lge.wfcsettings.spr.WifiCallingForVoLTESettings", dispatch(Settings.class, 5));
    }

    @Test
    public void unknownOperatorEndsTheTask() {
        // Code 9 has no screen, and Confirmation starts nothing for code 2 even though Settings
        // does.
        assertNull(dispatch(Settings.class, 9));
        assertNull(dispatch(Confirmation.class, 2));
    }

    @Test
    public void confirmationStartsVzwConfirmation() {
        assertEquals("com.lge.wfcsettings.vzw.Confirmation", dispatch(Confirmation.class, 6));
    }
}
