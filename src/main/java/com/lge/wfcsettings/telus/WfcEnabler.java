/*
 * Links the Wi-Fi Calling switch preference to the WFC settings database. A user toggle reaches
 * onPreferenceChange, which writes a request to WFC_SWITCH and greys out the switch; the switch
 * regains its enabled and checked state from updateSwitch, which runs on resume and whenever
 * WFC_SETTINGS_STATUS changes. A second observer on the TELUS VOWIFI_STATUS row repeats the
 * switch-on request while a re-activation is in progress. The owner must call resume and pause in
 * pairs so the observers are registered only while the screen is visible.
 */
package com.lge.wfcsettings.telus;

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
    
    /**
     * True only while setSwitchChecked changes the preference itself, so onChanged ignores that
     * programmatic change instead of writing it back as a user request.
     */
    private boolean mStateMachineEvent;

    public WfcEnabler(Context context, WfcSwitchPreference mPreference) {
        mContext = context;
        this.mPreference = mPreference;
    }

    /**
     * Fires on WFC_SETTINGS_STATUS changes and re-reads the status, so the switch follows whatever
     * state the service settles in after a request.
     */
    private ContentObserver mContentObserv_wfcStatus =
            new ContentObserver(new Handler()){
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        WfcLog.i("mContentObserv_wfcStatus");
                        updateSwitch();     // Update Switch Status
                    }
            };
            
    private ContentObserver mContentObserver_VOWIFIStatus = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // IN_PROGRESS defaults to 0 and VOWIFI_STATUS to the UNKNOWN name, so a missing row
            // never leads to the write below.
            int progress = WfcDBSetting.getInt(mContext,
                    "IN_PROGRESS",
                    0);
            String status = WfcDBSetting.getString(mContext,
                    "VOWIFI_STATUS",
                    CommonConfig.ServiceStatus.UNKNOWN.name());
            WfcLog.i(progress + " / " + status);
            if (progress == 1) {
                WfcLog.i("Re-activate");
                // When a re-activation is in progress and the status reads ENABLED in any letter
                // case, the same WFC_SWITCH value 1 that a switch-on writes is written again.
                if (status.equalsIgnoreCase(CommonConfig.ServiceStatus.ENABLED
                        .name())) {
                    WfcDBSetting
                            .updateInt(
                                    mContext,
                                    "WFC_SWITCH",
                                    1,
                                    1);
                }
            }
        }
    };

    public void resume() {
            WfcLog.i("");
            mContext.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI,
                            "WFC_SETTINGS_STATUS"),
                    false,
                    mContentObserv_wfcStatus);
            
            mContext.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_CANADA_TELUS,
                            "VOWIFI_STATUS"),
                    false, mContentObserver_VOWIFIStatus);
            // Observers only report later changes, so the switch is synced once here with the
            // current stored status.
            updateSwitch();        
    }
    
    /**
     * Must mirror resume, releasing both observers it registered.
     */
    public void pause() {
            WfcLog.i("");
            mContext.getContentResolver().unregisterContentObserver(
                    mContentObserv_wfcStatus);
            mContext.getContentResolver().unregisterContentObserver(
                    mContentObserver_VOWIFIStatus);
    }

    private void onChanged(boolean isChecked) {
        if(mStateMachineEvent) return;
        // The switch stays disabled after a request until updateSwitch reads a status of 1 or an
        // unlisted value; statuses 2 and 3 keep it disabled.
        setEnabled(false);
        
        if (isChecked) {
        	// switch is ON
        	WfcLog.d("Switch OFF -> ON");
            // Switch-on writes 1 and switch-off writes 2 to WFC_SWITCH, both with the same final
            // argument 1.
            WfcDBSetting.updateInt( mContext, "WFC_SWITCH",
                    1,
                    1 );
        } else {
            // switch is OFF
            WfcLog.d("Switch ON -> OFF");
            WfcDBSetting.updateInt( mContext, "WFC_SWITCH",
                    2,
                    1 );
        }
        
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the Boolean boxed by WfcSwitchPreference's callChangeListener call;
        // returning true lets the preference accept the new checked state.
        onChanged((Boolean) newValue);
        return true;
    }

    private void setEnabled(boolean enable) {
        if ( mPreference != null )
            mPreference.setEnabled(enable);
    }
    
    public void setSwitchChecked(boolean isChecked){
        if( mPreference == null )
            return;
        // Skipping an equal value avoids a needless setChecked and state change.
        if( isChecked == mPreference.isChecked() ) {
            return; // discard equal
        }
        mStateMachineEvent = true;
        mPreference.setChecked(isChecked);
        mStateMachineEvent = false;
    }

    private void updateSwitch() {
            // A missing status reads as 0, which falls to the default case: enabled and unchecked.
            int i_status = WfcDBSetting.getInt( mContext, "WFC_SETTINGS_STATUS", 0, 1 );
            WfcLog.d("WFC_SETTINGS_STATUS : " + CommonConfig.convertWfcStatusToString(i_status));

            // Example: status 3 gives a disabled but checked switch, status 2 a disabled unchecked
            // one, and only status 1 an enabled checked one.
            switch( i_status ) {
            case 2:
                    setEnabled(false);
                    setSwitchChecked(false);
                    break;

            case 1:
                    setEnabled(true);
                    setSwitchChecked(true);
                    break;

            case 3:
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
