/*
 * The vzw Wi-Fi calling settings screen that the entry activity starts for operator 6: it hosts
 * VZWWFCSettingsFragment.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.os.Bundle;

import com.lge.wfcsettings.R;

public class Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.preference_container, new VZWWFCSettingsFragment())
                    .commit();
        }
    }
}
