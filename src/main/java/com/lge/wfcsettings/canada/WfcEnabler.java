/*
 * Keeps a WfcSwitchPreference in step with the Wi-Fi calling status stored in WfcDBSetting and
 * writes switch requests back. A user toggle disables the switch and stores WFC_SWITCH as 1 for on
 * or 2 for off. The switch changes again only when WFC_SETTINGS_STATUS changes and updateSwitch
 * reapplies it. The observer is registered in resume and removed in pause, so the host must call
 * these in pairs.
 */
package com.lge.wfcsettings.canada;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;

import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcUtil;

public class WfcEnabler implements Preference.OnPreferenceChangeListener {
    private Context mContext;
    /**
     * True only while setSwitchChecked changes the switch, so onChanged ignores changes made by
     * code rather than by the user.
     */
    private boolean mStateMachineEvent = false;
    private WfcSwitchPreference mPreference;

    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WfcLog.i("WFC_SETTINGS_STATUS/WFC_SETTINGS_SUMMARY Changed");
            updateSwitch();
        }
    };

    public WfcEnabler(Context context, WfcSwitchPreference preference) {
        mContext = context;
        mPreference = preference;
    }

    public void resume() {
        WfcLog.d("resume");
        mContext.getContentResolver().registerContentObserver(
                Uri.withAppendedPath(WfcDBSetting.CONTENT_URI, "WFC_SETTINGS_STATUS"), false, mObserver);
        updateSwitch();
    }

    public void pause() {
        WfcLog.d("pause");
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    private void onChanged(boolean isChecked) {
        if (mStateMachineEvent) {
            WfcLog.i("Duplicate Case");
            return;
        }

        // The switch stays disabled until a status change makes updateSwitch enable it again.
        setEnabled(false);
        if (isChecked) {
            WfcLog.d("Switch OFF -> ON");
            WfcDBSetting.updateInt(mContext, "WFC_SWITCH", 1, 1);
        } else {
            WfcLog.d("Switch ON -> OFF");
            WfcDBSetting.updateInt(mContext, "WFC_SWITCH", 2, 1);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Boolean; returning true lets the switch keep the new state.
        onChanged((Boolean)newValue);
        return true;
    }

    private void setEnabled(boolean enable) {
        if (mPreference != null) {
            mPreference.setEnabled(enable);
        }
    }

    public void setSwitchChecked(boolean checked) {
        if (mPreference == null) {
            return;
        }

        // Returns early when the state already matches, so the guard flag is set only around a
        // real change.
        if (checked == mPreference.isChecked()) {
            return;
        }

        mStateMachineEvent = true;
        mPreference.setChecked(checked);
        mStateMachineEvent = false;
    }

    private void updateSwitch() {
        // Status mapping: 1 means checked and enabled unless a Wi-Fi call is active; 2 means
        // unchecked and disabled; 3 means checked and disabled; any other value, including the
        // default 0, means unchecked and enabled unless in a call. For example, status 1 during a
        // Wi-Fi call shows a checked but greyed-out switch.
        int wfcStatus = WfcDBSetting.getInt(mContext, "WFC_SETTINGS_STATUS", 0, 1);
        boolean switchEnable = !WfcUtil.isInWifiCall(mContext);
        WfcLog.i("wfcStatus : " + wfcStatus);
        WfcLog.d("switchEnable : " + switchEnable);

        switch(wfcStatus) {
            case 1:
                setEnabled(switchEnable);
                setSwitchChecked(true);
                break;

            case 2:
                setEnabled(false);
                setSwitchChecked(false);
                break;

            case 3:
                setEnabled(false);
                setSwitchChecked(true);
                break;

            default:
                setEnabled(switchEnable);
                setSwitchChecked(false);
                break;
        }
    }
}
