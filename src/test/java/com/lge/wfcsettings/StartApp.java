/*
 * The start: launches the entry activity as the phone would, after doing the host's part (stand-in
 * providers, the operator code, system properties, settings and launch extras given as -Dwfc.*),
 * follows each activity of this app that gets started, then prints the screen that stays and
 * writes a PNG of it to target/screens/. Run: mvn -q test -Dtest=StartApp -Dwfc.operator=N
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stub.vzw.LoginClientProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * A launcher written as a test: it asserts nothing and reports only by printing. Native graphics
 * mode makes draw() at the end render real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // wfc.start names the entry activity; a leading dot is expanded to the com.lge.wfcsettings
        // package, so -Dwfc.start=.att.Settings becomes com.lge.wfcsettings.att.Settings, and
        // without it the main Settings entry runs.
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app,
                System.getProperty("wfc.start", Settings.class.getName()).replaceFirst("^\\.", "com.lge.wfcsettings."));
        // Insert rows are only collected here and applied after the providers are installed below;
        // the TreeMap orders them by property name, so wfc.insert.1 runs before wfc.insert.2, but
        // wfc.insert.10 also sorts before wfc.insert.2.
        java.util.TreeMap<String, String> rows = new java.util.TreeMap<>();
        // Each -Dwfc.* property is routed by prefix, and each substring offset equals its prefix
        // length; for example, wfc.prop. is 9 characters, so -Dwfc.prop.ro.build.type=user
        // overrides ro.build.type. Names with no matching prefix are skipped here and read by name
        // further down.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String name = (String) e.getKey();
            String value = (String) e.getValue();
            if (name.startsWith("wfc.prop.")) {
                ShadowSystemProperties.override(name.substring(9), value);
            } else if (name.startsWith("wfc.global.")) {
                android.provider.Settings.Global.putString(resolver, name.substring(11), value);
            } else if (name.startsWith("wfc.system.")) {
                android.provider.Settings.System.putString(resolver, name.substring(11), value);
            } else if (name.startsWith("wfc.secure.")) {
                android.provider.Settings.Secure.putString(resolver, name.substring(11), value);
            } else if (name.startsWith("wfc.extra.")) {
                launch.putExtra(name.substring(10), value);
            } else if (name.startsWith("wfc.flag.")) {
                // Flags and features are booleans: any value other than "true" in any case gives
                // false.
                launch.putExtra(name.substring(9), Boolean.parseBoolean(value));
            } else if (name.startsWith("wfc.feature.")) {
                shadowOf(app.getPackageManager()).setSystemFeature(name.substring(12), Boolean.parseBoolean(value));
            } else if (name.startsWith("wfc.insert.")) {
                rows.put(name, value);
            } else if (name.equals("wfc.wifi.saved")) {
                // The phone's saved Wi-Fi networks, by name: -Dwfc.wifi.saved=NAME,NAME
                for (String ssid : value.split(",")) {
                    android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
                    // WifiConfiguration.SSID holds a quoted name, so each name is wrapped in
                    // double quotes.
                    config.SSID = "\"" + ssid + "\"";
                    app.getSystemService(android.net.wifi.WifiManager.class).addNetwork(config);
                }
            }
        }
        // The phone's telephony reports the SIM's name and numeric from these properties.
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Read after the loop so that -Dwfc.prop.gsm.sim.operator.alpha and .numeric overrides
        // already apply; unset properties give empty strings.
        shadowOf(tm).setSimOperatorName(SystemProperties.get("gsm.sim.operator.alpha", ""));
        shadowOf(tm).setSimOperator(SystemProperties.get("gsm.sim.operator.numeric", ""));
        // Without -Dwfc.line1 the line-1 number is set to null.
        shadowOf(tm).setLine1Number(System.getProperty("wfc.line1"));
        // Only -Dwfc.wifi=true reports a connected Wi-Fi network; otherwise the connectivity
        // shadow keeps its defaults.
        if (Boolean.getBoolean("wfc.wifi")) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
        }
        ProviderInfo login = new ProviderInfo();
        login.authority = LoginClientProvider.AUTHORITY;
        Robolectric.buildContentProvider(LoginClientProvider.class).create(login);
        // Runs before the inserts below, which may target the provider it registers; without
        // -Dwfc.operator the stored code is 0.
        Host.install(Integer.parseInt(System.getProperty("wfc.operator", "0")));
        // Rows that another app of the phone adds through this app's providers, in name order:
        // -Dwfc.insert.N=content://AUTHORITY/PATH?COLUMN=V&COLUMN=V
        for (String row : rows.values()) {
            android.net.Uri uri = android.net.Uri.parse(row);
            android.content.ContentValues values = new android.content.ContentValues();
            for (String column : uri.getQueryParameterNames()) values.put(column, uri.getQueryParameter(column));
            resolver.insert(uri.buildUpon().clearQuery().build(), values);
        }

        // Host.launch stops after create when the activity finishes there, so shown may already be
        // finishing.
        Activity shown = Host.launch(launch);
        System.out.println("started " + launch.getComponent().getClassName());
        long wait = Long.getLong("wfc.wait", 0);
        // Follows at most ten started activities; each idle runs posted main-looper work, so
        // starts made by that work are recorded before nextStarted() reads them.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Host.nextStarted();
            // With -Dwfc.wait=MS, work on the app's own threads (a progress dialog is up) gets that long.
            if (next == null && wait > 0 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing()) {
                // Waiting decrements i so a sleep does not use up one of the ten steps, and wait
                // drops by 50 per round; -Dwfc.wait=200 gives four 50 ms rounds before the loop
                // goes on.
                Thread.sleep(50);
                wait -= 50;
                i--;
                continue;
            }
            if (next == null) break;
            // An implicit intent is resolved through the package manager; if nothing matches it
            // keeps no component and is reported as started outside the app.
            if (next.getComponent() == null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target != null) next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            // Other packages' activities are only printed, so shown stays the last activity of
            // this app.
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("started outside this app: " + next + " " + next.getExtras());
                continue;
            }
            try {
                shown = Host.launch(next);
                System.out.println("started " + next.getComponent().getClassName() + " " + next.getExtras());
            } catch (ClassNotFoundException e) {
                // A class named in an intent but absent from the classpath ends the run with no
                // screen printed or drawn.
                System.out.println("started " + next.getComponent().getClassName() + ": the class is not in this build");
                return;
            }
        }
        // Lists every broadcast sent during the run, in the order the shadow recorded them.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + sent + " " + sent.getExtras());
        }
        if (shown.isFinishing()) {
            System.out.println(shown.getClass().getName() + " finished: nothing stays on the screen");
            return;
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen " + shown.getClass().getName() + " title \"" + shown.getTitle() + "\"");
        print(root, "  ");
        // When the latest dialog is showing, root switches to its window, so the PNG shows the
        // dialog rather than the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("dialog");
            print(root, "  ");
        }
        // A view that was never laid out has zero width or height, which createBitmap does not
        // accept; 480 by 800 is used then.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
                root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named after the activity class, so a later run that ends on the same screen overwrites
        // the picture.
        File png = new File(dir, shown.getClass().getName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view prints its text, with [on] or [off] for checkable ones and (disabled) when
        // not enabled; a checkable widget without text prints its state alone, and other views
        // print nothing but are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText()
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "")
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "[on]" : "[off]")
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the output is one flat list rather than a tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
