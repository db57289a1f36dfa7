/*
 * A settings screen built from the vzw_wifi_calling_settings XML, with one fragment handling
 * clicks on the switch, update-address and roaming preferences. Update address opens the
 * confirmation screen in update mode, and roaming opens the roaming settings. After the
 * preferences are looked up, the update and roaming items are handed to the switch preference
 * through setPreferences. The divider is removed once the activity exists, because the list view
 * is built only after onCreate.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcFeatureUtil;

public class VZWWFCSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    Context mContext = null;
    PreferenceScreen prefSet;

    WfcSwitchPreference mWfcSwitchPreference;
    Preference update_address;
    Preference roaming;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        addPreferencesFromResource(R.xml.vzw_wifi_calling_settings);
        prefSet = getPreferenceScreen();

        // The switch is optional and is null-checked everywhere. "update_address" and "roaming"
        // are not checked, so both keys must exist in the XML, or the next call throws a
        // NullPointerException.
        mWfcSwitchPreference = (WfcSwitchPreference) prefSet.findPreference("wfc_switch");
        if (mWfcSwitchPreference != null) {
            mWfcSwitchPreference.setOnPreferenceClickListener(this);
        }

        update_address = prefSet.findPreference("update_address");
        update_address.setOnPreferenceClickListener(this);
        roaming = prefSet.findPreference("roaming");
        roaming.setOnPreferenceClickListener(this);

        // The roaming summary is replaced only when either feature check is true. Otherwise the
        // summary from the XML stays.
        if (WfcFeatureUtil.isWFCsupportedVzwMvno() || (WfcFeatureUtil.isVisibleSIM(mContext))) {
            roaming.setSummary(R.string.vzw_mvno_roaming_msg);
        }

        // This runs after the roaming summary is set, so the switch preference receives the final
        // preference objects.
        if (mWfcSwitchPreference != null) {
            mWfcSwitchPreference.setPreferences(update_address, roaming);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideDivider();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == update_address) {
            Intent intent = new Intent();
            intent.setAction("com.lge.wfcsettings.vzw.Confirmation");
            intent.putExtra("update", true);
            intent.putExtra("settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        } else if (preference == roaming) {
            Intent intent = new Intent();
            intent.setAction("com.lge.wfcsettings.vzw.RoamingSettings");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        }
        return true;
    }

    private void hideDivider() {
        // The early return covers a null list. A null divider draws no lines between preference
        // rows.
        ListView list = getListView();
        if (list == null) return;
        list.setDivider(null);
    }
}
