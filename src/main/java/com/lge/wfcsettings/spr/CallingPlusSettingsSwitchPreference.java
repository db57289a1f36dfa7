/*
 * The CallingPlus master switch. It shows System def_calling_plus_enabled each time it is put on
 * the screen and writes it (1 on, 0 off) when the user toggles it; the screen observes that key
 * and lays itself out again.
 */
package com.lge.wfcsettings.spr;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.AttributeSet;

public class CallingPlusSettingsSwitchPreference extends SwitchPreference {
    private static final String KEY_CALLING_PLUS_ENABLED = "def_calling_plus_enabled";

    public CallingPlusSettingsSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
    }

    private boolean isStoredOn() {
        return Settings.System.getInt(getContext().getContentResolver(), KEY_CALLING_PLUS_ENABLED, 0) != 0;
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        super.setChecked(isStoredOn());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked != isStoredOn()) {
            Settings.System.putInt(getContext().getContentResolver(), KEY_CALLING_PLUS_ENABLED, checked ? 1 : 0);
        }
    }
}
