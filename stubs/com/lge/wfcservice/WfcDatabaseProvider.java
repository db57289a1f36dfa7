/*
 * Stand-in for the Wi-Fi calling service's database, a content provider of that service (another
 * app), at WfcDBSetting's authority. It keeps one value per table and key, answers a query of
 * <table>/<KEY> with a one-row "value" cursor, and on each write notifies <table>/<KEY>. As the
 * service does, a write of WFC_SWITCH in the common table (1 on, 2 off) sets WFC_SETTINGS_STATUS
 * to 1 or 0 and the user's on/off (Settings.Global wfc_ims_enabled) to match.
 */
package com.lge.wfcservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import com.lge.wfcsupport.WfcDBSetting;

import java.util.HashMap;
import java.util.Map;

public class WfcDatabaseProvider extends ContentProvider {
    private final Map<String, String> mValues = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { WfcDBSetting.VALUE });
        synchronized (mValues) {
            if (mValues.containsKey(uri.getPath())) cursor.addRow(new Object[] { mValues.get(uri.getPath()) });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String value = values.getAsString(WfcDBSetting.VALUE);
        synchronized (mValues) {
            mValues.put(uri.getPath(), value);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        if (uri.equals(WfcDBSetting.getUri("WFC_SWITCH", 1)) && ("1".equals(value) || "2".equals(value))) {
            boolean on = "1".equals(value);
            Settings.Global.putInt(getContext().getContentResolver(), "wfc_ims_enabled", on ? 1 : 0);
            insert(WfcDBSetting.getUri("WFC_SETTINGS_STATUS", 1), valueOf(on ? "1" : "0"));
        }
        return uri;
    }

    private static ContentValues valueOf(String value) {
        ContentValues values = new ContentValues();
        values.put(WfcDBSetting.VALUE, value);
        return values;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (mValues) {
            return mValues.remove(uri.getPath()) == null ? 0 : 1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
