/*
 * Builds the full list of settings-search entries for every operator's Wi-Fi calling screens: ATT
 * (2), T-Mobile (3) and SPR (5). Each entry carries its operator code, and filtering by the active
 * operator is left to the consumer. Construction clears and refills a static list, so all
 * instances share and expose the most recent build through values(). Breadcrumb titles come from
 * string resources. The T-Mobile breadcrumb also depends on the view mode found at construction,
 * and the visibility of the SPR entries depends on whether the user has enabled Wi-Fi calling.
 */
package com.lge.wfcsettings;

import android.content.Context;

import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.ArrayList;

public class wfcSearchIndexableItem {

    /**
     * Used only while the list is built; a null context leaves the list empty.
     */
    Context mContext;
    /**
     * View mode from SearchUtil; 0 selects the call-settings form of the T-Mobile breadcrumb.
     */
    int mSettingStyle;
    /**
     * Static, so a new instance clears the entries that an earlier instance returned from
     * values().
     */
    static ArrayList<SearchIndexableRaw> sRawData = new ArrayList<SearchIndexableRaw>();
    
    /**
     * mSettingStyle must be set before the list is built, because the T-Mobile screen title reads
     * it.
     */
    public wfcSearchIndexableItem(Context context) {
        mContext = context;
        mSettingStyle = SearchUtil.findViewMode(mContext);
        setIndexablItemList();
    }
    
