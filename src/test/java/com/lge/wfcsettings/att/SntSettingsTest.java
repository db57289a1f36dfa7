/*
 * Drives the SntSettings activity under Robolectric by starting it with a state extra and a token,
 * then writing WFC_RESULT values into WfcDBSetting and checking which page, text or finishing
 * state follows. Every WfcDBSetting call here passes 2 as its last argument, the same value handed
 * to Host.install before each test, and the AttSettingsTest helpers do the idling, page lookup and
 * text reading. The tests check the values stored on start, which results end the flow, how the
 * start page follows stored progress and the user setting, and the WFC_SETTING_DESTROYED broadcast
 * sent on leaving.
 */
package com.lge.wfcsettings.att;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.lge.wfcsettings.att.AttSettingsTest.idle;
import static com.lge.wfcsettings.att.AttSettingsTest.page;
import static com.lge.wfcsettings.att.AttSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SntSettingsTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test; the argument matches the last argument of each WfcDBSetting call
        // below.
        Host.install(2);
    }

    /**
     * setup() creates, starts and resumes the activity, and idle() then runs work it posted, so
     * assertions see the settled screen; tok-1 is the value the first test expects back as
     * SNT_TOKEN.
     */
    ActivityController<SntSettings> start(int state) {
        Intent intent = new Intent(app, SntSettings.class).putExtra("state", state).putExtra("token", "tok-1");
        ActivityController<SntSettings> controller = Robolectric.buildActivity(SntSettings.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Writing the value alone is not enough: idle() lets the activity react to the changed
     * WFC_RESULT before the caller checks it.
     */
    void result(int value) {
        WfcDBSetting.putInt(app, "WFC_RESULT", value, 2);
        idle();
    }

    /**
     * getBroadcastIntents holds every broadcast the app sent, and removeIf keeps only the
     * destroyed action, so size() counts exactly those broadcasts.
     */
    List<Intent> destroyed() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        sent.removeIf(i -> !"com.lge.wfcsettings.action.WFC_SETTING_DESTROYED".equals(i.getAction()));
        return sent;
    }

    @Test
    public void activationFlowFollowsTheServiceResult() {
        // WFC_RESULT is already 1 when the activity starts, yet it stays open; in the next test
        // writing 1 after start finishes it.
        WfcDBSetting.putInt(app, "WFC_RESULT", 1, 2);
        ActivityController<SntSettings> controller = start(4);
        SntSettings activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals("tok-1", WfcDBSetting.getString(app, "SNT_TOKEN", null, 2));
        assertEquals(1, WfcDBSetting.getInt(app, "SNT_STATUS", 0, 2));
        assertEquals(1, WfcDBSetting.getInt(app, "IN_PROGRESS", 0, 2));
        Default_fragment list = (Default_fragment) page(activity, android.R.id.content);
        assertFalse(list.findPreference("about_wfc").isEnabled());

        // Result 3 shows the in-progress text, then 2 shows the on text, and only after that does
        // the complete button finish the activity.
        result(3);
        assertEquals(app.getString(R.string.att_complete_in_progress), text(activity, R.id.complete_text));
        result(2);
        assertEquals(app.getString(R.string.att_complete_on), text(activity, R.id.complete_text));
        activity.findViewById(R.id.complete_button).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, destroyed().size());
        // After a finish through the complete button the broadcast carries no state extra, unlike
        // the back key case below.
        assertNull(destroyed().get(0).getStringExtra("state"));
    }

    @Test
    public void resultsEndTheFlowUnlessTheWifiOffDialogWaits() {
        for (int value : new int[] {1, 4, 5, 6}) {
            SntSettings activity = start(4).get();
            result(value);
            assertTrue(activity.isFinishing());
        }
        // LAST_ERROR 105 written before result 6 keeps the activity open, where 6 alone finishes
        // it.
        SntSettings activity = start(4).get();
        WfcDBSetting.putInt(app, "LAST_ERROR", 105, 2);
        result(6);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startStateFollowsTheUserSettingAndProgress() {
        SntSettings activity = start(4).get();
        assertTrue(page(activity, android.R.id.content) instanceof Default_fragment);
        // A second start opens straight on the in-progress page, since the first start stored
        // progress (IN_PROGRESS is 1 after start, as the first test checks); once wfc_ims_enabled
        // is 1 the on page is shown instead.
        activity = start(4).get();
        assertEquals(app.getString(R.string.att_complete_in_progress), text(activity, R.id.complete_text));
        android.provider.Settings.Global.putInt(app.getContentResolver(), "wfc_ims_enabled", 1);
        activity = start(4).get();
        assertEquals(app.getString(R.string.att_complete_on), text(activity, R.id.complete_text));
    }

    @Test
    public void backLeavesWithTheDestroyedBroadcast() {
        SntSettings activity = start(4).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The back key gives the destroyed broadcast a state extra of back.
        assertEquals("back", destroyed().get(0).getStringExtra("state"));
    }
}
