/*
 * Preference screen for the test server used by Wi-Fi calling. A checkbox toggles TESTSERVER_USE
 * and enables the URL editor, and the editor writes TESTSERVER_URL; both values are persisted
 * through WfcDBSetting. When CommonConfig.sDEBUG is set, the screen also offers a test-mode list
 * stored as TESTMODE and a reset switch that clears many stored entries and turns Wi-Fi calling
 * off. Without it, those two rows are removed from the screen. mDBUrl mirrors the stored URL and
 * is what the editor's summary and text show.
 */
package com.lge.wfcsettings.telus;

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
    /**
     * Fallback URL, used when none is stored and written back whenever the test server is switched
     * off.
     */
    final String TEST_SES_DEFAULT_URL = "https://test.carrier.example/androidgw";
    private CheckBoxPreference mTestUrlEnabled;
    private EditTextPreference mTestUrlEdit;
    private ListPreference mTestModeList;
    private SwitchPreference mResetDbClick;
    private boolean mTestSesUrlEnabled;
    private String mDBUrl;
    private int mTESTMode;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        addPreferencesFromResource(R.xml.hidden_menu_main);
        mPrefScn = getPreferenceScreen();
        mTestUrlEnabled = (CheckBoxPreference) findPreference("WIFI_CALLING_TEST_URL_ENABLED");
        mTestUrlEdit = (EditTextPreference) findPreference("WIFI_CALLING_TEST_URL_EDIT");
        mTestModeList = (ListPreference) findPreference("WIFI_CALLING_TEST_MODE");
        mResetDbClick = (SwitchPreference) findPreference("WIFI_CALLING_DB_RESET");

        // Without debug these rows are removed from the screen, and the else branch at the end
        // also disables the references.
        if (!CommonConfig.sDEBUG) {
            if (mTestModeList != null) {
                mPrefScn.removePreference(mTestModeList);
            }
            if (mResetDbClick != null) {
                mPrefScn.removePreference(mResetDbClick);
            }
        }

        // The checkbox state and editor enablement come from the stored flag, not from the
        // preference's own saved value. mTestUrlEnabled and mTestUrlEdit are used without null
        // checks, so the XML must contain them.
        mTestSesUrlEnabled = WfcDBSetting.getBoolean(getApplicationContext(),
                "TESTSERVER_USE",
                false);
        WfcLog.d("VOWIFI_TEST_SES_URL_ON_OFF " + mTestSesUrlEnabled);

        if (mTestSesUrlEnabled) {
            mTestUrlEnabled.setChecked(true);
            mTestUrlEdit.setEnabled(true);
        } else {
            mTestUrlEnabled.setChecked(false);
            mTestUrlEdit.setEnabled(false);
        }

        // Falls back to TEST_SES_DEFAULT_URL when no URL is stored.
        mDBUrl = WfcDBSetting.getString(getApplicationContext(),
                "TESTSERVER_URL",
                TEST_SES_DEFAULT_URL);
        mTestUrlEnabled
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // newValue is the checkbox's new Boolean state. It is stored before the
                        // editor is updated.
                        boolean isCheck = (Boolean) newValue;

                        WfcDBSetting
                                .putBoolean(
                                        getApplicationContext(),
                                        "TESTSERVER_USE",
                                        isCheck);

                        if (isCheck) {
                            mTestUrlEdit.setEnabled(true);
                        } else {
                            // Turning the server off also resets the stored URL to the default, so
                            // enabling it again starts from the default address rather than the
                            // last edited one.
                            mTestUrlEdit.setEnabled(false);

                            mDBUrl = TEST_SES_DEFAULT_URL;
                            WfcDBSetting
                                    .putString(
                                            getApplicationContext(),
                                            "TESTSERVER_URL",
                                            mDBUrl);
                        }
                        // Summary and text are refreshed on both branches. When enabling, mDBUrl
                        // still holds the last stored or edited URL.
                        mTestUrlEdit.setSummary(mDBUrl);
                        mTestUrlEdit.setText(mDBUrl);

                        // Returning true lets the checkbox keep its new state.
                        return true;
                    }
                });

        mTestUrlEdit.setSummary(mDBUrl);
        mTestUrlEdit.setText(mDBUrl);
        // Plain text input type for the URL field.
        mTestUrlEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        mTestUrlEdit
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // Any text is accepted and stored unchanged, with no format check.
                        mDBUrl = newValue.toString();

                        WfcDBSetting
                                .putString(
                                        getApplicationContext(),
                                        "TESTSERVER_URL",
                                        mDBUrl);

                        mTestUrlEdit.setSummary(mDBUrl);
                        mTestUrlEdit.setText(mDBUrl);

                        return true;
                    }
                });

        // Test mode and reset are wired only in debug; otherwise both are disabled.
        if (CommonConfig.sDEBUG) {
            // Stored test mode, default 0, shown in the summary.
            mTESTMode = WfcDBSetting.getInt(getApplicationContext(), "TESTMODE", 0);

            mTestModeList.setSummary("TestMode : " + mTESTMode);

            mTestModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Integer.parseInt throws on a non-numeric entry value, so every entry value
                    // of the list must be an integer. The summary is set twice: first from the raw
                    // string, then from the parsed number.
                    mTestModeList.setSummary("TestMode : " + newValue);

                    mTESTMode = Integer.parseInt(newValue.toString());
                    WfcDBSetting.putInt(getApplicationContext(), "TESTMODE", mTESTMode);

                    mTestModeList.setSummary("TestMode : " + (mTESTMode));
                    WfcLog.d("WIFI_CALLING_TEST_MODE : " + mTESTMode);

                    return true;
                }
            });

            mResetDbClick.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Any toggle, on or off, triggers the reset.
                    WfcLog.d("Reset DB");

                    // Each entry is cleared to empty, 0 or false, and the trailing 7 is passed to
                    // WfcDBSetting as given. Two of the entries use put rather than update.
                    WfcDBSetting.updateString(getApplicationContext(), "AKA_TOKEN","", 7);
                    WfcDBSetting.updateInt(getApplicationContext(), "WFC_ACTIVATION", 0, 7);
                    WfcDBSetting.updateString(getApplicationContext(), "SENDER_ID", "", 7);
                    WfcDBSetting.updateString(getApplicationContext(), "REG_ID", "", 7);
                    WfcDBSetting.updateString(getApplicationContext(), "AID_EXP", "", 7);
                    WfcDBSetting.updateString(getApplicationContext(), "AID", "", 7);
                    WfcDBSetting.putString(getApplicationContext(), "SERVICE_NAMES", "", 7);
                    WfcDBSetting.updateString(getApplicationContext(), "SES_MSISDN", "", 7);
                    WfcDBSetting.updateBoolean(getApplicationContext(), "PUSHTOKEN_REGI", false, 7);
                    WfcDBSetting.putBoolean(getApplicationContext(), "WIFI_OFF_CHECKBOX", false, 7);
                    WfcDBSetting.updateInt(getApplicationContext(), "SNT_STATUS", 0, 7);
                    WfcDBSetting.updateString(getApplicationContext(), "SNT_RECEIVER", "", 7);
                    WfcDBSetting.updateString(getApplicationContext(), "SNT_TOKEN", "", 7);
                    WfcDBSetting.updateInt(getApplicationContext(), "LAST_ERROR", 0, 7);
                    WfcDBSetting.updateInt(getApplicationContext(), "WFC_RESULT", 0, 7);

                    // Once the entries are cleared, Wi-Fi calling is turned off and the switch is
                    // unchecked so it acts as a one-shot button again.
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
     * Turns the user setting off only if it is on. It always broadcasts an enable-complete with
     * state false, then ends any in-progress marker.
     */
    void vowifiTurnOff() {
        WfcLog.i("");

        if (WfcFeatureUtil.isWfcEnabledByUser(getApplicationContext())) {
            WfcFeatureUtil.setWfcSetting(getApplicationContext(), false);
        }

        Intent mintent = new Intent();
        mintent.setAction("com.lge.wfcservice.action.WFC_ENABLE_COMPLETE");
        mintent.putExtra("state", false);
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets receivers in background apps get this implicit
        // broadcast.
        mintent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        getApplicationContext().sendBroadcast(mintent);

        sendBRProcessEnd();
    }


    void sendBRProcessEnd() {
        // A nonzero IN_PROGRESS marks a process as running. Only in that case is it reset to 0 and
        // a WFC_PROGRESS broadcast with state false sent, so nothing is sent when no process is
        // marked.
        boolean in_process = (WfcDBSetting.getInt(getApplicationContext(), "IN_PROGRESS", 0) != 0);
        if (in_process) {
            WfcDBSetting.updateInt(getApplicationContext(),
                    "IN_PROGRESS", 0);

            Intent intent = new Intent();
            intent.setAction("com.lge.wfcservice.action.WFC_PROGRESS");
            intent.putExtra("state", false);
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
