/*
 * The roaming screen (action com.lge.wfcsettings.vzw.RoamingSettings): Wi-Fi calling while
 * roaming on or off, stored in Settings.Global wfc_ims_roaming_enabled (1/0).
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Switch;

import com.lge.wfcsettings.R;

public class RoamingSettings extends Activity {
    private static final String WFC_IMS_ROAMING_ENABLED = "wfc_ims_roaming_enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vzw_roaming_settings);
        Switch roamingSwitch = (Switch) findViewById(R.id.roaming_switch);
        // The switch shows on only for a stored value of exactly 1. A missing key reads as 0, and
        // that value or any other shows off.
        roamingSwitch.setChecked(Settings.Global.getInt(getContentResolver(), WFC_IMS_ROAMING_ENABLED, 0) == 1);
        // Each toggle writes 1 or 0 at once. The listener is attached only after the switch is set
        // from the stored value, so that first setChecked writes nothing.
        roamingSwitch.setOnCheckedChangeListener((button, checked) ->
                Settings.Global.putInt(getContentResolver(), WFC_IMS_ROAMING_ENABLED, checked ? 1 : 0));
    }
}
