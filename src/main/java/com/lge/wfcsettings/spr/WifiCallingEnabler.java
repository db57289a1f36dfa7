/*
 * Keeps a Switch and its TextView label in step with the Wi-Fi calling setting stored in
 * Settings.Global.WFC_IMS_ENABLED, and turns user toggles into writes of that setting. A toggle
 * from either view goes through onChanged. Depending on the support type read from a system
 * property, onChanged checks TTY mode, location mode, an ongoing call and a first-use flag, and
 * may revert the switch, show a dialog or launch a setup activity instead. Accepted changes go
 * through sendWFCEnabledIntent, which writes the setting and broadcasts WFC_ENABLE_COMPLETED; the
 * receiver registered in resume catches that broadcast and settles the switch. Programmatic switch
 * updates go through setSwitchChecked so they do not re-enter onChanged.
 */
package com.lge.wfcsettings.spr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ims.ImsStateProvider;
import com.lge.wfcsettings.R;
import com.lge.wfcsettings.WfcLog;

/**
 * Serves as the click listener for the label and the checked-change listener for the switch. Both
 * are attached only in resume, so the constructor's initial setChecked calls never reach
 * onChanged.
 */
public class WifiCallingEnabler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so the last seen call state is shared by every instance; it starts idle and is
     * updated only by mPhoneStateListener.
     */
    private static int sPhoneState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * True only while setSwitchChecked is changing the switch, which tells onChanged to ignore the
     * resulting callback.
     */
    private boolean mStateMachineEvent;

    /**
     * State codes accepted by handleWifiCallingStateChanged; any value outside 1 to 4 is handled
     * like UNKNOWN, as off.
     */
    private final int WIFICALLING_STATE_UNKNOWN = 0;
    private final int WIFICALLING_STATE_ENABLING = 1;
    private final int WIFICALLING_STATE_ENABLED = 2;
    private final int WIFICALLING_STATE_DISABLING = 3;
    private final int WIFICALLING_STATE_DISABLED = 4;

    private WifiManager mWifiManager = null;
    private int mWifiState = -1;

    private final Context mContext;
    private Switch mSwitch;
    private TextView mTextView;
    private final ContentResolver mResolver;
    private final IntentFilter mIntentFilter;
    private boolean mListenerRegistered;

    /**
     * At most one dialog of each kind is kept: each builder method dismisses the previous one
     * before showing a new one.
     */
    private AlertDialog mCallingPlusNoticeDialog = null;
    private AlertDialog mTTYWarningDialog = null;
    private AlertDialog mUpdateLocationModeDialog = null;

    /**
     * Reacts only when the call state actually changes. Returning to idle re-enables the switch,
     * except for type 1 with TTY mode on, as in resume, while a non-idle state disables it only
     * when the IMS call state reports a call in progress.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            WfcLog.i("onCallStateChanged. state: " + state);
            if (sPhoneState != state) {
                sPhoneState = state;

                if(sPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                    mSwitch.setEnabled(getSupportType() != 1
                            || getTTYMode() == TelecomManager.TTY_MODE_OFF);
                } else {
                    if (isInDataCall()) {
                        mSwitch.setEnabled(false);
                    }
                }
            }
        }
    };

    /**
     * Reads the stored state once and sets the switch directly; no listeners are attached yet, so
     * mStateMachineEvent is not needed here. The switch and label are enabled in both branches
     * regardless of their prior state.
     */
    public WifiCallingEnabler(Context context, Switch switchView, TextView textView) {

        mContext = context;
        mSwitch = switchView;
        mTextView = textView;
        mResolver = mContext.getContentResolver();

        // The same action that sendWFCEnabledIntent broadcasts, so this instance hears its own
        // writes as well as those of other senders.
        mIntentFilter = new IntentFilter("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
        mListenerRegistered = false;

        if (!mSwitch.isEnabled()) {
            WfcLog.i("WifiCallingEnabler - Keep Pending??");
        }

        if(isWFCStateON()) {
            WfcLog.i("WifiCallingEnabler - ON");
            mSwitch.setChecked(true);
            mSwitch.setEnabled(true);
            mTextView.setEnabled(true);
        } else {
            WfcLog.i("WifiCallingEnabler - OFF");
            mSwitch.setChecked(false);
            mSwitch.setEnabled(true);
            mTextView.setEnabled(true);
        }
    }

    /**
     * Takes the switch and label of a new row view once the listeners are attached; resume then
     * shows the state on them.
     */
    public void setViews(Switch switchView, TextView textView) {
        if (mListenerRegistered && switchView != mSwitch) {
            mSwitch = switchView;
            mTextView = textView;
            mSwitch.setOnCheckedChangeListener(this);
            mTextView.setOnClickListener(this);
        }
    }

    /**
     * Call each time the host resumes. Registration runs only once per instance because of
     * mListenerRegistered, while the state refresh and the call and TTY checks run every time. The
     * checks come after the refresh so they can override the enabling it does.
     */
    public void resume() {
        WfcLog.i("resume");

        if (!mListenerRegistered) {
            mContext.registerReceiver(mReceiver, mIntentFilter);
            mSwitch.setOnCheckedChangeListener(this);
            mTextView.setOnClickListener(this);

            TelephonyManager telephonyManager =
                    (android.telephony.TelephonyManager) mContext.getSystemService(
                            Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            mListenerRegistered = true;
        }
        if (!mSwitch.isEnabled()) {
            WfcLog.i("resume - Keep Pending??");
        }

        // From here the listener is attached, so setSwitchChecked is used to update the switch
        // without triggering onChanged.
        if(isWFCStateON()) {
            WfcLog.i("resume - ON");
            setSwitchChecked(true);
            mSwitch.setEnabled(true);
            mTextView.setEnabled(true);
        } else {
            WfcLog.i("resume - OFF");
            setSwitchChecked(false);
            mSwitch.setEnabled(true);
            mTextView.setEnabled(true);
        }

        // Type 1 disables the controls during an IMS call, and otherwise also when TTY mode is
        // anything other than off, showing a toast. Every other type disables them only during a
        // call.
        if (getSupportType() == 1) {
            // callingplus
            if(isInDataCall()) {
                mSwitch.setEnabled(false);
                mTextView.setEnabled(false);
            } else {
                WfcLog.i("onResume - getTTYMode() : "+ getTTYMode());
                if(getTTYMode() != TelecomManager.TTY_MODE_OFF) {
                    mSwitch.setEnabled(false);
                    mTextView.setEnabled(false);

                    Toast.makeText(mContext,R.string.calling_plus_tty_on,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // ncs
            if (isInDataCall()) {
                mSwitch.setEnabled(false);
                mTextView.setEnabled(false);
            }
        }
    }

    /**
     * Call when the host is destroyed: releases the receiver and the call-state listener that
     * resume registered, so a later resume registers them again.
     */
    public void pause() {
        WfcLog.i("pause");

        if (mListenerRegistered) {
            mContext.unregisterReceiver(mReceiver);
            TelephonyManager telephonyManager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mListenerRegistered = false;
        }
    }

    /**
     * Brackets setChecked with mStateMachineEvent so onCheckedChanged returns early instead of
     * sending a new broadcast; skipping the call when the state already matches avoids a useless
     * callback. The label text is set on every call, even when the switch already matched.
     */
    private void setSwitchChecked(boolean checked) {
        WfcLog.i("setSwitchChecked() checked=" + checked);
        if (checked != mSwitch.isChecked()) {
            mStateMachineEvent = true;
            mSwitch.setChecked(checked);
            mStateMachineEvent = false;
        }

        if(checked) {
            mTextView.setText(mContext.getString(R.string.switch_on_text));
        } else {
            mTextView.setText(mContext.getString(R.string.switch_off_text));
        }
    }

    /**
     * Tapping the label toggles based on the stored setting, not on the switch: with
     * WFC_IMS_ENABLED equal to 1 it asks to turn off, and with 0 or absent it asks to turn on.
     */
    @Override
    public void onClick(View view) {
        if(Settings.Global.getInt(mResolver, Settings.Global.WFC_IMS_ENABLED, 0) == 1){
            onChanged(false);
        } else {
            onChanged(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onChanged(isChecked);
    }

    /**
     * Guards run in a fixed order, and each one that fires returns before any setting is written:
     * TTY, then location mode, then an ongoing Wi-Fi call, then the actual on or off path.
     */
    private void onChanged(boolean isChecked) {
        if (mStateMachineEvent) {
            return;
        }

        int supportType = getSupportType();

        WfcLog.i("onCheckedChanged - getTtyMode() : "+ getTTYMode());
        // For type 0 the toggle is undone. A user who switched on (isChecked true) gets
        // setSwitchChecked(false), and one who switched off gets the switch set back on.
        if (supportType == 0) {
            // NCS - Disable VoWIFI during TTY mode, Update UI.
            if(getTTYMode() != TelecomManager.TTY_MODE_OFF) {
                Toast.makeText(mContext,R.string.vowifi_tty_on,
                        Toast.LENGTH_SHORT).show();

                if(!isChecked) {
                    setSwitchChecked(true);
                } else {
                    setSwitchChecked(false);
                }

                return;
            }
        } else if (supportType == 2) {
            // CallingPlus - TTY Warning Popup
            if(getTTYMode() != TelecomManager.TTY_MODE_OFF) {
                updateTTYWarningDialog();
                return;
            }
        }

        // CallingPlus - check Location Service Mode
        // it must be on when VoWIFI is on. otherwise update to VoWIFI off
        if (supportType == 2 && isChecked) {
            int mode = Settings.Secure.getInt(mResolver,
                                       Settings.Secure.LOCATION_MODE,
                                       Settings.Secure.LOCATION_MODE_OFF);
            WfcLog.i("checkLocationService() Location Mode = " + mode);
            if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                needUpdateLocationService();
                return;
            }
        }

        // NCS - Disable vowifi during call toggle, show warning, restore previous Switch status
        if (supportType == 0) {
            WfcLog.i("onCheckedChanged - isInWifiCall() : "+ isInWifiCall());
            // During a call over IWLAN the toggle is undone in the same way as in the TTY case
            // above.
            if (isInWifiCall()) {
                Toast.makeText(mContext, R.string.sp_vowifi_warning_not_change_setting_during_call,
                            Toast.LENGTH_SHORT).show();

                if(!isChecked) {
                    setSwitchChecked(true);
                } else {
                    setSwitchChecked(false);
                }
                return;
            }
        }

        if (!isChecked) {
            // Type 1 asks for confirmation only when Wi-Fi calling is stored as on and the
            // def_lte_data_call_enabled flag is 0. The switch is put back on and stays on until
            // the dialog's OK button writes the setting off.
            if (getSupportType() == 1) {
                // Callingplus
                int wificallOnOff = Settings.Global.getInt(mResolver,
                        Settings.Global.WFC_IMS_ENABLED, 0);
                int lteOnOff = Settings.System.getInt(mResolver,
                        "def_lte_data_call_enabled", 
                        0);
                // callingplus is ON, LTE data is OFF
                if (wificallOnOff == 1 && lteOnOff == 0) {
                    setSwitchChecked(true);
                    noticeCallingPlusDialog(mContext);
                } else {
                    WfcLog.i("onCheckedChanged - Switch ON->OFF. broadcast intent");
                    sendWFCEnabledIntent(0);
                }
            } else {
                // NCS
                WfcLog.i("onCheckedChanged - Switch ON->OFF. broadcast intent");
                sendWFCEnabledIntent(0);
            }
        } else {

            WfcLog.i("onCheckedChanged - Switch OFF->ON. broadcast intent");
            // check FIRST_USE_ADDRESS_VERIFIED
            if(Settings.System.getInt(mResolver,
                    "def_vowifi_first_use_address_verified",
                    0) == 0){
                // 1st address set
                setSwitchChecked(false);

                Intent intent = new Intent().setClassName(
                        "com.lge.sprintnativewfc.smf",
                        "com.lge.sprintnativewfc.smf.WiFiCallingSMFSettingActivity");

                intent.putExtra("REQ_CODE", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();

            } else {
                // Only here does a plain turn-on happen; the switch stays checked and the
                // broadcast round trip confirms it.
                sendWFCEnabledIntent(1);
            }
        }
    }

    /**
     * Transitional states lock both views so no second toggle can start, and final states set the
     * switch and unlock them. The receiver in this class passes only ENABLED or DISABLED.
     */
    private void handleWifiCallingStateChanged(int wifiState) {
        switch (wifiState) {
            case WIFICALLING_STATE_ENABLING:
                mSwitch.setEnabled(false);
                mTextView.setEnabled(false);
                break;
            case WIFICALLING_STATE_ENABLED:
                setSwitchChecked(true);
                mSwitch.setEnabled(true);
                mTextView.setEnabled(true);
                break;
            case WIFICALLING_STATE_DISABLING:
                mSwitch.setEnabled(false);
                mTextView.setEnabled(false);
                break;
            case WIFICALLING_STATE_DISABLED:
                setSwitchChecked(false);
                mSwitch.setEnabled(true);
                mTextView.setEnabled(true);
                break;
            case WIFICALLING_STATE_UNKNOWN:
            default:
                setSwitchChecked(false);
                mSwitch.setEnabled(true);
                mTextView.setEnabled(true);
                break;
        }
    }

    /**
     * Reports on only when the first-use flag is nonzero and WFC_IMS_ENABLED is 1. An exception
     * while reading leaves the result false, so the UI shows off rather than failing.
     */
    private boolean isWFCStateON() {
        boolean ret = false;

        // check FIRST_USE_ADDRESS_VERIFIED
        if(Settings.System.getInt(mResolver,
                "def_vowifi_first_use_address_verified",
                0) == 0){
            ret = false;
        } else {
            try {
                ret = Settings.Global.getInt(
                        mResolver, Settings.Global.WFC_IMS_ENABLED, 0) == 1;
                WfcLog.i("isWFCStateON() - "+ ret);
            }catch (Exception e) {
                WfcLog.e("isWFCStateON is failed");
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns true when the IMS call state is 1, a call in progress, whatever the network type.
     */
    private boolean isInDataCall() {
        ImsStateProvider.RegState.getNetworkType(mResolver);
        int imsStatus =  ImsStateProvider.CallState.getState(mResolver);
        // 1: call in progress
        return (imsStatus == 1);
    }

    /**
     * Narrower than isInDataCall: the call must also be on RIL_RADIO_TECHNOLOGY_IWLAN, so a call
     * over cellular does not block the toggle.
     */
    private boolean isInWifiCall() {
        int networkType = ImsStateProvider.RegState.getNetworkType(mResolver);
        int imsStatus =  ImsStateProvider.CallState.getState(mResolver);
        return ((1 == imsStatus)
                && (ServiceState.RIL_RADIO_TECHNOLOGY_IWLAN == networkType));
    }

    /**
     * A missing preferred_tty_mode reads as TTY_MODE_OFF, so a device without the setting never
     * takes the TTY branches.
     */
    private int getTTYMode() {
        return android.provider.Settings.Secure.getInt(mResolver,
                "preferred_tty_mode", TelecomManager.TTY_MODE_OFF);
    }

    /**
     * Shown when turning off in type 1 would leave both Wi-Fi calling and LTE data calling off.
     * The dialog cannot be dismissed by back or by an outside touch, so one of its two buttons
     * must be used. Cancel leaves the setting on, since onChanged already set the switch back, and
     * OK writes it off.
     */
    private void noticeCallingPlusDialog(Context context) {
        WfcLog.i("noticeCallingPlusDialog");
        if(mCallingPlusNoticeDialog != null) {
             mCallingPlusNoticeDialog.dismiss();
             mCallingPlusNoticeDialog = null;
        }
        String strTitle = context.getString(R.string.notice_calling_plus_dialog_title);
        String strMsg = context.getString(R.string.notice_calling_plus_dialog_message);
        String strOkButton = context.getString(R.string.dlg_ok);
        String strCancelButton = context.getString(R.string.dlg_cancel);

        AlertDialog.Builder alertDialogMsg =
            new AlertDialog.Builder(context);
        alertDialogMsg
            .setTitle(strTitle
            ).setMessage(strMsg
            ).setNegativeButton(strCancelButton,
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             }).setPositiveButton(strOkButton,
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     sendWFCEnabledIntent(0);
                 }
             });

        AlertDialog alert = alertDialogMsg.create();
        // Gives the dialog a system alert window type rather than the default application window
        // type.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();

        mCallingPlusNoticeDialog = alert;
    }

    /**
     * Keeps TTY and Wi-Fi calling from being on together: Cancel turns Wi-Fi calling off, while
     * the positive button turns it on and also turns TTY off.
     */
    private void updateTTYWarningDialog() {
        WfcLog.i("updateTTYWarningDialog() ");
        if(mTTYWarningDialog != null) {
             mTTYWarningDialog.dismiss();
             mTTYWarningDialog = null;
        }

        String strTitle = mContext.getString(R.string.noti_tty_warning_title);
        String strMsg = mContext.getString(R.string.noti_wfc_tty_warning_msg);
        String strNoButton = mContext.getString(R.string.dlg_cancel);
        String strYesButton = mContext.getString(
                R.string.wificalling_location_service_alert_neg_btn_common);

        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(
                mContext, 34210251);
        alertDialogMsg
            .setTitle(strTitle
            ).setMessage(strMsg
            ).setCancelable(false
            ).setNegativeButton(strNoButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setSwitchChecked(false);
                    dialog.dismiss();
                    sendWFCEnabledIntent(0);
                }
            }).setPositiveButton(strYesButton,
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     setSwitchChecked(true);
                     dialog.dismiss();
                     sendWFCEnabledIntent(1);

                     // The broadcast to all users tells listeners of
                     // ACTION_TTY_PREFERRED_MODE_CHANGED about the TTY_MODE_OFF value written
                     // here.
                     Settings.Secure.putInt(mContext.getContentResolver(),
                             "preferred_tty_mode",
                             TelecomManager.TTY_MODE_OFF);
                     Intent ttyModeChanged = new Intent(
                         TelecomManager.ACTION_TTY_PREFERRED_MODE_CHANGED);
                     ttyModeChanged.putExtra(TelecomManager.EXTRA_TTY_PREFERRED_MODE,
                             TelecomManager.TTY_MODE_OFF);
                     mContext.sendBroadcastAsUser(ttyModeChanged, UserHandle.ALL);

                     Toast.makeText(mContext,R.string.noti_tty_off_toast,
                            Toast.LENGTH_SHORT).show();
                 }
             });

        AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();

        mTTYWarningDialog = alert;
    }

    /**
     * Location mode must be on while Wi-Fi calling is on here. Cancel writes Wi-Fi calling off,
     * and the positive button writes it on and sets LOCATION_MODE to high accuracy. Setting the
     * switch before the write keeps the view consistent until the broadcast comes back.
     */
    private void needUpdateLocationService() {
        if(mUpdateLocationModeDialog != null) {
             mUpdateLocationModeDialog.dismiss();
             mUpdateLocationModeDialog = null;
        }

        String strTitle = mContext.getString(R.string.noti_location_services_title);
        String strMsg = mContext.getString(R.string.noti_location_services_msg);
        String strOnButton = mContext.getString(
                R.string.wificalling_location_service_alert_pos_btn_common);
        String strCancelButton = mContext.getString(R.string.dlg_cancel);

        AlertDialog.Builder alertDialogMsg = new AlertDialog.Builder(
                mContext, 34210251);
        alertDialogMsg
            .setTitle(strTitle
            ).setMessage(strMsg
            ).setCancelable(false
            ).setNegativeButton(strCancelButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WfcLog.i("needUpdateLocationService() click cancel");
                    setSwitchChecked(false);
                    dialog.dismiss();
                    sendWFCEnabledIntent(0);
                }
            }).setPositiveButton(strOnButton,
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     WfcLog.i("needUpdateLocationService() click OK");
                     setSwitchChecked(true);
                     dialog.dismiss();
                     sendWFCEnabledIntent(1);

                     Settings.Secure.putInt(mContext.getContentResolver(),
                             Settings.Secure.LOCATION_MODE,
                             Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                     Toast.makeText(mContext, R.string.noti_location_services_toast,
                            Toast.LENGTH_SHORT).show();
                 }
             });

        AlertDialog alert = alertDialogMsg.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();

        mUpdateLocationModeDialog = alert;
    }

    /**
     * Any value other than 1 is treated as off. The setting is written before the broadcast, so
     * receivers, including mReceiver, read the new value.
     */
    private void sendWFCEnabledIntent(int onOff) {
        WfcLog.i("sendWFCEnabledIntent: " + (onOff==1?"ON":"OFF"));

        if(onOff == 1) {
            Settings.Global.putInt(mResolver, Settings.Global.WFC_IMS_ENABLED, 1);
            Intent intent = new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
            intent.putExtra("enabled", true);
            mContext.sendBroadcast(intent);

        } else {
            Settings.Global.putInt(mResolver, Settings.Global.WFC_IMS_ENABLED, 0);
            Intent intent = new Intent("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED");
            intent.putExtra("enabled", false);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Maps the callingplus property to 1 or 2 only for the exact strings "1" and "2"; any other
     * value, including the "none" default when the property is unset, gives 0.
     */
    private int getSupportType() {
        String strType =
                SystemProperties.get("persist.product.lge.ims.callingplus", "none");
        WfcLog.d("persist.product.lge.ims.callingplus : " + strType);

        if ("1".equals(strType)) {
            return 1;
        }

        if ("2".equals(strType)) {
            return 2;
        }

        return 0;
    }

    /**
     * A broadcast without the enabled extra reads as false and so shows off.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            String action = intent.getAction();
            boolean state = intent.getBooleanExtra("enabled", false);
            if("com.lge.sprintnativewfc.settings.WFC_ENABLE_COMPLETED".equals(action)) {
                WfcLog.i("receive CFI_WFC_ENABLE_COMPLETED state : " + state);
                if(state) {
                    handleWifiCallingStateChanged(WIFICALLING_STATE_ENABLED);
                } else {
                    handleWifiCallingStateChanged(WIFICALLING_STATE_DISABLED);
                }
            }
        }
    };
}
