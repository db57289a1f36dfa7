/*
 * Runs the emergency-address flow of LocationSettingActivity against a Line fixture, then checks
 * toasts, dialogs, the stored Wi-Fi calling value and the broadcasts sent. Each test makes its own
 * Line, opens the screen through open with extras telling where it was started from, steps through
 * the terms page and the form, and taps save. It then waits with Line.await or Line.awaitDialog,
 * since the reply arrives asynchronously, and reads what the Line's server stored for Line.MDN.
 * tearDown closes the Line after every test, including one that failed partway.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.wfcsettings.Host;
import com.lge.wfcsettings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import stub.vzw.TermsPageServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressScreenTest {
    /**
     * Created by each test; tearDown checks for null so a test that fails before creating it still
     * tears down.
     */
    private Line line;

    @After
    public void tearDown() {
        if (line != null) line.close();
    }

    /**
     * Points the intent at the screen using the Line's application context, builds it through
     * setup and idles so posted start-up work has finished.
     */
    private ActivityController<LocationSettingActivity> open(Intent intent) {
        intent.setClass(line.app, LocationSettingActivity.class);
        ActivityController<LocationSettingActivity> controller = Robolectric.buildActivity(LocationSettingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Accepts the terms and fills the form: house number, street, unit, city, state, zip. */
    private static void fill(Activity screen, String... address) {
        Button next = screen.findViewById(R.id.continue_btn);
        assertFalse(next.isEnabled());
        ((CheckBox) screen.findViewById(R.id.tc_acceptance)).setChecked(true);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Emergency address", screen.getActionBar().getTitle().toString());
        int[] ids = { R.id.addr_num, R.id.street, R.id.etc, R.id.city };
        // The loop fills only the first four fields; index 4 is the state and index 5 the zip.
        for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(address[i]);
        Spinner state = screen.findViewById(R.id.state_list);
        // The state is picked by matching spinner item text, so a value missing from the list
        // leaves the spinner where it was.
        for (int i = 0; i < state.getCount(); i++) if (address[4].equals(state.getItemAtPosition(i))) state.setSelection(i);
        ((EditText) screen.findViewById(R.id.zip)).setText(address[5]);
    }

    /**
     * Asserts that save is enabled first, so a form the screen treats as incomplete fails here
     * instead of never submitting.
     */
    private static void save(Activity screen) {
        Button save = screen.findViewById(R.id.save_btn);
        assertTrue(save.isEnabled());
        save.performClick();
    }

    /**
     * Clicks a button by id inside a dialog's custom layout, then idles so its click handler has
     * run.
     */
    private static void press(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedAddressTurnsWifiCallingOn() throws Exception {
        line = new Line(false);
        Activity screen = open(new Intent().putExtra("settings", true)).get();
        assertEquals("Terms and conditions", screen.getActionBar().getTitle().toString());
        // A new address saved from Settings is stored with US appended, line.wfc() becomes 1, the
        // line number goes to def_vowifi_mdn, and enable_complete is sent true along with an
        // opt-in notice whose reason is success.
        fill(screen, "350", "Main St", "Apt 2", "Springfield", "IL", "62701");
        save(screen);
        Line.await(screen::isFinishing);
        assertArrayEquals(new String[] { "350", "Main St", "Apt 2", "Springfield", "IL", "62701", "US" },
                line.server.address(Line.MDN));
        assertEquals("Wi-Fi calling is on", ShadowToast.getTextOfLatestToast());
        assertEquals(1, line.wfc());
        assertEquals(Line.NUMBER, Settings.System.getString(line.resolver, "def_vowifi_mdn"));
        assertTrue(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", false));
        assertEquals("success", line.lastSent("com.lge.wfcsettings.optin_notification").getStringExtra("reason"));
    }

    @Test
    public void prefilledUpdateSaysUpdated() throws Exception {
        line = new Line(true);
        // An update carrying a LocationInfo fills the form from it; the edited fields include a
        // non-ASCII street name, which the server must store unchanged.
        Activity screen = open(new Intent().putExtra("update", true).putExtra("settings", true)
                .putExtra("locationinfo", new LocationInfo("350", "Main St", "", "Springfield", "IL", "62701", "US"))).get();
        assertEquals("Springfield", ((EditText) screen.findViewById(R.id.city)).getText().toString());
        assertEquals("IL", ((Spinner) screen.findViewById(R.id.state_list)).getSelectedItem());
        ((EditText) screen.findViewById(R.id.addr_num)).setText("12");
        ((EditText) screen.findViewById(R.id.street)).setText("Calle Peña St");
        save(screen);
        Line.await(screen::isFinishing);
        assertEquals("12", line.server.address(Line.MDN)[0]);
        assertEquals("Calle Peña St", line.server.address(Line.MDN)[1]);
        // An update reports updated and leaves line.wfc() at -1, while enable_complete still
        // carries true.
        assertEquals("Emergency address updated", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, line.wfc());
        assertTrue(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", false));
    }

    @Test
    public void alternativesLetTheUserPickOne() throws Exception {
        line = new Line(false);
        Activity screen = open(new Intent().putExtra("settings", true)).get();
        // Street "Main" gets an alternatives dialog: the typed address sits in its own row,
        // checked, above a list of four.
        fill(screen, "350", "Main", "", "Springfield", "IL", "62701");
        save(screen);
        AlertDialog dialog = Line.awaitDialog();
        ListView list = dialog.findViewById(R.id.alternative_addr_list);
        // The list is measured and laid out by hand so that getChildAt returns bound rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RadioButton typed = (RadioButton) ((android.view.ViewGroup) dialog.findViewById(R.id.ipt_addr_item)).getChildAt(0).findViewById(R.id.radio);
        assertTrue(typed.isChecked());
        assertEquals(4, list.getCount());
        // Picking list item 2 unchecks the typed row, and OK saves that item's street, Main Ave.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertFalse(typed.isChecked());
        assertEquals("350 Main Ave", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
        press(dialog, R.id.ok_btn);
        Line.await(screen::isFinishing);
        assertEquals("Main Ave", line.server.address(Line.MDN)[1]);
        assertEquals(1, line.wfc());
    }

    @Test
    public void replyOfMoreThanFiveAlternativesGivesTheFirstFive() throws Exception {
        line = new Line(false);
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Each message is copied with Message.obtain because the looper recycles the
                // original once handleMessage returns.
                results.add(Message.obtain(message));
            }
        };
        // A reply with errCd 13008 and six alternate addresses, house numbers 1 to 6, is parsed;
        // the handler gets what 5 with only the first five, so the last kept house number is "5".
        StringBuilder reply = new StringBuilder("<E911LocationManagementSvc xmlns:ssf=\"http://ssf.example/common.xsd\">"
                + "<ssf:errCd>13008</ssf:errCd><AlternateAddressList>");
        for (int i = 1; i <= 6; i++) reply.append("<Address><houseNumber>").append(i).append("</houseNumber><road>Main St</road></Address>");
        reply.append("</AlternateAddressList></E911LocationManagementSvc>");
        new HttpQueryClient(line.app, handler).parseResponseMsg(reply.toString(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, results.get(0).what);
        LocationInfo[] alternatives = (LocationInfo[]) results.get(0).obj;
        assertEquals(5, alternatives.length);
        assertEquals("5", alternatives[4].getHouseNumber());
    }

    @Test
    public void unverifiedAddressCanBeSavedAnyway() throws Exception {
        line = new Line(false);
        Activity screen = open(new Intent().putExtra("settings", true)).get();
        fill(screen, "", "Rural Route 4", "", "Springfield", "IL", "62701");
        save(screen);
        AlertDialog error = Line.awaitDialog();
        assertEquals("Rural Route 4", ((TextView) error.findViewById(R.id.ipt_addr_line1)).getText().toString());
        press(error, R.id.save_anyway_btn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Springfield IL 62701", ((TextView) confirm.findViewById(R.id.ipt_addr_line2)).getText().toString());
        press(confirm, R.id.save_btn);
        Line.await(screen::isFinishing);
        assertEquals("Rural Route 4", line.server.address(Line.MDN)[1]);
        assertEquals(1, line.wfc());
    }

    @Test
    public void addressNotFoundAsksForAnEdit() throws Exception {
        line = new Line(false);
        Activity screen = open(new Intent()).get();
        // A four-digit zip gets an error dialog without save anyway; edit closes it and keeps the
        // screen open, with nothing stored.
        fill(screen, "350", "Main St", "", "Springfield", "IL", "6270");
        save(screen);
        AlertDialog error = Line.awaitDialog();
        assertEquals(null, error.findViewById(R.id.save_anyway_btn));
        press(error, R.id.edit_address_btn);
        assertFalse(error.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(line.server.address(Line.MDN));
        // Cancel, not from Settings: asks first, then leaves Wi-Fi calling off.
        screen.findViewById(R.id.cancel_btn).performClick();
        // The cancel notice is sent before the confirm dialog is answered; its negative button
        // then stores 0 and finishes the screen.
        assertEquals("cancel", line.lastSent("com.lge.wfcsettings.optin_notification").getStringExtra("reason"));
        Line.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, line.wfc());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkFailureShowsItsDialog() throws Exception {
        line = new Line(true);
        // With the server stopped, save ends in the failure dialog, whose negative button sends
        // reason network_error and finishes the screen.
        line.server.stop();
        Activity screen = open(new Intent().putExtra("update", true)
                .putExtra("locationinfo", new LocationInfo("350", "Main St", "", "Springfield", "IL", "62701", "US"))).get();
        save(screen);
        AlertDialog failure = Line.awaitDialog();
        assertEquals("The emergency address cannot be updated now. Try again later or contact your carrier.",
                shadowOf(failure).getMessage().toString());
        Line.press(failure, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("network_error", line.lastSent("com.lge.wfcsettings.optin_notification").getStringExtra("reason"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelBackAndSimRemoval() throws Exception {
        line = new Line(false);
        Activity fromSettings = open(new Intent().putExtra("settings", true)).get();
        // Opened from Settings, cancel finishes at once, storing 0 and sending enable_complete
        // with enabled false.
        fromSettings.findViewById(R.id.cancel_btn).performClick();
        assertEquals(0, line.wfc());
        assertFalse(line.lastSent("com.lge.wfcsettings.enable_complete").getBooleanExtra("enabled", true));
        assertTrue(fromSettings.isFinishing());

        // Opened from the phone, back does not finish but shows the not-turned-on dialog.
        Activity fromPhone = open(new Intent().putExtra("phone", true)).get();
        fromPhone.onBackPressed();
        assertFalse(fromPhone.isFinishing());
        assertEquals("Wi-Fi calling was not turned on.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // A SIM_STATE_CHANGED broadcast with ss ABSENT then finishes the screen.
        line.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fromPhone.isFinishing());
    }

    @Test
    public void termsPageOpensInTheCarrierViewer() throws Exception {
        line = new Line(false);
        Activity screen = open(new Intent()).get();
        // The terms server listens on port 443 with a keystore from test resources and is stopped
        // in finally, so the later failure case finds no server.
        TermsPageServer terms = new TermsPageServer(443, "src/test/resources/vzw/tc.p12", "changeit");
        try {
            screen.findViewById(R.id.tc_msg).performClick();
            Intent viewer = null;
            // Polls up to 500 times at 20 ms, about ten seconds, for the viewer intent, since the
            // page is fetched asynchronously after the tap.
            for (int i = 0; i < 500 && viewer == null; i++) {
                Thread.sleep(20);
                viewer = Host.nextStarted();
            }
            assertEquals("com.lge.wfcconnectivity.vzw.TCWebViewActivity", viewer.getComponent().getClassName());
            // The page arrives gzip-compressed in VZW_TC_PAGE; once unzipped it must hold the
            // heading and no doubled newline.
            byte[] page = new GZIPInputStream(new ByteArrayInputStream(viewer.getByteArrayExtra("VZW_TC_PAGE"))).readAllBytes();
            String text = new String(page, StandardCharsets.UTF_8);
            assertTrue(text, text.contains("<h1>Wi-Fi Calling Terms and Conditions</h1>"));
            assertFalse(text, text.contains("\n\n"));
        } finally {
            terms.stop();
        }
        // Without the server the page cannot be had.
        screen.findViewById(R.id.tc_msg).performClick();
        AlertDialog failure = Line.awaitDialog();
        assertEquals("The terms and conditions cannot be loaded now. Try again later.", shadowOf(failure).getMessage().toString());
    }
}
