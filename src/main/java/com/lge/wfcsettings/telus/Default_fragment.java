/*
 * Preference screen for Wi-Fi calling. The main switch and an about link are inflated from XML,
 * and three extra rows built in code are added or removed from values read through WfcDBSetting.
 * updatePreference recomputes those rows on every onResume and whenever either of two observed
 * database rows changes. The observers are registered in onResume and unregistered in onPause, and
 * mIsRegisterObserver keeps each registered at most once. The WfcEnabler attached to the switch is
 * resumed and paused in step with the fragment.
 */
package com.lge.wfcsettings.telus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lge.os.Build;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;
import com.lge.wfcsupport.WfcUtil;

public class Default_fragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{

    private WfcSwitchPreference mWfcSwitchPreference;
    private WfcEnabler mWfcEnabler;
    private PreferenceScreen mPrefScn;

    /**
     * These rows are created in onCreate rather than in XML, so updatePreference can add and
     * remove the same instances each time.
     */
    private Preference mUpdateTnc;
    private Preference mUpdateE911;
    private Preference mPending;
    private Preference mAboutWfcPref;

    /**
     * The inner preference classes read strings from this in their constructors, so it must be set
     * before they are built.
     */
    private Resources mResource = null;

    /**
     * Two instances of one observer class, one per watched URI. Both only trigger
     * updatePreference, on the Handler created along with the fragment.
     */
    final WFCStatusObserver mContentObserverVOWIFIStatus = new WFCStatusObserver(new Handler());
    final WFCStatusObserver mContentObserverWfcStatus = new WFCStatusObserver(new Handler());
    /**
     * True while both observers are registered. onResume and onPause toggle it so that register
     * and unregister calls stay paired.
     */
    private boolean mIsRegisterObserver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.i("");
        // Set before the rows below are constructed, because their constructors read mResource.
        mResource = getResources();

        addPreferencesFromResource(R.xml.wifi_calling_settings_telus);
        mPrefScn = getPreferenceScreen();

        mUpdateTnc = new UpdateTNCPreference(getContext());
        mUpdateE911 = new UpdateE911Preference(getContext());
        mPending = new PendingPreference(getContext());

        // The enabler is created and wired as the change listener only when the XML has a
        // wfc_switch. This is why onResume and onPause null-check it.
        mWfcSwitchPreference = (WfcSwitchPreference) mPrefScn.findPreference("wfc_switch");
        if(mWfcSwitchPreference != null) {
            mWfcEnabler = new WfcEnabler(getContext() ,
                    mWfcSwitchPreference);
            mWfcSwitchPreference.setOnPreferenceChangeListener(mWfcEnabler);
        }

