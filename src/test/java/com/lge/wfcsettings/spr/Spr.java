/*
 * What the spr tests share: a fresh database of Wi-Fi calling networks (filled through the app's
 * provider, as the Wi-Fi calling service does), the phone's saved Wi-Fi networks, and taps on a
 * preference row or on the widget in it as the user makes them.
 */
package com.lge.wfcsettings.spr;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lge.wfcsettings.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

final class Spr {
    static final Uri NETWORKS = Uri.parse("content://com.lge.sprintnativewfc.settings.WifiCallingBaseDBHelperProvider/wificalling");

    private Spr() {
    }

    /** The spr operator in the service's database and an empty network list. */
    static void install() throws Exception {
        Host.install(5);
        Field instance = BaseDBHelper.class.getDeclaredField("_DB_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A network row, added through the provider as the Wi-Fi calling service adds it. */
    static void addRow(String name, int checked, String enabled) {
        ContentValues values = new ContentValues();
        values.put("ap_name", name);
        values.put("mac_address", "00:11:22:33:44:55");
        values.put("is_checked_ap", checked);
        values.put("is_ap_enabled", enabled);
        app().getContentResolver().insert(NETWORKS, values);
    }

    static String enabledOf(String name) {
        for (Bundle row : BaseDBHelper.getInstance(app()).getRowData()) {
            if (name.equals(row.getString("ap_name"))) return row.getString("is_ap_enabled");
        }
        return null;
    }

    /** A Wi-Fi network saved on the phone. */
    static void saveWifi(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        app().getSystemService(WifiManager.class).addNetwork(config);
    }

    /** The preferences the list shows, in order. */
    static ArrayList<Preference> shown(PreferenceScreen screen) {
        ArrayList<Preference> list = new ArrayList<>();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) list.add((Preference) adapter.getItem(i));
        return list;
    }

    static int position(PreferenceScreen screen, Preference pref) {
        return shown(screen).indexOf(pref);
    }

    /** The row view of the preference as the list shows it. */
    static View row(ListView list, PreferenceScreen screen, Preference pref) {
        ShadowLooper.idleMainLooper();
        int position = position(screen, pref);
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        return view != null ? view : screen.getRootAdapter().getView(position, null, list);
    }

    /** The user taps the row of the preference. */
    static void tap(ListView list, PreferenceScreen screen, Preference pref) {
        int position = position(screen, pref);
        list.performItemClick(row(list, screen, pref), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The user taps the widget with this id in the row of the preference. */
    static void tapWidget(ListView list, PreferenceScreen screen, Preference pref, int id) {
        row(list, screen, pref).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user presses this button of the dialog last shown. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View root, Class<?> cls) {
        if (cls.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
