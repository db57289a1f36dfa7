/*
 * Shows the Wi-Fi calling settings screen from R.xml.wifi_calling_settings_att and reacts to taps
 * on its rows. The on/off switch is handed to a WfcEnabler only when Build.LGUI_VERSION.RELEASE is
 * 8 or higher; otherwise the switch is removed. Taps either broadcast an address-update action or
 * open an info page chosen by sub-operator. While resumed, two content observers watch
 * WFC_SETTINGS_STATUS and SNT_STATUS and re-run updatePreferences, which enables or disables the
 * info and address rows. onResume also consumes a pending SEARCH_ITEM once to highlight a row.
 */
package com.lge.wfcsettings.att;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.lge.os.Build;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.SearchUtil;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

public class Default_fragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * Taken from the loaded XML in onCreate; later add, find and remove calls all go through it.
     */
    PreferenceScreen mPrefScn;
    /**
     * Stays null when the XML has no "wfc_switch" row or when the UI release is below 8.
     */
    WfcSwitchPreference mWfcSwitchPreference;
    /**
     * Created only together with a surviving switch, so onResume and onPause null-check it rather
     * than the switch.
     */
    private WfcEnabler mWfcEnabler;

    Preference mAboutWfcPref;
    Preference mUpdateAddrPref;

    @Override
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        addPreferencesFromResource(R.xml.wifi_calling_settings_att);
        mPrefScn = getPreferenceScreen();

        // The cast assumes the XML declares "wfc_switch" as a WfcSwitchPreference; any other type
        // throws ClassCastException here.
        mWfcSwitchPreference = (WfcSwitchPreference) mPrefScn.
                findPreference("wfc_switch");
        if (mWfcSwitchPreference != null) {
            if (Build.LGUI_VERSION.RELEASE >= 8) {
                Context context = getContext();
                // The enabler becomes the switch's change listener, so toggling the switch goes
                // through WfcEnabler instead of this fragment.
                mWfcEnabler = new WfcEnabler(context, mWfcSwitchPreference);
                mWfcSwitchPreference.setOnPreferenceChangeListener(mWfcEnabler);
            } else {
                // On older releases the row is removed and the field is cleared, so no enabler
                // exists and resume/pause skip it.
                mPrefScn.removePreference(mWfcSwitchPreference);
                mWfcSwitchPreference = null;
            }
        }

        mAboutWfcPref = mPrefScn.findPreference("about_wfc");
        if (mAboutWfcPref != null) {
            // No WFC Info URL for TRF_ATT
            if(!("TRF_ATT".equalsIgnoreCase(WfcFeatureUtil.getSubOperator(getContext())))) {
                // The sub-operator is compared case-insensitively, so "trf_att" also removes the
                // row.
                mAboutWfcPref.setOnPreferenceClickListener(this);
            } else {
                mPrefScn.removePreference(mAboutWfcPref);
            }
        }

        mUpdateAddrPref = mPrefScn.findPreference("update_address");
        if (mUpdateAddrPref != null) {
            mUpdateAddrPref.setOnPreferenceClickListener(this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)  {
        super.onViewCreated(view, savedInstanceState);

        ListView list =  getListView();
        if (list != null) {
            // Turns on nested scrolling for the list, so its scrolling can be coordinated with a
            // scrolling parent.
            list.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        WfcLog.i("");
        // Only the "update_address" and "about_wfc" keys are handled; any other key returns false,
        // so the click is not consumed.
        String key = preference.getKey();
        boolean consumed = false;
        if ("update_address".equals(key)) {
            Intent mintent = new Intent("com.lge.wfcsettings.action.WFC_UPDATE_ADDRESS");
            Activity activity = getActivity();
            if(activity != null) {
                // The action is broadcast to the current user; if the fragment is detached,
                // nothing is sent but the click still counts as consumed.
                activity.sendBroadcastAsUser(mintent, UserHandle.CURRENT);
            }
            consumed = true;
        } else if ("about_wfc".equals(key)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // This default is kept for an empty sub-operator and for any value other than "CRK" or
            // "TRF_ATT".
            String URL = "http://www.carrier-one.example/wificalling"; // ATT
            String subOperator = WfcFeatureUtil.getSubOperator(getContext());
            if (!subOperator.isEmpty()) {
                if ("CRK".equalsIgnoreCase(subOperator)) {
                    WfcLog.d("open CRK info URL");
                    URL = "https://www.carrier-two.example/wificalling.html"; // CRK
                } else if ("TRF_ATT".equalsIgnoreCase(subOperator)) {
                    // No WFC Info URL for TRF_ATT
                    WfcLog.d("no TRF_ATT info URL");
                    URL = "about:blank";
                }
            }
            i.setData(Uri.parse(URL));
            Activity activity = getActivity();
            if(activity != null) {
                // The view intent is started for the current user, and only when an activity is
                // attached.
                activity.startActivityAsUser(i, UserHandle.CURRENT);
            }
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so getListView returns the list whose divider is removed.
        hideDivider();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWfcEnabler != null) {
            mWfcEnabler.resume();
        }
        Activity activity = getActivity();
        if(activity != null) {
            // Refreshes the rows before the observers are registered, so changes made while paused
            // are reflected even if no new change arrives.
            updatePreferences();
            activity.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI, "WFC_SETTINGS_STATUS"),false,mContentObserv_wfcStatus);
            activity.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_ATT, "SNT_STATUS"),false,mContentObserv_sntStatus);
        }

        String search_item = WfcDBSetting.getString(getContext(), "SEARCH_ITEM", "", 2);
        if (search_item != null && !search_item.isEmpty()) {
            WfcLog.i("search_item : " + search_item);
            // Only these two keys are highlighted, but any non-empty value is cleared below, so a
            // stale search item is dropped and never replayed on a later resume.
            if ("about_wfc".equals(search_item) || "update_address".equals(search_item)) {
                SearchUtil.highlightPreference(getContext(), search_item, getListView(), getPreferenceScreen());
            }
            WfcDBSetting.updateString(getContext(), "SEARCH_ITEM", "", 2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWfcEnabler != null) {
            mWfcEnabler.pause();
        }
        Activity activity = getActivity();
        if(activity != null){
            // Pairs with the registration in onResume so that no observer outlives the visible
            // screen.
            activity.getContentResolver().unregisterContentObserver(mContentObserv_wfcStatus);
            activity.getContentResolver().unregisterContentObserver(mContentObserv_sntStatus);
        }
    }

    /**
     * The Handler is built when the fragment is constructed and uses that thread's looper, so
     * onChange and the preference updates run there.
     */
    final ContentObserver mContentObserv_wfcStatus = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updatePreferences();
        }
    };

    final ContentObserver mContentObserv_sntStatus = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updatePreferences();
        }
    };

    private void updatePreferences() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        // Example: WFC_SETTINGS_STATUS 1 and SNT_STATUS 0 enable both rows. With SNT_STATUS 2,
        // both rows are disabled. With WFC_SETTINGS_STATUS 0 and SNT_STATUS 0, only the info row
        // is enabled.
        int wfc_staus = WfcDBSetting.getInt(activity, "WFC_SETTINGS_STATUS",0, 1);
        int activate = WfcDBSetting.getInt(activity, "SNT_STATUS", 0,2);
        // Any positive SNT_STATUS counts as in progress; zero and negative values do not.
        boolean snt_progress = activate > 0;

        if (mAboutWfcPref != null) {
            mAboutWfcPref.setEnabled(!snt_progress);
        }

        if (mUpdateAddrPref != null) {
            mUpdateAddrPref.setEnabled(
                wfc_staus == 1 && !snt_progress);
        }
    }

    private void hideDivider() {
        ListView lv = getListView();
        // Returns early when no list view exists yet.
        if (lv == null) return;
        lv.setDivider(null);
    }
}
