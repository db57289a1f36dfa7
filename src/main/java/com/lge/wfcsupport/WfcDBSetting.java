/*
 * Client of the Wi-Fi calling service's database, a content provider of that service. Each table
 * has its own URI under one authority, and a value lives at <table URI>/<KEY>, so an observer of
 * that URI is told of each write. The last int argument of get, put and update names the table
 * (1 common, 2 ATT, 3 TMUS, 4 Canada, 5 SPR, 6 VZW, 7 TELUS); the shorter forms use the table of
 * the operator stored in the common table.
 */
package com.lge.wfcsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WfcDBSetting {
    public static final String AUTHORITY = "com.lge.wfcservice.provider";
    public static final String VALUE = "value";
    public static final String KEY_OPERATOR = "WFC_OPERATOR";

    /**
     * Table 1, the common table, holds the operator number. It is also where getUri falls back for
     * any table number out of range.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/common");
    public static final Uri CONTENT_URI_ATT = Uri.parse("content://" + AUTHORITY + "/att");
    public static final Uri CONTENT_URI_CANADA = Uri.parse("content://" + AUTHORITY + "/canada");
    public static final Uri CONTENT_URI_CANADA_TELUS = Uri.parse("content://" + AUTHORITY + "/telus");

    /**
     * The array is indexed by table number, so index 0 only repeats the common table. For example,
     * TABLES[2] is att and TABLES[7] is telus.
     */
    private static final Uri[] TABLES = { CONTENT_URI, CONTENT_URI, CONTENT_URI_ATT,
            Uri.parse("content://" + AUTHORITY + "/tmus"), CONTENT_URI_CANADA,
            Uri.parse("content://" + AUTHORITY + "/spr"), Uri.parse("content://" + AUTHORITY + "/vzw"),
            CONTENT_URI_CANADA_TELUS };

    public static Uri getUri(String key, int table) {
        return Uri.withAppendedPath(table > 0 && table < TABLES.length ? TABLES[table] : CONTENT_URI, key);
    }

    public static int getWfcOperatorFromDB(Context context) {
        // The operator number is always read from the common table and defaults to 0. With 0, the
        // shorter forms pass 0 to getUri, which falls back to the common table.
        return getInt(context, KEY_OPERATOR, 0, 1);
    }

    private static String read(ContentResolver resolver, String key, int table) {
        // Only the value column of the first row is read, as text. The cursor is closed by
        // try-with-resources, and a null cursor reads as absent.
        try (Cursor cursor = resolver.query(getUri(key, table), new String[] { VALUE }, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            // A runtime failure of the provider reads as absent too. Callers then get their
            // default.
            return null;
        }
    }

    private static void write(ContentResolver resolver, String key, Object value, int table) {
        ContentValues values = new ContentValues();
        // Every type is stored as its String.valueOf text. For example, the int 5 becomes "5" and
        // the boolean true becomes "true", and the getters parse that text back.
        values.put(VALUE, String.valueOf(value));
        try {
            resolver.insert(getUri(key, table), values);
        } catch (RuntimeException e) {
            // A failed write is only logged. The caller is not told that it failed.
            android.util.Log.w("WfcDBSetting", "no WFC database for " + key, e);
        }
    }

    public static int getInt(Context context, String key, int def, int table) {
        String value = read(context.getContentResolver(), key, table);
        try {
            // Text that does not parse gives def. For example, "12" gives 12, while "true" or
            // "abc" give def.
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getInt(Context context, String key, int def) {
        // This form makes two provider queries: one for the operator number and one for the key.
        return getInt(context, key, def, getWfcOperatorFromDB(context));
    }

    public static String getString(Context context, String key, String def, int table) {
        String value = read(context.getContentResolver(), key, table);
        return value == null ? def : value;
    }

    public static String getString(Context context, String key, String def) {
        return getString(context, key, def, getWfcOperatorFromDB(context));
    }

    public static boolean getBoolean(Context context, String key, boolean def, int table) {
        String value = read(context.getContentResolver(), key, table);
        // The result is true for "true" in any letter case or for exactly "1". Any other stored
        // text, such as "0" or "yes", gives false; def is returned only when no value is stored.
        return value == null ? def : Boolean.parseBoolean(value) || "1".equals(value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(context, key, def, getWfcOperatorFromDB(context));
    }

    public static void putInt(Context context, String key, int value, int table) {
        write(context.getContentResolver(), key, value, table);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, getWfcOperatorFromDB(context));
    }

    /**
     * This form is for callers that hold only a ContentResolver. The table must be given, since
     * the operator cannot be looked up here.
     */
    public static void putInt(ContentResolver resolver, String key, int value, int table) {
        write(resolver, key, value, table);
    }

    public static void putString(Context context, String key, String value, int table) {
        write(context.getContentResolver(), key, value, table);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, getWfcOperatorFromDB(context));
    }

    public static void putBoolean(Context context, String key, boolean value, int table) {
        write(context.getContentResolver(), key, value, table);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value, getWfcOperatorFromDB(context));
    }

    /**
     * The update forms are the same writes as the put forms, and they too end in an insert on the
     * key's URI.
     */
    public static void updateInt(Context context, String key, int value, int table) {
        putInt(context, key, value, table);
    }

    public static void updateInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void updateString(Context context, String key, String value, int table) {
        putString(context, key, value, table);
    }

    public static void updateBoolean(Context context, String key, boolean value, int table) {
        putBoolean(context, key, value, table);
    }
}
