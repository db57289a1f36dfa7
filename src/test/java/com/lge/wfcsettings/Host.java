/*
 * The phone's part around the app in a Robolectric run: registers the Wi-Fi calling service's
 * database stand-in and stores the operator code in it.
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.lge.wfcservice.WfcDatabaseProvider;
import com.lge.wfcsupport.WfcDBSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** The next activity that any part of the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity class that the intent names, as the system would, and brings it up. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
