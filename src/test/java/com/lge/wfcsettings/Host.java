/*
 * The phone's part around the app in a Robolectric run: registers the Wi-Fi calling service's
 * database stand-in and stores the operator code in it.
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lge.wfcservice.WfcDatabaseProvider;
import com.lge.wfcsupport.WfcDBSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    public static void install(int operator) {
        ProviderInfo info = new ProviderInfo();
        info.authority = WfcDBSetting.AUTHORITY;
        Robolectric.buildContentProvider(WfcDatabaseProvider.class).create(info);
        WfcDBSetting.putInt(RuntimeEnvironment.getApplication(), WfcDBSetting.KEY_OPERATOR, operator, 1);
    }

    /**
     * Registers an IMS state provider (the phone's IMS service) answering these states: the
     * registration's network type (18 Wi-Fi), the call state (1 in a call) and the VoLTE service
     * status (1 or 3 registered). Change them later with {@link #setImsState}.
     */
    public static void imsState(int networkType, int callState, int serviceStatus) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.lge.ims.provider.ims_state";
        Robolectric.buildContentProvider(ImsState.class).create(info);
        setImsState(networkType, callState, serviceStatus);
    }

    public static void setImsState(int networkType, int callState, int serviceStatus) {
        ImsState.sStates = new int[] { networkType, callState, serviceStatus };
    }

    public static class ImsState extends ContentProvider {
        static int[] sStates = new int[3];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "network_type", "state", "service_status" });
            cursor.addRow(new Object[] { sStates[0], sStates[1], sStates[2] });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next activity that any part of the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity class that the intent names, as the system would, and brings it up. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // As the system does, an activity that finishes in onCreate is neither started nor resumed.
        if (controller.get().isFinishing()) return controller.get();
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }
}
