/*
 * Serves the Wi-Fi calling app's entries to system settings search. queryRawData reads the stored
 * operator code and builds every entry through wfcSearchIndexableItem, then keeps only the rows
 * for that operator. Some rows are dropped or hidden depending on the sub-operator and on VZW
 * provisioning and activation. Each kept entry's fields are placed into fixed slots of a 20-column
 * row. Non-indexable keys and XML resources are returned as empty cursors.
 */
package com.lge.wfcsettings;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;
import android.telephony.SubscriptionManager;

import com.android.ims.ImsConfig;
import com.android.ims.ImsManager;
import com.lge.provider.LGSearchIndexablesContract;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.ArrayList;

public class wfcSearchIndexablesProvider extends SearchIndexablesProvider {

    @Override
    public boolean onCreate() {
        // Derives the log tag before the first message.
        WfcLog.init();
        WfcLog.i("");
        return true;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        // Empty cursor with the expected columns: no keys are excluded.
        return new MatrixCursor(LGSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor result = new MatrixCursor(LGSearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

        // Read once per query; entries tagged with any other operator code are skipped below.
        int wfcOperator = WfcDBSetting.getWfcOperatorFromDB(getContext());
        wfcSearchIndexableItem indexItem = new wfcSearchIndexableItem(getContext());
        ArrayList<SearchIndexableRaw> value = indexItem.values();

        WfcLog.i("queryRawData start for searching ..  data size() : " + value.size());

        // Counts every entry seen, matched or not, so the debug log shows position within the
        // whole list.
        int index = 0;
        for (SearchIndexableRaw val : value) {
            index++;
            if (val.operator == wfcOperator) {

                //filtering about_wfc for TRF
                if("about_wfc".equals(val.key) && "TRF_ATT".equalsIgnoreCase(WfcFeatureUtil.getSubOperator(getContext()))){
                    WfcLog.i("skip adding about_wfc for TRF");
                    continue;
                }
		//filter [S] below 4 items after VZW WFC is opt-in
                String vowifi_mdn = android.provider.Settings.System.getString(getContext().getContentResolver(), "def_vowifi_mdn");
                boolean isVoWiFiActivated = !"0".equalsIgnoreCase(vowifi_mdn);
		// The IMS provisioning query runs again for each matching entry.
		boolean isVoWiFiPrivisioned = isVZWProvisioningEnabled(getContext());
                WfcLog.i("vowifi_mdn = " + vowifi_mdn + ", isVoWiFiPrivisioned = " + isVoWiFiPrivisioned + ", isVoWiFiActivated = " + isVoWiFiActivated);
                // These three keys stay visible only when VoWiFi is both provisioned and
                // activated; otherwise visible is set to 0 on the shared entry object.
                if("vzw_wfc_wifi_calling".equals(val.key)) {
		    if(isVoWiFiPrivisioned && isVoWiFiActivated) {
		    } else {
                        WfcLog.i("vzw_wfc_wifi_calling visable set to 0 when VZW WFC is not opted-in");
                        val.visible = 0;
		    }
                } else if("vzw_wfc_update_address".equals(val.key)) {
		    if(isVoWiFiPrivisioned && isVoWiFiActivated) {
		    } else {
                        WfcLog.i("vzw_wfc_update_address visable set to 0 when VZW WFC is not opted-in");
                        val.visible = 0;
		    }
                } else if("vzw_wfc_when_roaming".equals(val.key)) {
		    if(isVoWiFiPrivisioned && isVoWiFiActivated) {
		    } else {
                        WfcLog.i("vzw_wfc_when_roaming visable set to 0 when VZW WFC is not opted-in");
                        val.visible = 0;
		    }
                } else if("vzw_wfc_activate_wifi_calling".equals(val.key)) {
		    if(isVoWiFiPrivisioned && !isVoWiFiActivated) {
		    } else {
                        WfcLog.i("vzw_wfc_activate_wifi_calling visable set to 0 when VZW WFC is opted-in");
                        val.visible = 0;
		    }
		}
		//filter [E] below 4 items after VZW WFC is opt-in

                if(CommonConfig.sDEBUG) {
                	WfcLog.d("add data : " + index + "/" + value.size() + " | " + val.title);
		} else {
                	WfcLog.d("add data : " + index + "/" + value.size());
		} 

                // Slot positions follow the layout of INDEXABLES_RAW_COLUMNS. Slots 0, 4, 5, 8 and
                // 13 are never written and stay null.
                Object[] ref = new Object[20];
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = val.key;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME] = val.class_name;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = val.title;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] = val.screen_title;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_ON] = val.summaryOn;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_SUMMARY_OFF] = val.summaryOff;

                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = val.intent_action;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS] = val.intent_targetClass;
                ref[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = val.intent_targetPackage;

                ref[14] = val.current_enable;
                ref[15] = val.preference_type;
                ref[16] = val.settings_db_table;
                ref[17] = val.settings_db_field;
                ref[18] = val.visible; //for locate visible column
                ref[19] = val.check_value; //for locate check value column

                result.addRow(ref);
            }
        }

        return result;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        //wfc doesn't have xml resource 
        return new MatrixCursor(LGSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }
    
    /**
     * True only when both the VoLTE and VoWiFi provisioned values are exactly "1". Any exception
     * leaves both at "0", so the result is false.
     */
    private boolean isVZWProvisioningEnabled(Context context) {
        String sVolte = "0";
        String sVoWifi = "0";
        try {
            // The default voice subscription decides which phone's IMS configuration is read.
            int subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
			ImsManager imsManager = ImsManager
                  	.getInstance(context, SubscriptionManager.getPhoneId(subId));
            ImsConfig imsConfig = imsManager.getConfigInterface();
            // provisioned VoLTE (10) and VoWiFi (170) values
            sVolte = imsConfig.getProvisionedStringValue(10);
            sVoWifi = imsConfig.getProvisionedStringValue(170);
            WfcLog.d("isProvisioningEnabled() - VLT = " + sVolte);
            WfcLog.d("isProvisioningEnabled() - VWF = " + sVoWifi);
        } catch (Exception e) {
            WfcLog.d("isProvisioningEnabled() - Exception");
        }
        return ("1".equals(sVolte) && "1".equals(sVoWifi));
    }
}