        mAboutWfcPref = mPrefScn.findPreference("about_wfc");
        if (mAboutWfcPref != null) {
            // For sub-operator TRF_ATT (compared ignoring case) the about row is removed;
            // otherwise this fragment handles its clicks.
            if(!"TRF_ATT".equalsIgnoreCase(WfcFeatureUtil.getSubOperator(getContext()))) {
                mAboutWfcPref.setOnPreferenceClickListener(this);
            }else {
                mPrefScn.removePreference(mAboutWfcPref);
            }
        }

    }

    /**
     * Only the about_wfc row is handled. It opens a web page as the current user, picking the
     * second address when WfcUtil.isKoodo returns true. It returns true even when no activity is
     * attached to start the page.
     */
    public boolean onPreferenceClick(Preference preference) {
        WfcLog.i("");
        boolean ret = false;
        String key = preference.getKey();
        if ("about_wfc".equals(key)) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            String url = "https://www.carrier.example/en/support/article/android-wifi-calling-explained";
            if(WfcUtil.isKoodo(getContext())){
                url = "https://www.subbrand.example/help/wifi-calling";
            }
            WfcLog.d(WfcUtil.isKoodo(getContext()) + " " +url );

            i.setData(Uri.parse(url));
            final Activity activity = getActivity();
            if (activity != null) {
                activity.startActivityAsUser(i, UserHandle.CURRENT);
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreate because the list view exists only after the view has
        // been created.
        hideDivider();
    }

    @Override
    public void onResume() {
        WfcLog.i("");
        super.onResume();

        if (mWfcEnabler != null) {
            mWfcEnabler.resume();
        }

        Activity activity = getActivity();
        if (activity != null && !mIsRegisterObserver) {
            WfcLog.d("set Observer");
            // The flag is flipped before registering, so a second onResume without an onPause in
            // between skips registration.
            mIsRegisterObserver = !mIsRegisterObserver;

            activity.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI, "WFC_SETTINGS_STATUS"),
                    false,
                    mContentObserverWfcStatus);


            activity.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_CANADA_TELUS,
                            "VOWIFI_STATUS"),
                    false,
                    mContentObserverVOWIFIStatus);

        }

        // Runs after registration so the rows reflect the current database state even if nothing
        // changed while paused.
        updatePreference();
    }

    @Override
    public void onPause() {
        WfcLog.i("");
        super.onPause();

        if (mWfcEnabler != null) {
            mWfcEnabler.pause();
        }

        Activity activity = getActivity();
        // Unregisters only what onResume registered. If the activity was null at resume, the flag
        // stayed false and nothing is removed here.
        if (activity != null && mIsRegisterObserver) {
            mIsRegisterObserver = !mIsRegisterObserver;
            activity.getContentResolver().unregisterContentObserver(mContentObserverWfcStatus);
            activity.getContentResolver().unregisterContentObserver(mContentObserverVOWIFIStatus);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();
        if (list != null) {
            // Lets the list take part in nested scrolling inside a scrolling parent.
            list.setNestedScrollingEnabled(true);
        }
    }

    private void updatePreference() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // VOWIFI_STATUS defaults to the UNKNOWN enum name. WFC_SETTINGS_STATUS defaults to 0, and
        // the trailing 1 is passed to WfcDBSetting as given.
        String vowifiStatus = WfcDBSetting.getString(getContext(), "VOWIFI_STATUS",
                CommonConfig.ServiceStatus.UNKNOWN.name());

        int wfcStatus = WfcDBSetting.getInt(activity,
                "WFC_SETTINGS_STATUS", 0, 1);

        WfcLog.d(wfcStatus + " / " + vowifiStatus);

        //Initialize
        mPrefScn.removePreference(mUpdateTnc);
        // All three extra rows are removed first, so each update starts from a clean screen and
        // re-adding never duplicates a row. Removing a row that is absent simply returns false.
        mPrefScn.removePreference(mUpdateE911);
        mPrefScn.removePreference(mPending);


        // Status 1 shows a TNC row and/or an E911 row, one for each token found in
        // SERVICE_POLICIES. Status 3 shows the pending row only when VOWIFI_STATUS equals PENDING,
        // ignoring case. Any other status leaves all three rows off. Example: status 1 with
        // policies containing both NO_TNC_USR_ACPT and NO_USR_DEF_N911_ADDR adds both rows.
        switch (wfcStatus) {
            case 1:
                String servicePolicies = WfcDBSetting.getString(getContext(), "SERVICE_POLICIES", "");

                if(Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
                    // Layouts are chosen before the rows are added, so the added rows bind with
                    // them.
                    setForeground(servicePolicies);
                }
                // Matching uses contains, so a token counts wherever it appears in the policy
                // string.
                if(servicePolicies.contains("NO_TNC_USR_ACPT")) {
                    mPrefScn.addPreference(mUpdateTnc);
                }

                if(servicePolicies.contains("NO_USR_DEF_N911_ADDR")) {
                    mPrefScn.addPreference(mUpdateE911);
                }
                break;
            case 3:
                if(CommonConfig.ServiceStatus.PENDING.name().equalsIgnoreCase(vowifiStatus)) {
                    mPrefScn.addPreference(mPending);
                }
                break;
        }
    }

    private void hideDivider() {
        ListView list = getListView();
        if (list == null) {
            return;
        }

        list.setDivider(null);
    }

    private void setForeground(String servicePolicies) {
        // Null or empty policies leave both rows' layouts unchanged.
        if(TextUtils.isEmpty(servicePolicies)) {
            WfcLog.d("servicePolicies is Empty");
            return;
        }

        // When both rows show, each gets its own layout. When only one shows, that row gets the
        // same single-row layout id. A layout set here stays on the row instance through later
        // updates unless another branch overwrites it.
        if(servicePolicies.contains("NO_TNC_USR_ACPT") && servicePolicies.contains("NO_USR_DEF_N911_ADDR")) {
            mUpdateTnc.setLayoutResource(33751184);
            mUpdateE911.setLayoutResource(33751159);
        } else if(servicePolicies.contains("NO_TNC_USR_ACPT")) {
            mUpdateTnc.setLayoutResource(33751183);
        } else if(servicePolicies.contains("NO_USR_DEF_N911_ADDR")) {
            mUpdateE911.setLayoutResource(33751183);
        }
    }

    /**
     * selfChange and the changed URI are ignored; any notification on either watched row reruns
     * updatePreference.
     */
    private class WFCStatusObserver extends ContentObserver {

        public WFCStatusObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            WfcLog.d("");
            super.onChange(selfChange);

            updatePreference();
        }
    }


    /**
     * Clicking broadcasts an E911 address update request to the current user. It returns false so
     * the default click handling still runs.
     */
    class UpdateE911Preference extends Preference {

        public UpdateE911Preference(Context context) {
            super(context);

            // From V9_0 the title is the string wrapped in an anchor, so it renders as link text,
            // and setForeground may later replace the layout. Older releases use a dedicated
            // layout instead.
            if(Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
                setTitle(Html.fromHtml("<a href=''>" + mResource.getString(R.string.update_address_link_msg) + "</a>"));
            } else {
                setLayoutResource(R.layout.update_address_telus_pref);
            }


            setOnPreferenceClickListener((Preference p) -> {
                WfcLog.d("");

                Intent intent = new Intent("com.lge.wfcsettings.action.WFC_UPDATE_E911_ADRESS");
                intent.putExtra("type", "e911");
                Default_fragment.this.getContext().sendBroadcastAsUser(intent, UserHandle.CURRENT);
                return false;
            });
        }
    }

    /**
     * Same pattern as the E911 row but for terms acceptance; only the broadcast action and the
     * "tnc" type extra differ.
     */
    class UpdateTNCPreference extends Preference {

        public UpdateTNCPreference(Context context) {
            super(context);

            if(Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
                setTitle(Html.fromHtml("<a href=''>" + mResource.getString(R.string.vzw_wfc_tc_acceptance) + "</a>"));
            } else {
                setLayoutResource(R.layout.update_tnc_telus_pref);
            }


            setOnPreferenceClickListener((Preference p) -> {
                WfcLog.d("");

                Intent intent = new Intent("com.lge.wfcsettings.action.WFC_REVIEW_TNC");
                intent.putExtra("type", "tnc");
                Default_fragment.this.getContext().sendBroadcastAsUser(intent, UserHandle.CURRENT);
                return false;
            });
        }
    }

    /**
     * A status-only row that can be neither selected nor clicked.
     */
    class PendingPreference extends Preference {

        public PendingPreference(Context context) {
            super(context);
            setLayoutResource(R.layout.pending);

            setSelectable(false);
            setEnabled(false);
        }
    }
}
