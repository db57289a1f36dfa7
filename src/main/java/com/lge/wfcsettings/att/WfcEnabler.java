/*
 * Connects a WfcSwitchPreference to the WFC database. User toggles write a WFC_SWITCH request, and
 * changes to WFC_SETTINGS_STATUS redraw the switch's checked and enabled state. resume and pause
 * must be called in pairs to register and remove the status observer.
 */
package com.lge.wfcsettings.att;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;

import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;

public class WfcEnabler implements Preference.OnPreferenceChangeListener {
    private Context mContext;
    private WfcSwitchPreference mPreference;

    private boolean mStateMachineEvent;

    public WfcEnabler(Context context, WfcSwitchPreference switchPreference) {
        mContext = context;
        mPreference = switchPreference;
    }

    public void resume() {
        mContext.getContentResolver().registerContentObserver(Uri.withAppendedPath(
                WfcDBSetting.CONTENT_URI, "WFC_SETTINGS_STATUS"),
                false, mContentObserv_wfcStatus);
        // Reads the status at once, so changes made while paused show without waiting for the
        // observer.
        updateSwitch();
    }

    public void pause() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserv_wfcStatus);
    }

    /**
     * Returns early when the state already matches, so setChecked runs only for a real change and
     * only with mStateMachineEvent set.
     */
    public void setSwitchChecked(boolean checked) {
        if (mPreference == null) {
            return;
        }

        if (checked == mPreference.isChecked()) {
            return;
        }

        // Programmatic change; onChanged ignores it while this flag is set
        mStateMachineEvent = true;
        mPreference.setChecked(checked);
        mStateMachineEvent = false;
    }

    private void onChanged(boolean isChecked) {
        if (mStateMachineEvent) {
            WfcLog.i("Duplicate Case");
            return;
        }

        // After a user toggle the switch stays disabled until a WFC_SETTINGS_STATUS change runs
        // updateSwitch, which re-enables it for status 1 or any unlisted value.
        setEnabled(false);
        if (isChecked) { // OFF -> ON
            WfcLog.d("Switch OFF -> ON");
            // Writes 1 for on and 2 for off; the switch keeps the user's value until the status
            // row says otherwise.
            WfcDBSetting.updateInt(mContext, "WFC_SWITCH",
                    1, 1);
        } else { // ON -> OFF
            WfcLog.d("Switch ON -> OFF");
            WfcDBSetting.updateInt(mContext, "WFC_SWITCH",
                    2, 1);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference keep the new value; the database write is only a
        // request, not a confirmation.
        onChanged((Boolean) newValue);
        return true;
    }

    private void setEnabled(boolean enable) {
        if (mPreference != null) {
            mPreference.setEnabled(enable);
        }
    }

    private ContentObserver mContentObserv_wfcStatus = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            updateSwitch();
        }
    };

    private void updateSwitch() {
        // A missing status reads as 0 and falls to the default case, which leaves the switch
        // enabled and unchecked.
        int value = WfcDBSetting.getInt(mContext, "WFC_SETTINGS_STATUS", 0,
                1);
        WfcLog.d("WFC_SETTINGS_STATUS : " +
                CommonConfig.convertWfcStatusToString(value));

        switch (value) {
        case 1:
            setEnabled(true);
            setSwitchChecked(true);
            break;
        case 2:
            setEnabled(false);
            setSwitchChecked(false);
            break;
        case 3:
            // Disable user switch.
            setEnabled(false);
            setSwitchChecked(true);
            break;
        default:
            setEnabled(true);
            setSwitchChecked(false);
            break;
        }
    }
}
