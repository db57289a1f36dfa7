/*
 * Keeps a list of access-point rows (name, MAC address, a checked flag and an enabled text value)
 * in a one-table SQLite database, and reads or changes them. Callers normally share the single
 * instance from getInstance. Each public method opens the database through the inner
 * SQLiteOpenHelper, does its work and closes it. The delete and update methods then call
 * notifyChange on WFC_CONTENT_URI so observers of that URI can re-read the data.
 */
package com.lge.wfcsettings.spr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseDBHelper {
    /**
     * Created lazily and never reset, so the Context passed on the first getInstance call is the
     * one kept by the shared instance.
     */
    private static BaseDBHelper _DB_Instance = null;
    private final String SELECT_FROM = "select * from ";
    private final int DB_VERSION = 1;
    private final String TABLE_NAME = "WIFI_CALLING_DATA_TABLE";
    private CustomDBOpenHelper mHelper;
    public final String WFC_AUTHORITY = "com.lge.sprintnativewfc.settings.WifiCallingBaseDBHelperProvider";
    /**
     * In this class the URI serves only as the key passed to notifyChange; no query goes through
     * it here.
     */
    public final Uri WFC_CONTENT_URI = Uri.parse("content://" + WFC_AUTHORITY +"/wificalling");
    /**
     * id autoincrements, so ids of deleted rows are not reused. is_checked_ap is stored as an
     * integer, while is_ap_enabled is stored as text.
     */
    private final String CREATE_CALLING_TABLE_DATA = "create table " + TABLE_NAME + " ("
                                                              + "id integer primary key autoincrement, "
                                                              + "ap_name text, "
                                                              + "mac_address text, "
                                                              + "is_checked_ap integer, "
                                                              + "is_ap_enabled text);";
    private final String[] COLUMNS = new String[]{
            "id",
            "ap_name",
            "mac_address",
            "is_checked_ap",
            "is_ap_enabled",
    };

    private Context mContext = null;

    private class CustomDBOpenHelper extends SQLiteOpenHelper {

        public CustomDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CALLING_TABLE_DATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops and recreates the table, which loses every stored row.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public BaseDBHelper(Context c) {
        mContext = c;
        mHelper = new CustomDBOpenHelper(mContext, "wificalling.db", null, DB_VERSION);
    }

    public static BaseDBHelper getInstance(Context c) {
        if (_DB_Instance == null) {
            _DB_Instance = new BaseDBHelper(c);
        }
        return _DB_Instance;
    }

    /** The database, opened for WifiCallingBaseDBHelperProvider, which works on TABLE_NAME. */
    SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    public void removeAPname(String ap_name) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Every row whose ap_name matches is deleted, so duplicate names all go at once.
        // String.valueOf turns a null name into the text "null".
        db.delete(TABLE_NAME, "ap_name=?", new String[]{String.valueOf(ap_name)});
        db.close();
        // The helper is closed as well, so the next call opens the database file again.
        mHelper.close();

        mContext.getContentResolver().notifyChange(WFC_CONTENT_URI, null);
    }

    private Cursor getDataCursor(SQLiteDatabase db) {
        return db.query(TABLE_NAME,
                COLUMNS,
                null,
                null,
                null,
                null,
                "id asc");
    }

    /* 
     * Return : one Bundle per row with keys
     *     id
     *     ap_name
     *     mac_address
     *     is_checked_ap
     *     is_ap_enabled
     * */
    public ArrayList<Bundle> getRowData() {
        // A writable handle is used even though this method only reads. Rows come back in
        // ascending id order.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor c = getDataCursor(db);
        // On an empty table moveToFirst fails, but getCount is 0, so the loop never reads and an
        // empty list is returned.
        c.moveToFirst();
        ArrayList<Bundle> data = new ArrayList<Bundle>();

        Bundle b = null;

        // Example: rows with ids 1, 4 and 7 give three Bundles in that order, each holding all
        // five columns.
        for (int i = 0; i < c.getCount(); i++) {
            b = new Bundle();
            b.putInt("id", c.getInt(c.getColumnIndex("id")));
            b.putString("ap_name", c.getString(c.getColumnIndex("ap_name")));
            b.putString("mac_address", c.getString(c
                    .getColumnIndex("mac_address")));
            b.putInt("is_checked_ap", c.getInt(c.getColumnIndex("is_checked_ap")));
            b.putString("is_ap_enabled", c.getString(c.getColumnIndex("is_ap_enabled")));
            c.moveToNext();

            data.add(b);
        }
        c.close();

        db.close();
        mHelper.close();
        return data;
    }

    /* 
     * Return : number of rows updated
     * Bundle keys :
     *     ap_name
     *     mac_address
     *     is_checked_ap
     *     is_ap_enabled
     * */
    public long updateRowDate(int id, Bundle b) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("ap_name", b.getString("ap_name"));
        value.put("mac_address", b.getString("mac_address"));
        value.put("is_checked_ap", b.getInt("is_checked_ap"));
        value.put("is_ap_enabled", b.getString("is_ap_enabled"));
        // The id is concatenated into the where clause. The result counts the changed rows and is
        // 0 when no row has that id. Missing Bundle keys write null strings and 0 for
        // is_checked_ap.
        long ret = db.update(TABLE_NAME, value, "id=" + id, null);
        // Only the database is closed here; unlike the other methods, mHelper is left open.
        db.close();

        // Observers are notified even when no row changed.
        mContext.getContentResolver().notifyChange(WFC_CONTENT_URI, null);

        return ret;
    }
}
