/*
 * Mirror of Wi-Fi calling choices into the settings store of the phone's diagnostic app, a content
 * provider of that app. Nothing is written when the app is not installed.
 */
package com.lge.wfcsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class IPDraSettings {
    public static final String AUTHORITY = "com.lge.lgdiag.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

    public static boolean isLgeDiagInstalled(Context context) {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    public static void putDraWfcPreference(ContentResolver resolver, String name, int value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        try {
            resolver.insert(CONTENT_URI, values);
        } catch (RuntimeException e) {
            android.util.Log.w("IPDraSettings", "diagnostic settings not written", e);
        }
    }
}
