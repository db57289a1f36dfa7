/*
 * Drives the Tutorial, Questions and Settings activities under Robolectric and checks what each
 * shows for the build variant chosen through a system property override. Expected texts are read
 * from the same string arrays the screens load, so the assertions follow the resources rather than
 * fixed copy. The Settings test follows started activities through Host.nextStarted in the order
 * they were launched, and dialog items through ShadowAlertDialog, so every click must come before
 * the nextStarted read that checks it.
 */
package com.lge.wfcsettings.tmus;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tutorial, Questions and the two-row tmus.Settings menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Expected page texts come from this application's resources, the same arrays the activities
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test builds its activities after the same Host.install
        // call.
        Host.install(3);
    }

    /**
     * Overrides the target-operator property the screens read to pick their texts; it must run
     * before the buildActivity call it is meant to affect, as each variant step below does.
     */
    private static void variant(String targetOperator) {
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", targetOperator);
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the Tutorial layout or
     * the cast throws.
     */
    private static String text(Tutorial t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    private static int visibility(Tutorial t, int id) {
        return t.findViewById(id).getVisibility();
    }

    private String[] pages(int array) {
        return app.getResources().getStringArray(array);
    }

    /**
     * Two-page walk: page 0 hides prev; next shows page 1 with next and lower_content gone; prev
     * returns to page 0 with next visible again; next then done finishes the activity.
     */
    @Test
    public void tutorialPagesWithNextPrevAndDone() {
        Tutorial t = Robolectric.buildActivity(Tutorial.class).setup().get();
        assertEquals(pages(R.array.tutorial_content)[0], text(t, R.id.upper_content));
        assertEquals(View.GONE, visibility(t, R.id.prev_btn));
        t.findViewById(R.id.next_btn).performClick();
        assertEquals(pages(R.array.tutorial_content)[1], text(t, R.id.upper_content));
        assertEquals(View.GONE, visibility(t, R.id.next_btn));
        assertEquals(View.GONE, visibility(t, R.id.lower_content));
        t.findViewById(R.id.prev_btn).performClick();
        assertEquals(pages(R.array.tutorial_content)[0], text(t, R.id.upper_content));
        assertEquals(View.VISIBLE, visibility(t, R.id.next_btn));
        t.findViewById(R.id.next_btn).performClick();
        // Done is only clicked after moving back to page 1, where the first half of the test shows
        // the last page.
        t.findViewById(R.id.done_btn).performClick();
        assertTrue(t.isFinishing());
    }

    @Test
    public void tutorialVariantsAndSavedPage() {
        // MPCS takes page 0 from tutorial_content_metropcs instead of the default tutorial_content
        // array.
        variant("MPCS");
        Tutorial t = Robolectric.buildActivity(Tutorial.class).setup().get();
        assertEquals(pages(R.array.tutorial_content_metropcs)[0], text(t, R.id.upper_content));

        variant("TRF");
        // The controller is kept so the same activity can be recreated after it has moved to page
        // 1.
        ActivityController<Tutorial> c = Robolectric.buildActivity(Tutorial.class).setup();
        c.get().findViewById(R.id.next_btn).performClick();
        // Unlike the default variant, TRF keeps lower_content and the icon visible on page 1.
        assertEquals(View.VISIBLE, visibility(c.get(), R.id.lower_content));
        assertEquals(View.VISIBLE, visibility(c.get(), R.id.icon));
        // Recreate runs the save-and-restore cycle; the page 1 text and visible done button
        // afterwards show that the page index survives it.
        c.recreate();
        assertEquals(pages(R.array.tutorial_content_tracfone)[1], text(c.get(), R.id.upper_content));
        assertEquals(View.VISIBLE, visibility(c.get(), R.id.done_btn));

        variant("NAO");
        // Under NAO, this SIM operator name makes page 0 come from tutorial_content_tracfone as
        // well.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("TracFone");
        t = Robolectric.buildActivity(Tutorial.class).setup().get();
        assertEquals(pages(R.array.tutorial_content_tracfone)[0], text(t, R.id.upper_content));
    }

    @SuppressWarnings("unchecked")
    private static String row(Questions q, int i, String key) {
        // Each adapter item is a map from column key to text; the unchecked cast expects
        // Map<String, String> items, read here by the keys Question and Answer.
        return ((Map<String, String>) q.getListAdapter().getItem(i)).get(key);
    }

    @Test
    public void questionsListTheVariantsXml() {
        Questions q = Robolectric.buildActivity(Questions.class).setup().get();
        // The default variant yields three question rows.
        assertEquals(3, q.getListAdapter().getCount());
        assertEquals("What is Wi-Fi calling?", row(q, 0, "Question"));
        assertTrue(row(q, 0, "Answer").contains("T-Mobile"));
        ListView list = q.getListView();
        // Idling the main looper lets the ListView lay out, so getChildAt(0) is a bound row whose
        // text1 holds the first question.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("What is Wi-Fi calling?",
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // Each variant rebuilds the activity, so row 0's answer text comes from that variant's
        // list.
        variant("MPCS");
        q = Robolectric.buildActivity(Questions.class).setup().get();
        assertTrue(row(q, 0, "Answer").contains("MetroPCS"));
        variant("TRF");
        q = Robolectric.buildActivity(Questions.class).setup().get();
        assertTrue(row(q, 0, "Answer").contains("Tracfone"));
    }

    @Test
    public void settingsRowsOpenConnectionPreferencesAndHelp() throws Exception {
        // Host.launch returns the started activity, cast to Settings; the title and first row are
        // checked before any click.
        Settings s = (Settings) Host.launch(new Intent(app, Settings.class));
        assertEquals("Wi-Fi calling settings", s.getTitle().toString());
        ListView list = s.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = list.getAdapter();
        assertEquals("Connection preferences", rows.getItem(0).toString());

        // Row 0 starts PrefSettings; the flags are compared as an exact set, so adding or dropping
        // any flag in that intent fails here.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = Host.nextStarted();
        assertEquals(PrefSettings.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, started.getFlags());

        // Row 1 opens a Help dialog rather than an activity, and its item 0 starts Tutorial.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Help", shadowOf(help).getTitle().toString());
        assertEquals("Tutorial", shadowOf(help).getItems()[0].toString());
        shadowOf(help).clickOnItem(0);
        assertEquals(Tutorial.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The row is clicked again so that a fresh latest dialog supplies item 1, which starts
        // Questions.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Questions.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
