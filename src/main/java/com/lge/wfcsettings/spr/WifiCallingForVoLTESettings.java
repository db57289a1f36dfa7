/*
 * Shows the Wi-Fi calling settings screen and keeps its rows in step with system settings and the
 * current call. onCreate inflates every preference once and keeps references to them, then builds
 * the visible list from the global wfc_ims_enabled flag; a broadcast reporting that enabling
 * finished rebuilds the list again. The passpoint and international-warning switches never store
 * their own value: onPreferenceChange returns false and writes Settings.System keys instead
 * (turning off only after a confirmation dialog), and setCheckedChanged reads those keys back into
 * the switches. A phone-state listener, active between onResume and onPause, works with the IMS
 * call state to disable the rows during a call and enable them again when idle.
 */
package com.lge.wfcsettings.spr;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.android.ims.ImsStateProvider;
import com.lge.os.Build;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.SearchUtil;
import com.lge.wfcsettings.WfcLog;

public class WifiCallingForVoLTESettings extends PreferenceActivity
        implements DialogInterface.OnClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Row shown in place of the option rows while Wi-Fi calling is off; like the other preference
     * fields it keeps its instance even while removed from the screen, so
     * updateWiFiCallingPreference can add the same object back.
     */
    private Preference mWifiCallingNotEnabled;
    private WifiCallingSettingsSwitchPreference mWifiCallingSwitchPreference;
    private WifiCallingSettingsSwitchPreferenceForListItem mUsePassPointNetworks;
    private PreferenceScreen mUpdateRegisteredLocation;
    private PreferenceScreen mWifiCallingNetwork;
    private WifiCallingSettingsSwitchPreferenceForListItem mInternationalWarning;
    /**
     * Tracks the passpoint confirmation currently shown, so a repeated change can dismiss it
     * before building a new one.
     */
    private AlertDialog mUsePasspointNTforWFCDialog = null;
    private AlertDialog mInternationalWarningDialog = null;
    /**
     * Last call state reported by the listener; it starts idle, so the first non-idle callback
     * counts as a change.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Wi-Fi calling state last applied to the screen; setCheckedChanged returns early while it is
     * false, because the switches it updates are then not on the screen.
     */
    private Boolean mWiFiCallState = false;
    /**
     * Added only on UI release 90 or later, directly below the main switch in both layouts.
     */
    private PreferenceCategory mPreferenceCategoryEmpty;

    /**
     * Every broadcast goes to handleIntent; the filter built in onCreate admits only the
     * enable-completed action, which rebuilds the list and reloads the switches.
     */
    final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.i("onCreate()");
        mContext = getApplicationContext();
        mResolver = mContext.getContentResolver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
        // Registered on the application context, so onDestroy must unregister it on that same
        // context.
        mContext.registerReceiver(mReceiver, intentFilter);
        getResources();
        // The XML has to be inflated before the findPreference calls below, which look up the
        // inflated instances by key.
        addPreferencesFromResource(R.xml.wifi_calling_for_volte_settings);

        mWifiCallingSwitchPreference = (WifiCallingSettingsSwitchPreference)
                findPreference("wificalling_settings_switch_preference");
        mWifiCallingNotEnabled = findPreference("wificalling_not_enabled_preference");
        mUpdateRegisteredLocation =
                (PreferenceScreen) findPreference("key_update_registered_location");
        mWifiCallingNetwork = (PreferenceScreen) findPreference(
                "key_wifi_calling_network_wificalling_for_volte");

        mUsePassPointNetworks = (WifiCallingSettingsSwitchPreferenceForListItem) findPreference(
                "key_use_passpoint_networks_for_wifi_calling");
        mUsePassPointNetworks.setUx90Foreground(33687112);
        // The activity listens so it can handle the change itself; onPreferenceChange rejects the
        // new value and writes the setting instead.
        mUsePassPointNetworks.setOnPreferenceChangeListener(this);

        mInternationalWarning = (WifiCallingSettingsSwitchPreferenceForListItem) findPreference(
                "key_international_warning_wificalling_for_volte");
        mInternationalWarning.setUx90Foreground(33687111);
        mInternationalWarning.setOnPreferenceChangeListener(this);

        mPreferenceCategoryEmpty = (PreferenceCategory) findPreference(
                "wificalling_settings_category");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Defaults to 0 when the global setting is missing, so an unset flag gives the disabled
        // layout.
        int wificallOnOff = Settings.Global.getInt(mResolver, "wfc_ims_enabled", 0);
        updateWiFiCallingPreference(wificallOnOff == 1);
    }

    /**
     * Clears the screen and adds the kept preferences back in a fixed order. With state false the
     * screen shows the switch, the optional category and the not-enabled row. With state true it
     * shows the switch, the category, location, network, passpoint and warning rows. The state is
     * also stored so later setCheckedChanged calls know whether the option switches are present.
     */
    private void updateWiFiCallingPreference(boolean state) {
        PreferenceScreen wifiCallingPreferenceScreen = getPreferenceScreen();
        wifiCallingPreferenceScreen.removeAll();
        WfcLog.i("updateWiFiCallingPreference() : " + state);
        mWiFiCallState = state;

        if (state == false) {
            getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
            if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
                getPreferenceScreen().addPreference(mPreferenceCategoryEmpty);
            }
            getPreferenceScreen().addPreference(mWifiCallingNotEnabled);
        } else {
            getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
            if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
                getPreferenceScreen().addPreference(mPreferenceCategoryEmpty);
            }
            getPreferenceScreen().addPreference(mUpdateRegisteredLocation);
            getPreferenceScreen().addPreference(mWifiCallingNetwork);
            getPreferenceScreen().addPreference(mUsePassPointNetworks);
            getPreferenceScreen().addPreference(mInternationalWarning);
        }
    }

    @Override
    public void onDestroy() {
        WfcLog.i("onDestroy()");
        super.onDestroy();
        // Unregisters on the application context, the same context the receiver was registered on.
        mContext = getApplicationContext();
        mContext.unregisterReceiver(mReceiver);
        mWifiCallingSwitchPreference.pause();
        if (null != mUsePasspointNTforWFCDialog) {
            mUsePasspointNTforWFCDialog.dismiss();
        }
        if (null != mInternationalWarningDialog) {
            mInternationalWarningDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume and removed on every pause, so call-state
        // callbacks arrive only while the screen is in front.
        TelephonyManager telephonyManager =
                 (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, android.telephony.PhoneStateListener.
                 LISTEN_CALL_STATE);
        WfcLog.i("onResume()");
        // Reloads the switch values and enabled states from settings each time the screen comes
        // back, which picks up values written while it was paused.
        setCheckedChanged();
        // Reads the launching intent, so its search_item extra is checked again on every resume.
        checkFromSettingsSearch(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        WfcLog.i("onPause()");
        // Failures while removing the listener are only printed, so onPause still finishes.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(
                     Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        WfcLog.i("onStop()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        WfcLog.i("onCreateOptionsMenu");
    	// The About item is added only when the property is exactly "true"; an unset or different
    	// value counts as false. Returning true still lets the menu be shown.
    	boolean is5G = "true".equals(SystemProperties.get("ro.product.lge.5g_networks"));
        WfcLog.d("is Support 5G: " + is5G);
        if (is5G == true) {
        	super.onCreateOptionsMenu(menu);
        	MenuItem item = menu.add(Menu.NONE, Menu.FIRST, 0, R.string.about_label);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On 5G devices Up simply acts as Back. On other devices the result depends on which
        // activity started the current task.
        if (id == android.R.id.home) {
        	boolean is5G = "true".equals(SystemProperties.get("ro.product.lge.5g_networks"));
        	WfcLog.d("is Support 5G: " + is5G);
        	if (is5G == true) {
        		onBackPressed();
        	} else {
                // Check first who is calling us, and behave accordingly.
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Reads the base activity of the top running task. If that is the voice network
                // settings screen, Back returns to it. Otherwise a fresh voice networks task is
                // started, replacing any existing one.
                String baseActivityClassName = am.getRunningTasks(1).get(0).baseActivity
                        .getClassName();
                if ("com.lge.settings.VOICE_NETWORKS".equals(baseActivityClassName)) {
                    // We can use back key if we come here from mobile network settings.
                    onBackPressed();
                } else {
                    Intent backIntent = new Intent("com.lge.settings.VOICE_NETWORKS");
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        mContext.startActivityAsUser(backIntent, UserHandle.CURRENT);
                    } catch (ActivityNotFoundException e) {
                        WfcLog.w("Please check startActivity(intent); ");
                    }
                    // Runs even when the start failed and was only logged, so this screen closes
                    // in both cases.
                    finish();
                }
            }
        } else if (id == Menu.FIRST) {
            // Opens the same activity as updateRegisteredLocation, but with REQ_CODE 9 instead of
            // 1.
            Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf",
                    "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
            intent.putExtra("REQ_CODE", 9);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        WfcLog.i("onPreferenceTreeClick: " + preferenceScreen + "preference: " + preference);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK because that context
        // has no activity task. Returning true for every row marks each click as handled, which
        // skips the default handling of a preference's own intent.
        if (preference == mUpdateRegisteredLocation) {
            WfcLog.i("updateRegisteredLocation " + preferenceScreen + "preference: " + preference);
            updateRegisteredLocation();
        } else if (preference == mWifiCallingNetwork) {
            Intent intent = new Intent("com.lge.settings.WifiCallingNetworks");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both listened switches report a Boolean. The wfc_ims_enabled value read below is used
        // only for the log.
        Boolean newValueBoolean = (Boolean)newValue;
        int wificallOnOff = Settings.Global.getInt(mResolver, "wfc_ims_enabled", 0);

        WfcLog.i("onPreferenceChange() wificallOnOff : " + wificallOnOff + "new value: " +
                 newValueBoolean);
        if (preference == mUsePassPointNetworks) {
            updateUsePasspointNetwork(newValueBoolean);
        } else if (preference == mInternationalWarning) {
            updateInternationalWarning(newValueBoolean);
        }
        // Returning false keeps the switch from saving the value itself. For example, turning
        // passpoint off leaves the switch checked until the dialog's OK writes 0 and
        // setCheckedChanged reads it back.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WfcLog.i("onClick");
    }

    /**
     * Highlights a row only when search_item is non-empty and Wi-Fi calling is on, because the
     * four searchable rows are on the screen only in the enabled layout. Any other key is ignored.
     */
    private void checkFromSettingsSearch(Intent intent) {
        String searchString = intent.getStringExtra("search_item");
        int wificallOnOff;

        if (searchString != null && !searchString.isEmpty()) {
            wificallOnOff = Settings.Global.getInt(mResolver, "wfc_ims_enabled", 0);
            if (wificallOnOff != 1){
              return;
            }
            if ("key_update_registered_location".equals(searchString)
                        || "key_wifi_calling_network_wificalling_for_volte".equals(searchString)
                        || "key_use_passpoint_networks_for_wifi_calling".equals(searchString)
                        || "key_international_warning_wificalling_for_volte" .equals(searchString)) {
                SearchUtil.highlightPreference(getApplicationContext(), searchString,
                        getListView(), getPreferenceScreen());
            }
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        WfcLog.i("onReceive : " + action);
        // A missing "enabled" extra reads as false, so such a broadcast gives the disabled layout.
        if (action.equals("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED")) {
            boolean state = intent.getBooleanExtra("enabled", false);
            setWiFiCallingState(state);
            updateWiFiCallingPreference(mWiFiCallState);
            setCheckedChanged();
        } else {
            WfcLog.i("Invalid action");
        }
    }

    /**
     * Counts as in a call only when the IMS call state equals 1; any other value, including errors
     * reported as other states, returns false.
     */
    private boolean isInDataCall() {
        ImsStateProvider.RegState.getNetworkType(mResolver);
        int imsStatus = ImsStateProvider.CallState.getState(mResolver);
        // 1: an IMS call is active
        if (imsStatus == 1)
            return true;
        else
            return false;
    }

    /**
     * Stores the state reported by the broadcast; handleIntent then rebuilds the screen from this
     * field.
     */
    private void setWiFiCallingState(Boolean state) {
        if (mWiFiCallState != state){
            mWiFiCallState = state;
        }
    }

    /**
     * Acts only when the state actually changes. Idle enables all five rows. A non-idle state
     * disables them only when an IMS call is active; otherwise the rows stay as they were. For
     * example, ringing while the IMS state is not 1 leaves every row unchanged.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
          WfcLog.i("onCallStateChanged. state: " + state);
          if (mPhoneState != state) {
              mPhoneState = state;
              if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                   mWifiCallingSwitchPreference.setEnabled(true);
                   mUpdateRegisteredLocation.setEnabled(true);
                   mWifiCallingNetwork.setEnabled(true);
                   mUsePassPointNetworks.setEnabled(true);
                   mInternationalWarning.setEnabled(true);
              } else if (isInDataCall()) {
                   mWifiCallingSwitchPreference.setEnabled(false);
                   mUpdateRegisteredLocation.setEnabled(false);
                   mWifiCallingNetwork.setEnabled(false);
                   mUsePassPointNetworks.setEnabled(false);
                   mInternationalWarning.setEnabled(false);
              }
          }
      }
    };

    /**
     * During an IMS call this only logs. Otherwise it opens the address activity with REQ_CODE 1
     * as a new, cleared task that is kept out of recents, and finishes this screen.
     */
    private void updateRegisteredLocation() {
        Context context = getApplicationContext();
        if (isInDataCall()) {
            WfcLog.i("Cannot launch SMF during Call");
        } else {
            WfcLog.i("Call WiFiCallingSMFSettingActivity to update address ");
            Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf",
                    "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
            intent.putExtra("REQ_CODE", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            finish();
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is tracked. Turning the switch on
     * writes 1 at once and refreshes the switches. Turning it off shows a dialog that cannot be
     * cancelled; its OK button writes 0 and refreshes, which also moves the switch to the stored
     * value.
     */
    private void updateUsePasspointNetwork(Boolean usePasspointNetwork) {

        if (null != mUsePasspointNTforWFCDialog) {
            mUsePasspointNTforWFCDialog.dismiss();
            mUsePasspointNTforWFCDialog = null;
        }
        boolean current = getUsePasspointNetwork();
        WfcLog.i("onPreferenceChange() current: " + current + " new value: " + usePasspointNetwork);

        if (usePasspointNetwork == false) {
            mContext = getApplicationContext();
            String title = mContext.getString(
                    R.string.vowifi_noti_use_passpoint_title);
            String msg = mContext.getString(
                    R.string.noti_use_passpoint_for_wifi_calling_msg);
            String ok = mContext.getString(R.string.dlg_ok);

            // Stored value captured when the dialog opens; OK writes 0 only if that value was on,
            // so a setting that is already off is not written again.
            final boolean currentOn = current;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 34210251);
           builder.setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (currentOn) {
                                        setUsePasspointNetwork(0);
                                    }
                                    dialog.dismiss();
                                    setCheckedChanged();
                                }
                            }
                    );

            AlertDialog alert = builder.create();
            // The dialog is built on the application context, which has no activity window, so it
            // needs a system alert window type in order to show.
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            mUsePasspointNTforWFCDialog = alert;
        } else {
            setUsePasspointNetwork(1);
            setCheckedChanged();
        }
    }

    /**
     * Works like updateUsePasspointNetwork, but for the international-warning key: enabling writes
     * 1 at once, and disabling goes through a confirmation whose OK writes 0 only if the warning
     * was on.
     */
    private void updateInternationalWarning(Boolean internationalWarning) {

        if (null != mInternationalWarningDialog) {
            mInternationalWarningDialog.dismiss();
            mInternationalWarningDialog = null;
        }

        boolean current = getInternationalWarningOn();
        WfcLog.i("updateInternationalWarning " + current + " new value: " + internationalWarning);

        if (internationalWarning == false) {
            mContext = getApplicationContext();
            String title = mContext.getString(
                    R.string.vowifi_setting_international_warning_menu);
            String msg = mContext.getString(
                    R.string.noti_international_warning_for_wifi_call_msg);
            String ok = mContext.getString(R.string.dlg_ok);

            // Value captured when the dialog opens; the OK handler checks this, not the current
            // setting.
            final boolean currentOn = current;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 34210251);
            builder.setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (currentOn) {
                                        setInternationalWarning(0);
                                    }
                                    dialog.dismiss();
                                    setCheckedChanged();
                                }
                            }
                    );

            AlertDialog alert = builder.create();
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            mInternationalWarningDialog = alert;
        } else {
            setInternationalWarning(1);
            setCheckedChanged();
        }
    }

    /**
     * Only a stored value of exactly 1 counts as on. A missing key defaults to 0, and any
     * exception is logged and read as off, so 2 or a failure both return false.
     */
    private boolean getUsePasspointNetwork() {
        boolean ret = false;
        try {
            ret = Settings.System.getInt(mResolver,
                    "def_vowifi_use_passpoint_network", 0) == 1;
        } catch (Exception e) {
            WfcLog.e("UsePasspointNetwork is failed");
            e.printStackTrace();
        }

        WfcLog.i("UsePasspointNetwork : " + ret);
        return ret;
    }

    /**
     * Same rules as getUsePasspointNetwork, applied to the international-warning key.
     */
    private boolean getInternationalWarningOn() {
        boolean ret = false;
        try {
            ret = Settings.System.getInt(mResolver,
                    "def_vowifi_international_warning_onoff", 0) == 1;
        } catch (Exception e) {
            WfcLog.e("getInternationalWarningOn is failed");
            e.printStackTrace();
        }

        WfcLog.i("getInternationalWarningOn : " + ret);
        return ret;
    }

    /**
     * Writes the value unchecked; callers pass only 0 or 1. The log says "Off" for any value other
     * than 1.
     */
    private void setUsePasspointNetwork(int val) {
        WfcLog.i("Set " + (val == 1 ? "On" : "Off") + " to use passpoint network");
        Settings.System.putInt(mResolver, "def_vowifi_use_passpoint_network", val);
    }

    /**
     * Stores the international-warning flag that getInternationalWarningOn reads; callers pass
     * only 0 or 1.
     */
    private void setInternationalWarning(int val) {
        WfcLog.i("Set " + (val == 1 ? "On" : "Off") + " to use passpoint network");
        Settings.System.putInt(mResolver, "def_vowifi_international_warning_onoff", val);
    }

    /**
     * Copies the stored passpoint and warning values into the switches, then applies call gating.
     * It does nothing while Wi-Fi calling is off.
     */
    private void setCheckedChanged() {
        WfcLog.i("setCheckedChanged()");
        if (!mWiFiCallState) {
            return;
        }

        // Both switches are enabled before their values are set; the call check below may disable
        // them again.
        mUsePassPointNetworks.setEnabled(true);
        mInternationalWarning.setEnabled(true);
        boolean usePasspointOnOff = getUsePasspointNetwork();
        if (usePasspointOnOff) {
            mUsePassPointNetworks.setChecked(true);
        } else {
            mUsePassPointNetworks.setChecked(false);
        }
        boolean warningOnOff = getInternationalWarningOn();

        if (warningOnOff) {
            mInternationalWarning.setChecked(true);
        } else {
            mInternationalWarning.setChecked(false);
        }
        // An IMS call disables all five rows. When idle, the other three rows are enabled and the
        // two switches stay enabled from above. When the phone is not idle and no IMS call is
        // active, the three rows keep their previous enabled state.
        if(isInDataCall()){
            mWifiCallingSwitchPreference.setEnabled(false);
            mUpdateRegisteredLocation.setEnabled(false);
            mWifiCallingNetwork.setEnabled(false);
            mUsePassPointNetworks.setEnabled(false);
            mInternationalWarning.setEnabled(false);
        }else if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
            mWifiCallingSwitchPreference.setEnabled(true);
            mUpdateRegisteredLocation.setEnabled(true);
            mWifiCallingNetwork.setEnabled(true);
            }
        }
}
