/*
 * Builds the Wi-Fi calling settings screen from an XML preference resource and then adjusts it per
 * carrier. It sets the activation link text, fills a two-row connection-preference group with
 * RadioBoxPreference rows, and removes entries that a carrier does not use. The radio rows mirror
 * the Wi-Fi calling mode stored through WfcFeatureUtil: a click writes a new mode, and a content
 * observer re-checks the rows when the mode changes anywhere else. A second observer hides or
 * restores the group when the stored error-24 flag flips. A call-state listener, registered in
 * onResume and cleared in onPause, re-enables the rows when a call ends, and the switch row is
 * driven by a WfcEnabler that follows this fragment's resume and pause.
 */
package com.lge.wfcsettings.canada;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;
import com.lge.wfcsupport.WfcUtil;

import java.util.ArrayList;
import java.util.List;

public class PrefSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Context mContext = null;
    private Resources mResource = null;
    /**
     * Index of the row last known to be checked. onPreferenceClick compares a click against it so
     * the mode is written only when the choice changes; it stays -1 if no row matched the stored
     * mode.
     */
    private int mSelection = -1;
    /**
     * Rows in creation order, so list index i equals each row's getPosition(). The uncheck loop in
     * onPreferenceClick and the mode observer both rely on this.
     */
    private List<RadioBoxPreference> mRadioboxPref = new ArrayList<RadioBoxPreference>();
    private WfcSwitchPreference mWfcSwitchPreference = null;
    private WfcTextPreference mMoreInfoPreference = null;
    private WfcEnabler mWfcEnabler;

    private PreferenceScreen mPrefScreen = null;
    private PreferenceCategory mPrefCate = null;

    private static boolean sRoaming = false;

    private final String mRGS_URL = "https://portal-one.example/AndroidWiFi/";
    private final String mFIDO_URL = "https://portal-two.example/AndroidWiFi/";
    private final String mWIND_URL = "https://vowifi.portal-three.example";
    private final String mTELUS_URL = "https://entitlement.portal-four.example/acmegw-android/entitlement/e911";
    private final String mKoodo_URL = "https://entitlement.portal-four.example/acmegw-android/second/entitlement/e911";
    private final String mBELL_URL = "http://redirect.portal-five.example/GlobalRedirector/Redirector?application=AndroidWifiCalling&brand=brand-a";
    private final String mVIRGIN_URL = "http://redirect.portal-five.example/GlobalRedirector/Redirector?application=AndroidWifiCalling&brand=brand-b";
    private final String mVideotron_URL = "https://api.portal-six.example/customer-profile-mgmt/1.0/vowifi-api/initialisation?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
    /**
     * Holds the URL that GoActivationURL last resolved; an empty value means no page is opened.
     */
    private String mAcitvation_URL = "";
    private TelephonyManager telephonyManager;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mResource = getResources();

        // Read before the rows are built so that the row whose value matches can start checked.
        int current = WfcFeatureUtil.getWfcMode(mContext);
        addPreferencesFromResource(R.xml.wifi_calling_settings_rgs);

        mPrefScreen = getPreferenceScreen();
        mMoreInfoPreference = (WfcTextPreference) mPrefScreen.findPreference("more_info_url");

        mWfcSwitchPreference = (WfcSwitchPreference) mPrefScreen.findPreference("wfc_switch");
        // WfcEnabler exists only when the switch row is in the resource; onResume and onPause skip
        // it when it is null.
        if(mWfcSwitchPreference != null){
            mWfcEnabler = new WfcEnabler(getContext(), mWfcSwitchPreference);
            mWfcSwitchPreference.setOnPreferenceChangeListener(mWfcEnabler);
        }
        Preference desc_url = mPrefScreen.findPreference("activation_url");
        if(desc_url != null){
            if(WfcUtil.checkRogersFido(mContext)){
                // Wrapping the text in an anchor makes the summary look like a link; the click is
                // handled by the listener below, not by the empty href. The carrier that can
                // report error 24 shows deactivated or activated wording depending on that flag.
                desc_url.setSummary(Html.fromHtml("<a href=''>" + mResource.getString(R.string.wificalling_description_on_settings) + "</a>"));
            } else if(WfcUtil.checkVideotron(mContext)){
                if(getWfcError24Status(mContext)){
                    desc_url.setSummary(Html.fromHtml("<a href=''>" + mResource.getString(R.string.wificalling_link_switch_deactivated) + "</a>"));
                } else {
                    desc_url.setSummary(Html.fromHtml("<a href=''>" + mResource.getString(R.string.wificalling_link_switch_activated) + "</a>"));
                }
            } else {
                desc_url.setSummary(Html.fromHtml("<a href=''>" + mResource.getString(R.string.wificalling_activation_url_description_common) + "</a>"));
            }

            desc_url.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(!WfcFeatureUtil.isWfcSupported(mContext)){
                        WfcLog.d("Not Support Wi-Fi Calling");
                    } else {
                        // For the error-24 carrier with no mobile network and the flag set, a
                        // dialog request is stored in WfcDBSetting instead of opening the
                        // activation page.
                        if(WfcUtil.checkVideotron(mContext) && !WfcUtil.isMobileNetworkavailable(mContext) && getWfcError24Status(mContext)){
                            WfcDBSetting.putInt(mContext.getContentResolver(), "WFC_SHOW_DIALOG", 4, 4);
                        } else {
                            GoActivationURL();
                        }
                    }
                    // Returning true marks the click as handled in both branches, including the
                    // unsupported case.
                    return true;
                }
            });
        }

        mPrefCate = (PreferenceCategory) mPrefScreen.findPreference("wfc_preferences_category");
        if(mPrefCate != null){
            // For this carrier group the whole category is removed, so no rows are created and
            // mRadioboxPref stays empty; the click, observer and call-state handlers also return
            // early for it.
            if(WfcUtil.checkTelusKoodo(mContext)){
                WfcLog.d("No Preference Menu");
                mPrefScreen.removePreference(mPrefCate);
            } else {
                String[] preference = new String[2];
                String[] description = new String[2];

                if(WfcUtil.checkRogersFido(mContext)) {
                    mPrefCate.setTitle(mResource.getString(R.string.wificalling_preferences_title));
                    preference[0] = mResource.getString(R.string.connection_preferences_entries_1);
                    preference[1] = mResource.getString(R.string.connection_preferences_entries_2);
                    description[0] = mResource.getString(R.string.connection_preferences_description_1);
                    description[1] = mResource.getString(R.string.connection_preferences_description_2);
                } else if(WfcUtil.checkVideotron(mContext)) {
                    mPrefCate.setTitle(mResource.getString(R.string.wificalling_preferences_title));
                    preference[0] = mResource.getString(R.string.connection_preferences_entries_1);
                    preference[1] = mResource.getString(R.string.connection_preferences_entries_2);
                    description[0] = mResource.getString(R.string.wificalling_wifi_Preferred_des_vtr);
                    description[1] = mResource.getString(R.string.wificalling_cellular_Preferred_des_vtr);
                } else {
                    mPrefCate.setTitle(mResource.getString(R.string.connection_preferences_category));
                    preference[0] = mResource.getString(R.string.connection_preferences_wifi_title_common);
                    preference[1] = mResource.getString(R.string.connection_preferences_cs_title_common);
                    description[0] = mResource.getString(R.string.connection_preferences_wifi_description_common);
                    description[1] = mResource.getString(R.string.connection_preferences_cs_description_common);
                }

                // Only the first two entries are read, because the loop runs over the two-element
                // title array, so this resource needs at least two values.
                int[] value = mResource.getIntArray(R.array.connection_preferences_values_rgs);

                for (int i = 0; i < preference.length; i++) {
                    RadioBoxPreference Pref = new RadioBoxPreference(mContext, value[i], i);
                    // A row starts checked only when its value equals the stored mode. For
                    // example, with values {1, 2} and a stored mode of 2, row 1 is checked and
                    // mSelection becomes 1; with no match, no row is checked and mSelection stays
                    // -1.
                    Pref.setChecked(((value[i] == current))? true : false);

                    Pref.setTitle(preference[i]);
                    Pref.setSummary(description[i]);

                    // Row clicks go to this fragment's onPreferenceClick, which enforces the
                    // single choice.
                    Pref.setOnPreferenceClickListener(this);
                    mPrefCate.addPreference(Pref);
                    mRadioboxPref.add(Pref);

                    if (Pref.isChecked()) {
                        mSelection = i;
                    }
                }
                // The rows are still built in the error state, so mObserver_error24 can add the
                // category back when the flag clears.
                if(WfcUtil.checkVideotron(mContext) && getWfcError24Status(mContext)){
                    mPrefScreen.removePreference(mPrefCate);
                }
            }
        }

        // The more-info entry is kept only for the error-24 carrier; for every other carrier it is
        // removed from the screen.
        if(WfcUtil.checkVideotron(mContext)){
            mMoreInfoPreference.setEnabled(true);
        } else {
            mPrefScreen.removePreference(mMoreInfoPreference);
        }

        // Both observers are registered here and unregistered in onDestroy, so they stay active
        // while the fragment is paused; notifyForDescendants is false, so only these exact URIs
        // trigger them.
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(WfcFeatureUtil.getKeyForWfcMode(0)),
                false, mObserver_preferred);
        mContext.getContentResolver().registerContentObserver(Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_CANADA,
                "WFC_FAIL_ERROR24"), false, mObserver_error24);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = getListView();
        if(list!=null){
            // Lets the preference list take part in nested scrolling with its parent view.
            list.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void onResume() {
        WfcLog.d("");
        super.onResume();

        // The manager is fetched on every resume, and onPause uses it, so onPause depends on
        // onResume having run first.
        telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        WfcLog.d("telephonyManager.getCallState() : " + telephonyManager.getCallState());
        if(WfcUtil.checkTelusKoodo(mContext) || getWfcError24Status(mContext)){
            WfcLog.d("No Preference Menu in onResume");
        }else{
            // Rows are disabled when the screen resumes during a call. Only the idle callback in
            // mPhoneStateListener turns them back on.
            if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                if(mRadioboxPref != null) {
                    for (int i = 0; i < mRadioboxPref.size(); i++) {
                        mRadioboxPref.get(i).setEnabled(false);
                    }
                }
            }
        }
        if (mWfcEnabler != null) {
            mWfcEnabler.resume();
        }

        // Only the error-24 carrier keeps the more-info entry, so only that carrier resumes it;
        // onPause mirrors this check.
        if(WfcUtil.checkVideotron(mContext) && mMoreInfoPreference != null){
            mMoreInfoPreference.resume();
        }
    }

    @Override
    public void onPause() {
        WfcLog.d("");
        super.onPause();
        // LISTEN_NONE stops call-state callbacks while the screen is not in the foreground.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mWfcEnabler != null) {
            mWfcEnabler.pause();
        }
        if(WfcUtil.checkVideotron(mContext) && mMoreInfoPreference != null){
            mMoreInfoPreference.pause();
        }
    }

    @Override
    public void onDestroy() {
        WfcLog.i("");
        super.onDestroy();
        mContext.getContentResolver().unregisterContentObserver(mObserver_preferred);
        mContext.getContentResolver().unregisterContentObserver(mObserver_error24);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        WfcLog.i("");
        // Mirrors the onCreate branches that remove or hide the category, so clicks are ignored
        // while the group is absent.
        if(WfcUtil.checkTelusKoodo(mContext)  || getWfcError24Status(mContext)){
            WfcLog.d("No Preference Menu in onPreferenceTreeClick");
        }else{
            if (preference instanceof RadioBoxPreference) {
                RadioBoxPreference Pref = (RadioBoxPreference) preference;

                // Example: with mSelection at 0, a click on row 1 checks row 1, unchecks row 0,
                // writes row 1's value as the mode and sets mSelection to 1. A second click on row
                // 1 only re-checks it and writes nothing.
                int pos = Pref.getPosition();
                int value = Pref.getValue();

                // A click on a CheckBoxPreference toggles it, so re-checking keeps the clicked row
                // on even when it was already checked.
                Pref.setChecked(true);

                for (int i = 0; i < mRadioboxPref.size(); i++) {
                    if (i != pos) {
                        mRadioboxPref.get(i).setChecked(false);
                    }
                }

                if (mSelection != pos) {
                    WfcFeatureUtil.setWfcMode(mContext, value);
                }
                mSelection = pos;
            }
        }
        return true;
    }

    /**
     * Runs on a Handler created on the thread that creates the fragment and resyncs the rows from
     * the stored mode. If no row value matches, every row is unchecked and mSelection is -1.
     */
    private ContentObserver mObserver_preferred = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange){
            WfcLog.d("Preferred onChange");
            if(WfcUtil.checkTelusKoodo(mContext)  || getWfcError24Status(mContext)){
                WfcLog.d("No Preference  onChange");
            }else{
                int newPreference = WfcFeatureUtil.getWfcMode(mContext);
                mSelection = -1;
                for(int i=0 ; i<mRadioboxPref.size() ;i++){
                    if(mRadioboxPref.get(i).getValue() == newPreference) {
                        mRadioboxPref.get(i).setChecked(true);
                        mSelection = i;
                    } else {
                        mRadioboxPref.get(i).setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * A system setting override comes first: when its on/off value is 1, the edited URL is
     * returned even if it is empty or null. Otherwise the first matching carrier decides, and an
     * empty string means no carrier matched.
     */
    private String getActivationURL() {
        if (Settings.System.getInt(mContext.getContentResolver(), "def_vowifi_provisioning_url_on_off", -1) == 1) {
            return Settings.System.getString(mContext.getContentResolver(),
                    "def_vowifi_provisioning_url_edit");
        } else if(true == WfcUtil.isRogers(mContext)) {
            return mRGS_URL;
        } else if(true == WfcUtil.isFido(mContext)) {
            return mFIDO_URL;
        } else if(true == WfcUtil.isWIND(mContext)) {
            return mWIND_URL;
        } else if(true == WfcUtil.isTelus(mContext)) {
            return mTELUS_URL;
        } else if(true == WfcUtil.isKoodo(mContext)) {
            return mKoodo_URL;
        } else if(true == WfcUtil.isBell(mContext)) {
            return mBELL_URL;
        } else if(true == WfcUtil.isVirgin(mContext)) {
            return mVIRGIN_URL;
        } else if(true == WfcUtil.isVideotron(mContext)) {
            return mVideotron_URL;
        }
        return "";
    }

    private void GoActivationURL() {
        mAcitvation_URL = getActivationURL();
        // TextUtils.isEmpty also covers a null override URL, so nothing is launched in that case.
        if (TextUtils.isEmpty(mAcitvation_URL)) {
            WfcLog.d("URL is Empty");
            return;
        } else {
            // Only the host is logged; the query may carry client credentials
            WfcLog.d("Acitvation URL : "+ Uri.parse(mAcitvation_URL).getHost());
        }
        // These carrier groups load the page in a web-view activity in another package.
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_SINGLE_TOP are set, and the URL and a JS_PARMS
        // flag are passed as extras.
        if(WfcUtil.checkRogersFido(mContext) || WfcUtil.checkBellVirgin(mContext)) {
            Intent i = new Intent();
            i.setClassName("com.lge.wfcconnectivity", "com.lge.wfcconnectivity.canada.WebViewActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("url", mAcitvation_URL);
            i.putExtra("JS_PARMS", true);
            startActivity(i);
        } else {
            if(WfcUtil.checkFreedom(mContext)){
                PackageManager pm = mContext.getPackageManager();
                if(pm != null) {
                    try {
                        // getApplicationEnabledSetting throws IllegalArgumentException for an
                        // unknown package; the catch logs it and shows the same toast.
                        int mode = pm.getApplicationEnabledSetting("com.android.chrome");
                        WfcLog.d("mode : "+ mode);
                        // The page opens only when the browser package is in its default or
                        // enabled state; a disabled state shows the toast instead.
                        if (mode == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || mode == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAcitvation_URL));
                            i.setPackage("com.android.chrome");
                            startActivity(i);
                        } else {
                            Toast.makeText(mContext, "Please install Chrome browser", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        WfcLog.e(e.toString());
                        Toast.makeText(mContext, "Please install Chrome browser", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // For all other carriers the system picks the handler for the ACTION_VIEW intent.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAcitvation_URL));
                startActivity(i);
            }
        }
    }

    /**
     * Only the error-24 carrier reacts. A true flag removes the preference category and false adds
     * it back, restoring the rows built in onCreate.
     */
    private ContentObserver mObserver_error24 = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange){
            WfcLog.d("Wfc Error24 onChange");
            if(WfcUtil.checkVideotron(mContext)){
                if(mPrefCate != null && mPrefScreen!= null){
                    boolean bError24 = WfcDBSetting.getBoolean(mContext, "WFC_FAIL_ERROR24", false, 4);
                    WfcLog.d("WFC_FAIL_ERROR24 => " + bError24);
                    if(bError24){
                        mPrefScreen.removePreference(mPrefCate);
                    } else {
                        mPrefScreen.addPreference(mPrefCate);
                    }
                }
            } else {
                WfcLog.d("No Handle WFC Error Status");
            }
        }
    };

    /**
     * Only the idle state is handled here: rows are re-enabled after a call. Nothing disables them
     * when a call starts while the screen is already resumed.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (WfcUtil.checkTelusKoodo(mContext) || getWfcError24Status(mContext)) {
                    WfcLog.d("No Preference  onCallStateChanged");
                } else {
                    if(mRadioboxPref != null) {
                        for (int i = 0; i < mRadioboxPref.size(); i++) {
                            mRadioboxPref.get(i).setEnabled(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * True only for the error-24 carrier with the stored flag set; an unset flag reads as false.
     * Most handlers use it as their shared guard.
     */
    private boolean getWfcError24Status(Context mContext){
        return (WfcUtil.checkVideotron(mContext) && WfcDBSetting.getBoolean(mContext, "WFC_FAIL_ERROR24",false,4));
    }
}
