/*
 * Keeps a Wi-Fi calling on/off switch, its label and an error and link area in step with status
 * values stored through WfcDBSetting. A user toggle writes WFC_SWITCH and clears
 * WFC_OFF_BY_SERVER. Every path ends in updateSwitch, which rereads WFC_SETTINGS_STATUS and sets
 * the enabled and checked state: a toggle, a content-observer notification, a delayed handler
 * message or a status broadcast. The owner must call resume to attach the listeners and the
 * observer, and pause to detach them. setSwitch, setSwitchTextView and setErrorViews take views
 * that the owner has rebound. mStateMachineEvent links setSwitchChecked to onChanged so that
 * checks made by the code are not written back as user choices.
 */
package com.lge.wfcsettings.tmus;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WfcEnabler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * True on any build type other than "user"; an unset property counts as "user", so the extra
     * logging stays off.
     */
    private static final boolean DEBUG_LOG = (!SystemProperties.get("ro.build.type", "user").equals("user"));

    private static boolean sIsTracfone = false;
    private static boolean sIsMetro = false;

    /**
     * Set only while setSwitchChecked calls setChecked, so the listener callback it triggers
     * returns early in onChanged instead of writing WFC_SWITCH back.
     */
    private boolean mStateMachineEvent = false;
    /**
     * Last status taken from the observer or the broadcast; updateSwitch reads the stored value
     * itself rather than this field.
     */
    private int mStatus = 0;
    private int mPreviousStatus = 0;
    private String mStr;

    private AlertDialog mLocationServiceDialog = null;
    private AlertDialog mMobileDataServiceDialog = null;
    private AlertDialog mNoWiFiSigDialog = null;

    static {
        // Operator flags are read once per class load. The property holds a single value, so at
        // most one flag becomes true. The flags choose the link target and which error codes show
        // the link row.
        if ("TRF".equals(SystemProperties.get("ro.vendor.lge.build.target_operator"))) {
            sIsTracfone = true;
        } else if ("MPCS".equals(SystemProperties.get("ro.vendor.lge.build.target_operator"))) {
            sIsMetro = true;
        }
    }

    /**
     * resume registers this only on the WFC_SETTINGS_STATUS entry, with descendants excluded. Its
     * Handler binds to the thread that constructs this object, so onChange runs there and then
     * calls updateSwitch to redraw.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WfcLog.i("WFC_SETTINGS_STATUS/WFC_SETTINGS_SUMMARY Changed");
            mStatus = WfcDBSetting.getInt(mContext,
                    "WFC_SETTINGS_STATUS", 0,
                    1);
            mStr = WfcDBSetting.getString(mContext,
                    "WFC_SETTINGS_SUMMARY", "",
                    1);
            WfcLog.d("mStatus : " + mStatus);

            updateSwitch();
        }
    };

    private final IntentFilter mIntentFilter;

    // Handles Wi-Fi calling status broadcasts.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WfcLog.d("onReceive : " + action);

            // Only this action is acted on; the status and its text are copied into the fields and
            // passed to onWifiCallStateChanged, which decides enablement.
            if ("com.movial.WFC_STATUS".equals(action)) {
                mStatus = intent.getIntExtra("IMS_WIFI_STATUS", 0);
                mStr = intent.getStringExtra("IMS_WIFI_STATUS_STRING");

                onWifiCallStateChanged(mStatus, mStr);
            }
        }
    };

    private Context mContext;
    private Switch mSwitch;
    private TextView mTextView;
    private TextView mErrorTextView;
    private TextView mUrlTextView;
    private LinearLayout mErrorTextLinear;
    private LinearLayout mUrlTextLinear;

    private boolean mListenerRegistered;

    private TelephonyManager mTelephonyManager;

    private static final int EVENT_ON_SWITCH_CHANGED = 1;

    /**
     * Queue for delayed refreshes. onWifiCallStateChanged removes any pending
     * EVENT_ON_SWITCH_CHANGED before posting, so at most one refresh is ever waiting.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ON_SWITCH_CHANGED:
                    updateSwitch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores the views and builds the filter; nothing is listened to until resume. Views may
     * be null, and most uses check for that.
     */
    public WfcEnabler(Context context, Switch comp, TextView textComp, TextView errorTextComp,
                    TextView urlTextComp, LinearLayout errorTextLinearComp, LinearLayout urlTextLinearComp) {
        mContext = context;
        mSwitch = comp;
        mTextView = textComp;
        mErrorTextView = errorTextComp;
        mUrlTextView = urlTextComp;
        mErrorTextLinear = errorTextLinearComp;
        mUrlTextLinear = urlTextLinearComp;
        mListenerRegistered = false;
        mIntentFilter = new IntentFilter("com.movial.WFC_STATUS");

        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void resume() {
        if (DEBUG_LOG) {
            WfcLog.d("resume");
        }

        // The flag makes repeated resume calls harmless: the listeners and the observer are
        // attached once, while the refresh below runs every time.
        if (!mListenerRegistered) {
            if (mSwitch != null) {
                mSwitch.setOnCheckedChangeListener(this);
            }
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
            }

            mContext.getContentResolver().registerContentObserver(
                Uri.withAppendedPath(WfcDBSetting.CONTENT_URI,
                    "WFC_SETTINGS_STATUS"), false, mObserver);
            mContext.registerReceiver(mReceiver, mIntentFilter);
            mListenerRegistered = true;
        }

        // Refreshes even when already registered, so a status that changed while paused is shown
        // on return.
        updateSwitch();
    }

    public void pause() {
        if (DEBUG_LOG) {
            WfcLog.d("pause");
        }

        // Mirrors resume; a second pause without a resume in between does nothing.
        if (mListenerRegistered) {
            if (mSwitch != null) {
                mSwitch.setOnCheckedChangeListener(null);
            }

            if (mTextView != null) {
                mTextView.setOnClickListener(null);
            }
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mContext.unregisterReceiver(mReceiver);
            mListenerRegistered = false;
        }
    }

    public void setSwitch(Switch switch_) {
        WfcLog.i("");
        if (switch_ != null) {
            // The old switch's listener is removed before the swap, so the stale view can no
            // longer drive onChanged. The new switch gets this listener plus a click listener that
            // does nothing.
            if (mSwitch != switch_) {
                if (mSwitch != null) {
                    mSwitch.setOnCheckedChangeListener(null);
                }
                mSwitch = switch_;
                mSwitch.setOnCheckedChangeListener(this);
                mSwitch.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// do nothing
					}
				});
            }
        }
        // Runs even when the switch is null or unchanged, so the current views always reflect the
        // stored status.
        updateSwitch();
    }

    public void setSwitchTextView(Switch switchWidget, TextView textView) {
        WfcLog.i("");
        if (textView != null) {
            // The click listener moves from the old label to the new one; setSwitch then handles
            // the switch and the refresh.
            if (mTextView != textView) {
                if (mTextView != null) {
                    mTextView.setOnClickListener(null);
                }
                mTextView = textView;
                mTextView.setOnClickListener(this);
            }
        }

        setSwitch(switchWidget);
    }

    /** Takes the error and link views of a rebound row; the next redraw shows the state on them. */
    public void setErrorViews(TextView errorTextView, TextView urlTextView,
                    LinearLayout errorTextLinear, LinearLayout urlTextLinear) {
        mErrorTextView = errorTextView;
        mUrlTextView = urlTextView;
        mErrorTextLinear = errorTextLinear;
        mUrlTextLinear = urlTextLinear;
    }

    /**
     * Turns a user request into stored values: 1 for on and 2 for off in WFC_SWITCH. The switch is
     * then redrawn from WFC_SETTINGS_STATUS, not from isChecked. For example, with the status
     * still unset (0), checking the switch writes 1, but updateSwitch calls
     * setSwitchChecked(false) and the switch returns to off.
     */
    private void onChanged(boolean isChecked) {
        WfcLog.d("onChanged / isChecked = " + isChecked);

        // Changes made by setSwitchChecked land here too; skipping them keeps a redraw from being
        // stored as a user choice.
        if (mStateMachineEvent) {
            WfcLog.d("Duplicate Case");
            return;
        }

        if (isChecked) {
            WfcLog.d("Switch OFF -> ON");

            WfcDBSetting.updateInt(mContext, "WFC_SWITCH",
                    1, 1);


        } else {
            WfcLog.d("Switch ON -> OFF");

            WfcDBSetting.updateInt(mContext, "WFC_SWITCH",
                    2, 1);
        }

        // Any user action clears the server-off mark, which setSwitchChecked uses to decide
        // whether to show the stored error summary.
        WfcDBSetting.putInt(mContext, "WFC_OFF_BY_SERVER",
                0, 1);

        updateSwitch();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WfcLog.d("onChecked Changed isChecked: " + isChecked);
        onChanged(isChecked);
    }

    public void onWifiCallStateChanged(int callState, String errorString) {
        if (DEBUG_LOG) {
            WfcLog.d("onWifiCallStateChanged : " + callState + ", error: " + errorString);
        }

        // During any non-idle call state the controls are disabled, and the method stops without
        // touching the pending refresh.
        if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            setEnabled(false);
            return;
        }

        mHandler.removeMessages(EVENT_ON_SWITCH_CHANGED);

        // Status 2, 3 and 0 all disable the controls, and for 0 a refresh follows 3000 ms later.
        // For example, status 0 at t=0 and again at t=1 s gives a single updateSwitch at t=4 s,
        // because of the removal above. Any other value enables the controls without changing the
        // checked state.
        switch (callState) {
            case 2:
                setEnabled(false);
                break;
            case 3:
                setEnabled(false);
                break;
            case 0:
                setEnabled(false);
                mHandler.sendEmptyMessageDelayed(EVENT_ON_SWITCH_CHANGED, 3000);
                break;
            default:
                setEnabled(true);
                break;
        }
    }

    public void onClick(View v) {
        // The request is the inverse of the user-enabled setting as WfcFeatureUtil reports it, not
        // of the switch's drawn state.
        final boolean isChecked = WfcFeatureUtil.isWfcEnabledByUser(mContext);
        WfcLog.d("onClick : isChecked: " + isChecked);

        if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            WfcLog.d("onClick - during call ");
            return;
        }

        // Clicks from any other view are ignored.
        if (v == mSwitch || v == mTextView) {
            onChanged(!isChecked);
        }
    }

    public void setEnabled(boolean enabled) {
        if (mSwitch != null) {
            mSwitch.setEnabled(enabled);
        }

        if (mTextView != null) {
            mTextView.setEnabled(enabled);
        }
    }

    /**
     * Redraws a state computed elsewhere: the check, the on/off label, and the error and link
     * rows.
     */
    public void setSwitchChecked(boolean checked) {
        if (mSwitch != null) {
            // setChecked is called only on a real difference, and mStateMachineEvent wraps the
            // call so the resulting onCheckedChanged is dropped.
            if (checked != mSwitch.isChecked()) {
                mStateMachineEvent = true;

                mSwitch.setChecked(checked);

                mStateMachineEvent = false;
            }
        }

        int mIsWfcOffByServer = WfcDBSetting.getInt(mContext,
                "WFC_OFF_BY_SERVER",
                0,
                1);

        if (mTextView != null) {
            if (checked) {
                mTextView.setText(mContext.getString(R.string.switch_on_text));
            } else {
                mTextView.setText(mContext.getString(R.string.switch_off_text));
            }

            // With the server-off mark at 1, the error summary is shown only if it starts with
            // "Error" and all four error and link views exist. Otherwise the rows keep their
            // current visibility.
            if (mIsWfcOffByServer == 1) {
                mStr = WfcDBSetting.getString(mContext,
                        "WFC_ENABLER_ERROR_SUMMARY", "", 1);

                if (mStr != null && mStr.startsWith("Error") &&
                        mErrorTextLinear != null && mErrorTextView != null &&
                        mUrlTextLinear != null && mUrlTextView != null) {
                    mErrorTextView.setText(mStr);
                    mErrorTextLinear.setVisibility(View.VISIBLE);
                    mErrorTextView.setVisibility(View.VISIBLE);

                    // The link row is shown for any summary containing "REG09", and for "ER081"
                    // only when sIsTracfone. Any other error keeps its text but hides the link
                    // row.
                    if (mStr.contains("REG09") || (sIsTracfone && mStr.contains("ER081"))) {
                        mUrlTextLinear.setVisibility(View.VISIBLE);
                        mUrlTextView.setVisibility(View.VISIBLE);

                        setURLText();
                    } else {
                        hideTextView(false);
                    }
                }
            } else {
                // Without the server-off mark, both the error row and the link row are hidden.
                hideTextView(true);
            }
        }
    }

    private void updateSwitch() {
        int wfcStatus = WfcDBSetting.getInt(mContext,
                        "WFC_SETTINGS_STATUS", 0,
                        1);

        WfcLog.i("wfcStatus : " + wfcStatus);

        // Status mapping: 1 is enabled and on, 2 is disabled and off, 3 is disabled but on.
        // Anything else, including the default 0 when unset, is enabled and off.
        switch (wfcStatus) {
            case 1:
                setEnabled(true);
                setSwitchChecked(true);
                break;
            case 2:
                setEnabled(false);
                setSwitchChecked(false);
                break;
            case 3:
                setEnabled(false);
                setSwitchChecked(true);
                break;
            default:
                setEnabled(true);
                setSwitchChecked(false);
                break;
        }
    }

    /**
     * Where their views exist, the link row is always hidden and the error row only when the
     * argument is true.
     */
    private void hideTextView(boolean isSwitchOffByAppError) {
        if (mErrorTextLinear != null && mErrorTextView != null) {
            if (isSwitchOffByAppError) {
                mErrorTextView.setVisibility(View.GONE);
                mErrorTextLinear.setVisibility(View.GONE);
            }
            if (mUrlTextView != null && mUrlTextLinear != null) {
                mUrlTextView.setVisibility(View.GONE);
                mUrlTextLinear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the label from the resource, then compiles that same text as the pattern, so the label
     * becomes a single link. The transform discards the matched text and returns a fixed target
     * chosen by the operator flags: sIsTracfone first, then sIsMetro, then a default.
     */
    private void setURLText() {
        mUrlTextView.setText(R.string.missing_e911_url);
        Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                if (sIsTracfone) {
                    url = "https://e911.carrier-a.example";
                } else {
                    if (sIsMetro) {
                        url = "https://e911.carrier-b.example/register";
                    } else {
                        url = "https://e911.carrier-c.example/register";
                    }
                }
                return url;
            }
        };
        Pattern pattern = Pattern.compile(mContext.getString(R.string.missing_e911_url));
        Linkify.addLinks(mUrlTextView, pattern, "", null, mTransform);
    }
}
