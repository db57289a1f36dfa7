/*
 * Stand-in for the vendor's com.android.ims.ImsStateProvider (the phone's system gives it): reads
 * the IMS state provider at content://com.lge.ims.provider.ims_state. Where no provider answers,
 * each state is 0.
 */
package com.android.ims;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ImsStateProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lge.ims.provider.ims_state");

    static int read(ContentResolver resolver, String table, String column) {
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(CONTENT_URI, table),
                new String[] { column }, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(column)) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static class RegState {
        /** The radio technology IMS is registered over; 18 is Wi-Fi (IWLAN). */
        public static int getNetworkType(ContentResolver resolver) {
            return read(resolver, "reg_state", "network_type");
        }
    }

    public static class CallState {
        /** 1 while an IMS call is up. */
        public static int getState(ContentResolver resolver) {
            return read(resolver, "call_state", "state");
        }
    }

    public static class VoLteState {
        /** 1 or 3 while IMS is registered. */
        public static int getServiceStatus(ContentResolver resolver) {
            return read(resolver, "volte_state", "service_status");
        }
    }
}
