/*
 * Shows a settings screen with a master switch plus Wi-Fi calling and LTE calling switches, backed
 * by the system settings def_calling_plus_enabled, wfc_ims_enabled and def_lte_data_call_enabled.
 * onCreate either hands off to an external quick-start activity and finishes, or inflates the
 * preferences and registers content observers. Every path that changes a setting ends in
 * setCheckedChanged, which rebuilds the screen and re-syncs the switches from the stored values.
 * onPreferenceChange refuses to store a change that would turn off the only remaining calling path
 * and shows a confirmation dialog instead. onResume and a call-state listener disable all switches
 * while an IMS call is active or TTY mode is on.
 */
package com.lge.wfcsettings.spr;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.ims.ImsStateProvider;
import com.lge.wfcsettings.R;

import java.util.List;

/**
 * In addition to making a call over a cellular network,
 * this setting menu also makes it possible to make calls over WLAN
  */
public class CallingPulsSettings extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    private static final String TAG = "CallingPlusSettings";

    /**
     * Broadcast action sent when the positive button of the calling notice dialog writes
     * def_calling_plus_enabled as 0.
     */
    private final String INTENT_CALLING_PLUS_CHANGED = "com.lge.intent.action.CALLING_PLUS_CHANGED";
	private CallingPlusSettingsSwitchPreference mCallingPlusSwitchPreference;
    private Preference mCallingPlusNotEnabledPreference;
	private WiFiCallingSwitchPreference mWiFiCallingPreference;
	private SwitchPreference mLTECallingPreference;
	private PreferenceCategory mPreferenceCategory;
    /**
     * Last notice dialogs shown; a new notice dismisses the previous one of its kind first, so at
     * most one of each is on screen.
     */
    private AlertDialog mCallingPlusNoticeDialog = null;
    private AlertDialog mLTECallingNoticeDialog = null;

    private Context mContext;
    private ContentResolver mResolver;

    /**
     * WFC state lives in the Global table while the master flag lives in the System table, so each
     * URI must stay paired with the matching Settings class.
     */
    private static final Uri WFC_IMS_ENABLED_URI = Settings.Global.getUriFor("wfc_ims_enabled");
    private static final Uri CALLING_PLUS_ENABLED_URI = Settings.System.getUriFor("def_calling_plus_enabled");

    private MenuItem mDisableWFCServiceMenu = null;
    private MenuItem mQuickStartMenu = null;
    private MenuItem mHelpWFCServiceMenu = null;

    /**
     * Last call state seen by mPhoneStateListener, so the listener reacts only to transitions; it
     * starts at idle.
     */
    private int mPhoneState=TelephonyManager.CALL_STATE_IDLE;

    public CallingPulsSettings() {
        Log.d(TAG, "CallingPulsSettings()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // The application context is used for startActivity below, which is why every intent
        // started through it carries FLAG_ACTIVITY_NEW_TASK.
        mContext = getApplicationContext();

        mResolver = mContext.getContentResolver();
        // When the quick-start flag is still 0 the screen is never built: the external activity is
        // started with REQ_CODE 4 (the same code the Quick Start menu item uses) and this activity
        // finishes without registering observers.
        if(isCallingPlusQuickStart()) {
            Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
            intent.putExtra("REQ_CODE", 4);
            // NEW_TASK together with CLEAR_TASK clears any existing task of the target before it
            // starts, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            finish();
        }
        else {
            getResources();
            addPreferencesFromResource(R.xml.calling_puls_settings);
            // These casts require the XML to declare the matching custom preference classes; a
            // mismatch throws ClassCastException here.
            mCallingPlusSwitchPreference = (CallingPlusSettingsSwitchPreference)findPreference("callingplus_settings_switch_preference");
            mCallingPlusNotEnabledPreference = findPreference("callingplus_not_enabled_preference");
            mPreferenceCategory = (PreferenceCategory)findPreference("key_preference_category");
            int wificallOnOff = Settings.Global.getInt(mResolver, "wfc_ims_enabled", 0);
            mWiFiCallingPreference = (WiFiCallingSwitchPreference)findPreference("wifi_calling_setting_preference");
            // Only the two calling switches report to onPreferenceChange; changes of the master
            // switch are not routed through this activity.
            mWiFiCallingPreference.setOnPreferenceChangeListener(this);
            mLTECallingPreference = (SwitchPreference) findPreference("lte_calling_setting_preference");
            mLTECallingPreference.setOnPreferenceChangeListener(this);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Observers are registered here and removed only in onDestroy, so writes from any app
            // re-sync the screen even while this activity is paused.
            mResolver.registerContentObserver(CALLING_PLUS_ENABLED_URI, false, mCallingPlusSettingObserver);
            mResolver.registerContentObserver(WFC_IMS_ENABLED_URI, false, mWiFiCallingSettingObserver);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Fields are nulled after unregistering so a second pass through this code does not
        // unregister the same observer again.
        if (mCallingPlusSettingObserver != null){
            mResolver.unregisterContentObserver(mCallingPlusSettingObserver);
            mCallingPlusSettingObserver=null;
        }
        if (mWiFiCallingSettingObserver != null){
            mResolver.unregisterContentObserver(mWiFiCallingSettingObserver);
            mWiFiCallingSettingObserver=null;
        }
        // The notices are system alert windows, which would outlive this activity.
        if (mCallingPlusNoticeDialog != null) {
            mCallingPlusNoticeDialog.dismiss();
        }
        if (mLTECallingNoticeDialog != null) {
            mLTECallingNoticeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The call-state listener is attached here and detached in onPause, so call-state updates
        // are handled only while the screen is in the foreground.
        TelephonyManager mTelephonyManager = (TelephonyManager)
                mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        // setCheckedChanged enables the switches first; the checks below must run after it so
        // their disabling is not overwritten.
        setCheckedChanged();

        Log.d(TAG, "onResume - isInDataCall() : " + isInDataCall());
        // An active IMS call disables all three switches; the TTY check runs only when no IMS call
        // is active, and only the TTY case shows a toast.
        if (isInDataCall()==true) {
            if (isInDataCall()==true){
                mCallingPlusSwitchPreference.setEnabled(false);
                mWiFiCallingPreference.setEnabled(false);
                mLTECallingPreference.setEnabled(false);
            }
        } else {
            Log.d(TAG, "onResume - getTTYMode() : " + getTTYMode());
            // 0: TTY off
            if (getTTYMode() != 0) {
                mCallingPlusSwitchPreference.setEnabled(false);
                mWiFiCallingPreference.setEnabled(false);
                mLTECallingPreference.setEnabled(false);
                Toast.makeText(mContext, R.string.calling_plus_tty_on, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Any exception from detaching the listener is printed and swallowed so onPause always
        // completes.
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");

        // Item ids 1, 2 and 3 created here are the ones matched in onOptionsItemSelected.
        mHelpWFCServiceMenu = menu.add(0, 1, 0, R.string.sp_help_NORMAL)
                .setCheckable(false)
                .setVisible(true).setEnabled(true);

        mQuickStartMenu = menu.add(0, 2, 0, R.string.calling_plus_quick_start_menu)
                .setCheckable(false)
                .setVisible(true).setEnabled(true);

        // The deactivate item exists only when def_vowifi_first_use_address_verified is 1 at the
        // time the menu is created.
        if (Settings.System.getInt(mResolver,
                "def_vowifi_first_use_address_verified", 0) == 1) {
            mDisableWFCServiceMenu = menu.add(0, 3, 0, R.string.calling_plus_deactivate_service_menu)
                    .setCheckable(false)
                    .setVisible(true).setEnabled(true);
        }
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation has two routes: when settings_style is 1 and Utils.supportEasySettings
            // agrees, the easy-settings route below is taken; otherwise the main Settings screen
            // is opened.
            int settingsStyle = Settings.System.getInt(mResolver, "settings_style" , 0);
            if(settingsStyle == 1 && Utils.supportEasySettings(this)) {
                ActivityManager am = (ActivityManager)getSystemService("activity");
                List< ActivityManager.RunningTaskInfo > info;
                // Only the top task is fetched, and info.get(0) relies on that list holding at
                // least one entry.
                info = am.getRunningTasks(1);
                ComponentName topActivityName = info.get(0).topActivity;
                String topActivity = topActivityName.getClassName();
                String baseActivity = info.get(0).baseActivity.getClassName();
                // If the task was started from EasySettings, a plain back press returns there
                // instead of launching a new settings screen.
                if("com.lge.settings.easy.EasySettings".equals(baseActivity)){
                    onBackPressed();
                    return true;
                }
                Intent intentEasySetting = new Intent("android.settings.SETTINGS");
                intentEasySetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The tab index derived from the top activity's class name is passed as EXTRA_TEXT
                // so the settings screen can open on that tab.
                String tabIndex = Utils.getEasyTabIndex(topActivity);
                intentEasySetting.putExtra(Intent.EXTRA_TEXT,tabIndex);
                startActivity(intentEasySetting);
                finish();
                return true;
            }

            // CLEAR_TOP with SINGLE_TOP brings an existing Settings instance forward and removes
            // activities above it rather than stacking a new one.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClassName("com.android.settings",
                    "com.android.settings.Settings");

            startActivity(intent);
            finish();
            return true;
        } else if(itemId == 1){
            Log.d(TAG, "Go to Help Menu");

            // The help item hands off to the external settings activity with REQ_CODE 3 and closes
            // this screen.
            Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
            intent.putExtra("REQ_CODE", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            finish();

            return true;
        }else if(itemId == 3){ //Disable WFC Service
            Log.d(TAG, "MENU_ID_DISABLE_WFC_SERVICE");
            // Deactivation is refused with a toast while an IMS call is active; otherwise the
            // external activity is started with REQ_CODE 2 and this screen finishes.
            if (isInDataCall()==true) {
                Toast.makeText(mContext, R.string.sp_vowifi_warning_not_change_setting_during_call, Toast.LENGTH_SHORT).show();
            }
            else {
                // Launch SMF for Deactivate
                Toast.makeText(mContext,R.string.calling_plus_disable_service_toast, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
                intent.putExtra("REQ_CODE", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                finish();
            }
            return true;
        }else if(itemId == 2){ //Calling Plus Quick Start
            // Same hand-off as the quick-start path in onCreate, with REQ_CODE 4.
            Intent intent = new Intent().setClassName("com.lge.sprintnativewfc.smf", "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");
            intent.putExtra("REQ_CODE", 4);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            finish();
            return true;
        }
        // Home and ids 1 to 3 are consumed above; any other item falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Tapping the Wi-Fi calling row opens a separate Wi-Fi calling settings screen, because
        // the row's own onClick does nothing; true is returned for every preference, so default
        // tree-click handling never runs.
        if (preference == mWiFiCallingPreference) {
            Intent intent = new Intent("com.lge.settings.WIFI_CALLING_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {


        Log.i(TAG, "onPreferenceChange - "+newValue.toString());
        // newValue must be a Boolean; true maps to 1 and false to 0 so it can be compared with the
        // stored integers.
        int value = (Boolean) newValue ? 1 :0;

        // Decisions below use the stored settings, not the current switch states; a missing
        // setting reads as 0.
        int lteOnOff = Settings.System.getInt(mResolver, "def_lte_data_call_enabled", 0);
        int wificallOnOff = Settings.Global.getInt(mResolver, "wfc_ims_enabled", 0);

        Log.d(TAG, "lteOnOff : " + lteOnOff);
        Log.d(TAG, "wificallOnOff : " + wificallOnOff);
        Log.d(TAG, "value : " + value);

        if(preference == mLTECallingPreference) {
            // Example: wfc_ims_enabled 0, def_lte_data_call_enabled 1 and LTE switched off gives
            // value 0, so nothing is stored and the calling notice dialog asks to turn the master
            // setting off instead.
            if ((wificallOnOff == 0) && (lteOnOff == 1) && (value == 0)) {
                mLTECallingPreference.setChecked(true);
                noticeCallingPlusDialog(mContext);
                return false;
            } else if (lteOnOff == 0 && value == 1) {
                mLTECallingPreference.setChecked(false);
                noticeLTECallingDialog(mContext);
                return false;
            }
            // Reached only when neither guard applies, e.g. LTE turned off while Wi-Fi calling is
            // stored on; an unchanged value is not rewritten.
            if (value != lteOnOff) {
                Settings.System.putInt(mResolver, "def_lte_data_call_enabled", value);
            }
        } else if(preference == mWiFiCallingPreference) {
            // Example: wfc_ims_enabled 1, def_lte_data_call_enabled 0 and Wi-Fi switched off gives
            // value 0, so the last calling path is kept and the notice dialog is shown.
            if ((wificallOnOff == 1) && (lteOnOff == 0) && (value == 0)) {
                mWiFiCallingPreference.setChecked(true);
                noticeCallingPlusDialog(mContext);
                return false;
            } else if (value == 0) {
                Log.d(TAG, "WFC Switch ON->OFF. broadcast intent");
                Settings.Global.putInt(mResolver, "wfc_ims_enabled", 0);
                Intent i = new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
                i.putExtra("enabled", false);
                mContext.sendBroadcast(i);
            } else {
                Log.d(TAG, "WFC Switch ON->OFF. broadcast intent");
                Settings.Global.putInt(mResolver, "wfc_ims_enabled", 1);
                Intent i = new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
                i.putExtra("enabled", true);
                mContext.sendBroadcast(i);
            }
        } else {
            // Returning false rejects the change for any other preference.
            return false;
        }

        return true;
    }

    /**
     * The Handler is created when the activity object is constructed, so onChange is delivered on
     * that thread's looper, which is the main thread for activities.
     */
    private ContentObserver mCallingPlusSettingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "mCallingPlusSettingObserver : " + selfChange);
            setCheckedChanged();
        }
    };

    private ContentObserver mWiFiCallingSettingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "mWiFiCallingSettingObserver : " + selfChange);
            setCheckedChanged();
        }
    };

    /**
     * The screen is cleared and rebuilt on each call: with on false it shows the master switch and
     * the not-enabled notice, with on true the master switch and the category.
     */
    private void updateCallingPlusPreference(boolean on) {
        getPreferenceScreen().removeAll();

        Log.d(TAG, "updateCallingPlusPreference() : " + on);

        if(!on) {
            getPreferenceScreen().addPreference(mCallingPlusSwitchPreference);
            getPreferenceScreen().addPreference(mCallingPlusNotEnabledPreference);
        } else {
            getPreferenceScreen().addPreference(mCallingPlusSwitchPreference);
            getPreferenceScreen().addPreference(mPreferenceCategory);
        }
    }
    

    /**
     * A master flag of 0 (or a missing one) shows the not-enabled layout with only the master
     * switch enabled; otherwise all three are enabled and each calling switch is checked for any
     * nonzero stored value, e.g. wfc_ims_enabled 1 checks Wi-Fi calling.
     */
    private void setCheckedChanged() {
        Log.d(TAG, "setCheckedChanged()");
        if(Settings.System.getInt(mResolver, "def_calling_plus_enabled", 0) == 0) {
            updateCallingPlusPreference(false);
            mCallingPlusSwitchPreference.setEnabled(true);
        } else {
            updateCallingPlusPreference(true);
            mCallingPlusSwitchPreference.setEnabled(true);
            mWiFiCallingPreference.setEnabled(true);
            mLTECallingPreference.setEnabled(true);

            int WFCStatus = android.provider.Settings.Global.getInt(getContentResolver(), "wfc_ims_enabled", 0);
            if(WFCStatus == 0) {
                mWiFiCallingPreference.setChecked(false);
            } else {
                mWiFiCallingPreference.setChecked(true);
            }
            int LTEStatus = android.provider.Settings.System.getInt(getContentResolver(), "def_lte_data_call_enabled", 0);
            if(LTEStatus == 0) {
                mLTECallingPreference.setChecked(false);
            } else {
                mLTECallingPreference.setChecked(true);
            }
        }
    }

	private boolean isInDataCall(){
        ImsStateProvider.RegState.getNetworkType(mResolver);
        // Any IMS call state other than 1 counts as not in a call.
        int mIMS_call_state =  ImsStateProvider.CallState.getState(mResolver);
        // 1: IMS call active
        if (mIMS_call_state==1)
            return true;
        else
           return false;
	}

	private int getTTYMode(){
		// A missing preferred_tty_mode reads as 0, which onResume treats as TTY off.
		return Settings.Secure.getInt(mResolver, "preferred_tty_mode",
				0);
	}
  /**
   * Cancel only re-syncs the switches from storage; OK writes def_calling_plus_enabled 0 and
   * broadcasts enabled=false, and that write reaches mCallingPlusSettingObserver, which switches
   * the screen to the not-enabled layout.
   */
  private void noticeCallingPlusDialog(Context context) {

        Log.d(TAG, "noticeCallingPlusDialog");
        if(mCallingPlusNoticeDialog != null) {
            mCallingPlusNoticeDialog.dismiss();
            mCallingPlusNoticeDialog = null;
        }
        String strTitle=context.getString(R.string.notice_calling_plus_dialog_title);
        String strMsg=context.getString(R.string.notice_calling_plus_dialog_message);
        String strOkButton = context.getString(R.string.dlg_ok);
        String strCancelButton = context.getString(R.string.dlg_cancel);
        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(context);
        alertDialogMsg.setTitle(strTitle)
            .setMessage(strMsg)
            .setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    setCheckedChanged();
                }
            }).setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Settings.System.putInt(
                                mResolver,
                                "def_calling_plus_enabled", 0);
                   Intent i = new Intent(INTENT_CALLING_PLUS_CHANGED);
                   i.putExtra("enabled", false);
                   mContext.sendBroadcast(i);

                }
            });

        final AlertDialog alert = alertDialogMsg.create();
        // The dialog is built on the application context, which has no activity window, so it is
        // shown as a system alert window.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Neither an outside touch nor back closes the dialog, so one of its two buttons always
        // runs.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
        mCallingPlusNoticeDialog = alert;
    }

