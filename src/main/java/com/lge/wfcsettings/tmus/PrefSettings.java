/*
 * Shows a Wi-Fi calling screen with an on/off switch and a list of radio rows, one per connection
 * preference, and keeps the rows in step with the stored WFC mode. onCreate builds the rows from
 * resource arrays and registers a content observer on the mode setting. Both onCreate and the
 * observer map the mode to one checked row. A click on a row writes the new mode back through
 * WfcFeatureUtil, and that write wakes the observer. A call-state listener, registered in onResume
 * and removed in onPause, greys out the rows while a call is active.
 */
package com.lge.wfcsettings.tmus;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.wfcsettings.R;
import com.lge.wfcsettings.SearchUtil;
import com.lge.wfcsupport.IPDraSettings;
import com.lge.wfcsupport.WfcFeatureUtil;
import com.lge.wfcsupport.WfcUtil;

import java.util.ArrayList;
import java.util.List;

public class PrefSettings extends PreferenceActivity {

    /**
     * Package-private; it receives resume and pause calls forwarded from this activity's
     * lifecycle.
     */
    WfcSwitchPreference mWfcSwitchPreference;
    private Context mContext;
    private MenuItem mTutorial;
    private MenuItem mQuestion;
    /**
     * Index into mRadioboxPref of the checked row; onPreferenceTreeClick compares against it so an
     * unchanged mode is not written again.
     */
    private int mSelection;
    /**
     * Rows in display order, so a row's list index equals its position; filled only when the
     * preferences category exists.
     */
    private List<RadioBoxPreference> mRadioboxPref = new ArrayList<RadioBoxPreference>();
    private boolean mIsDraEnabled = false;
    /**
     * True for the TRF target, or for NAO when WfcUtil.isTRFTMO holds; it flips which row index
     * maps to mode 2.
     */
    private boolean misTracfone = false;
    private TelephonyManager telephonyManager;

