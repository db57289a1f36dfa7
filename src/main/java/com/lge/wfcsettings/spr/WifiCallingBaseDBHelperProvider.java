/*
 * The content provider behind BaseDBHelper's URI
 * content://com.lge.sprintnativewfc.settings.WifiCallingBaseDBHelperProvider/wificalling: the
 * Wi-Fi calling service (another app) reads and fills the list of Wi-Fi calling networks through
 * it. Plain access to BaseDBHelper's table (ap_name, mac_address, is_checked_ap, is_ap_enabled);
 * every change is notified on that URI.
 */
package com.lge.wfcsettings.spr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The Wi-Fi calling network rows live in this table, and the table is reached only through
 * BaseDBHelper's database. The uri argument of each method is never examined, so any URI of this
 * provider reaches the same table.
 */
public class WifiCallingBaseDBHelperProvider extends ContentProvider {
    private static final String TABLE_NAME = "WIFI_CALLING_DATA_TABLE";

    /**
     * The helper is fetched from BaseDBHelper.getInstance with the provider's context on every
     * call. No helper is kept in a field.
     */
    private BaseDBHelper helper() {
        return BaseDBHelper.getInstance(getContext());
    }

    /**
     * The notification goes to the helper's WFC_CONTENT_URI, not to the URI the caller passed.
     * Observers of that one URI therefore hear of every insert, update and delete.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(helper().WFC_CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here. The database is first reached through helper() on the first
        // query or change.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper().getDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper().getDatabase().insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be added. In that case null is
        // returned and observers are not notified.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(helper().WFC_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper().getDatabase().update(TABLE_NAME, values, selection, selectionArgs);
        // Observers are notified even when count is 0. An update or a delete that matched no row
        // still wakes them.
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper().getDatabase().delete(TABLE_NAME, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.lge.sprintnativewfc.wificalling";
    }
}
