/*
 * Shows the Wi-Fi calling access points stored in the database as a list of CallingAccessPoint
 * preferences. Each row is matched to a saved configuration or scan result, or shown as a
 * placeholder when no such network is seen. Wi-Fi broadcasts and calling-state broadcasts are
 * registered in onResume and removed in onPause, and all of them lead into
 * updateCallingAccessPoints, which rebuilds the list from the database rows. The Scanner handler
 * requests a Wi-Fi scan every ten seconds while Wi-Fi is on, and network state changes are pushed
 * to each row. Toggling a row writes its enabled flag back to the database unless a call is
 * active.
 */
package com.lge.wfcsettings.spr;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lge.os.Build;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.WfcLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WifiCallingNetworksSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, CallingAccessPoint.CustomOnCheckedChangedListener {
	private PreferenceGroup mCallingEnabledGroup;
	private Preference mNoCallingEnabledList;
	private Context mContext;
	private WifiManager mWifiManager;
	private IntentFilter mFilter = null;
	private BroadcastReceiver mReceiver = null;
	private IntentFilter mCallingIntentFilter = null;
	private BroadcastReceiver mCallingReceiver = null;
	private Scanner mScanner = null;
	private Handler mWfcNetHandler = null;
    /**
     * Last detailed Wi-Fi state seen by updateNetworkInfo, held statically so getmLastState can
     * read it without an instance; cleared to null whenever Wi-Fi changes to a state other than
     * enabled.
     */
    public static NetworkInfo.DetailedState sLaststatehs20;

    // shared toasts, created in makeNotiToast() and cleared in onDestroy()
    private static Toast sToast = null;
    private static Toast sErrorToast = null;
    private final String CFI_WFC_ENABLE_COMPLETED = "com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED";
    /**
     * Set from the RI state broadcast; when true, mNetType holds the reported network type, and
     * the row for the connected SSID shows a connected summary if that type is WIFI.
     */
    private boolean mRIState = false;
    private String mNetType = "none";

    private WifiInfo mLastInfo;
    private NetworkInfo mLastNetworkInfo;
    
    /**
     * 0 when Wi-Fi calling is on and 1 when it is off; set in onResume from settings and by the
     * enable-completed broadcast, and read by updateCallingAccessPoints to choose how the list is
     * built.
     */
    public static int mState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WfcLog.i("onCreate()");
		mContext = getApplicationContext();
		
		// Main-looper handler that Scanner uses to post the scan-failure toast; only message 0 has
		// an effect.
		mWfcNetHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					Toast.makeText(mContext, R.string.wifi_fail_to_scan, Toast.LENGTH_LONG).show();
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		};
		
		// Wi-Fi events handled by handleEvent; this filter is registered in onResume and
		// unregistered in onPause.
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
				handleEvent(context, intent);
			}
		};
		
		mScanner = new Scanner();
		
        mCallingIntentFilter = new IntentFilter(CFI_WFC_ENABLE_COMPLETED);
        mCallingIntentFilter.addAction("com.lge.sprintwificallsupport.RI_STATE_CHANGED");
        mCallingIntentFilter.addAction("com.lge.sprintnativewfc.WFC_UPDATE_NETWORKS_LIST");
        
		// Every calling event ends in a list rebuild. Enable-completed also sets mState (enabled
		// true gives 0). An RI state change updates mRIState and, only when the new state is true,
		// mNetType, so a false state leaves the previous type in place.
		mCallingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
    			WfcLog.i("onReceive : " + action);
				if (action.equals(CFI_WFC_ENABLE_COMPLETED)) {
    				mState = intent.getBooleanExtra("enabled", false) ? 0 : 1;
                    updateCallingAccessPoints();
                } else if (action.equals("com.lge.sprintwificallsupport.RI_STATE_CHANGED")) {
                    mRIState = intent.getBooleanExtra("state", false);
    				if (mRIState) {
    					String sNetType = intent.getStringExtra("netType");
                        mNetType = sNetType != null ? sNetType : "none";
    				}
    				updateCallingAccessPoints();
				} else if (action.equals("com.lge.sprintnativewfc.WFC_UPDATE_NETWORKS_LIST")) {
                    updateCallingAccessPoints();
                }
			}
		};
		
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		addPreferencesFromResource(R.xml.wifi_calling_networks_settings);
		
		registerForContextMenu(getListView());
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		mCallingEnabledGroup = (PreferenceCategory)findPreference("wifi_calling_enabled_group");
		// At release 90 and above the empty-list preference comes from the XML; below that,
		// addNoCallingEnabledList builds it when needed.
		if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
			mNoCallingEnabledList = findPreference("wificalling_no_network_currently_enabled_preference");
		}
	}
	
	@Override
	public void onDestroy() {
		WfcLog.i("onDestroy()");
		// The toasts are static, so they are dropped here and recreated by makeNotiToast on the
		// next resume.
		sToast = null;
		sErrorToast = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WfcLog.i("onResume()");
		// Both receivers are registered on the application context, so each resume must be paired
		// with the unregister calls in onPause.
		mContext.registerReceiver(mReceiver, mFilter);
		mContext.registerReceiver(mCallingReceiver, mCallingIntentFilter);
		
		// Requests the current RI state as a sticky broadcast; any RI state change received
		// afterwards updates mRIState and rebuilds the list.
		Intent requestIntent = new Intent("com.lge.sprintwificallsupport.RI_STATE_REQUEST");
  		mContext.sendStickyBroadcast(requestIntent);
  		
        if (isWFCStateON()) {
        	mState = 0;
        } else {
        	mState = 1;
        }
        updateCallingAccessPoints();
        // onCheckedChanged shows sToast only when it is non-null, so the toasts must exist by the
        // time rows can be toggled.
        makeNotiToast();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WfcLog.i("onPause()");
		mContext.unregisterReceiver(mReceiver);
		mContext.unregisterReceiver(mCallingReceiver);
		
		// Stops periodic scanning and resets the retry count while the screen is not visible.
		mScanner.pause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		WfcLog.i("onStop()");
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects every generic preference change; row toggles arrive through
		// onCheckedChanged instead.
		return false;
	}
	
	/**
	 * During a call the switch is flipped back to its previous value and the warning toast is
	 * shown, so nothing is stored. Otherwise the new value is saved by setAPEnabled.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String ssid) {
		if (isInCall() == true) {
			if (sToast != null) {
				sToast.setText(R.string.sp_vowifi_warning_not_change_setting_during_call);
				sToast.show();
			}
			buttonView.setChecked(!isChecked);
		} else {
			setAPEnabled(ssid, isChecked);
		}
	}
	
	public static NetworkInfo.DetailedState getmLastState(){
        WfcLog.i("[WFC_PASSPOINT] getmLastState() =" + sLaststatehs20);
        return sLaststatehs20;
     }
	
	/**
	 * Rebuilds the group from the database rows. With calling on and Wi-Fi enabled, each row is
	 * matched by SSID against configured and scanned networks, and the first match is shown with
	 * the row's stored flags. With calling off or Wi-Fi disabled, every row becomes a placeholder
	 * carrying its flags. In any other combination, for example calling on while Wi-Fi is still
	 * enabling, the group is left as it was.
	 */
	private void updateCallingAccessPoints() {
		if (mContext == null) return;
		int wifiState = mWifiManager.getWifiState();
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();

    	WfcLog.i("updateCallingAccessPoints : wifiState = " + wifiState);

    	BaseDBHelper db = BaseDBHelper.getInstance(mContext);
		ArrayList<Bundle> rowData = db.getRowData();
    	
		if (mState == 0 && wifiState == WifiManager.WIFI_STATE_ENABLED) {
			mCallingEnabledGroup.removeAll();
			Collection<CallingAccessPoint> callingaccessPoints = constructCallingAccessPoints();
			boolean isFind = false;
			
			// An empty table shows only the empty-list entry and returns before the foreground
			// update at the end.
			if (rowData.size() == 0) {
				addNoCallingEnabledList();
				return;
			}
			for (int i = 0; i < rowData.size(); i++) {
				Bundle data = rowData.get(i);
				String db_ap_name = data.getString("ap_name");
				String db_bssid = data.getString("mac_address");
				String db_is_enabled = data.getString("is_ap_enabled");
				// The enabled flag is stored as the text true or false and parsed with
				// Boolean.valueOf. The checked flag is stored as an int, where only 1 means
				// checked.
				boolean db_is_checked = data.getInt("is_checked_ap") == 1;
				WfcLog.i("db_is_checked : " + db_is_checked);
				for (CallingAccessPoint callingaccessPoint : callingaccessPoints) {
					if (callingaccessPoint.ssid.equals(db_ap_name) == false) continue;
					
					mCallingEnabledGroup.addPreference(callingaccessPoint);
					callingaccessPoint.setOnCustomCheckedListener(this);
					callingaccessPoint.setEnabled(Boolean.valueOf(db_is_enabled));
					callingaccessPoint.setChecked(db_is_checked);
					// The connected summary needs both a positive RI state with network type WIFI
					// and a current Wi-Fi connection to this SSID.
					if (mRIState == true) {
						if (isInfoForSelectedAccessPoint(wifiinfo, callingaccessPoint.ssid) == true
								&& mNetType.equals("WIFI")) {
							callingaccessPoint.setSummary(R.string.wifi_display_status_connected);
						}
					}
					isFind = true;
					break;
				}
				// A row with no matching network gets a placeholder built from its stored name and
				// MAC address; otherwise isFind is reset for the next row.
				if (isFind == false) {
		            CallingAccessPoint mNoScannedAP = new CallingAccessPoint(this, db_ap_name, db_bssid);
		            mCallingEnabledGroup.addPreference(mNoScannedAP);
				} else {
					isFind = false;
				}
			}
		} else if (mState == 1 || wifiState == WifiManager.WIFI_STATE_DISABLED) {
			mCallingEnabledGroup.removeAll();
			
			if (rowData.size() == 0) {
				addNoCallingEnabledList();
				return;
			}
			for (int i = 0; i < rowData.size(); i++) {
				Bundle data = rowData.get(i);
				String db_ap_name = data.getString("ap_name");
				String db_bssid = data.getString("mac_address");
				String db_is_enabled = data.getString("is_ap_enabled");
				boolean db_is_checked = data.getInt("is_checked_ap") == 1;

                CallingAccessPoint mNoScannedAP = new CallingAccessPoint(this, db_ap_name, db_bssid);
				mCallingEnabledGroup.addPreference(mNoScannedAP);
                mNoScannedAP.setOnCustomCheckedListener(this);
                mNoScannedAP.setEnabled(Boolean.valueOf(db_is_enabled));
				mNoScannedAP.setChecked(db_is_checked);
			}
		}
		if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
			updatePreferenceUx();
		}
	}
	
	/**
	 * Routes Wi-Fi broadcasts. State changes go through updateWifiState, and scan or configuration
	 * changes rebuild the list. Network state changes with a NetworkInfo rebuild the list and then
	 * push that info to each row. RSSI changes push an update that keeps the cached NetworkInfo.
	 */
	private void handleEvent(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN));
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
				|| WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action)
				|| WifiManager.LINK_CONFIGURATION_CHANGED_ACTION.equals(action)) {
			updateCallingAccessPoints();
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // supplicant state changes are ignored
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
            	updateCallingAccessPoints();
				updateNetworkInfo(networkInfo);
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            updateNetworkInfo(null);
        }
    }
	
    /**
     * Enabling and disabled both rebuild the list. Enabled starts scanning and returns early,
     * keeping the cached connection info. Every other state falls through to drop the cached info,
     * clear the shared passpoint state and stop scanning.
     */
    private void updateWifiState(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING:
            	updateCallingAccessPoints();
            	break;
            case WifiManager.WIFI_STATE_ENABLED:
                mScanner.resume();
                updateCallingAccessPoints();
                return; 
            case WifiManager.WIFI_STATE_DISABLED:
                updateCallingAccessPoints();
                break;
        }
        mLastInfo = null;
        mLastNetworkInfo = null;
        mLastNetworkInfo = null;
        onResetDetailedStateForPassPoint();
        mScanner.pause();
    }
	
    /**
     * Scanning is paused while Wi-Fi is off or an IP address is being obtained, and resumed in any
     * other state. A non-null networkInfo replaces the cached one and the shared passpoint state;
     * a null one, from RSSI changes, refreshes only the WifiInfo. Each CallingAccessPoint row then
     * receives the cached pair.
     */
    private void updateNetworkInfo(NetworkInfo networkInfo) {
        if (!mWifiManager.isWifiEnabled()) {
            mScanner.pause();
            return;
        }
        
        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
        	mScanner.pause();
        } else {
            mScanner.resume();
        }
        
        mLastInfo = mWifiManager.getConnectionInfo();
        if (networkInfo != null) {
            mLastNetworkInfo = networkInfo;
        	onAssignDetailedStateForPasspoint(networkInfo.getDetailedState());
        }
        
        // Entries that are not CallingAccessPoint, such as the empty-list preference, are skipped.
        for (int i = mCallingEnabledGroup.getPreferenceCount() - 1; i >= 0; --i) {
        	Preference preference = mCallingEnabledGroup.getPreference(i);
        	if (preference instanceof CallingAccessPoint) {
        		CallingAccessPoint callingaccesspoint = (CallingAccessPoint) preference;
        		callingaccesspoint.update(mLastInfo, mLastNetworkInfo);
        	}
        }
    }
	
	/**
	 * Assigns a foreground by position. With several rows the first gets one value, the last
	 * another and those between a third; a single row gets a fourth. For three rows the countdown
	 * starts at 3, so row one equals the total, row two takes the middle case at 2, and row three
	 * hits 1.
	 */
	private void updatePreferenceUx() {
		WfcLog.d("");
		int nCntCallingAccessPoint = 0;
		int nTotalCallingAccessPoint = 0;
		
		for (int i = 0; i < mCallingEnabledGroup.getPreferenceCount(); ++i) {
        	nTotalCallingAccessPoint++;
        }

		nCntCallingAccessPoint = nTotalCallingAccessPoint;
		WfcLog.d("getPreferenceCount = " + mCallingEnabledGroup.getPreferenceCount());
		WfcLog.d("nTotalCallingAccessPoint = " + nTotalCallingAccessPoint);
		// item backgrounds depend on the position of the item in the list
		if(nTotalCallingAccessPoint > 1) {
			for (int i = 0; i < mCallingEnabledGroup.getPreferenceCount(); ++i) {
				Preference preference = mCallingEnabledGroup.getPreference(i);
				if (preference instanceof CallingAccessPoint) {
					if (nCntCallingAccessPoint == nTotalCallingAccessPoint) {
						((CallingAccessPoint) preference).setUx90Foreground(33687113);
					} else if (nCntCallingAccessPoint == 1) {
						((CallingAccessPoint) preference).setUx90Foreground(33687111);
					} else {
						((CallingAccessPoint) preference).setUx90Foreground(33687112);
					}
					nCntCallingAccessPoint--;
				}
			}
		} else {
			for (int i = 0; i < mCallingEnabledGroup.getPreferenceCount(); ++i) {
				Preference preference = mCallingEnabledGroup.getPreference(i);
				if (preference instanceof CallingAccessPoint) {
					((CallingAccessPoint) preference).setUx90Foreground(33687110);
				}
			}
		}
	}
	
	/**
	 * Below release 90 the empty-list preference is built anew on each call; at 90 and above the
	 * one found in onCreate is reused. Callers clear the group before calling this.
	 */
	private void addNoCallingEnabledList() {
		if (Build.LGUI_VERSION.RELEASE < Build.LGUI_VERSION_CODES.V9_0) {
			mNoCallingEnabledList = new Preference(mContext);
			mNoCallingEnabledList.setLayoutResource(R.layout.preference_calling_empty_list);
			mNoCallingEnabledList.setTitle(R.string.wifi_calling_enabled_list_wifi_calling_empty);
			mNoCallingEnabledList.setSelectable(false);
		}
		mCallingEnabledGroup.addPreference(mNoCallingEnabledList);
	}
	
	/**
	 * Builds one entry per configured network and then merges scan results by SSID. A result is
	 * offered to every existing entry with that SSID, and a new entry is added only when update
	 * returns false for all of them. The list is sorted by CallingAccessPoint's natural order.
	 */
	private List<CallingAccessPoint> constructCallingAccessPoints() {
        ArrayList<CallingAccessPoint> callingaccessPoints = new ArrayList<CallingAccessPoint>();
        /** Lookup table to more quickly update AccessPoints by only considering
          * objects with the correct SSID.  Maps SSID -> List<AccessPoint> */
        Multimap<String, CallingAccessPoint> apMap = new Multimap<String, CallingAccessPoint>();
        
        final List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        
        if (configs != null) {
        	for (WifiConfiguration config : configs) {
        		CallingAccessPoint callingaccessPoint = new CallingAccessPoint(this, config);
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
        		
        		boolean found = false;
        		for (CallingAccessPoint callingaccessPoint : apMap.getAll(result.SSID)) {
        			if (callingaccessPoint.update(result)) {
        				found = true;
        			}
        		}
	            if (!found) {
                    CallingAccessPoint callingaccessPoint = new CallingAccessPoint(this, result);
                    callingaccessPoints.add(callingaccessPoint);
                    apMap.put(callingaccessPoint.ssid, callingaccessPoint);
                }
        	}
        }
        Collections.sort(callingaccessPoints);
        return callingaccessPoints;
	}
	
	/**
	 * Calling counts as on only when the first-use address verified flag is nonzero and
	 * wfc_ims_enabled is 1. For example, verified 1 with wfc_ims_enabled 0 gives false. An
	 * exception while reading leaves the result false.
	 */
	private boolean isWFCStateON() {
		boolean ret = false;
		int val = Settings.System.getInt(mContext.getApplicationContext().getContentResolver(), "def_vowifi_first_use_address_verified", 0);

		if (val == 0) {
			ret = false;
		} else {
			try {
				int wfcEnabled = android.provider.Settings.Global.getInt(mContext.getApplicationContext().getContentResolver(),"wfc_ims_enabled", 0);
				if (wfcEnabled == 1) {
					ret = true;
				} else {
					ret = false;
				}
		    	WfcLog.i("isWFCStateON(): "+ ret);
			} catch (Exception e) {
				WfcLog.e("isWFCStateON is failed");
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private final boolean isInCall() {
		TelephonyManager mPhone = TelephonyManager.getDefault();

		WfcLog.i("Call State = " + mPhone.getCallState());
		// Any state other than idle, whether ringing or off-hook, counts as being in a call.
		return (mPhone.getCallState() != TelephonyManager.CALL_STATE_IDLE);
	}
	
	/**
	 * Rewrites only rows whose name equals the SSID and whose stored flag differs, so repeating
	 * the same value writes nothing. Rows without a positive id are skipped. When the changed SSID
	 * is the current Wi-Fi connection, a location-updated broadcast is sent.
	 */
	private void setAPEnabled(String ssid, boolean isEnabled) {
    	BaseDBHelper db = BaseDBHelper.getInstance(mContext);
		ArrayList<Bundle> rowData = db.getRowData();
		for (int i = 0; i < rowData.size(); i++) {
			Bundle data = rowData.get(i);
			String db_ap_name = data.getString("ap_name");
			String db_is_enabled = data.getString("is_ap_enabled");
			
			if (ssid.equals(db_ap_name) && db_is_enabled.equals(Boolean
					.toString(isEnabled)) == false) {
				data.putString("is_ap_enabled", Boolean.toString(isEnabled));
				int id = data.getInt("id");
				if (id > 0) {
					WfcLog.i("updateItem id = " + id);
					db.updateRowDate(id, data);
					if (isInfoForSelectedAccessPoint(mWifiManager.getConnectionInfo(), ssid) == true) {
		            	Intent intent = new Intent("com.oem.smartwifisupport.WFC_LOCATION_UPDATED");
		            	mContext.getApplicationContext().sendBroadcast(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when there is no info, or when the Wi-Fi NetworkInfo reports not connected. If
	 * ConnectivityManager gives no Wi-Fi NetworkInfo, the SSID is still compared. The connection
	 * SSID is compared after its quotes are stripped, so a reported "Home" matches Home.
	 */
	private boolean isInfoForSelectedAccessPoint(WifiInfo info, String ssid) {
		if (info == null) {
			return false;
		}
		final NetworkInfo wifiNetworkInfo = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNetworkInfo != null && !wifiNetworkInfo.isConnected()) {
			WfcLog.i("there is no wifi connection");
			return false;
		}
		WfcLog.i("info.getSSID(): " + removeDoubleQuotes(info.getSSID()) + ", ssid: " + ssid);
		if (ssid != null) 
			return ssid.equals(removeDoubleQuotes(info.getSSID()));
		else
			return false;
		
	}
	
	private void onAssignDetailedStateForPasspoint(NetworkInfo.DetailedState info){
		WfcLog.i("[WFC_PASSPOINT] onAssignDetailedStateForPasspoint =" + info);
        sLaststatehs20 = info;
     }
	
	private void onResetDetailedStateForPassPoint(){
		WfcLog.i("[WFC_PASSPOINT] onResetDetailedStateForPassPoint");
        sLaststatehs20 = null;
     }
	
	/**
	 * Each toast is created once with placeholder text and reused; callers set the real text
	 * before showing it.
	 */
	private void makeNotiToast() {
		if (sToast == null) {
			sToast = Toast.makeText(mContext, "null", Toast.LENGTH_SHORT);
		}
		if (sErrorToast == null) {
			sErrorToast = Toast.makeText(mContext, "null", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Strips one pair of surrounding quotes. Strings of length 0 or 1 are returned unchanged, so a
	 * lone quote stays.
	 */
	private String removeDoubleQuotes(String string) {
    	final int length = string.length();
    	
    	if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
    		return string.substring(1, length - 1);
    	}
    	return string;
    }
	
	/**
	 * Periodic scan driver running on the looper of the thread that created it, the main thread
	 * here. resume posts message 0 only if none is pending, so repeated calls do not stack scans.
	 * pause drops the pending message and the retry count.
	 */
	private class Scanner extends Handler {
		private int mRetry = 0;
		
		void resume() {
			if (!hasMessages(0)) {
				sendEmptyMessage(0);
			}
		}
		
		void pause() {
			mRetry = 0;
			removeMessages(0);
		}
		
		/**
		 * A successful scan resets the retry count, and each failure increments it; either way the
		 * next attempt is scheduled ten seconds later. The third consecutive failure instead posts
		 * the failure toast and stops the loop until resume is called. For example, three failures
		 * in a row give a toast after about twenty seconds.
		 */
		@Override
		public void handleMessage(Message message) {
			if (mWifiManager.startScan()) {
				mRetry = 0;
			} else if (++mRetry >= 3) {
				mRetry = 0;
				Message msg = mWfcNetHandler.obtainMessage();
				msg.what = 0;
				mWfcNetHandler.sendMessage(msg);
				return;
			}
			sendEmptyMessageDelayed(0, 10 * 1000);
		}
	}
	
	/**
	 * Minimal key-to-list map. getAll returns an empty list for unknown keys, so callers can
	 * iterate without a null check, and put appends values, keeping duplicates.
	 */
	private class Multimap<K, V> {
    	private HashMap<K, List<V>> store = new HashMap<K, List<V>>();
    	
    	List<V> getAll(K key) {
    		List<V> values = store.get(key);
            return values != null ? values : Collections.<V>emptyList();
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
