/*
 * Dialog activity for Wi-Fi calling whose button labels come from string arrays indexed by the
 * "dialog_type" extra, which defaults to 1. onCreate reads the operator property and fills the
 * alert parameters through createDialog. Only then does it call setupAlert, which builds the
 * dialog from them. Type 4 replaces the body with an inflated layout whose text depends on the
 * operator and whose links respond to taps. A new intent with a different type finishes this
 * instance and starts a fresh one. mMsgHandler finishes the activity on EVENT_DIALOG_DISMISS, and
 * onDestroy drops any such message still queued.
 */
package com.lge.wfcsettings.tmus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.lge.wfcsettings.R;

public class WfcEnablerDialog extends AlertActivity
        implements CompoundButton.OnCheckedChangeListener {

    private Resources mResources;
    private boolean mIsMetroPCS = false;
    private boolean misTracfone = false;
    private boolean mChecked;

    private final int TIME_DIALOG_DISMISS = 10000;
    private final int EVENT_DIALOG_DISMISS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String targetOperator = SystemProperties.get("ro.vendor.lge.build.target_operator");
        if ("TRF".equals(targetOperator)) {
            misTracfone = true;
        }

        mResources = getResources();
        // The parameters are filled in place on the inherited mAlertParams, which setupAlert reads
        // afterwards.
        final AlertController.AlertParams p = mAlertParams;

        p.mForceInverseBackground = true;

        if("MPCS".equals(targetOperator)){
            mIsMetroPCS = true;
        }

        createDialog(getIntent(), p);
        setupAlert();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The old type is read before setIntent replaces the intent. With an equal type the dialog
        // stays as built and only getIntent changes. With a different type this instance finishes,
        // and the same intent opens a new one, which runs createDialog again.
        int origIndex = getIntent().getIntExtra("dialog_type", 1);
        setIntent(intent);

        int newIndex = intent.getIntExtra("dialog_type", 1);
        if (newIndex != origIndex) {
            // finish the current dialog
            finish();

            // restart dialog with new type
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Keeps a queued dismiss message from calling finish after the activity is gone.
        mMsgHandler.removeMessages(EVENT_DIALOG_DISMISS);
    }

    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DIALOG_DISMISS:
                    finish();
                    break;
            }
        }
    };

    /**
     * Only records the latest checked state.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mChecked = isChecked;
    }

    private void createDialog(Intent intent, AlertController.AlertParams param) {

        String title = "Wi-Fi Calling";
        // Stays empty, so the message check below never sets a message.
        String message = "";

        int dialogIndex = intent.getIntExtra("dialog_type", 1);
        String msgtitle = intent.getStringExtra("dialog_title");
        // dialogIndex must be a valid index into both arrays, otherwise the lookup throws.
        String positive = mResources.getStringArray(R.array.wfc_dialog_left_btn)[dialogIndex];
        String negative = mResources.getStringArray(R.array.wfc_dialog_right_btn)[dialogIndex];

        param.mTitle = title;
        if (!TextUtils.isEmpty(message)) {
            param.mMessage = message;
        }
        param.mPositiveButtonText = positive;
        // An empty entry in the right-button array gives a dialog with only the positive button.
        if (!TextUtils.isEmpty(negative)) {
            param.mNegativeButtonText = negative;
        }

        if (dialogIndex == 4) {
            param.mTitle = (TextUtils.isEmpty(msgtitle) ? title : msgtitle);

            LayoutInflater infla = LayoutInflater.from(this);
            View view = infla.inflate(R.layout.dialog_view_missing_e911_tmo, null);
            TextView e911_textview = (TextView)view.findViewById(R.id.topmsg);

            // The property holds one value, so at most one flag is true; with neither flag set,
            // the layout's own text stays.
            if (mIsMetroPCS) {
                e911_textview.setText(R.string.missing_e911_msg_metropcs);
            }
            if (misTracfone) {
                e911_textview.setText(R.string.missing_e911_msg_tracfone);
            }

            // Without this movement method the links in the message text would be drawn but would
            // not respond to taps.
            e911_textview.setMovementMethod(LinkMovementMethod.getInstance());

            param.mPositiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
            };
            param.mView = view;
        }
    }
}
