/*
 * Covers two Spr screens started directly rather than through the entry activity: the Wi-Fi
 * calling networks list and the two-page help guide. The networks test seeds rows with Spr.addRow
 * and Spr.saveWifi, makes Home the connected Wi-Fi through the WifiManager and ConnectivityManager
 * shadows, and reads the stored enabled flag back with Spr.enabledOf. The guide test steps a
 * ViewPager with its Back and Next buttons and checks the buttons and content shown on each page.
 */
package com.lge.wfcsettings.spr;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworksAndHelpTest {

    @Before
    public void setUp() throws Exception {
        Spr.install();
    }

    @Test
    public void networksListStoresABoxAndTellsTheConnectedOneRefusedDuringACall() throws Exception {
        Settings.System.putInt(Spr.app().getContentResolver(), "def_vowifi_first_use_address_verified", 1);
        Settings.Global.putInt(Spr.app().getContentResolver(), "wfc_ims_enabled", 1);
        // Both rows are stored enabled, but only Home is also saved as a Wi-Fi network; the list
        // is expected to show three preferences with Home last.
        Spr.addRow("Home", 1, "true");
        Spr.addRow("Cafe", 1, "true");
        Spr.saveWifi("Home");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        // Connection info and network info together report Home as the connected Wi-Fi, which the
        // checked state of its row reflects.
        shadowOf(Spr.app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        ConnectivityManager cm = Spr.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        PreferenceActivity activity = Robolectric.buildActivity(WifiCallingNetworksSettings.class).setup().get();
        List<Preference> shown = Spr.shown(activity.getPreferenceScreen());
        assertEquals(3, shown.size());
        CallingAccessPoint home = (CallingAccessPoint) shown.get(2);
        assertEquals("Home", home.ssid);
        assertTrue(home.isChecked());
        // Tapping the checkbox widget, not the row, stores the flag as the string false and ends
        // with the location updated broadcast.
        Spr.tapWidget(activity.getListView(), activity.getPreferenceScreen(), home, R.id.calling_ap_checkbox);
        assertEquals("false", Spr.enabledOf("Home"));
        List<Intent> sent = shadowOf(Spr.app()).getBroadcastIntents();
        assertEquals("com.oem.smartwifisupport.WFC_LOCATION_UPDATED", sent.get(sent.size() - 1).getAction());

        // During a call a row tap is refused with a toast, and neither the check nor the stored
        // flag go back to true.
        shadowOf(TelephonyManager.getDefault()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Spr.tap(activity.getListView(), activity.getPreferenceScreen(), home);
        assertEquals(Spr.app().getString(R.string.sp_vowifi_warning_not_change_setting_during_call), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isChecked());
        assertEquals("false", Spr.enabledOf("Home"));
    }

    @Test
    public void helpGuideHasTwoPagesWithBackNextAndDone() throws Exception {
        Activity activity = Robolectric.buildActivity(WifiCallingHelpMenuGuide.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        Button next = activity.findViewById(R.id.btnNext);
        Button back = activity.findViewById(R.id.btnBack);
        CharSequence overview = ((TextView) activity.findViewById(R.id.textOverview)).getText();
        // The overview text must carry exactly two inline images as ImageSpans; Back is hidden on
        // the first page.
        assertEquals(2, ((Spanned) overview).getSpans(0, overview.length(), ImageSpan.class).length);
        assertEquals(View.GONE, back.getVisibility());

        // On the second page Next turns into Done, Back appears and the list holds four items.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.sp_done_NORMAL), next.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(4, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

        back.performClick();
        assertEquals(0, pager.getCurrentItem());
        // Next moves to the second page again, and the following tap, now Done, finishes the
        // activity.
        next.performClick();
        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