    /**
     * Enables the rows only while the phone is idle, so the preference cannot be changed while
     * ringing or during a call.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String inComingNumber) {
            if(mRadioboxPref== null) {
                WfcLog.d("mRadioboxPref is null");
                return;
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                for (int i=0; i<mRadioboxPref.size(); i++) mRadioboxPref.get(i).setEnabled(true);
            } else {
                for (int i=0; i<mRadioboxPref.size(); i++) mRadioboxPref.get(i).setEnabled(false);
            }
        }
    };

    /**
     * The Handler is created with the activity, so onChange runs on that thread; it re-derives the
     * checked row whenever the global mode setting changes, including after this screen's own
     * writes.
     */
    private ContentObserver mContentObserv_wfcPreference = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int wfc_preference = WfcFeatureUtil.getWfcMode(mContext);
            // Same mapping as onCreate: without misTracfone, mode 2 checks row 1 and any other
            // mode checks row 0; with misTracfone the two are swapped. At least two rows must
            // exist.
            if(wfc_preference != 2) {
                if (misTracfone) mSelection = 1;
                else mSelection = 0;
            }
            else {
                if (misTracfone) mSelection = 0;
                else mSelection = 1;
            }
            WfcLog.d("WFC_Preference is changed : " + wfc_preference);
            // Clears every row before checking one, so exactly one stays checked.
            for (int i=0; i<mRadioboxPref.size(); i++) mRadioboxPref.get(i).setChecked(false);
             mRadioboxPref.get(mSelection).setChecked(true);
        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WfcLog.init();
        Resources res = getResources();
        mContext = this.getApplicationContext();
        String targetOperator = SystemProperties.get("ro.vendor.lge.build.target_operator");
        // Constant-first equals: an empty or missing property matches neither operator string.
        if("TRF".equals(targetOperator) || ("NAO".equals(targetOperator) && WfcUtil.isTRFTMO(mContext))) {
            misTracfone =  true;
        }
        // Watches the key returned for index 0; onDestroy unregisters it so the observer does not
        // outlive the activity.
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.Global.getUriFor(WfcFeatureUtil.getKeyForWfcMode(0)), false,
                mContentObserv_wfcPreference);
        int current = WfcFeatureUtil.getWfcMode(mContext);
        addPreferencesFromResource(R.xml.wifi_calling_settings_tmus);
        PreferenceScreen prefScreen = getPreferenceScreen();
        mWfcSwitchPreference = (WfcSwitchPreference)prefScreen.findPreference("wfc_switch");
        PreferenceCategory prefCate =
                (PreferenceCategory)prefScreen.findPreference("wfc_preferences_category");
        mIsDraEnabled = IPDraSettings.isLgeDiagInstalled(getApplicationContext());

        if(prefCate != null) {
            String prefArray[];
            String prefArrayHints[];
            int valueArray[];
            // The default arrays load first and are replaced wholesale for misTracfone; all three
            // arrays must be the same length, because the entries drive the loop and the hints and
            // values are indexed alongside.
            prefArray = res.getStringArray(R.array.connection_preferences_entries_cellular);
            prefArrayHints = res.getStringArray(R.array.connection_preferences_hints_cellular);
            valueArray = res.getIntArray(R.array.connection_preferences_values_tmo_cellular);
            if(misTracfone) {
                prefArray = res.getStringArray(R.array.connection_preferences_entries);
                prefArrayHints = res.getStringArray(R.array.connection_preferences_hints);
                valueArray = res.getIntArray(R.array.connection_preferences_values_tmo);
            }
            for(int i=0; i<prefArray.length; i++) {
                // Position i lets the click handler find this row again in mRadioboxPref.
                RadioBoxPreference pref = new RadioBoxPreference(this, valueArray[i], i);
                pref.setChecked((valueArray[i]==current) ? true : false);
                pref.setTitle(prefArray[i]);
                // The entry title doubles as the preference key.
                pref.setKey(prefArray[i]);
                pref.setSummary(prefArrayHints[i]);
                prefCate.addPreference(pref);
                mRadioboxPref.add(pref);
                if(pref.isChecked()) mSelection = i;
            }
            // Overrides the value-matched choice from the loop: for example, without misTracfone
            // and with current = 2, mSelection becomes 1 and only row 1 ends up checked, whatever
            // valueArray holds.
            if(current != 2) {
                if(misTracfone) {mSelection = 1;}
                else {mSelection = 0;}
             }
             else { if(misTracfone) {mSelection = 0;}
                    else {mSelection = 1;}
            }
            for (int i=0; i<mRadioboxPref.size(); i++) mRadioboxPref.get(i).setChecked(false);
            mRadioboxPref.get(mSelection).setChecked(true);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, because onPause uses this field to stop listening.
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        WfcLog.d("telephonyManager.getCallState() " + telephonyManager.getCallState());
        if(telephonyManager!= null) {
            // Covers a call already in progress on entry; the listener re-enables the rows once
            // the state returns to idle.
            if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                if(mRadioboxPref != null) {
                    for (int i = 0; i < mRadioboxPref.size(); i++)
                        mRadioboxPref.get(i).setEnabled(false);
                }
            }
        }
        // Reads the launching intent, so a search highlight is applied again on every resume.
        checkFromSettingsSearch(getIntent());
        if (mWfcSwitchPreference != null) {
            mWfcSwitchPreference.resume();
        }
    }

    private void checkFromSettingsSearch(Intent intent) {
        String searchResult = intent.getStringExtra("search_item");
        if (searchResult != null && !searchResult.equals("")) {
            SearchUtil.highlightPreference(this.getApplicationContext(), searchResult,
                    getListView(), getPreferenceScreen());
        }
    }

    protected void onPause() {
        super.onPause();
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mWfcSwitchPreference != null) {
            mWfcSwitchPreference.pause();
        }
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        int value;
        int pos;
        // Clicks on other preferences, such as the switch, skip this block but are still reported
        // as handled by the true return.
        if(preference instanceof RadioBoxPreference) {
            // Forces the clicked row checked, even if the click has just toggled it off, then
            // clears every other row, so the checkboxes act as one radio group.
            pos = ((RadioBoxPreference)preference).getPosition();
            value = ((RadioBoxPreference)preference).getValue();
            (((RadioBoxPreference)preference)).setChecked(true);
            for(int i=0; i<mRadioboxPref.size(); i++) {
                if(i==pos) continue;
                (mRadioboxPref.get(i)).setChecked(false);
            }
            // Writes only on a real change; the write triggers the content observer, which
            // re-derives the checked row from the stored mode.
            if(mSelection != pos) {
                WfcFeatureUtil.setWfcMode(mContext, value);
                // Mirrors the value into the diag store only when IPDraSettings.isLgeDiagInstalled
                // reported true in onCreate.
                if (mIsDraEnabled) {
                    IPDraSettings.putDraWfcPreference(getContentResolver(),
                            "CallSettingWFCPreference", value);
                }
                // For values 2 and 1 the same mode is written a second time; any other value is
                // written only once, above.
                if(value == 2)  {
                    WfcFeatureUtil.setWfcMode(mContext, 2);
                }
                else if (value == 1) {
                    WfcFeatureUtil.setWfcMode(mContext, 1);
                }

            }
            mSelection = pos;
        }
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        // Item ids 11 and 12 are the ones matched in onOptionsItemSelected.
        mTutorial = menu.add(Menu.NONE, 11, Menu.NONE, R.string.help_entries_01).setCheckable(false);
        mQuestion = menu.add(Menu.NONE, 12, Menu.NONE, R.string.help_entries_02).setCheckable(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch(item.getItemId()) {
        case 11:
            intent.setClass(this, Tutorial.class);
            startActivity(intent);
            return true;
        case 12:
            intent.setClass(this, Questions.class);
            startActivity(intent);
            return true;
        // The up arrow enabled in onCreate behaves like Back.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserv_wfcPreference);
    }

}
