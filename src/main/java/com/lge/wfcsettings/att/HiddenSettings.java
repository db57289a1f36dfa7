/*
 * Hidden menu activity that edits test settings stored through WfcDBSetting. A checkbox turns the
 * test entitlement server on or off, and the URL edit row is enabled only while it is checked.
 * Turning the checkbox off writes the default test URL back. In debug builds there is also a
 * test-mode list and a switch that clears many stored Wi-Fi calling values. That reset then turns
 * Wi-Fi calling off, broadcasts completion and ends any in-progress state. Every listener writes
 * its value at once, so nothing needs saving on exit.
 */
package com.lge.wfcsettings.att;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

public class HiddenSettings extends PreferenceActivity {
    PreferenceScreen mPrefScn;

    private CheckBoxPreference mTestUrlEnabled;
    private EditTextPreference mTestUrlEdit;
    /**
     * Removed from the screen outside debug builds, but the field still holds the instance.
     */
    private ListPreference mTestModeList;
    private SwitchPreference mResetDbClick;

    /**
     * Holds the URL last read or written, so both the checkbox and edit listeners can show it.
     */
    private String mDBUrl;
    private int mTESTMode;

    private boolean mTestSesUrlEnabled;
    /**
     * Used when no URL is stored and whenever the test server checkbox is turned off.
     */
    final String TEST_SES_DEFAULT_URL = "https://entitlement-test.example/WFC";

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.hidden_menu_main);
        mPrefScn = getPreferenceScreen();

        mTestUrlEnabled = (CheckBoxPreference) findPreference("WIFI_CALLING_TEST_URL_ENABLED");
        mTestUrlEdit = (EditTextPreference) findPreference("WIFI_CALLING_TEST_URL_EDIT");
        mTestModeList = (ListPreference) findPreference("WIFI_CALLING_TEST_MODE");
        mResetDbClick = (SwitchPreference)findPreference("WIFI_CALLING_DB_RESET");

        // Remove the options if it's not DEBUG mode
        if (!CommonConfig.sDEBUG) {
            // In non-debug builds the rows are removed here and disabled again in the else branch
            // below. Both steps null-check because the XML might lack them.
            if (mTestModeList != null) {
                mPrefScn.removePreference(mTestModeList);
            }
            if (mResetDbClick != null) {
                mPrefScn.removePreference(mResetDbClick);
            }
        }


        // TEST URL Settings
        mTestSesUrlEnabled = WfcDBSetting.getBoolean(getApplicationContext(), "TESTSERVER_USE", false, 2);
        WfcLog.d("VOWIFI_TEST_SES_URL_ON_OFF " + mTestSesUrlEnabled);
        // The checkbox and edit rows are used without null checks, so hidden_menu_main must
        // declare both keys with these types.
        if (mTestSesUrlEnabled) {
            mTestUrlEnabled.setChecked(true);
            mTestUrlEdit.setEnabled(true);
        } else {
            mTestUrlEnabled.setChecked(false);
            mTestUrlEdit.setEnabled(false);
        }

        mDBUrl = WfcDBSetting.getString(getApplicationContext(), "TESTSERVER_URL", TEST_SES_DEFAULT_URL, 2);

        mTestUrlEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object check) {
                // A CheckBoxPreference reports its new state as a Boolean, which is unboxed here.
                boolean isCheck = (boolean) check;
                WfcDBSetting.putBoolean(getApplicationContext(), "TESTSERVER_USE", isCheck, 2);
                if (isCheck) {
                    mTestUrlEdit.setEnabled(true);
                } else {
                    mTestUrlEdit.setEnabled(false);
                    // Unchecking drops any custom URL. For example, with a custom URL stored,
                    // unchecking stores and shows TEST_SES_DEFAULT_URL again.
                    mDBUrl = TEST_SES_DEFAULT_URL;
                    WfcDBSetting.putString(getApplicationContext(), "TESTSERVER_URL", mDBUrl, 2);
                }
                // Runs for both branches, so after any toggle the summary and edit text match
                // mDBUrl.
                mTestUrlEdit.setSummary(mDBUrl);
                mTestUrlEdit.setText(mDBUrl);
                return true;
            }
        });

        mTestUrlEdit.setSummary(mDBUrl);
        mTestUrlEdit.setText(mDBUrl);
        // Sets the dialog's edit field to plain text input.
        mTestUrlEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        mTestUrlEdit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The text is stored as typed, with no URL check, so an empty or malformed value
                // is saved as is.
                mDBUrl = newValue.toString();
                WfcDBSetting.putString(getApplicationContext(), "TESTSERVER_URL", mDBUrl, 2);
                mTestUrlEdit.setSummary(mDBUrl);
                mTestUrlEdit.setText(mDBUrl);
                return true;
            }
        });

        if (CommonConfig.sDEBUG) {
            // Read only in debug builds; the summary shows 0 when TESTMODE has never been stored.
            mTESTMode = WfcDBSetting.getInt(
                        getApplicationContext(), "TESTMODE", 0, 2);
            mTestModeList.setSummary("TestMode : " + mTESTMode);
            mTestModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mTestModeList.setSummary("TestMode : " + newValue);
                    // parseInt throws NumberFormatException on a non-integer entry, so every entry
                    // value of the list must be an integer string.
                    mTESTMode = Integer.parseInt(newValue.toString());
                    WfcDBSetting.putInt(
                                    getApplicationContext(), "TESTMODE", mTESTMode, 2);
                    mTestModeList.setSummary("TestMode : " + mTESTMode);
                    WfcLog.d("WIFI_CALLING_TEST_MODE : " + mTESTMode);
                    // Of all the modes, only 11 also writes a second key, WFC_RESULT.
                    if(mTESTMode == 11) {
                        WfcDBSetting.putInt(
                                    getApplicationContext(), "WFC_RESULT", 3, 2);
                    }
                    return true;
                }
            });

            mResetDbClick.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false keeps the switch off after the reset, so each turn-on
                    // performs the full reset.
                    WfcLog.d("Reset DB");
                    WfcDBSetting.updateString(
                            getApplicationContext(), "AKA_TOKEN", "", 2);
                    WfcDBSetting.updateInt(
                            getApplicationContext(), "WFC_ACTIVATION", 0, 2);
                    WfcDBSetting.updateString(
                            getApplicationContext(), "SENDER_ID", "", 2);
                    WfcDBSetting.updateString(
                            getApplicationContext(), "REG_ID", "", 2);
                    WfcDBSetting.updateString(
                            getApplicationContext(), "AID_EXP", "", 2);
                    WfcDBSetting.updateString(
                            getApplicationContext(), "AID", "", 2);
                    WfcDBSetting.putString(getApplicationContext(), "SERVICE_NAMES", "", 2);
                    WfcDBSetting.updateString(getApplicationContext(), "SES_MSISDN", "", 2);
                    WfcDBSetting.updateBoolean(getApplicationContext(), "PUSHTOKEN_REGI", false, 2);
                    WfcDBSetting.putBoolean(getApplicationContext(), "WIFI_OFF_CHECKBOX", false, 2);

                    // SNT_STATUS is cleared along with the other keys. Default_fragment treats any
                    // positive value of it as in progress.
                    WfcDBSetting.updateInt(getApplicationContext(),
                            "SNT_STATUS", 0, 2);
                    WfcDBSetting.updateString(getApplicationContext(), "SNT_RECEIVER", "", 2);
                    WfcDBSetting.updateString(getApplicationContext(), "SNT_TOKEN", "", 2);
                    WfcDBSetting.updateInt(getApplicationContext(), "LAST_ERROR", 0, 2);
                    WfcDBSetting.updateInt(getApplicationContext(), "WFC_RESULT", 0, 2);
                    WfcDBSetting.updateInt(getApplicationContext(), "WFC_OFF_BY_USER", 0, 2);
                    WfcDBSetting.updateInt(getApplicationContext(), "WFC_ENT_STATUS", 0, 2);

                    // Runs only after all stored values are cleared, so the broadcasts it sends
                    // follow the reset.
                    vowifiTurnOff();
                    mResetDbClick.setChecked(false);
                    return false;
                }
            });
        } else {
            if (mTestModeList != null) {
                mTestModeList.setEnabled(false);
            }
            if (mResetDbClick != null) {
                mResetDbClick.setEnabled(false);
            }
        }
    }

    /**
     * Writes the user setting off only when it is currently on. The completion broadcast with
     * state false is sent every time, followed by the progress check.
     */
    void vowifiTurnOff() {
        WfcLog.i("");
        if (WfcFeatureUtil.isWfcEnabledByUser(getApplicationContext())) {
            WfcFeatureUtil.setWfcSetting(getApplicationContext(), false);
        }

        Intent mintent = new Intent();
        mintent.setAction("com.lge.wfcservice.action.WFC_ENABLE_COMPLETE");
        mintent.putExtra("state", false);
        mintent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        getApplicationContext().sendBroadcast(mintent);

        sendBRProcessEnd();
    }

    void sendBRProcessEnd() {
        // Any nonzero IN_PROGRESS counts as in progress. It is cleared and a WFC_PROGRESS
        // broadcast with state false is sent only then, so nothing is broadcast when no process
        // was running.
        boolean in_progress = WfcDBSetting.getInt(getApplicationContext(), "IN_PROGRESS", 0, 2) != 0;

        if (in_progress) {
            WfcDBSetting.updateInt(getApplicationContext(), "IN_PROGRESS", 0, 2);

            Intent intent = new Intent();
            intent.setAction("com.lge.wfcservice.action.WFC_PROGRESS");
            intent.putExtra("state", false);
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
