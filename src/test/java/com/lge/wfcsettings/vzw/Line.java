/*
 * The phone and network around a vzw test: the stored operator (6), the line's number, a
 * connected Wi-Fi, the E911 address server stand-in reached through the client's own settings,
 * and waiting for the work the app does on its own threads.
 */
package com.lge.wfcsettings.vzw;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lge.wfcsettings.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.vzw.E911AddressServer;
import stub.vzw.LoginClientProvider;

import static org.robolectric.Shadows.shadowOf;

final class Line {
    static final String NUMBER = "+15551230001";
    static final String MDN = "5551230001";

    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();
    final E911AddressServer server;

    /** An ordinary line signs in through the login client provider; an MVNO build (TRF) does not. */
    Line(boolean mvno) throws Exception {
        Host.install(6);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(NUMBER);
        if (mvno) {
            ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        } else {
            shadowOf(app.getPackageManager()).setSystemFeature("com.verizon.hardware.telephony.lte", true);
            ProviderInfo info = new ProviderInfo();
            info.authority = LoginClientProvider.AUTHORITY;
            Robolectric.buildContentProvider(LoginClientProvider.class).create(info);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
        }
        server = new E911AddressServer(0);
        Settings.System.putInt(resolver, "def_vowifi_sgp_url_on_off", 1);
        Settings.System.putString(resolver, "def_vowifi_fake_sgp_url", server.url());
    }

    void close() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog other than the progress dialog and returns it. */
    static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog ? null : (AlertDialog) dialog;
    }

    /** Presses a dialog button; the dialog delivers the click through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    Intent lastSent(String action) {
        List<Intent> found = sent(action);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    int wfc() {
        return Settings.Global.getInt(resolver, "wfc_ims_enabled", -1);
    }
}
