/*
 * Shows the Wi-Fi calling settings screen: a master switch, a list of access points stored in a
 * database table, and an entry that hands address registration to another activity. On resume the
 * fragment registers two receivers, requests the RI state with a sticky broadcast, picks the
 * screen layout from two settings values and rebuilds the access-point list; on pause it
 * unregisters both receivers and stops scanning. Wi-Fi broadcasts pass through handleEvent into
 * updateWifiState, updateCallingAccessPoints and updateNetworkInfo, which keep mLastInfo and
 * mLastNetworkInfo for new entries and drive a Scanner that repeats scans every ten seconds.
 * Options-menu items change Settings.System values through confirmation dialogs, and checkbox
 * changes are written to the database unless a Wi-Fi call is in progress. mResolver is first set
 * in onCreateOptionsMenu, and the settings readers and isInWifiCall read through it.
 */
package com.lge.wfcsettings.spr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.preference.LGPreferenceFragment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.ims.ImsStateProvider;
import com.lge.wfcsettings.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiCallingSettings extends LGPreferenceFragment implements DialogInterface.OnClickListener, CallingAccessPoint.CustomOnCheckedChangedListener {

    /**
     * Static, so the last detailed state is shared by every instance and readable through
     * getmLastState without one; updateNetworkInfo sets it from each real network-info update and
     * updateWifiState clears it whenever Wi-Fi is not in the enabled state.
     */
    public static NetworkInfo.DetailedState sLaststatehs20 = null;
    /**
     * Shared toasts created once by makeNotiToast and reused through setText, so a repeated
     * warning replaces the text of the same toast; every user checks for null, and onDestroy
     * clears both so the next instance builds its own.
     */
    private static Toast sToast = null;
    private static Toast sErrorToast = null;

    /* Network Management */
    private NetworkInfo mLastNetworkInfo;
    /**
     * Refreshed by updateNetworkInfo and set to null by updateWifiState;
     * constructCallingAccessPoints passes this and mLastNetworkInfo to every entry built from a
     * configured network, so new entries show the current connection.
     */
    private WifiInfo mLastInfo;
    /**
     * Written from each network-state broadcast with whether that broadcast reported a connection.
     */
    private final AtomicBoolean mConnected = new AtomicBoolean(false);
    /**
     * These groups are kept as fields because handleWifiCallingStateChanged empties the whole
     * screen with removeAll and then re-adds only the groups the new state needs.
     */
    private PreferenceGroup mCallingEnabledGroup;
    private PreferenceGroup mRegisteredLocationGroup;
    private PreferenceScreen mRegisteredLocationPreference;

    /**
     * One status row serves both the stopping and the off state; handleWifiCallingStateChanged
     * swaps its title before adding it.
     */
    private Preference mWifiCallingNotEnabledPreference;
    private WifiCallingSettingsSwitchPreference mWifiCallingSwitchPreference;
    private PreferenceScreen mWifiCallingRootPreference;

    private WifiManager mWifiManager;
    /**
     * Used together in mCallingReceiver: the pending runnable is removed only when both fields are
     * non-null.
     */
    private Handler mCoverageBeepHandler = null;
    private Runnable mCoverageBeepTimeoutRun = null;

    /* AlertDialog */
    private AlertDialog mCannotRemoveNetworkDialog = null;
    /**
     * Each dialog field keeps the dialog last shown, so opening a new one first dismisses the old
     * one and at most one dialog of each kind is on screen.
     */
    private AlertDialog mDisableInternationalWarningDialog = null;
    private AlertDialog mEnableInternationalWarningDialog = null;
    private AlertDialog mUsePasspointNTforWFCDialog = null;

    /* Settings.System*/
    private ContentResolver mResolver;

    /* OptionsMenu */
    private MenuItem mShowAlertMenu;

    private final String CFI_WFC_ENABLE_REQUEST = "com.oem.smartwifisupport.WFC_ENABLE_REQUEST";
    /**
     * This action is the first action of mCallingIntentFilter; its "enabled" extra decides whether
     * the enabled or the off layout is shown.
     */
    private final String CFI_WFC_ENABLE_COMPLETED = "com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED";

    /**
     * Menu items kept so mCallingReceiver can enable and show them again after an enable-complete
     * broadcast; they stay null until onCreateOptionsMenu runs, and help and disable stay null
     * while the calling-plus property is "1".
     */
    private MenuItem mInternationalWarningMenu = null;
    private MenuItem mDisableWFCServiceMenu = null;
    private MenuItem mHelpWFCServiceMenu = null;
    private MenuItem mUsePasspointNTMenu = null;

    /**
     * Filled from the RI state broadcast; an access point gets the connected summary only when
     * this is true and mNetType is exactly "WIFI". A false state leaves mNetType at its previous
     * value.
     */
    private boolean mRIState = false;
    private String mNetType = "none";

    /**
     * While this is null, onContextItemSelected passes every item to the default handling.
     */
    private CallingAccessPoint mSelectedCallingAP;

    /**
     * Handler whose message code 0 is the scan tick: each tick calls startScan and schedules the
     * next tick ten seconds later, and after three failures in a row it shows a toast and stops
     * rescheduling until resume is called again.
     */
    private class Scanner extends Handler {
        private int mRetry = 0;

        /**
         * Posts a tick only when none is pending, so the repeated calls from updateNetworkInfo
         * never start a second scan chain.
         */
        void resume() {
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        void pause() {
            // Resetting the retry count here gives the next resume a fresh set of three attempts.
            mRetry = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message) {
            // Example: two failed scans raise mRetry to 1 and 2 and each still reschedules; a
            // third failure reaches 3, shows the toast and returns without rescheduling, while any
            // success in between sets the count back to 0.
            if (mWifiManager.startScan()) {
                mRetry = 0;
            } else if (++mRetry >= 3) {
                mRetry = 0;
                // The fragment can be detached by the time a delayed tick runs, so the toast is
                // shown only when an activity is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.wifi_fail_to_scan, Toast.LENGTH_LONG).show();
                }
                return;
            }
            sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * Filter, receiver and scanner are built in the constructor so they exist before onResume
     * registers them and before any broadcast can reach handleEvent.
     */
    private final IntentFilter mFilter;
    private final BroadcastReceiver mReceiver;
    private final Scanner mScanner;

    public WifiCallingSettings() {

        // Wi-Fi state, scan, configuration, link, network and signal-strength broadcasts all feed
        // handleEvent through mReceiver.
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.LINK_CONFIGURATION_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Every Wi-Fi broadcast is forwarded unchanged; the dispatch by action happens in
                // handleEvent.
                handleEvent(context, intent);
            }
        };

        mScanner = new Scanner();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("WifiCallingSettings", "onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.d("WifiCallingSettings", "onDestroy()");
        // The static toasts were built with this fragment's activity; clearing them lets
        // makeNotiToast create new ones for the next instance.
        sToast = null;
        sErrorToast = null;
        mWifiCallingSwitchPreference.pause();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("WifiCallingSettings", "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("WifiCallingSettings", "onActivityCreated()");
        // Every method that touches mWifiManager depends on this assignment, so they must not run
        // before onActivityCreated.
        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        Activity activity = getActivity();
        activity.getIntent();

        // The preference lookups below rely on these keys being present in this resource; the
        // casts fail if a key maps to a different preference type.
        addPreferencesFromResource(R.xml.wifi_calling_settings_spr);

        mWifiCallingSwitchPreference = (WifiCallingSettingsSwitchPreference) findPreference("wificalling_settings_switch_preference");
        mWifiCallingNotEnabledPreference = findPreference("wificalling_not_enabled_preference");

        activity.getActionBar().setTitle(R.string.sp_wifi_calling_NORMAL);
        activity.getActionBar().setIcon(R.drawable.shortcut_wifi_calling);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setHomeButtonEnabled(true);

        // The list view's long-press menu is handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(getListView());
        setHasOptionsMenu(true);

        mWifiCallingRootPreference = (PreferenceScreen) findPreference("wifi_calling_root_preference");
        // The enabled group and the registered-location group are taken out of the screen and
        // re-added as the Wi-Fi calling state changes, so their references must be held here.
        mCallingEnabledGroup = (PreferenceCategory) findPreference("wifi_calling_enabled_group");

        /* update Registered Location */
        mRegisteredLocationGroup = (PreferenceCategory) findPreference("registered_location_group");
        // The registered-location entry is looked up inside its group and kept, because
        // updateCallingAccessPoints empties the group and puts this entry back each time.
        mRegisteredLocationPreference = (PreferenceScreen) mRegisteredLocationGroup.findPreference("update_registered_location");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("WifiCallingSettings", "onResume()");
        // Both receivers are registered here and unregistered in onPause, so broadcasts are only
        // handled while the screen is in the foreground.
        getActivity().registerReceiver(mReceiver, mFilter);
        getActivity().registerReceiver(mCallingReceiver, mCallingIntentFilter);

        // The reply arrives as the RI state-changed action in mCallingReceiver, which sets
        // mRIState and mNetType and rebuilds the list.
        Intent riStateRequestIntent = new Intent("com.lge.sprintwificallsupport.RI_STATE_REQUEST");
        getActivity().getApplicationContext().sendStickyBroadcast(riStateRequestIntent);

        // Only states 2 and 4 are chosen here: enabled requires both an address-verified flag
        // other than 0 and wfc_ims_enabled equal to 1, as read by isWFCStateON.
        int state = isWFCStateON() ? 2 : 4;
        handleWifiCallingStateChanged(state);

        // Runs for both states, so the groups hold current entries even when they are not on
        // screen; in state 2 the list is built twice.
        updateCallingAccessPoints();
        // Warnings raised before this point are skipped by the null checks, since the shared
        // toasts may not exist yet.
        makeNotiToast();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("WifiCallingSettings", "onPause()");
        Activity activity = getActivity();
        activity.unregisterReceiver(mReceiver);
        activity.unregisterReceiver(mCallingReceiver);
        // Removes the pending scan tick; without this the handler would keep scanning every ten
        // seconds after the screen is left.
        mScanner.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("WifiCallingSettings", "onStop()");
    }

    // Wi-Fi Calling Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = getActivity();
        Context context = activity.getApplicationContext();
        // First assignment of mResolver; isInternationalWarningOnOff, getUsePasspointNetwork,
        // isInWifiCall and the dialog callbacks all read or write settings through it.
        mResolver = context.getContentResolver();
        boolean isInternationalWarningOnOff = isInternationalWarningOnOff();
        boolean isUsePasspointOnOff = getUsePasspointNetwork();

        Log.d("WifiCallingSettings", "onCreateOptionsMenu");

        // When the property equals "1" (default "0"), the help and disable items are not added and
        // their fields stay null.
        if (!SystemProperties.get("persist.product.lge.ims.callingplus", "0").equals("1"))
        {
            mHelpWFCServiceMenu = menu.add(0, MENU_ID_HELP_WFC_SERVICE, 0, R.string.sp_help_NORMAL)
                    .setCheckable(false).setVisible(true).setEnabled(true);
        }

        // Both checkable items start with the state read from Settings.System just above.
        mUsePasspointNTMenu = menu.add(0, MENU_ID_USE_PASSPOINT_NETWORK, 0, R.string.vowifi_setting_use_passpoint_menu)
                .setCheckable(true).setChecked(isUsePasspointOnOff).setVisible(true).setEnabled(true);
        mInternationalWarningMenu = menu.add(0, MENU_ID_INTERNATIONAL_WARNING, 0, R.string.vowifi_setting_international_warning_menu)
                .setCheckable(true).setChecked(isInternationalWarningOnOff).setVisible(true).setEnabled(true);

        if (!SystemProperties.get("persist.product.lge.ims.callingplus", "0").equals("1"))
        {
            mDisableWFCServiceMenu = menu.add(0, MENU_ID_DISABLE_WFC_SERVICE, 0, R.string.vowifi_setting_deactivate_wfc_service_menu)
                    .setCheckable(false).setVisible(true).setEnabled(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        isWFCStateON();
        boolean isInternationalWarningOnOff = isInternationalWarningOnOff();
        boolean isUsePasspointOnOff = getUsePasspointNetwork();

        Log.d("WifiCallingSettings", "onPrepareOptionsMenu");

        // The international-warning and passpoint items are added unconditionally, so findItem
        // finds them; help and disable are looked up under the same property check that decided
        // whether they were added.
        mInternationalWarningMenu = menu.findItem(MENU_ID_INTERNATIONAL_WARNING);
        mInternationalWarningMenu.setChecked(isInternationalWarningOnOff).setVisible(true).setEnabled(true);

        if (!SystemProperties.get("persist.product.lge.ims.callingplus", "0").equals("1"))
        {
            mDisableWFCServiceMenu = menu.findItem(MENU_ID_DISABLE_WFC_SERVICE);
            mDisableWFCServiceMenu.setVisible(true).setEnabled(true);

            mHelpWFCServiceMenu = menu.findItem(MENU_ID_HELP_WFC_SERVICE);
            mHelpWFCServiceMenu.setVisible(true).setEnabled(true);
        }

        mUsePasspointNTMenu = menu.findItem(MENU_ID_USE_PASSPOINT_NETWORK);
        mUsePasspointNTMenu.setChecked(isUsePasspointOnOff).setVisible(true).setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("WifiCallingSettings", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * These IDs are used both when adding items and when dispatching a selection, so they must
     * stay distinct from one another.
     */
    private static final int MENU_ID_USE_PASSPOINT_NETWORK = 14;
    private static final int MENU_ID_INTERNATIONAL_WARNING = 11;
    private static final int MENU_ID_DISABLE_WFC_SERVICE = 12;
    private static final int MENU_ID_HELP_WFC_SERVICE = 13;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        Context context = activity.getApplicationContext();
        Intent mIntent;
        switch (item.getItemId()) {
            case MENU_ID_INTERNATIONAL_WARNING:
                Log.d("WifiCallingSettings", "MENU_ID_INTERNATIONAL_WARNING");
                // The dialog is chosen from the stored value: 0 opens the enable dialog and any
                // other value the disable dialog; the value changes only when OK is pressed.
                int result = Settings.System.getInt(mResolver, "def_vowifi_international_warning_onoff", 0);
                if (result == 0) {
                    EnableInternationalWarningDialog(context);
                } else {
                    DisableInternationalWarningDialog(context);
                }
                return true;
            case MENU_ID_USE_PASSPOINT_NETWORK:
                Log.d("WifiCallingSettings", "Use Passpoint Networks for Wi-Fi Calling");
                // This case breaks rather than returning true, so the item is also handed to the
                // default handling below.
                UsePasspointNetworkforWFCDialog(context);
                break;
            case MENU_ID_DISABLE_WFC_SERVICE:
                Log.d("WifiCallingSettings", "MENU_ID_DISABLE_WFC_SERVICE");
                // During a Wi-Fi call only a warning toast is shown; otherwise the external
                // settings activity is started with REQ_CODE 2 and this activity finishes.
                if (isInWifiCall()) {
                    if (sToast != null) {
                        sToast.setText(R.string.sp_vowifi_warning_not_change_setting_during_call);
                        sToast.show();
                    }
                } else {
                    if (sToast != null) {
                        sToast.setText(R.string.vowifi_setting_disable_wfc_service_toast);
                        sToast.show();
                    }
                    mIntent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
                    mIntent.putExtra("REQ_CODE", 2);
                    // The start uses the application context, which needs FLAG_ACTIVITY_NEW_TASK;
                    // the other flags keep the launched screen out of recents and clear its task.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(mIntent);
                    activity.finish();
                }
                return true;
            case MENU_ID_HELP_WFC_SERVICE:
                Log.d("WifiCallingSettings", "Go to Help Menu");
                mIntent = new Intent(context, WifiCallingHelpMenuGuide.class);
                // A missing help activity is only logged, and the item then goes to the default
                // handling.
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("WifiCallingSettings", "Please check WifiCallingHelpMenuGuide class");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only menus raised from an adapter view carry a list position, so others are ignored.
        if (null == menuInfo || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            return ;
        }

        Preference ap = (Preference) getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
    }

    /**
     * Removes every stored row with this name through the database helper; callers refresh the
     * list afterwards.
     */
    public void deleteItem(String ap_name){
        BaseDBHelper db = BaseDBHelper.getInstance(getActivity());
        db.removeAPname(ap_name);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mSelectedCallingAP == null) {
            return super.onContextItemSelected(item);
        }

        Activity activity = getActivity();
        Context context = activity.getApplicationContext();
        String currentAP = "";
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // currentAP stays empty unless Wi-Fi is connected; getSSID returns a quoted name for UTF-8
        // SSIDs, so "\"Home\"" becomes Home before comparison.
        boolean IsConnected = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();

        if(IsConnected&&wifiinfo !=null)
            currentAP = removeDoubleQuotes(wifiinfo.getSSID());

        switch (item.getItemId()) {
            // Item 1 removes the selected network from the stored list, unless it is the network
            // connected right now, in which case a dialog explains that it cannot be removed.
            case 1:
                if(mSelectedCallingAP.ssid.equals(currentAP)) {
                    CannotRemoveNetworkModal(context);
                } else {
                    deleteItem(mSelectedCallingAP.ssid);
                    updateCallingAccessPoints();
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference pref) {
        Context context = getActivity().getApplicationContext();

        // Clicks on access-point entries are consumed with no action; every other preference is
        // treated as the registered-location update.
        if (pref instanceof CallingAccessPoint)
        {
            CallingAccessPoint ap = (CallingAccessPoint) pref;
        } else {
            Log.d("WifiCallingSettings", "Update Registered Location");
            if (isInWifiCall()) {
                Log.d("WifiCallingSettings", "Cannot launch SMF during Call");
                if (sToast != null) {
                    sToast.setText(R.string.sp_vowifi_warning_not_change_setting_during_call);
                    sToast.show();
                }
            } else {
                // Both location providers are checked for the current user before the address flow
                // may start.
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final boolean isGpsOnOff = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                final boolean isNetworkLocationOnOff = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // With the property not "1" and both providers off, a broadcast is sent instead of
                // launching; with the property "1" the activity is launched even when location is
                // off.
                if (!SystemProperties.get("persist.product.lge.ims.callingplus", "0").equals("1") &&
                        (!isGpsOnOff && !isNetworkLocationOnOff)) {
                    Log.d("WifiCallingSettings", "Broadcast WFC_GPS_DISABLE for enabling GPS");
                    Intent mintent = new Intent("com.lge.setting.wifi.WFC_GPS_DISABLE");
                    context.sendBroadcast(mintent);
                } else {
                    Log.d("WifiCallingSettings", "Call WiFiCallingSMFSettingActivity to update address ");
                    Intent mintent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
                    // REQ_CODE 1 selects the address update, as opposed to 2 sent by the disable
                    // menu item.
                    mintent.putExtra("REQ_CODE", 1);
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(mintent);
                    getActivity().finish();
                }
            }
        }
        // Always returns true, so no click reaches the default preference handling.
        return true;
    }

    // Wi-Fi Calling states: 1 switch only, 2 enabled, 3 stopping, 4 off
    private void handleWifiCallingStateChanged(int state) {
        // Each case starts with removeAll so the screen holds only what that state needs; the
        // removed groups survive in their fields. Only state 2 rebuilds the access-point list, and
        // any value outside 1 to 4 leaves the screen unchanged.
        switch (state) {
            case 1:
                getPreferenceScreen().removeAll();
                getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
                break;
            case 2:
                getPreferenceScreen().removeAll();
                getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
                getPreferenceScreen().addPreference(mCallingEnabledGroup);
                getPreferenceScreen().addPreference(mRegisteredLocationGroup);
                updateCallingAccessPoints();
                break;
            case 3:
                getPreferenceScreen().removeAll();
                getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
                // The same status row is reused, so the title must be set before it is added in
                // both the stopping and the off case.
                mWifiCallingNotEnabledPreference.setTitle(R.string.wifi_stopping);
                getPreferenceScreen().addPreference(mWifiCallingNotEnabledPreference);
                break;
            case 4:
                getPreferenceScreen().removeAll();
                getPreferenceScreen().addPreference(mWifiCallingSwitchPreference);
                mWifiCallingNotEnabledPreference.setTitle(R.string.sp_wifi_calling_service_off_message_NORMAL);
                getPreferenceScreen().addPreference(mWifiCallingNotEnabledPreference);
                break;
        }
    }

    /**
     * Rebuilds the enabled group from the database rows: with Wi-Fi disabled from stored names and
     * addresses alone, with Wi-Fi enabled matched against configured and scanned networks.
     * Enabling, disabling and unknown states leave both groups as they are.
     */
    private void updateCallingAccessPoints() {
        // Broadcasts can arrive while the fragment is detached, and the entries need an activity
        // to be built.
        if (getActivity() == null) {
            return;
        }
        int wifiState = mWifiManager.getWifiState();
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
        Log.d("WifiCallingSettings","updateCallingAccessPoints : wifiState = " + wifiState);

        BaseDBHelper db = BaseDBHelper.getInstance(getActivity());
        ArrayList<Bundle> mRows = db.getRowData();

        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                // The group is emptied and its single registered-location entry put back, so
                // repeated calls never add duplicates.
                mRegisteredLocationGroup.removeAll();
                mCallingEnabledGroup.removeAll();
                mRegisteredLocationGroup.addPreference(mRegisteredLocationPreference);

                // An empty table shows a placeholder row instead of entries.
                if (mRows.size() == 0) {
                    addNoCallingEnabledList();
                } else {
                    for (int i = 0; i < mRows.size(); i++) {
                        Bundle mRowData = mRows.get(i);
                        String db_ap_name = mRowData.getString("ap_name");
                        String db_bssid = mRowData.getString("mac_address");
                        String db_is_enabled = mRowData.getString("is_ap_enabled");
                        // is_checked_ap is stored as an int where only 1 means checked, while
                        // is_ap_enabled is a string read with Boolean.valueOf: "true" in any
                        // letter case gives true, anything else including null gives false.
                        boolean db_is_checked = (mRowData.getInt("is_checked_ap") == 1) ? true : false;
                        // With Wi-Fi off there is no scan data, so each entry is built from the
                        // stored name and MAC address only.
                        CallingAccessPoint mNoScannedAP = new CallingAccessPoint(getActivity(), db_ap_name, db_bssid);
                        mCallingEnabledGroup.addPreference(mNoScannedAP);
                        mNoScannedAP.setOnCustomCheckedListener(this);
                        mNoScannedAP.setEnabled(Boolean.valueOf(db_is_enabled));
                        mNoScannedAP.setChecked(db_is_checked);
                    }
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mRegisteredLocationGroup.removeAll();
                mCallingEnabledGroup.removeAll();
                mRegisteredLocationGroup.addPreference(mRegisteredLocationPreference);

                // Configured networks merged with scan results and sorted, built once per call
                // before the rows are matched against it.
                final Collection<CallingAccessPoint> callingaccessPoints = constructCallingAccessPoints();
                boolean isFind = false;

                if (mRows.size() == 0) {
                    addNoCallingEnabledList();
                } else {
                    for (int i = 0; i < mRows.size(); i++) {
                        Bundle mRowData = mRows.get(i);
                        String db_ap_name = mRowData.getString("ap_name");
                        String db_bssid = mRowData.getString("mac_address");
                        String db_is_enabled = mRowData.getString("is_ap_enabled");
                        boolean db_is_checked = (mRowData.getInt("is_checked_ap") == 1) ? true : false;
                        Log.d("WifiCallingSettings","db_is_checked : " + db_is_checked);

                        for (CallingAccessPoint callingaccessPoint : callingaccessPoints) {
                            // Rows are matched by SSID alone and the loop stops at the first match
                            // in sorted order; later entries with the same name are not shown.
                            if (callingaccessPoint.ssid.equals(db_ap_name)) {
                                mCallingEnabledGroup.addPreference(callingaccessPoint);
                                callingaccessPoint.setOnCustomCheckedListener(this);
                                callingaccessPoint.setEnabled(Boolean.valueOf(db_is_enabled));
                                callingaccessPoint.setChecked(db_is_checked);

                                // The connected summary needs three things at once: an RI state of
                                // true, the current connection's SSID equal to this one, and a
                                // network type of "WIFI".
                                if (mRIState && isInfoForSelectedAccessPoint(wifiinfo, callingaccessPoint.ssid)&&mNetType.equals("WIFI")) {
                                    callingaccessPoint.setSummary(R.string.wifi_display_status_connected);
                                }
                                isFind = true;
                                break;
                            }
                        }
                        // A stored row with no configured or scanned match is still listed, built
                        // from name and address, but without the listener and without the stored
                        // enabled and checked values.
                        if (!isFind) {
                            CallingAccessPoint mNoScannedAP = new CallingAccessPoint(getActivity(), db_ap_name, db_bssid);
                            mCallingEnabledGroup.addPreference(mNoScannedAP);
                        }
                        // Reset for each row so a match for one row does not hide a missing match
                        // for the next.
                        isFind = false;
                    }
                }
                break;
        }
    }

    /**
     * Adds one non-selectable placeholder row; callers empty the group before calling, so it is
     * the only row.
     */
    private void addNoCallingEnabledList(){
        Preference mNoCallingEnabledList = new Preference(getActivity());
        mNoCallingEnabledList.setLayoutResource(R.layout.preference_calling_empty_list);
        mNoCallingEnabledList.setTitle(R.string.wifi_calling_enabled_list_wifi_calling_empty);
        mNoCallingEnabledList.setSelectable(false);
        mCallingEnabledGroup.addPreference(mNoCallingEnabledList);
    }

    /**
     * Builds entries from configured networks first, then merges scan results into them by SSID;
     * results no entry accepts become new entries. The list is sorted by the entries' natural
     * ordering before being returned.
     */
    private List<CallingAccessPoint> constructCallingAccessPoints()  {
        ArrayList<CallingAccessPoint> callingaccessPoints = new ArrayList<CallingAccessPoint>();
        /** Lookup table to more quickly update AccessPoints by only considering objects with the correct SSID.  Maps SSID -> List of WifiObjects **/
        Multimap<String, CallingAccessPoint> apMap = new Multimap<String, CallingAccessPoint>();

        // The returned list can be null, in which case only scan results contribute entries.
        final List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();

        if (configs != null) {
            for (WifiConfiguration config : configs) {
                CallingAccessPoint callingaccessPoint = new CallingAccessPoint(getActivity(), config);
                // Entries from configured networks get the last connection info so the connected
                // one is marked right away.
                callingaccessPoint.update(mLastInfo, mLastNetworkInfo);
                callingaccessPoints.add(callingaccessPoint);
                apMap.put(callingaccessPoint.ssid, callingaccessPoint);
            }
        }

        final List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
                    continue;
                }
                // Example: a result "Cafe" with two configured "Cafe" entries that both return
                // false from update gets a new entry, which is also mapped so a later "Cafe"
                // result can update it.
                boolean found = false;
                // Every matching entry is updated, not only the first one.
                for (CallingAccessPoint callingaccessPoint : apMap.getAll(result.SSID)) {
                    if (callingaccessPoint.update(result)) {
                        found = true;
                    }
                }
                if (!found) {
                    CallingAccessPoint callingaccessPoint = new CallingAccessPoint(getActivity(), result);
                    callingaccessPoints.add(callingaccessPoint);
                    apMap.put(callingaccessPoint.ssid, callingaccessPoint);
                }
            }
        }
        // Sorting decides which entry updateCallingAccessPoints matches first for a repeated SSID.
        Collections.sort(callingaccessPoints);
        return callingaccessPoints;
    }


    /**
     * Dispatches Wi-Fi broadcasts by action; state changes go to updateWifiState, scan and
     * configuration changes rebuild the list, and network or signal changes refresh connection
     * info.
     */
    private void handleEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra yields WIFI_STATE_UNKNOWN, which matches no case in updateWifiState
            // and so falls through to clearing the stored info and pausing the scanner.
            updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) || WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action) || WifiManager.LINK_CONFIGURATION_CHANGED_ACTION.equals(action)) {
            updateCallingAccessPoints();
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A network-state broadcast without network info is ignored entirely.
            if (networkInfo != null) {
                mConnected.set(networkInfo.isConnected());
                // The list is rebuilt before updateNetworkInfo so the freshly built entries also
                // receive the new connection info.
                updateCallingAccessPoints();
                updateNetworkInfo(networkInfo);
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // A signal change passes null, so only the connection info is refreshed while the
            // stored network info and Passpoint state are kept.
            updateNetworkInfo(null);
        }
    }


    private void updateNetworkInfo(NetworkInfo networkInfo) {
        /* Update to new network info, and notify AccessPoints. */
        if (!mWifiManager.isWifiEnabled()) {
            mScanner.pause();
            return;
        }
        // Scanning pauses while an IP address is being obtained and resumes in every other case,
        // including a null network info.
        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            mScanner.pause();
        } else {
            mScanner.resume();
        }
        mLastInfo = mWifiManager.getConnectionInfo();

        if (networkInfo != null) {
            mLastNetworkInfo = networkInfo;
            // The static Passpoint state changes only on a real network-info update, never on
            // signal-only updates.
            onAssignDetailedStateForPasspoint(networkInfo.getDetailedState());
        }
        // Only access-point entries are updated; the placeholder and other rows are skipped.
        for (int i = mCallingEnabledGroup.getPreferenceCount() - 1; i >= 0; --i) {
            Preference preference = mCallingEnabledGroup.getPreference(i);
            if (preference instanceof CallingAccessPoint) {
                final CallingAccessPoint callingaccesspoint = (CallingAccessPoint) preference;
                callingaccesspoint.update(mLastInfo, mLastNetworkInfo);
            }
        }
    }

    private void updateWifiState(int state) {
        Activity activity = getActivity();
        if (activity != null) {
            // Invalidating the menu makes onPrepareOptionsMenu run again with current settings.
            activity.invalidateOptionsMenu();
        }
        // Enabled resumes scanning, rebuilds the list and returns, keeping the stored info;
        // disabled, enabling, disabling and any other value reach the reset below, which clears
        // the stored info and Passpoint state and pauses the scanner.
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                updateCallingAccessPoints();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                updateCallingAccessPoints();
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mScanner.resume();
                updateCallingAccessPoints();
                return;
        }

        mLastInfo = null;
        mLastNetworkInfo = null;
        onResetDetailedStateForPassPoint();
        mScanner.pause();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        Log.d("WifiCallingSettings", "onClick");
    }

    /**
     * Dismisses any earlier copy, then shows a non-cancelable dialog with a single button that
     * only closes it; the window is set to the system-alert type before showing.
     */
    private void CannotRemoveNetworkModal(Context context) {
        Log.d("WifiCallingSettings", "CannotRemoveNetworkModal");

        if (mCannotRemoveNetworkDialog != null) {
            mCannotRemoveNetworkDialog.dismiss();
            mCannotRemoveNetworkDialog = null;
        }

        String strExitMsg = context.getString(R.string.vowifi_setting_wificalling_cannot_remove_network_msg);
        String strExitTitle = context.getString(R.string.vowifi_setting_wificalling_cannot_remove_network_title);
        String strExitButton = context.getString(R.string.dlg_ok);

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(context, 34210251);
        alertExitMsg.setTitle(strExitTitle).setMessage(strExitMsg).setCancelable(false)
                .setNegativeButton(strExitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
        mCannotRemoveNetworkDialog = alert;
    }


    /**
     * Used to block setting changes during a call; returns true only when both values read through
     * mResolver match.
     */
    private boolean isInWifiCall() {

        final int mRegState = ImsStateProvider.RegState.getNetworkType(mResolver);
        final int mCallState = ImsStateProvider.CallState.getState(mResolver);
        // In a call (1) over Wi-Fi (18)
        if (mCallState == 1
                && mRegState == ServiceState.RIL_RADIO_TECHNOLOGY_IWLAN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the address-verified flag is 0, wfc_ims_enabled is not read and the result is false;
     * otherwise only a stored 1 gives true. Any exception is logged and false is returned.
     */
    private boolean isWFCStateON() {
        boolean ret = false;
        if (Settings.System.getInt(getActivity().getApplicationContext().getContentResolver(), "def_vowifi_first_use_address_verified", 0) == 0) {
            ret = false;
        } else {
            try {
                if (Settings.Global.getInt(getActivity().getApplicationContext().getContentResolver(), "wfc_ims_enabled", 0) == 1) {
                    Log.i("WifiCallingSettings", "isWFCStateON. TRUE");
                    ret = true;
                } else {
                    Log.i("WifiCallingSettings", "isWFCStateON. FALSE");
                    ret = false;
                }
            } catch (final Exception e) {
                Log.e("WifiCallingSettings", "isWFCStateON is failed");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Only a stored value of exactly 1 counts as on; a missing value defaults to 0, and an
     * exception is logged and reported as off.
     */
    private boolean isInternationalWarningOnOff() {
        boolean ret = false;
        try {
            if (Settings.System.getInt(mResolver, "def_vowifi_international_warning_onoff", 0) == 1) {
                Log.i("WifiCallingSettings", "isInternationalWarningOnOff. TRUE");
                ret = true;
            } else {
                Log.i("WifiCallingSettings", "isInternationalWarningOnOff. FALSE");
                ret = false;
            }
        } catch (final Exception e) {
            Log.e("WifiCallingSettings", "isInternationalWarningOnOff is failed");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same rule as the international warning: only a stored 1 is on, and missing values or
     * failures give false.
     */
    private boolean getUsePasspointNetwork() {
        boolean ret = false;
        try {
            if (Settings.System.getInt(mResolver, "def_vowifi_use_passpoint_network", 0) == 1) {
                Log.i("WifiCallingSettings", "UsePasspointNetwork: TRUE");
                ret = true;
            } else {
                Log.i("WifiCallingSettings", "UsePasspointNetwork : FALSE");
                ret = false;
            }
        } catch (final Exception e) {
            Log.e("WifiCallingSettings", "UsePasspointNetwork is failed");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * An anonymous IntentFilter subclass whose instance initializer adds the remaining actions
     * after the constructor has added the enable-complete action.
     */
    private final IntentFilter mCallingIntentFilter = new IntentFilter(CFI_WFC_ENABLE_COMPLETED) {
        {
            addAction("com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_TIMEOUT");
            addAction("com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_COMPLETE");
            addAction("com.lge.sprintwificallsupport.RI_STATE_CHANGED");
            addAction("com.lge.sprintnativewfc.WFC_UPDATE_NETWORKS_LIST");
            addAction("com.lge.intent.action.CALLING_PLUS_CHANGED");
        }
    };

    private final BroadcastReceiver mCallingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d("WifiCallingSettings", "onReceive : " + action);

            // A missing "enabled" extra counts as false and shows the off layout; afterwards every
            // menu item created so far is enabled and shown.
            if (action.equals(CFI_WFC_ENABLE_COMPLETED)) {
                boolean isEnabled = intent.getBooleanExtra("enabled", false);
                if (isEnabled) {
                    handleWifiCallingStateChanged(2);
                } else {
                    handleWifiCallingStateChanged(4);
                }

                if (mInternationalWarningMenu != null) {
                    mInternationalWarningMenu.setEnabled(true).setVisible(true);
                }
                if (mDisableWFCServiceMenu != null) {
                    mDisableWFCServiceMenu.setEnabled(true).setVisible(true);
                }
                if (mHelpWFCServiceMenu != null) {
                    mHelpWFCServiceMenu.setEnabled(true).setVisible(true);
                }
                if (mUsePasspointNTMenu != null) {
                    mUsePasspointNTMenu.setEnabled(true).setVisible(true);
                }
            } else if ("com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_TIMEOUT".equals(action)) {
                Log.d("WifiCallingSettings", "com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_TIMEOUT");
                if (mShowAlertMenu != null) {
                    mShowAlertMenu.setEnabled(true);
                }
            } else if ("com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_COMPLETE".equals(action)) {
                Log.d("WifiCallingSettings", "com.lge.WFC_COVERAGE_BEEP_ENABLE_REQUEST_COMPLETE");
                boolean state = intent.getBooleanExtra("state", false);

                if (mShowAlertMenu != null) {
                    mShowAlertMenu.setChecked(state);
                    mShowAlertMenu.setEnabled(true);
                }
                // The pending coverage timeout is cancelled only when both the handler and the
                // runnable are set.
                if (mCoverageBeepHandler != null && mCoverageBeepTimeoutRun != null) {
                    mCoverageBeepHandler.removeCallbacks(mCoverageBeepTimeoutRun);
                }
            } else if(action.equals("com.lge.sprintwificallsupport.RI_STATE_CHANGED")) {
                // A missing "state" extra counts as false; the network type is taken only when the
                // state is true, and a missing type becomes "none".
                mRIState = intent.getBooleanExtra("state", false);

                if (mRIState) {
                    String sNetType = intent.getStringExtra("netType");
                    mNetType = (sNetType != null) ? sNetType : "none";
                }
                updateCallingAccessPoints();
            } else if(action.equals("com.lge.sprintnativewfc.WFC_UPDATE_NETWORKS_LIST")) {
                updateCallingAccessPoints();
            } else if (action.equals("com.lge.intent.action.CALLING_PLUS_CHANGED")) {
                // A missing "enabled" extra counts as false, which finishes the activity.
                boolean isCallingPlus = intent.getBooleanExtra("enabled", false);
                if (!isCallingPlus) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * The placeholder text is always replaced through setText before a toast is shown.
     */
    private void makeNotiToast() {
        if (sToast == null) {
            sToast = Toast.makeText(getActivity(), "null", Toast.LENGTH_SHORT);
        }
        if (sErrorToast == null) {
            sErrorToast = Toast.makeText(getActivity(), "null", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Strips one pair of surrounding quotes only when both ends are quotes: "\"a\"" gives a, while
     * a lone quote or "\"a" is returned unchanged.
     */
    private static String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '"') &&
        (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }


    /**
     * Custom checkbox listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String ssid) {
        // During a Wi-Fi call the change is reverted by setting the opposite value back and a
        // warning is shown; otherwise the new value is written to the database.
        if(isInWifiCall()) {
            if (sToast != null) {
                sToast.setText(R.string.sp_vowifi_warning_not_change_setting_during_call);
                sToast.show();
            }
            buttonView.setChecked(!isChecked);
        } else {
            setAPEnabled(ssid, isChecked);
        }
    }

    /**
     * Every stored row with this name is updated, not only the first. Example: a row holding
     * "false" with isEnabled true gets "true" written back by its id; a row already holding the
     * same string, or with an id of 0 or less, is not written.
     */
    public void setAPEnabled(String ssid, boolean isEnabled){
        BaseDBHelper db = BaseDBHelper.getInstance(getActivity());
        ArrayList<Bundle> mRows = db.getRowData();

        for (int i = 0; i < mRows.size(); i++) {
            Bundle mRowData = mRows.get(i);
            String db_ap_name = mRowData.getString("ap_name");
            String db_is_enabled = mRowData.getString("is_ap_enabled");

            if(ssid.equals(db_ap_name)){
                if(!db_is_enabled.equals(Boolean.toString(isEnabled))){
                    mRowData.putString("is_ap_enabled", Boolean.toString(isEnabled));
                    int id = mRowData.getInt("id");
                    if(id>0){
                        Log.d("WifiCallingSettings","updateItem id = " + id);
                        db.updateRowDate(id, mRowData);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the given SSID belongs to the access point Wi-Fi is currently connected to.
     * Access points with the same SSID are all reported as "selected".
     *
     * @param wifiinfo The current Wi-Fi connection information
     * @param ssid The ssid of the access point to check
     */
    private boolean isInfoForSelectedAccessPoint(WifiInfo wifiinfo, String ssid) {
        // Without connection info no SSID can be compared.
        if (wifiinfo == null) return false;

        // If we are no longer connected, return false
        ConnectivityManager connectivity = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // When the connectivity service returns no Wi-Fi info, this check is skipped and the SSIDs
        // are still compared.
        if (wifiNetworkInfo != null && !wifiNetworkInfo.isConnected()) {
            Log.d("WifiCallingSettings", "there is no wifi connection");
            return false;
        }

        Log.d("WifiCallingSettings", "info.getSSID() : " + removeDoubleQuotes(wifiinfo.getSSID()));
        Log.d("WifiCallingSettings", "ssid : " + ssid);

        // Compares against the SSID with its surrounding quotes removed, so a null ssid never
        // matches.
        return (ssid != null && ssid.equals(removeDoubleQuotes(wifiinfo.getSSID())));
    }

    /**
     * Dismisses any earlier copy, then asks for confirmation; only OK writes 0, and Cancel leaves
     * the setting unchanged.
     */
    private void DisableInternationalWarningDialog(Context context){

        if (mDisableInternationalWarningDialog != null) {
            mDisableInternationalWarningDialog.dismiss();
            mDisableInternationalWarningDialog = null;
        }

        Log.d("WifiCallingSettings", "DisableInternationalWarningDialog");

        String strTitle = context.getString(R.string.vowifi_setting_international_warning_menu);
        String strMsg = context.getString(R.string.vowifi_setting_international_warning_disable_msg);
        String strCancelButton = context.getString(R.string.dlg_cancel);
        String strOkButton = context.getString(R.string.dlg_ok);

        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(context, 34210251);
        alertDialogMsg.setTitle(strTitle).setMessage(strMsg).setCancelable(false)
                .setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("WifiCallingSettings", "Turn Off International Warning");
                        Settings.System.putInt(mResolver, "def_vowifi_international_warning_onoff", 0);
                        dialog.dismiss();
                    }
        });

        AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
        mDisableInternationalWarningDialog = alert;
    }


    /**
     * Mirror of the disable dialog: only OK writes 1, and Cancel leaves the setting unchanged.
     */
    private void EnableInternationalWarningDialog(Context context){

        if (mEnableInternationalWarningDialog != null) {
            mEnableInternationalWarningDialog.dismiss();
            mEnableInternationalWarningDialog = null;
        }

        Log.d("WifiCallingSettings", "EnableInternationalWarningDialog");

        String strTitle = context.getString(R.string.vowifi_setting_international_warning_menu);
        String strMsg = context.getString(R.string.vowifi_setting_international_warning_enable_msg);
        String strCancelButton = context.getString(R.string.dlg_cancel);
        String strOkButton = context.getString(R.string.dlg_ok);

        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(context, 34210251);
        alertDialogMsg.setTitle(strTitle).setMessage(strMsg).setCancelable(false)
                .setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("WifiCallingSettings", "Turn On International Warning");
                        Settings.System.putInt(mResolver, "def_vowifi_international_warning_onoff", 1);
                        dialog.dismiss();
                    }
        });

        AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
        mEnableInternationalWarningDialog = alert;
    }

    /**
     * OK toggles the setting based on its value when OK is pressed, not when the dialog opened;
     * example: a stored 0 becomes 1 and any other value becomes 0.
     */
    private void UsePasspointNetworkforWFCDialog(Context context){

        if (mUsePasspointNTforWFCDialog != null) {
            mUsePasspointNTforWFCDialog.dismiss();
            mUsePasspointNTforWFCDialog = null;
        }

        Log.d("WifiCallingSettings", "UsePasspointNetworkforWFCDialog");

        String strTitle = context.getString(R.string.vowifi_noti_use_passpoint_title);
        String strMsg = context.getString(R.string.vowifi_noti_use_passpoint_msg);
        String strCancelButton = context.getString(R.string.dlg_cancel);
        String strOkButton = context.getString(R.string.dlg_ok);

        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(context, 34210251);
        alertDialogMsg.setTitle(strTitle).setMessage(strMsg).setCancelable(false)
                .setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int result = Settings.System.getInt(mResolver, "def_vowifi_use_passpoint_network", 0);
                        if (result == 0) {
                            Log.d("WifiCallingSettings", "Set On to use passpoint network");
                            Settings.System.putInt(mResolver, "def_vowifi_use_passpoint_network", 1);
                        } else {
                            Log.d("WifiCallingSettings", "Set Off to use passpoint network");
                            Settings.System.putInt(mResolver, "def_vowifi_use_passpoint_network", 0);
                        }
                        dialog.dismiss();
                    }
        });

        AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
        mUsePasspointNTforWFCDialog = alert;
    }

    /**
     * Static accessor for the state set by onAssignDetailedStateForPasspoint; it returns null
     * after a reset or before any update.
     */
    public static NetworkInfo.DetailedState getmLastState() {
        Log.d("WifiCallingSettings", "[WFC_PASSPOINT] getmLastState() =" + sLaststatehs20);
        return sLaststatehs20;
    }

    public void onAssignDetailedStateForPasspoint(NetworkInfo.DetailedState newstate) {
        Log.d("WifiCallingSettings", "[WFC_PASSPOINT] onAssignDetailedStateForPasspoint =" + newstate);
        sLaststatehs20 = newstate;
    }

    public void onResetDetailedStateForPassPoint() {
        Log.d("WifiCallingSettings", "[WFC_PASSPOINT] onResetDetailedStateForPassPoint");
        sLaststatehs20 = null;
    }

    /**
     * Maps each key to a list of values in insertion order; getAll never returns null, and put
     * appends without removing duplicates.
     */
    private class Multimap<K, V> {
        private HashMap<K, List<V>> store = new HashMap<K, List<V>>();
        /** retrieve a non-null list of values with key K */
        List<V> getAll(K key) {
            List<V> values = store.get(key);
            return values != null ? values : Collections.<V> emptyList();
        }
        void put(K key, V val) {
            List<V> curVals = store.get(key);
            if (curVals == null) {
                curVals = new ArrayList<V>(3);
                store.put(key, curVals);
            }
            curVals.add(val);
        }
    }
}
