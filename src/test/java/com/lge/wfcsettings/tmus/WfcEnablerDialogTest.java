/*
 * Checks that WfcEnablerDialog picks its title, message and buttons from the dialog_type extra and
 * the build variant. The shown helper walks the window's views depth first, collecting the
 * non-empty text of visible TextViews, so hidden buttons drop out and the tests compare by text.
 * The second test drives new intents through the controller: type 1 keeps the activity, while type
 * 4 finishes it and starts a new one whose intent Host.nextStarted returns.
 */
package com.lge.wfcsettings.tmus;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WfcEnablerDialogTest {

    /**
     * Builds an explicit intent for the dialog carrying only its dialog_type extra.
     */
    private static Intent dialog(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), WfcEnablerDialog.class).putExtra("dialog_type", type);
    }

    /** The texts shown in the dialog's window. */
    private static List<String> shown(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // An invisible view skips its whole subtree, because hidden parents hide their children;
        // empty texts are left out so blank views add no entries.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    @Test
    public void missingE911DialogShowsItsTitleLinksAndOneButton() throws Exception {
        // Type 4 shows the dialog_title extra, a single OK button with no Cancel, and a message
        // whose URLSpan target is checked.
        Activity a = Host.launch(dialog(4).putExtra("dialog_title", "E911 address missing"));
        List<String> texts = shown(a);
        assertTrue(texts.contains("E911 address missing"));
        assertTrue(texts.contains("OK"));
        assertFalse(texts.contains("Cancel"));
        TextView msg = a.findViewById(R.id.topmsg);
        URLSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), URLSpan.class);
        assertEquals("https://e911.carrier-c.example/register", links[0].getURL());

        // Without dialog_title under MPCS, the title reads Wi-Fi Calling and the message comes
        // from missing_e911_msg_metropcs.
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "MPCS");
        a = Host.launch(dialog(4));
        assertTrue(shown(a).contains("Wi-Fi Calling"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.missing_e911_msg_metropcs),
                ((TextView) a.findViewById(R.id.topmsg)).getText().toString());
    }

    @Test
    public void dialogTypeSetsTheButtonsAndANewTypeRestartsIt() {
        // With no dialog_type, the dialog_title extra is not shown; the default title appears
        // along with both OK and Cancel.
        ActivityController<WfcEnablerDialog> c = Robolectric.buildActivity(WfcEnablerDialog.class,
                new Intent().putExtra("dialog_title", "ignored")).setup();
        List<String> texts = shown(c.get());
        assertTrue(texts.contains("Wi-Fi Calling"));
        assertFalse(texts.contains("ignored"));
        assertTrue(texts.contains("OK"));
        assertTrue(texts.contains("Cancel"));

        // A type 1 intent keeps this instance; a type 4 intent finishes it and starts the dialog
        // again, and that started intent still carries type 4.
        c.newIntent(dialog(1));
        assertFalse(c.get().isFinishing());
        c.newIntent(dialog(4));
        assertTrue(c.get().isFinishing());
        assertEquals(4, Host.nextStarted().getIntExtra("dialog_type", 0));
    }
}
