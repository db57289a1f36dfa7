/*
 * Keeps a switch and its label in step with the stored Wi-Fi calling setting and turns user
 * toggles into a two-step flow. Turning on never checks the switch directly: the switch is reset
 * to off and the confirmation activity opens. Turning off keeps the switch on and asks through a
 * dialog. Confirming that dialog writes the setting and broadcasts enable_complete, which every
 * resumed enabler receives to refresh its switch, label and preferences. Each resume registers the
 * receiver, and pause and cleanup both unregister it, so exactly one of them should follow each
 * resume.
 */
package com.lge.wfcsettings.vzw;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcFeatureUtil;

public class WfcEnabler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context mContext = null;
    private Switch mSwitch = null;
    /**
     * This flag is true only while setSwitchChecked changes the switch itself, so the resulting
     * onCheckedChanged call is ignored rather than treated as a user toggle.
     */
    private boolean mStateMachineEvent = false;
    private Preference mUpdatePref = null;
    private Preference mRoamingPref = null;
    private TextView mTextView = null;
    private ContentResolver mCr = null;
    private AlertDialog mWFCOffDialog = null;

    private IntentFilter mIntentFilter = null;

    /**
     * The context must be non-null, because resume, pause, the dialog and every launch use it
     * without a check.
     */
    public WfcEnabler(Context context, Switch mswitch, TextView textView) {
        mContext = context;
        mSwitch = mswitch;
        mTextView = textView;

        if (mContext != null) {
            mCr = mContext.getContentResolver();
        }
        // The filter matches only the action that the dialog's positive button broadcasts.
        mIntentFilter = new IntentFilter("com.lge.wfcsettings.enable_complete");
    }

    public void resume() {
        Log.d("WFC_WfcEnabler", "resume");
        mContext.registerReceiver(mReceiver, mIntentFilter);

        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);
        }
        if (mTextView != null) {
            mTextView.setOnClickListener(this);
        }

        // The state is re-read from the stored setting on every resume, so changes made while this
        // screen was paused are shown.
        boolean bIsWfcOn = WfcFeatureUtil.isWfcEnabledByUser(mContext);
        setSwitchChecked(bIsWfcOn);
        setPreferenceEnabled(bIsWfcOn);
    }

    public void pause() {
        Log.d("WFC_WfcEnabler", "pause");
        mContext.unregisterReceiver(mReceiver);
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
        }
        if (mTextView != null) {
            mTextView.setOnClickListener(null);
        }
    }

    /** Takes the switch and label of a rebound row; call it between pause and resume. */
    public void setViews(Switch switchView, TextView textView) {
        mSwitch = switchView;
        mTextView = textView;
    }

    /**
     * These preferences are enabled or disabled together with the switch. If they are set after
     * resume, they change only at the next state update.
     */
    public void setPreferences(Preference update, Preference roaming) {
        mUpdatePref = update;
        mRoamingPref = roaming;
    }

    public void cleanup() {
        Log.d("WFC_WfcEnabler", "cleanup");
        mContext.unregisterReceiver(mReceiver);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("WFC_WfcEnabler", "onReceive() action = " + action);

            if ("com.lge.wfcsettings.enable_complete".equals(action)) {
                // A broadcast without "enabled" counts as false and disables the switch and the
                // preferences.
                boolean state = intent.getBooleanExtra("enabled", false);
                Log.d("WFC_WfcEnabler", "receive WFC_ENABLE_COMPLETE state : " + state);
                setSwitchChecked(state);
                setPreferenceEnabled(state);
            }
        }
    };

    private void setSwitchChecked(boolean checked) {
        Log.d("WFC_WfcEnabler", "setSwitchChecked checked="+checked);
        // setChecked is called only when the state differs, with the flag raised around it. For
        // example, with checked=true and the switch already on, nothing toggles and only the label
        // is set to on.
        if (mSwitch != null && checked != mSwitch.isChecked()) {
            mStateMachineEvent = true;
            mSwitch.setChecked(checked);
            mStateMachineEvent = false;
        }
        if (mTextView != null) {
            if (checked) {
                mTextView.setText(R.string.switch_on_text);
            } else {
                mTextView.setText(R.string.switch_off_text);
            }
        }
    }

    private void setPreferenceEnabled(boolean enabled) {
        if (mUpdatePref != null) {
            mUpdatePref.setEnabled(enabled);
        }
        if (mRoamingPref != null) {
            mRoamingPref.setEnabled(enabled);
        }
    }

    private void onChanged(boolean isChecked) {
        // Trace: the user flips the switch on, so isChecked=true; setSwitchChecked(false) sets it
        // back off, and its nested callback returns here. The switch then stays off until a resume
        // or an enable_complete broadcast reports the new state.
        if (mStateMachineEvent) {
            Log.d("WFC_WfcEnabler", "Duplicate Case");
            return;
        }

        if (isChecked) {
            setSwitchChecked(false);

            Intent intent = new Intent();
            intent.setAction("com.lge.wfcsettings.vzw.Confirmation");
            intent.putExtra("settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        } else {
            // When turning off, the switch is forced back on until the dialog is confirmed.
            // Cancelling leaves it on with nothing changed.
            setSwitchChecked(true);
            showWFCOffDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onChanged(isChecked);
    }

    @Override
    public void onClick(View view) {
        Log.d("WFC_WfcEnabler","onClick");
        boolean isChecked = WfcFeatureUtil.isWfcEnabledByUser(mContext);
        onChanged(!isChecked);
    }

    private View showWFCOffDialog() {
        // Any earlier dialog is closed first, so mWFCOffDialog refers to at most one showing
        // dialog.
        dismissWFCOffDialog();
        Log.d("WFC_WfcEnabler", "showWFCOffDialog");
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.wfc_turn_off_dialog, null);

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);

        // When cancelable, back or an outside touch fires onCancel, which clears the dialog
        // reference.
        alertExitMsg.setCancelable(true);
        alertExitMsg.setView(innerView);
        alertExitMsg.setTitle(R.string.app_name);
        alertExitMsg.setPositiveButton(R.string.vzw_wfc_turn_off_btn_title,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The UI is updated before the setting is written and broadcast. When the
                    // broadcast comes back to this enabler, setSwitchChecked(false) finds the
                    // switch already off and only resets the label.
                    setPreferenceEnabled(false);
                    setSwitchChecked(false);

                    WfcFeatureUtil.setWfcSetting(mContext, false);
                    dismissWFCOffDialog();

                    Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                    intent.putExtra("enabled", false);
                    mContext.sendBroadcast(intent);
                }
            });

        alertExitMsg.setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissWFCOffDialog();
                }
            });

        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dismissWFCOffDialog();
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mWFCOffDialog = alert;

        return innerView;
    }

    private void dismissWFCOffDialog() {
        // The reference is cleared only when the dialog is still showing. A dialog closed some
        // other way keeps its reference, but isShowing is then false, so later calls skip it.
        if (mWFCOffDialog != null && mWFCOffDialog.isShowing() == true) {
            Log.d("WFC_WfcEnabler", "dismissWFCOffDialog");
            mWFCOffDialog.dismiss();
            mWFCOffDialog = null;
        }
    }
}