/**
 * The OK button stores LTE as 1 and calls setCheckedChanged itself, because
 * def_lte_data_call_enabled is not observed and no observer would refresh the switches.
 */
private void noticeLTECallingDialog(Context context) {
        Log.d(TAG, "noticeLTECallingDialog");
        if(mLTECallingNoticeDialog != null) {
            mLTECallingNoticeDialog.dismiss();
            mLTECallingNoticeDialog = null;
        }
        String strTitle=context.getString(R.string.notice_use_lte_data_dialog_title);
        String strMsg=context.getString(R.string.notice_use_lte_data_dialog_message2);
        String strOkButton = context.getString(R.string.dlg_ok);
        String strCancelButton = context.getString(R.string.dlg_cancel);
        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(context);
        alertDialogMsg.setTitle(strTitle)
            .setMessage(strMsg)
            .setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    setCheckedChanged();
                }
            }).setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Settings.System.putInt(
                                mResolver,
                                "def_lte_data_call_enabled", 1);
                    setCheckedChanged();
                }
            });

        final AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
        mLTECallingNoticeDialog = alert;
    }

    /**
     * Only logs the enabled extra of WFC_ENABLE_COMPLETED broadcasts; other actions are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {

            String mAction = i.getAction();
            boolean state = i.getBooleanExtra("enabled", false);
            if("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED".equals(mAction)) {
                Log.d(TAG, "receive CFI_WFC_ENABLE_COMPLETED state : " + state);
            }
        }
    };

    private final IntentFilter mIntentFilter = new IntentFilter("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");

    /**
     * Example: idle to off-hook while the IMS call state is 1 disables all three switches;
     * off-hook without an IMS call changes nothing; any return to idle re-enables all three
     * regardless of the master setting.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged. state: " + state);

            if (mPhoneState != state) {
                mPhoneState = state;
                if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                    mCallingPlusSwitchPreference.setEnabled(true);
                    mWiFiCallingPreference.setEnabled(true);
                    mLTECallingPreference.setEnabled(true);
                } else if (isInDataCall()==true) {
                    mCallingPlusSwitchPreference.setEnabled(false);
                    mWiFiCallingPreference.setEnabled(false);
                    mLTECallingPreference.setEnabled(false);
                }
            }
        }
    };

    /**
     * True when def_cp_displayed_calling_plus_quickstart is 0 or missing, which makes onCreate
     * hand off to the quick-start activity.
     */
    private boolean isCallingPlusQuickStart() {
        return (Settings.System.getInt(mResolver, "def_cp_displayed_calling_plus_quickstart", 0) == 0);
    }
}