    private void setIndexablItemList(){
        WfcLog.i("");
        
        // Clearing first keeps repeated construction from duplicating entries in the shared list.
        if(sRawData!=null){
            sRawData.clear(); 
        }
        // With no context the list stays cleared and empty, since every title needs resources.
        if(mContext == null){
            return;
        }
        
        //for ATT TRF [s]
        String screenTitle_ATT = mContext.getString(R.string.settings_network_category)
                + " > "
                + mContext.getString(R.string.wificalling_label);
            // ATT entries (operator 2) both open att.Settings and share the network-category
            // breadcrumb.
            setSearchIndexData(2,
                    "about_wfc",
                    mContext.getString(R.string.about_wificalling),
                    screenTitle_ATT,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.att.Settings");
            setSearchIndexData(2,
                    "update_address",
                    mContext.getString(R.string.emergency_address_content_title),
                    screenTitle_ATT,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.att.Settings");
        //for ATT TRF [e]    

            // for T-Mobile
            String screenTitle = mContext.getString(R.string.settings_network_category)
                    + " > "
                    + mContext.getString(R.string.sp_call_settings_title_NORMAL)
                    + " > "
                    + mContext.getString(R.string.wificalling_label);
            // In view mode 0 the first breadcrumb becomes the call-settings top menu instead of
            // the network category.
            if(mSettingStyle == 0)
                screenTitle = mContext.getString(R.string.call_setting_top_menu)
                + " > "
                + mContext.getString(R.string.sp_call_settings_title_NORMAL)
                + " > "
                + mContext.getString(R.string.wificalling_label);
            
            // This array needs at least two items: items 0 and 1 are each used as both key and
            // title below.
            String[] connectionPreference = mContext.getResources().getStringArray(R.array.connection_preferences_entries_cellular);
            setSearchIndexData(3,
                    "Connection_preference",
                    mContext.getString(R.string.connection_preferences_category),
                    screenTitle,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.tmus.PrefSettings");
            setSearchIndexData(3,
                    "Tutorial",
                    mContext.getString(R.string.tutorial_label),
                    screenTitle,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.tmus.Tutorial");
            setSearchIndexData(3, 
                    "Questions", 
                    mContext.getString(R.string.questions_label), 
                    screenTitle, 
                    "android.intent.action.MAIN", 
                    "com.lge.wfcsettings.tmus.Questions");
            // Here the displayed choice text doubles as the search key, so the key changes with
            // the language.
            setSearchIndexData(3,
                    connectionPreference[0],
                    connectionPreference[0],
                    screenTitle,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.tmus.PrefSettings");
            setSearchIndexData(3,
                    connectionPreference[1],
                    connectionPreference[1],
                    screenTitle,
                    "android.intent.action.MAIN",
                    "com.lge.wfcsettings.tmus.PrefSettings");
            // for T-Mobile [e]  
            
            // for SPR [s]
              String spr_wifiCalling_screenTitle = mContext.getString(R.string.settings_network_category)
                      + " > "
                      + "Voice networks"
                      + " > "
                      + mContext.getString(R.string.wificalling_label);

              // The same four SPR keys are added in both branches; only the visible flag differs,
              // 1 when the user has enabled Wi-Fi calling and 0 otherwise.
              if(WfcFeatureUtil.isWfcEnabledByUser(mContext)){
                  setSearchIndexData(5,
                              "key_update_registered_location",
                              mContext.getString(R.string.update_911_registered_location),
                              spr_wifiCalling_screenTitle,
                              "android.intent.action.MAIN",
                              "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                      setSearchIndexData(5,
                              "key_wifi_calling_network_wificalling_for_volte",
                              mContext.getString(R.string.sp_category_wifi_calling_networks_subheader_NORMAL),
                              spr_wifiCalling_screenTitle,
                              "android.intent.action.MAIN",
                              "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                      setSearchIndexData(5,
                              "key_use_passpoint_networks_for_wifi_calling",
                              mContext.getString(R.string.vowifi_setting_use_passpoint_menu),
                              spr_wifiCalling_screenTitle,
                              "android.intent.action.MAIN",
                              "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                      setSearchIndexData(5,
                              "key_international_warning_wificalling_for_volte",
                              mContext.getString(R.string.vowifi_setting_international_warning_menu),
                              spr_wifiCalling_screenTitle,
                              "android.intent.action.MAIN",
                              "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
              }else{
                  setSearchIndexDataInvisible(5,
                          "key_update_registered_location",
                          mContext.getString(R.string.update_911_registered_location),
                          spr_wifiCalling_screenTitle,
                          "android.intent.action.MAIN",
                          "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                  setSearchIndexDataInvisible(5,
                          "key_wifi_calling_network_wificalling_for_volte",
                          mContext.getString(R.string.sp_category_wifi_calling_networks_subheader_NORMAL),
                          spr_wifiCalling_screenTitle,
                          "android.intent.action.MAIN",
                          "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                  setSearchIndexDataInvisible(5,
                          "key_use_passpoint_networks_for_wifi_calling",
                          mContext.getString(R.string.vowifi_setting_use_passpoint_menu),
                          spr_wifiCalling_screenTitle,
                          "android.intent.action.MAIN",
                          "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                  setSearchIndexDataInvisible(5,
                          "key_international_warning_wificalling_for_volte",
                          mContext.getString(R.string.vowifi_setting_international_warning_menu),
                          spr_wifiCalling_screenTitle,
                          "android.intent.action.MAIN",
                          "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
              } // for SPR [e]
    }
    
    /**
     * Short form for a visible entry. The class name is Settings, the package is
     * com.lge.wfcsettings, current_enable is 1, visible is 1 and check_value is 0. The summaries,
     * preference type and settings-table fields are null.
     */
    private void setSearchIndexData(int operator, String key, String title, String screen_title, String intent_action, String intent_targetClass) {
        setSearchIndexData(operator, key, Settings.class.getName(), title, screen_title, null, null, intent_action, intent_targetClass, "com.lge.wfcsettings", 1, null, null, null, 1, 0);
    }

    /**
     * Same defaults as the visible form except visible is 0, so the key stays indexed but hidden.
     */
    private void setSearchIndexDataInvisible(int operator, String key, String title, String screen_title, String intent_action, String intent_targetClass) {
        setSearchIndexData(operator, key, Settings.class.getName(), title, screen_title, null, null, intent_action, intent_targetClass, "com.lge.wfcsettings", 1, null, null, null, 0, 0);
    }
    
    /**
     * Copies every argument into a new SearchIndexableRaw and appends it, keeping insertion order.
     */
    private void setSearchIndexData(int operator, String key, String class_name, 
            String title, String screen_title, String summaryOn, String summaryOff, String intent_action,
            String intent_targetClass, String intent_targetPackage, int current_enable, String preference_type,
            String settings_db_table_name, String settings_db_field, int visible, int check_value) {
        SearchIndexableRaw data = new SearchIndexableRaw();
        data.operator=operator;
        data.key=key;
        data.class_name = class_name;
        data.title=title;
        data.screen_title=screen_title;
        data.summaryOn= summaryOn;
        data.summaryOff= summaryOff;
        data.intent_action= intent_action;
        data.intent_targetClass= intent_targetClass;
        data.intent_targetPackage= intent_targetPackage;
        data.current_enable= current_enable;
        data.preference_type= preference_type;
        data.settings_db_table= settings_db_table_name;
        data.settings_db_field= settings_db_field;
        data.visible= visible;
        data.check_value = check_value;
        
        if(sRawData != null) sRawData.add(data);
    }

    /**
     * Returns the shared static list itself, not a copy; constructing another instance clears and
     * refills it.
     */
    public final ArrayList<SearchIndexableRaw> values() {
      return sRawData;
    }
}
