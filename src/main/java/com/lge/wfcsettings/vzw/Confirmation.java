/*
 * Runs a single flow that turns on Wi-Fi Calling, asking the server for the emergency address when
 * needed. Calls from the phone first show a consent dialog. processWFCOnRequest either enables the
 * feature at once, when the stored number matches the line-1 number, or starts a QueryAddress
 * thread. That thread reports result codes to mConfirmationHandler on the main thread, which
 * enables the feature, opens LocationSettingActivity, or shows a network-failure dialog. Phone
 * launches then wait for IMS registration, through a ContentObserver or a 4-second timeout, before
 * broadcasting completion. onStop and onDestroy tear down dialogs, the thread and pending
 * messages.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.ims.ImsStateProvider;
import com.lge.os.PropertyUtils;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class Confirmation extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set true in onStart and cleared when the activity is torn down. While it is false, the
     * handler drops every query result except MSG_TURN_ON, so a reply that arrives after teardown
     * cannot open a screen or change settings.
     */
    private boolean isActive = false;

    private ProgressDialog mProgressDialog = null;
    private AlertDialog mConfirmationDialog = null;
    private AlertDialog mCancelDialog = null;
    private AlertDialog mUpdateCancelDialog = null;
    private AlertDialog mNetworkFailureDialog = null;
    private CheckBox mCheckBox = null;
    private Button continueBtn = null;
    private Button saveBtn = null;
    private LocationSettingFragment locFrag = null;
    private TCAcceptanceFragment tcFrag = null;

    private Context mContext = null;

    /**
     * These flags are copied from the launching intent. mFromPhone selects the consent dialog and
     * the wait for IMS registration; mUpdateCase forces a server query even when the stored number
     * still matches.
     */
    private boolean mUpdateCase = false;
    private boolean mFromSettings = false;
    private boolean mFromPhone = false;
    private boolean mFromNotification = false;
    /**
     * Null when the intent has no "number" extra; it is only echoed back in broadcasts and
     * forwarded to LocationSettingActivity.
     */
    private String iptNumber = null;

    /**
     * The observer is registered on this URI's "service_status" child, not on the URI itself.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.lge.ims.provider.ims_state/volte_state");

    /**
     * Kept apart from QueryAddress's codes 0 to 5 because all of them arrive on the same handler
     * and share one switch.
     */
    private static final int MSG_TURN_ON = 20;
    /**
     * Timeout after which the completion broadcast goes to the dialer even if IMS has not reported
     * registration.
     */
    private static final long VOWIFI_DELAYED_MILIS = 4000L;

    /**
     * The number whose address was last confirmed is kept in Settings.System under the first key.
     * The on/off state is written to Settings.Global as 1 or 0 under the second key. When the
     * third key reads 1, the internet probe is skipped.
     */
    private static final String DEF_VOWIFI_MDN = "def_vowifi_mdn";
    private static final String WFC_IMS_ENABLED = "wfc_ims_enabled";
    private static final String DEF_VOWIFI_SGP_URL_ON_OFF = "def_vowifi_sgp_url_on_off";

    /**
     * Holds -1 until onStop first reads the property while the screen is on.
     */
    private int mlockScreenStatus = -1;
    /**
     * Holds the first entry of the address array from the server and is passed to
     * LocationSettingActivity; it stays null when the array is empty.
     */
    private LocationInfo mSavedAddress = null;

    /**
     * Holds the running query thread, so the error path and teardown can close its connection; it
     * is set to null once it has been stopped.
     */
    private QueryAddress mQueryThread = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent rcvIntent = getIntent();

        mUpdateCase = rcvIntent.getBooleanExtra("update", false);
        mFromSettings = rcvIntent.getBooleanExtra("settings", false);
        mFromPhone = rcvIntent.getBooleanExtra("phone", false);
        mFromNotification = rcvIntent.getBooleanExtra("notification", false);
        iptNumber = rcvIntent.getStringExtra("number");

        Log.d("WFC_Confirmation", "update case : " + mUpdateCase);
        Log.d("WFC_Confirmation", "from settings : " + mFromSettings);
        Log.d("WFC_Confirmation", "from phone : " + mFromPhone);
        Log.d("WFC_Confirmation", "from notification : " + mFromNotification);

        // Launches from the phone need the user's consent first. Every other launch goes straight
        // to the enable logic from onCreate.
        if(mFromPhone) {
            dismissConfirmationDialog();
            showConfirmationDialog();
        } else {
            processWFCOnRequest();
        }
    }

    /**
     * notifyForDescendants is false, so only changes notified on exactly this URI reach the
     * observer.
     */
    public void registerImsObserver(ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(
                Uri.withAppendedPath(CONTENT_URI, "service_status"),
                false, observer);
    }

    public void unregisterImsObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Only status values 1 and 3 count as registered; any other value means the dialer must keep
     * waiting.
     */
    private boolean isImsRegistered() {
        int mRegiStatus = ImsStateProvider.VoLteState.getServiceStatus(mContext.getContentResolver());
        Log.d("WFC_Confirmation", "ImsRegiStatus = " + mRegiStatus);

        return mRegiStatus == 1 ||
                mRegiStatus == 3;
    }

    /**
     * This can be reached three ways: directly when IMS is already registered, from the observer,
     * or from the MSG_TURN_ON timeout. Unregistering the observer and removing the pending timeout
     * first keeps the other two triggers from sending a second broadcast after this one.
     */
    private void sendWiFiCallingTurnOnToDial() {
        Log.i("WFC_Confirmation", "sendWiFiCallingTurnOntoDial()");

        unregisterImsObserver(mObserver);
        if(mConfirmationHandler.hasMessages(MSG_TURN_ON)){
            mConfirmationHandler.removeMessages(MSG_TURN_ON);
        }
        dismissProgressDialog();

        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
        intent.putExtra("enabled", true);
        intent.putExtra("number", iptNumber);
        mContext.sendBroadcast(intent);

        finish();
    }

    /**
     * The Handler is created while the activity is constructed, so onChange runs on the main
     * thread. Changes that still leave IMS unregistered are ignored and the wait goes on.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            if(isImsRegistered()) {
                sendWiFiCallingTurnOnToDial();
            }
        }
    };

    /**
     * The server is queried in two cases: on an update, and when the stored number is missing or
     * differs from the line-1 number. Otherwise the feature is enabled locally with no network
     * access, because the address was already confirmed for this number.
     */
    public void processWFCOnRequest() {
        Log.d("WFC_Confirmation", "processWFCOnRequest");

        if (mUpdateCase) {
            showProgressDialog();
            mQueryThread = new QueryAddress(mContext, mConfirmationHandler);
            mQueryThread.start();
        } else if(!checkVWFMDN()) {
            showProgressDialog();
            mQueryThread = new QueryAddress(mContext, mConfirmationHandler);
            mQueryThread.start();
        } else {
            Log.d("WFC_Confirmation", "Turn on Wi-Fi Calling");
            setWFCSetting(true);

            if(mFromPhone){
                if(isImsRegistered()) {
                    sendWiFiCallingTurnOnToDial();
                } else {
                    // The activity goes to the background instead of finishing, so the observer
                    // and the handler stay alive until sendWiFiCallingTurnOnToDial finishes it.
                    moveTaskToBack(true);

                    registerImsObserver(mObserver);
                    mConfirmationHandler.sendEmptyMessageDelayed(MSG_TURN_ON, VOWIFI_DELAYED_MILIS);
                }

            } else {
                Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                intent.putExtra("enabled", true);
                mContext.sendBroadcast(intent);

                finish();
            }
        }
    }

    /**
     * Returns true only when both numbers are non-empty and equal as strings. After resetVoWiFiMDN
     * the stored value is "0", which is non-empty, so the outcome then depends on the string
     * comparison.
     */
    public boolean checkVWFMDN() {
        boolean result = false;

        String vwfMDN = getVoWiFiMDN();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String mdn = tm.getLine1Number();

        if (vwfMDN == null || vwfMDN.equals("")) {
            result = false;
        } else if (mdn == null || mdn.equals("")) {
            result = false;
        } else {
            if (mdn.equals(vwfMDN)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            continueBtn.setEnabled(true);
        } else {
            continueBtn.setEnabled(false);
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one progress dialog is tracked. Because
     * the dialog is not cancelable, Back does not close it; its cancel listener runs only if
     * cancel() is called in code.
     */
    public void showProgressDialog() {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.vzw_wfc_loading_msg));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        mProgressDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that is already hidden keeps
     * its reference until the next show replaces it.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void dismissConfirmationDialog() {
        Log.d("WFC_Confirmation", "dismissConfirmationDialog");

        if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
            mConfirmationDialog.dismiss();
            mConfirmationDialog = null;
        }
    }

    /**
     * The dialog is cancelable, and its cancel listener sends Back or an outside tap to the same
     * cancel-confirmation dialog as the Cancel button. Turn on runs processWFCOnRequest inside
     * this same activity.
     */
    private void showConfirmationDialog() {
        Log.d("WFC_Confirmation", "showConfirmationDialog");

        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, 34210220);
        LayoutInflater li = LayoutInflater.from(ctw);

        View innerView = li.inflate(R.layout.confirmation_dialog, null);

        //Alert dialog
        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);
        alertExitMsg.setCancelable(true);
        alertExitMsg.setView(innerView);

        alertExitMsg.setTitle(R.string.app_name);
        alertExitMsg.setPositiveButton(R.string.vzw_wfc_turn_on_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processWFCOnRequest();
            }
        });
        alertExitMsg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCancelPressedDialog();
            }
        });
        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                showCancelPressedDialog();
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mConfirmationDialog = alert;
    }

    /**
     * Any earlier cancel dialog is dismissed first, so repeated cancels do not stack dialogs. The
     * new dialog is not cancelable, so its OK button is the only way out: it stores 0, broadcasts
     * enabled=false with the number, shows a toast and finishes.
     */
    private void showCancelPressedDialog() {
        Log.d("WFC_Confirmation", "showCancelPressedDialog");

        if (mCancelDialog != null) {
            mCancelDialog.dismiss();
            mCancelDialog = null;
        }

        String strExitMsg = mContext.getString(R.string.vzw_wfc_cancel_msg);
        String strExitButton = mContext.getString(android.R.string.ok);

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);
        alertExitMsg.setMessage(strExitMsg)
                .setCancelable(false)
                .setNegativeButton(strExitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setWFCSetting(false);

                        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", false);
                        intent.putExtra("number", iptNumber);
                        mContext.sendBroadcast(intent);

                        Toast.makeText(mContext, R.string.vzw_wfc_call_cancel_msg,
                                Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mCancelDialog = alert;
    }

    private void dismissNetworkFailureDialog() {
        if (mNetworkFailureDialog != null) {
            mNetworkFailureDialog.dismiss();
            mNetworkFailureDialog = null;
        }
    }

    private void showNetworkFailureDialog() {
        Log.d("WFC_Confirmation", "showNetworkFailureDialog");
        dismissNetworkFailureDialog();
        String strExitMsg = null;
        String strExitButton = null;

        // First-time enabling and updates use different messages. Updates switch to a third
        // message when WfcFeatureUtil reports MVNO support or a visible SIM.
        if (mUpdateCase == false) {
            strExitMsg = mContext.getString(R.string.vzw_wfc_network_failure_msg);
        } else {
            strExitMsg = mContext.getString(R.string.vzw_wfc_update_network_failure_msg);
            if(WfcFeatureUtil.isWFCsupportedVzwMvno() || WfcFeatureUtil.isVisibleSIM(mContext)){
                strExitMsg = mContext.getString(R.string.vzw_mvno_wfc_update_network_failure_msg);
            }
        }

        strExitButton = mContext.getString(android.R.string.ok);

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);
        alertExitMsg.setMessage(strExitMsg)
                .setCancelable(false)
                .setNegativeButton(strExitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only phone launches turn the setting off and tell the caller. Every
                        // launch sends the "network_error" opt-in broadcast and then finishes.
                        if (mFromPhone) {
                            setWFCSetting(false);

                            Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                            intent.putExtra("enabled", false);
                            intent.putExtra("number", iptNumber);
                            mContext.sendBroadcast(intent);

                            Toast.makeText(mContext, R.string.vzw_wfc_call_cancel_msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        sendOptInNotificationToService("network_error");
                        finish();
                    }
                });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mNetworkFailureDialog = alert;
    }

    /**
     * Runs on the main thread. It receives MSG_TURN_ON and the QueryAddress codes, which come
     * either from the query thread or from the HttpQueryClient that was given this handler.
     */
    private Handler mConfirmationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("WFC_Confirmation", "handleMessage: " + msg.what);

            // MSG_TURN_ON is let through even while inactive. The dialer therefore still receives
            // its completion broadcast when the timeout fires after onStop.
            if (isActive == false && msg.what != MSG_TURN_ON) {
                Log.d("WFC_Confirmation", "handler return");
                return;
            }

            Intent intent = null;

            switch (msg.what) {
                case QueryAddress.REQUEST_LOCATION: {
                    // The feature is enabled directly only for a first-time request that did not
                    // come from a notification, and that came either not from settings or with
                    // opt-in notifications disabled. For example, a launch from settings with
                    // notifications enabled falls through to the address screen instead.
                    if (mUpdateCase == false && mFromNotification == false &&
                           (mFromSettings == false || isOptInNotificationDisabled())) {
                        Toast.makeText(mContext, R.string.vzw_wfc_wfc_turned_on_toast,
                                Toast.LENGTH_SHORT).show();
                        Log.d("WFC_Confirmation", "Turn on Wi-Fi Calling");

                        // The number is saved before the setting is turned on, so the next
                        // processWFCOnRequest passes checkVWFMDN and skips the server.
                        setVoWiFiMDN();
                        setWFCSetting(true);
                        sendOptInNotificationToService("success");

                        // The progress dialog stays up on the phone path until
                        // sendWiFiCallingTurnOnToDial dismisses it, so the user sees loading while
                        // IMS registers.
                        if (mFromPhone) {
                            if(isImsRegistered()) {
                                sendWiFiCallingTurnOnToDial();
                            } else {
                                registerImsObserver(mObserver);
                                mConfirmationHandler.sendEmptyMessageDelayed(MSG_TURN_ON, VOWIFI_DELAYED_MILIS);
                            }
                        } else {
                            dismissProgressDialog();

                            intent = new Intent("com.lge.wfcsettings.enable_complete");
                            intent.putExtra("enabled", true);
                            mContext.sendBroadcast(intent);

                            finish();
                        }
                    } else {
                        // msg.obj must be a LocationInfo array; only its first entry is kept and
                        // forwarded.
                        LocationInfo[] receivedAddr = (LocationInfo[]) msg.obj;
                        Log.d("WFC_Confirmation", "received address len : " + receivedAddr.length);

                        if(receivedAddr.length > 0)
                            mSavedAddress = receivedAddr[0];
                        else
                            Log.d("WFC_Confirmation", "received address is null..");

                        dismissProgressDialog();
                        intent = new Intent(Confirmation.this, LocationSettingActivity.class);
                        // CLEAR_TOP reuses an existing LocationSettingActivity instead of stacking
                        // a second one. overridePendingTransition(0,0) removes the switch
                        // animation.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("update", mUpdateCase);
                        intent.putExtra("settings", mFromSettings);
                        intent.putExtra("phone", mFromPhone);
                        intent.putExtra("locationinfo", mSavedAddress);

                        Confirmation.this.startActivityAsUser(intent, UserHandle.CURRENT);

                        Confirmation.this.overridePendingTransition(0,0);
                        finish();
                    }
                }
                    break;
                case QueryAddress.ADDRESS_NOTI_NO_LOCATION: {
                    dismissProgressDialog();

                    // On an update, the server having no address means the earlier confirmation is
                    // void. The stored number is reset to "0", the setting is turned off, and
                    // listeners are told before the user is sent to enter an address.
                    if (mUpdateCase) {
                        Log.d("WFC_Confirmation", "Emergency address is deleted from server MDN is 0");
                        resetVoWiFiMDN();
                        setWFCSetting(false);

                        intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", false);
                        mContext.sendBroadcast(intent);
                    }

                    // This intent carries no "update" extra, so LocationSettingActivity gets its
                    // default for it. It does carry the number, unlike the REQUEST_LOCATION path.
                    intent = new Intent(Confirmation.this, LocationSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("settings", mFromSettings);
                    intent.putExtra("phone", mFromPhone);
                    intent.putExtra("number", iptNumber);

                    Confirmation.this.startActivityAsUser(intent, UserHandle.CURRENT);

                    Confirmation.this.overridePendingTransition(0,0);
                    finish();
                }

                    break;
                case QueryAddress.REQUEST_ERROR:
                    // Both the HTTP connection and the thread are stopped before the dialog
                    // appears, so no later result from this query can arrive after the error.
                    if (mQueryThread != null) {
                        Log.d("WFC_Confirmation", "stop mQueryThread");
                        mQueryThread.stopClient();
                        mQueryThread.interrupt();
                        mQueryThread = null;
                    }
                    dismissProgressDialog();
                    showNetworkFailureDialog();
                    break;

                // Fired when IMS has not registered within 4 seconds; the dialer is notified
                // anyway.
                case MSG_TURN_ON:
                    sendWiFiCallingTurnOnToDial();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Worker thread that checks connectivity and then asks HttpQueryClient for the location. It
     * reports only REQUEST_ERROR itself; other results come through the shared handler.
     */
    private class QueryAddress extends Thread {
        Handler handler = null;
        Context context = null;
        HttpQueryClient queryClient = null;

        public final static int REQUEST_LOCATION = 0;
        public final static int PARTIAL_REQUEST_SUCCESS = 1;
        public final static int REQUEST_ERROR = 2;
        public final static int ADDRESS_NOTI_NO_LOCATION = 3;
        public final static int PARTIAL_ADDRESS_NOT_FOUND = 4;
        public final static int ALTERNATIVE_ADDRESS = 5;

        QueryAddress(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
            // The client gets the same handler, so its results arrive in mConfirmationHandler with
            // the codes declared above.
            this.queryClient = new HttpQueryClient(this.context, handler);
        }

        public void stopClient() {
            this.queryClient.closeWfcConnection();
        }

        @Override
        public void run() {
            // When mobile data or Wi-Fi reports connected, the outcome rests on the HTTP probe
            // alone, and a failed probe gives REQUEST_ERROR even if the cellular type would pass.
            // Only when neither is connected does the radio network type decide.
            if (isInternetAvailable()) {
                if (isInternetConnectionAvailable()) {
                    Log.d("WFC_Confirmation", "query to server");

                    queryClient.sendLocationQuery(REQUEST_LOCATION, null);
                } else {
                    handler.sendEmptyMessage(REQUEST_ERROR);
                }

                return;
            } else if (isNetworkAvailable()) {
                queryClient.sendLocationQuery(REQUEST_LOCATION, null);
            } else {
                handler.sendEmptyMessage(REQUEST_ERROR);
            }
        }

        /**
         * Uses the outer activity's mContext rather than this thread's context field. Any type not
         * listed, including unknown, counts as unusable.
         */
        public boolean isNetworkAvailable() {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tm.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case 19: // LTE carrier aggregation
                    Log.d("WFC_Confirmation", "isNetworkAvailable - Possible network(" + networkType + ")");
                    return true;

                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    Log.d("WFC_Confirmation", "isNetworkAvailable -IMPOSSIBLE network(" + networkType + ")");
                    return false;
            }
        }

        public boolean isInternetAvailable() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mMobileDataInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mWifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A missing NetworkInfo for a transport is treated as not connected.
            boolean isMobileConnected = (mMobileDataInfo == null) ? false : mMobileDataInfo.isConnected();
            boolean isWifiConnected = (mWifiInfo == null) ? false : mWifiInfo.isConnected();

            if (!(isMobileConnected || isWifiConnected)) {
                Log.d("WFC_Confirmation", "isInternetAvailable false");
                return false; // neither mobile data nor Wi-Fi is connected
            }
            Log.d("WFC_Confirmation", "isInternetAvailable true");
            return true;
        }

        private boolean isInternetConnectionAvailable() {
            int mResponseCode = 0;
            HttpURLConnection mHttpUrlConnection = null;
            URL url = null;

            // When the flag reads 1, the probe is skipped and the link is assumed usable; any
            // other value, including the default -1, runs the probe.
            if(Settings.System.getInt(mContext.getContentResolver(), DEF_VOWIFI_SGP_URL_ON_OFF, -1) == 1)
            {
                return true;
            }

            try {
                url = new URL("http://clients3.google.com/generate_204");

                mHttpUrlConnection = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so a captive portal that answers 302 gets that code
                // back instead of the final page's 200.
                mHttpUrlConnection.setInstanceFollowRedirects(false);
                // Each of connect and read may wait up to 10 seconds, so this check can hold the
                // thread for about 20 seconds before reporting.
                mHttpUrlConnection.setConnectTimeout(10000);
                mHttpUrlConnection.setReadTimeout(10000);
                mHttpUrlConnection.setUseCaches(false);

                mResponseCode = mHttpUrlConnection.getResponseCode();
                Log.d("WFC_Confirmation", "isInternetConnectionAvailable - We got a valid response : " + mResponseCode);
            } catch (UnknownHostException e) {
                            Log.d("WFC_Confirmation", "isInternetConnectionAvailable - Unknown Host Exception Probably not an internet connection: " + e);
                            return false;
                        } catch (ConnectException e) {
                            Log.d("WFC_Confirmation", "isInternetConnectionAvailable - Connect Exception Probably not an internet connection: " + e);
                            return false;
                        } catch (IOException e) {
                            Log.d("WFC_Confirmation", "IOException - probably not a portal: " + e);
                return false;
            } finally {
                // The connection is released on every path, including the early returns from the
                // catch blocks.
                if (mHttpUrlConnection != null) {
                    mHttpUrlConnection.disconnect();
                }
            }

            // Only an exact 204 counts as real internet access. A 200 login page or a 302 redirect
            // returns false, which becomes REQUEST_ERROR.
            if (mResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void onStart() {
        Log.d("WFC_Confirmation", "onStart()");
        super.onStart();

        // Results from the query thread are handled only after this point.
        isActive = true;
    }

    @Override
    public void onPause() {
        Log.d("WFC_Confirmation", "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("WFC_Confirmation", "onResume()");
        super.onResume();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.d("WFC_Confirmation", "onMultiWindowModeChanged : " +
                (isInMultiWindowMode ? "ON" : "OFF"));
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onStop() {
        Log.d("WFC_Confirmation", "onStop()");
        super.onStop();

        PowerManager pm = (PowerManager) Confirmation.this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();

        // When the screen is off, or the property reads anything other than 0, the flow keeps
        // running in the background, so turning the screen off does not cancel a pending query.
        if (isScreenOn) {
            mlockScreenStatus = getLockScreenStatusValue();

            // tear down only when the keyguard status property reads 0
            if (mlockScreenStatus == 0) {
                isActive = false;

                dismissProgressDialog();
                dismissNetworkFailureDialog();
                dismissConfirmationDialog();

                if (mQueryThread != null) {
                    Log.d("WFC_Confirmation", "stop mQueryThread");
                    mQueryThread.stopClient();
                    mQueryThread.interrupt();
                    mQueryThread = null;
                }

                // Pending result codes are dropped, so a result queued before the stop is never
                // handled afterwards.
                RemoveHandlerAllMessages();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("WFC_Confirmation", "onDestroy()");
        super.onDestroy();
        
        // Runs on every destroy, so an IMS wait that is still pending cannot call back into a
        // finished activity.
        unregisterImsObserver(mObserver);

        // This is only reached when onStop did not already tear down, for example because the
        // screen was off when the activity stopped.
        if (isActive) {
            Log.d("WFC_Confirmation", "close all dialog");
            isActive = false;

            dismissProgressDialog();
            dismissNetworkFailureDialog();
            dismissConfirmationDialog();

            if (mQueryThread != null) {
                Log.d("WFC_Confirmation", "stop mQueryThread");
                mQueryThread.stopClient();
                mQueryThread.interrupt();
                mQueryThread = null;
            }

            RemoveHandlerAllMessages();
        }
    }

    /**
     * Removes the six QueryAddress codes but not MSG_TURN_ON, so a pending IMS timeout survives
     * this cleanup.
     */
    private void RemoveHandlerAllMessages() {
        if (mConfirmationHandler != null) {
            if (mConfirmationHandler.hasMessages(QueryAddress.REQUEST_LOCATION)) {
                Log.d("WFC_Confirmation", "remove REQUEST_SUCCESS");
                mConfirmationHandler.removeMessages(QueryAddress.REQUEST_LOCATION);
            }

            if (mConfirmationHandler.hasMessages(QueryAddress.PARTIAL_REQUEST_SUCCESS)) {
                Log.d("WFC_Confirmation", "remove PARTIAL_REQUEST_SUCCESS");
                mConfirmationHandler.removeMessages(QueryAddress.PARTIAL_REQUEST_SUCCESS);
            }

            if (mConfirmationHandler.hasMessages(QueryAddress.REQUEST_ERROR)) {
                Log.d("WFC_Confirmation", "remove REQUEST_ERROR");
                mConfirmationHandler.removeMessages(QueryAddress.REQUEST_ERROR);
            }

            if (mConfirmationHandler.hasMessages(QueryAddress.ADDRESS_NOTI_NO_LOCATION)) {
                Log.d("WFC_Confirmation", "remove ADDRESS_NOT_FOUND");
                mConfirmationHandler.removeMessages(QueryAddress.ADDRESS_NOTI_NO_LOCATION);
            }

            if (mConfirmationHandler.hasMessages(QueryAddress.PARTIAL_ADDRESS_NOT_FOUND)) {
                Log.d("WFC_Confirmation", "remove PARTIAL_ADDRESS_NOT_FOUND");
                mConfirmationHandler.removeMessages(QueryAddress.PARTIAL_ADDRESS_NOT_FOUND);
            }

            if (mConfirmationHandler.hasMessages(QueryAddress.ALTERNATIVE_ADDRESS)) {
                Log.d("WFC_Confirmation", "remove ALTERNATIVE_ADDRESS");
                mConfirmationHandler.removeMessages(QueryAddress.ALTERNATIVE_ADDRESS);
            }
        }
    }

    /**
     * The property defaults to "0", so a missing value counts as the state that allows teardown in
     * onStop. A non-numeric value would make parseInt throw.
     */
    private int getLockScreenStatusValue() {
        String keyGuardStatus =
                PropertyUtils.getInstance().get(2100, "0");
        return Integer.parseInt(keyGuardStatus);
    }

    private String getVoWiFiMDN() {
        return Settings.System.getString(mContext.getContentResolver(), DEF_VOWIFI_MDN);
    }

    /**
     * Nothing is written when the line-1 number is null. An empty string is stored, and
     * checkVWFMDN treats it as missing.
     */
    private void setVoWiFiMDN() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String mdn = tm.getLine1Number();

        if (mdn != null) {
            Settings.System.putString(mContext.getContentResolver(), DEF_VOWIFI_MDN, mdn);
        }
    }

    /**
     * Writes "0" rather than removing the value, so later reads see a non-empty string that must
     * still equal the line-1 number.
     */
    private void resetVoWiFiMDN() {
        Settings.System.putString(mContext.getContentResolver(), DEF_VOWIFI_MDN, "0");
    }

    private void setWFCSetting(boolean bOn) {
        // Other components see 1 for on and 0 for off under this Global key.
        Settings.Global.putInt(mContext.getContentResolver(), WFC_IMS_ENABLED, bOn ? 1: 0);
    }

    /**
     * The reason is "success" after a direct enable and "network_error" after a failure is
     * acknowledged.
     */
    private void sendOptInNotificationToService(String reason) {
        Intent intent = new Intent("com.lge.wfcsettings.optin_notification");
        intent.putExtra("reason", reason);
        mContext.sendBroadcast(intent);
    }

    private boolean isOptInNotificationDisabled() {
        // Defaults to false, so unless the flag is set, opt-in notifications count as enabled and
        // settings launches go to the address screen.
        return WfcDBSetting.getBoolean(mContext, "OPT_IN_NOTI_DISABLED", false, 6);
    }
}
