/*
 * Guides the user through accepting terms and then entering an address, sends that address through
 * an HttpQueryClient on a background thread, and acts on the outcome. The outcome comes back as
 * messages to mLocationSettingActivityHandler. Each message either opens a dialog (alternative
 * addresses, full or partial address error, partial-address confirmation, network failure) or
 * completes the flow: it broadcasts "com.lge.wfcsettings.enable_complete", may change the WFC
 * setting, and finishes. The intent flags updateCase, fromSettings and fromPhone are read once in
 * onCreate and decide what cancel, back and success do. The static isActive flag and mAddThread
 * tie the lifecycle callbacks to the handler, so results that arrive after onStop are dropped. A
 * phone launch waits for IMS registration, or for a 4-second timeout, before it reports success.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ims.ImsStateProvider;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.ArrayList;

public class LocationSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * True on every build type other than "user"; here it only decides whether the full address is
     * logged when Save is pressed.
     */
    private static final boolean DEBUG = !"user".equals(Build.TYPE);
    private Context mContext = null;
    private AlertDialog mCancelDialog = null;
    private AlertDialog mFullAddrErrorDialog = null;
    private AlertDialog mPartialAddrErrorDialog = null;
    private AlertDialog mAlternativeAddrDialog = null;
    private AlertDialog mPartialAddrConfirmDialog = null;
    private AlertDialog mNetworkFailureDialog = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Both fragments are created once in onCreate and reused by every swapFragement call. locFrag
     * is the single source of address values for the first request and for every retry from a
     * dialog.
     */
    private LocationSettingFragment locFrag = null;
    private TCAcceptanceFragment tcFrag = null;
    private TextWatcher mTextWatcher = null;
    private Button cancelBtn = null;
    private Button continueBtn = null;
    private Button saveBtn = null;

    /**
     * The row for the user's own typed address, placed in the alternative-address dialog header.
     * Its checked state decides whether OK saves anyway or submits the checked alternative.
     */
    private AddressListLayout iptAddr = null;
    private ListView alternativeAddrListView = null;
    /**
     * Filled from the MESSAGE_ALTERNATIVE_ADDRESS payload just before the dialog is built. Its
     * indexes are list positions minus one, because the header takes position 0.
     */
    private ArrayList<LocationInfo> alternativeAddrItems = null;
    /**
     * The query thread currently in flight. A new thread replaces it on every submit. It is
     * stopped, interrupted and set to null on a request error and in onStop, so the second stop
     * path skips a thread the first one already handled.
     */
    private AddAddress mAddThread = null;
    /**
     * Set from the "update" extra. True means an existing address is being changed, so cancel and
     * success never turn the WFC setting on or off.
     */
    private boolean updateCase = false;
    private boolean fromSettings = false;
    /**
     * Set from the "phone" extra. On first-time enable it makes success wait for IMS registration
     * and makes back and network failure turn WFC off.
     */
    private boolean fromPhone = false;
    /**
     * Null when the "number" extra is absent. It is only forwarded in enable_complete broadcasts.
     */
    private String iptNumber = null;
    private IntentFilter mIntentFilter = null;
    /**
     * Static, so it is shared by every instance of this activity. onStart sets it; onStop clears
     * it only while the screen is interactive. The handler drops every result except
     * MESSAGE_WFC_ON_TURNED while it is false.
     */
    private static boolean isActive = false;
    /**
     * Base URI of the IMS state provider; the observer registers on its "service_status" child.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.lge.ims.provider.ims_state/volte_state");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Built once here. mReceiver is registered with it in onResume and unregistered in
        // onPause, so SIM changes are only seen while the activity is resumed.
        mIntentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");

        setContentView(R.layout.location_setting_container);

        // Attached to locFrag, so every edit to the address form re-evaluates the Save button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only when nullCheck() returns false. Any other result, after any
                // keystroke, disables it again.
                if(locFrag.nullCheck() == false) {
                    saveBtn.setEnabled(true);
                } else {
                    saveBtn.setEnabled(false);
                }
            }
        };

        cancelBtn = (Button)findViewById(R.id.cancel_btn);
        continueBtn = (Button)findViewById(R.id.continue_btn);
        saveBtn = (Button)findViewById(R.id.save_btn);
        locFrag = new LocationSettingFragment();
        if(locFrag != null) {
            locFrag.setTextWatcher(textWatcher);
        }
        tcFrag = new TCAcceptanceFragment();
        if(tcFrag != null) {
            tcFrag.setCheckBoxListener(LocationSettingActivity.this);
        }
        Intent rcvIntent = getIntent();
        // Each flag defaults to false when its extra is missing, so a bare launch behaves as a
        // first-time enable that came from neither Settings nor the phone.
        updateCase = rcvIntent.getBooleanExtra("update", false);
        fromSettings = rcvIntent.getBooleanExtra("settings", false);
        fromPhone = rcvIntent.getBooleanExtra("phone", false);
        iptNumber = rcvIntent.getStringExtra("number");
        LocationInfo objLocationInfo = rcvIntent.getParcelableExtra("locationinfo");
        Log.d("WFC_LocationSettingActivity", "update case : " + updateCase);
        Log.d("WFC_LocationSettingActivity", "from settings : " + fromSettings);
        Log.d("WFC_LocationSettingActivity", "from phone : " + fromPhone);
        Log.d("WFC_LocationSettingActivity", "hasLocationInfo : " + (objLocationInfo != null));

        // An incoming LocationInfo skips the terms step and prefills the form. Save is enabled
        // after swapFragement(1) because that call disables it; reversing the two lines would
        // leave Save off.
        if (objLocationInfo != null) {
            swapFragement(1);
            if(locFrag != null) {
                locFrag.setAddress(objLocationInfo);
            }
            saveBtn.setEnabled(true);
        } else {
            swapFragement(0);
        }

        // Continue is only enabled while the terms checkbox is checked (see onCheckedChanged), so
        // this swap only happens after acceptance.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapFragement(1);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftwareKeyboard(v);
                // A null result is only logged; the request below is started in either case.
                LocationInfo objLocationInfo = locFrag.getAddrValues();
                if (objLocationInfo == null) {
                    Log.d("WFC_LocationSettingActivity", "location info values is null!!");
                } else if (DEBUG) {
                    Log.d("WFC_LocationSettingActivity", objLocationInfo.toString());
                }
                // The progress dialog goes up before the thread starts, and every handler case
                // that ends the wait dismisses it.
                showProgressDialog();
                // Request type 1 is used for a first submit and for a chosen alternative; type 2
                // is used only from the partial-address confirmation.
                mAddThread = new AddAddress(mContext, mLocationSettingActivityHandler, objLocationInfo, 1);
                mAddThread.start();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Settings, Cancel finishes immediately and turns WFC off only on a
                // first-time enable. From elsewhere it only opens a confirmation. The "cancel"
                // opt-in notification goes out in both cases, even before the user confirms.
                if (fromSettings) {
                    if (!updateCase) {
                        WfcFeatureUtil.setWfcSetting(mContext, false);
                        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", false);
                        mContext.sendBroadcast(intent);
                    }
                    finish();
                }
                else {
                    showCancelPressedDialog();
                }
                sendOptInNotificationToService("cancel");
            }
        });
    }

    /**
     * Bound to the main thread's Handler, so onChange runs on the UI thread. Every change to
     * service_status re-reads the status, and the first registered reading completes the phone
     * flow.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isImsRegistered()) {
                sendWiFiCallingTurnOnToDial();
            }
        }
    };

    /**
     * notifyForDescendants is false, so only changes to service_status itself trigger mObserver.
     */
    public void registerImsObserver(ContentObserver observer) {
        mContext.getContentResolver().
            registerContentObserver(Uri.withAppendedPath(CONTENT_URI, "service_status"), false, observer);
    }

    public void unregisterImsObserver(ContentObserver observer) {
        mContext.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Reads the status through ImsStateProvider and treats only the values 1 and 3 as registered.
     */
    private boolean isImsRegistered() {
        int mRegiStatus = ImsStateProvider.VoLteState.getServiceStatus(mContext.getContentResolver());
        Log.d("WFC_LocationSettingActivity", "ImsRegiStatus = " + mRegiStatus);

        return mRegiStatus == 1 || mRegiStatus == 3;
    }

    /**
     * Shared completion for phone launches, reached from the immediate check, the observer or the
     * 4-second timeout. It unregisters the observer and removes the pending timeout, so whichever
     * trigger fires first wins and the other cannot run it a second time.
     */
    private void sendWiFiCallingTurnOnToDial() {
        Log.i("WFC_LocationSettingActivity", "sendWiFiCallingTurnOntoDial()");

        unregisterImsObserver(mObserver);
        if (mLocationSettingActivityHandler.hasMessages(MESSAGE_WFC_ON_TURNED)) {
            mLocationSettingActivityHandler.removeMessages(MESSAGE_WFC_ON_TURNED);
        }
        dismissProgressDialog();
        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
        intent.putExtra("enabled", true);
        // Unlike the Settings success path, this broadcast carries the number received in the
        // launch intent.
        intent.putExtra("number", iptNumber);
        mContext.sendBroadcast(intent);
        finish();
    }

    //***** CONSTs for Handler ******//
    private static final int MESSAGE_REQUEST_SUCCESS             = 0;
    private static final int MESSAGE_PARTIAL_REQUEST_SUCCESS     = 1;
    private static final int MESSAGE_REQUEST_ERROR               = 2;
    private static final int MESSAGE_ADDRESS_NOT_FOUND           = 3;
    private static final int MESSAGE_PARTIAL_ADDRESS_NOT_FOUND   = 4;
    private static final int MESSAGE_ALTERNATIVE_ADDRESS         = 5;
    /**
     * A local timeout message, never produced by the query client. It is posted 4000 ms after a
     * phone-path success when IMS is not yet registered.
     */
    private static final int MESSAGE_WFC_ON_TURNED               = 20;

    /**
     * The query client receives this handler, so results posted from the worker thread are handled
     * here on the main thread.
     */
    private Handler mLocationSettingActivityHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            Log.d("WFC_LocationSettingActivity", "handleMessage: " + msg.what);

            // Stops a query that finishes after the activity left the screen from opening dialogs
            // or finishing. The timeout is exempt so a pending phone completion still reports.
            if (!isActive && msg.what != MESSAGE_WFC_ON_TURNED) {
                Log.d("WFC_LocationSettingActivity", "handler return");
                return;
            }

            switch (msg.what) {

                case MESSAGE_REQUEST_SUCCESS:
                    sendOptInNotificationToService("success");
                    // Update path: toast, broadcast enabled=true without a number, and finish. It
                    // does not write the MDN or change the WFC setting.
                    if (updateCase) {
                        // just update the address
                        Toast.makeText(mContext, R.string.vzw_wfc_wfc_address_updated_toast, Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();

                        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", true);
                        mContext.sendBroadcast(intent);
                        finish();
                    } else {
                        // write the mdn
                        Toast.makeText(mContext, R.string.vzw_wfc_wfc_turned_on_toast, Toast.LENGTH_SHORT).show();
                        // First-time enable stores the line number and turns the WFC setting on
                        // before the completion is reported.
                        setVoWiFiMDN();

                        WfcFeatureUtil.setWfcSetting(mContext, true);

                        if (fromPhone) {
                            if (isImsRegistered()) {
                                sendWiFiCallingTurnOnToDial();
                            } else {
                                // Example: if the status reads 0 at success, the observer is
                                // registered and the timeout is queued. A change to 1 at 1.5 s
                                // completes the flow through the observer and removes the timeout.
                                // With no change, the timeout completes it at 4 s. The progress
                                // dialog stays up until then.
                                registerImsObserver(mObserver);
                                mLocationSettingActivityHandler.sendEmptyMessageDelayed(MESSAGE_WFC_ON_TURNED, 4 * 1000);
                            }
                        } else {
                            dismissProgressDialog();
                            Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                            intent.putExtra("enabled", true);
                            mContext.sendBroadcast(intent);
                            finish();
                        }
                    }
                    break;
                case MESSAGE_ALTERNATIVE_ADDRESS:
                    dismissProgressDialog();
                    // The payload must be a LocationInfo array. When it is null or empty, the
                    // progress dialog is still dismissed, no dialog opens, and the user stays on
                    // the form.
                    LocationInfo[] receivedAddr = (LocationInfo[]) msg.obj;
                    if (receivedAddr == null) {
                        Log.d("WFC_LocationSettingActivity", "receviedAddr is null....");
                    }
                    if (receivedAddr == null || receivedAddr.length <= 0) {
                        Log.d("WFC_LocationSettingActivity", "received address is null..");
                    } else {
                        Log.d("WFC_LocationSettingActivity", "received address len : " + receivedAddr.length);
                        alternativeAddrItems = new ArrayList<LocationInfo>();
                        for (int i = 0; i < receivedAddr.length; i++) {
                            alternativeAddrItems.add(receivedAddr[i]);
                        }
                        // The header shows the form's current values, re-read from locFrag rather
                        // than taken from the message.
                        showAlternativeAddressDialog(locFrag.getAddrValues());
                    }
                    break;
                case MESSAGE_ADDRESS_NOT_FOUND:
                    dismissProgressDialog();
                    showFullAddressErrorDialog(locFrag.getAddrValues());
                    break;
                case MESSAGE_PARTIAL_ADDRESS_NOT_FOUND:
                    dismissProgressDialog();
                    showPartialAddressErrorDialog(locFrag.getAddrValues());
                    break;
                case MESSAGE_REQUEST_ERROR:
                    // Closes the thread's connection before interrupting it, then drops the
                    // reference so onStop does not stop the same thread again.
                    if (mAddThread != null) {
                        Log.d("WFC_LocationSettingActivity", "stop mAddThread");
                        mAddThread.stopClient();
                        mAddThread.interrupt();
                        mAddThread = null;
                    }
                    dismissProgressDialog();
                    showNetworkFailureDialog();
                    break;
                case  MESSAGE_WFC_ON_TURNED:
                    sendWiFiCallingTurnOnToDial();
                    break;
            }
        }
    };

    /**
     * Drops queued query results so none are delivered after onStop has torn the screen down. The
     * timeout message is not in this list; sendWiFiCallingTurnOnToDial removes it.
     */
    private void RemoveHandlerAllMessages() {
        if (mLocationSettingActivityHandler != null) {
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_REQUEST_SUCCESS)) {
                Log.d("WFC_LocationSettingActivity", "remove REQUEST_SUCCESS");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_REQUEST_SUCCESS);
            }
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_PARTIAL_REQUEST_SUCCESS)) {
                Log.d("WFC_LocationSettingActivity", "remove PARTIAL_REQUEST_SUCCESS");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_PARTIAL_REQUEST_SUCCESS);
            }
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_REQUEST_ERROR)) {
                Log.d("WFC_LocationSettingActivity", "remove REQUEST_ERROR");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_REQUEST_ERROR);
            }
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_ADDRESS_NOT_FOUND)) {
                Log.d("WFC_LocationSettingActivity", "remove ADDRESS_NOT_FOUND");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_ADDRESS_NOT_FOUND);
            }
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_PARTIAL_ADDRESS_NOT_FOUND)) {
                Log.d("WFC_LocationSettingActivity", "remove PARTIAL_ADDRESS_NOT_FOUND");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_PARTIAL_ADDRESS_NOT_FOUND);
            }
            if (mLocationSettingActivityHandler.hasMessages(MESSAGE_ALTERNATIVE_ADDRESS)) {
                Log.d("WFC_LocationSettingActivity", "remove ALTERNATIVE_ADDRESS");
                mLocationSettingActivityHandler.removeMessages(MESSAGE_ALTERNATIVE_ADDRESS);
            }
        }
    }

    /**
     * Runs one location query per instance. The HttpQueryClient is built in the constructor with
     * the activity handler, and run blocks in sendLocationQuery on this thread.
     */
    private class AddAddress extends Thread {
        Handler handler = null;
        Context context = null;
        HttpQueryClient queryClient = null;
        LocationInfo iptAddress = null;
        int reqType;

        AddAddress (Context _context, Handler _handler, LocationInfo addr, int type) {
            handler = _handler;
            context = _context;
            iptAddress = addr;
            reqType = type;
            queryClient = new HttpQueryClient(context, handler);
        }

        /**
         * Called from the main thread while run may still be inside sendLocationQuery; it closes
         * the client's connection.
         */
        public void stopClient() {
            queryClient.closeWfcConnection();
        }

        @Override
        public void run() {
            Log.d("WFC_LocationSettingActivity", "AddAddress thread start...");
            queryClient.sendLocationQuery(reqType, iptAddress);
        }

    }

    /**
     * Stores the line number under the system setting "def_vowifi_mdn". When the number is null,
     * nothing is written and any earlier value remains.
     */
    private void setVoWiFiMDN() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String mdn = tm.getLine1Number();
        if (mdn != null) {
            Settings.System.putString(mContext.getContentResolver(),
                    "def_vowifi_mdn", mdn);
        }
    }

    /**
     * This class sends the reasons "cancel", "success" and "network_error".
     */
    private void sendOptInNotificationToService(String reason) {
        Intent intent = new Intent("com.lge.wfcsettings.optin_notification");
        intent.putExtra("reason", reason);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        Log.d("WFC_LocationSettingActivity", "onStart()");
        super.onStart();
        isActive = true;
    }

    @Override
    public void onPause() {
        Log.d("WFC_LocationSettingActivity", "onPause()");
        super.onPause();
        // Pairs with the registration in onResume so the receiver is registered exactly while the
        // activity is resumed.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        Log.d("WFC_LocationSettingActivity", "onResume()");
        super.onResume();
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onStop() {
        Log.d("WFC_LocationSettingActivity", "onStop()");
        super.onStop();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Teardown happens only while the screen is interactive. A stop caused by the screen
        // turning off keeps the dialogs, the running query and the queued messages, so the flow
        // continues when the user returns.
        boolean isScreenOn = pm.isInteractive();

        if (isScreenOn) {
            isActive = false;
            dismissAlternativeAddressDialog();
            dismissFullAddressErrorDialog();
            dismissNetworkFailureDialog();
            dismissPartialAddressConfirmDialog();
            dismissPartialAddressErrorDialog();
            dismissProgressDialog();
            if (mAddThread != null) {
                mAddThread.stopClient();
                mAddThread.interrupt();
                mAddThread = null;
            }
            RemoveHandlerAllMessages();

            // After this, a phone flow still waiting for IMS no longer completes through the
            // observer.
            unregisterImsObserver(mObserver);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("WFC_LocationSettingActivity", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes without changing the WFC setting for updates and for non-phone launches. A
        // first-time enable from the phone needs confirmation.
        if (updateCase || !fromPhone) {
            finish();
        } else {
            showCancelPressedDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Registered on the terms fragment's checkbox, so Continue simply follows its checked
        // state.
        if(isChecked) {
            continueBtn.setEnabled(true);
        } else {
            continueBtn.setEnabled(false);
        }
    }

    /**
     * Flag 0 shows the terms step and flag 1 the address form; any other value does nothing. Each
     * branch leaves its visible button disabled, so callers re-enable it when needed.
     */
    public void swapFragement(int flag) {
        if(flag == 0) {
            getFragmentManager().beginTransaction()
            .replace(R.id.setting_view, tcFrag)
            .commit();

            getActionBar().setTitle(R.string.vzw_wfc_tc_acceptance_title);

            continueBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            continueBtn.setEnabled(false);
        } else if (flag == 1) {
            getFragmentManager().beginTransaction()
            .replace(R.id.setting_view, locFrag)
            .commit();

            getActionBar().setTitle(R.string.vzw_wfc_loc_setting_title);

            continueBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setEnabled(false);
        }
    }

    private void hideSoftwareKeyboard(View v) {
        // Without a view there is no window token to hide the keyboard from, so nothing happens.
        if (v == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            Log.d("WFC_LocationSettingActivity", "Hiding software keyboard.");
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showProgressDialog() {
        // Any previous progress dialog is closed first, so the field always tracks the only one on
        // screen.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.vzw_wfc_loading_msg));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                //When soft back key was pressed
                finish();
            }
        });
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // The reference is cleared only when the dialog was showing; a hidden dialog stays
        // referenced until the next show replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancel confirmation. It has a single OK button and cannot be cancelled, so OK is the only
     * way out, and OK always finishes. OK also turns WFC off, broadcasts enabled=false with the
     * number and shows a toast, but only on a first-time enable.
     */
    private void showCancelPressedDialog() {
        Log.d("WFC_LocationSettingActivity", "showCancelPressedDialog");
        if (mCancelDialog != null) {
            mCancelDialog.dismiss();
            mCancelDialog = null;
        }

        String strExitMsg = mContext.getString(R.string.vzw_wfc_cancel_msg);
        String strExitButton = mContext.getString(android.R.string.ok);
        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext,
                34210251);
        alertExitMsg.setMessage(strExitMsg).setCancelable(false)
            .setNegativeButton(strExitButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (!updateCase) {
                        WfcFeatureUtil.setWfcSetting(mContext, false);
                        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", false);
                        intent.putExtra("number", iptNumber);
                        mContext.sendBroadcast(intent);
                        Toast.makeText(mContext,
                                R.string.vzw_wfc_call_cancel_msg, Toast.LENGTH_SHORT).show();
                    }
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
        Log.d("WFC_LocationSettingActivity", "showNetworkFailureDialog");
        if (mNetworkFailureDialog != null) {
            mNetworkFailureDialog.dismiss();
            mNetworkFailureDialog = null;
        }

        String strExitMsg;
        // A first-time enable gets the plain failure text. An update gets the update text, which
        // is replaced by the alternative text when either WfcFeatureUtil check returns true.
        if (!updateCase) {
            strExitMsg = mContext.getString(R.string.vzw_wfc_network_failure_msg);
        }
        else {
            // check mvno & wfc feature
            strExitMsg = mContext.getString(R.string.vzw_wfc_update_network_failure_msg);
            if (WfcFeatureUtil.isWFCsupportedVzwMvno() || WfcFeatureUtil.isVisibleSIM(mContext)) {
                strExitMsg = mContext.getString(R.string.vzw_mvno_wfc_update_network_failure_msg);
            }
        }

        String strExitButton = mContext.getString(android.R.string.ok);
        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext,
                34210251);
        alertExitMsg.setMessage(strExitMsg).setCancelable(false)
            .setNegativeButton(strExitButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // if it is from phone app, cancel wfc
                    if (fromPhone) {
                        WfcFeatureUtil.setWfcSetting(mContext, false);
                        Intent intent = new Intent("com.lge.wfcsettings.enable_complete");
                        intent.putExtra("enabled", false);
                        intent.putExtra("number", iptNumber);
                        mContext.sendBroadcast(intent);
                        Toast.makeText(mContext,
                                R.string.vzw_wfc_call_cancel_msg, Toast.LENGTH_SHORT).show();
                    }
                    sendOptInNotificationToService("network_error");
                    finish();
                }
            });
        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mNetworkFailureDialog = alert;
    }

    private void dismissFullAddressErrorDialog() {
        Log.d("WFC_LocationSettingActivity", "dismissFullAddressErrorDialog");
        if (mFullAddrErrorDialog != null && mFullAddrErrorDialog.isShowing()) {
            mFullAddrErrorDialog.dismiss();
            mFullAddrErrorDialog = null;
        }
    }

    /**
     * Offers three exits. Save anyway re-reads the form and moves to the partial-address
     * confirmation. Edit only closes the dialog and returns to the form. Cancel follows the
     * fromSettings rule. The returned view is not used by the handler.
     */
    private View showFullAddressErrorDialog(LocationInfo values) {
        Log.d("WFC_LocationSettingActivity", "showFullAddressErrorDialog");
        dismissFullAddressErrorDialog();

        final View innerView = getLayoutInflater().inflate(R.layout.full_address_error_dialog, null);
        Button saveAnywayBtn = (Button)innerView.findViewById(R.id.save_anyway_btn);
        Button editAddrBtn = (Button)innerView.findViewById(R.id.edit_address_btn);
        Button cancelBtn = (Button)innerView.findViewById(R.id.cancel_btn);
        TextView iptAddrLine1 = (TextView)innerView.findViewById(R.id.ipt_addr_line1);
        TextView iptAddrLine2 = (TextView)innerView.findViewById(R.id.ipt_addr_line2);

        if (values != null) {
            iptAddrLine1.setText(values.getAddrLine1());
            iptAddrLine2.setText(values.getAddrLine2());
        } else {
            Log.e("WFC_LocationSettingActivity", "location info values is null!!");
        }

        saveAnywayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFullAddressErrorDialog();
                // The form is re-read here instead of reusing the parameter, so edits made while
                // the dialog was open are included.
                LocationInfo values = locFrag.getAddrValues();
                showPartialAddressConfirmDialog(values);
            }
        });

        editAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFullAddressErrorDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext,
                34210251);
        alertExitMsg.setCancelable(false);
        alertExitMsg.setView(innerView);
        alertExitMsg.setTitle(R.string.vzw_wfc_address_error_dialog_title);
        // Uses the same rule as the Cancel button: a Settings launch finishes, and any other
        // launch asks for confirmation first.
        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mFullAddrErrorDialog = alert;
        return innerView;
    }

    private void dismissPartialAddressErrorDialog() {
        Log.d("WFC_LocationSettingActivity", "dismissPartialAddressErrorDialog");
        if (mPartialAddrErrorDialog != null && mPartialAddrErrorDialog.isShowing()) {
            mPartialAddrErrorDialog.dismiss();
            mPartialAddrErrorDialog = null;
        }
    }

    /**
     * Same layout rules as the full-address error, without a save-anyway option, so the user can
     * only edit or cancel.
     */
    private View showPartialAddressErrorDialog(LocationInfo values) {
        Log.d("WFC_LocationSettingActivity", "showPartialAddressErrorDialog");
        if (mPartialAddrErrorDialog != null) {
            mPartialAddrErrorDialog.dismiss();
            mPartialAddrErrorDialog = null;
        }

        final View innerView = getLayoutInflater().inflate(R.layout.partial_address_error_dialog, null);
        Button editAddrBtn = (Button)innerView.findViewById(R.id.edit_address_btn);
        Button cancelBtn = (Button)innerView.findViewById(R.id.cancel_btn);
        TextView iptAddrLine1 = (TextView)innerView.findViewById(R.id.ipt_addr_line1);
        TextView iptAddrLine2 = (TextView)innerView.findViewById(R.id.ipt_addr_line2);

        if (values != null) {
            iptAddrLine1.setText(values.getAddrLine1());
            iptAddrLine2.setText(values.getAddrLine2());
        } else {
            Log.e("WFC_LocationSettingActivity", "location info values is null!!");
        }

        editAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPartialAddressErrorDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);
        alertExitMsg.setCancelable(false);
        alertExitMsg.setView(innerView);
        alertExitMsg.setTitle(R.string.vzw_wfc_address_error_dialog_title);
        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mPartialAddrErrorDialog = alert;
        return innerView;
    }

    private void dismissPartialAddressConfirmDialog() {
        Log.d("WFC_LocationSettingActivity", "dismissPartialAddressConfirmDialog");
        if (mPartialAddrConfirmDialog != null && mPartialAddrConfirmDialog.isShowing()) {
            mPartialAddrConfirmDialog.dismiss();
            mPartialAddrConfirmDialog = null;
        }
    }

    /**
     * The last step before saving an unverified address. Save starts a new query with request type
     * 2 from the form's current values.
     */
    private View showPartialAddressConfirmDialog(LocationInfo values) {
        Log.d("WFC_LocationSettingActivity", "showPartialAddressConfirmDialog");
        if (mPartialAddrConfirmDialog != null) {
            mPartialAddrConfirmDialog.dismiss();
            mPartialAddrConfirmDialog = null;
        }

        final View innerView = getLayoutInflater().inflate(R.layout.partial_address_confirm_dialog, null);
        Button saveBtn = (Button)innerView.findViewById(R.id.save_btn);
        Button cancelBtn = (Button)innerView.findViewById(R.id.cancel_btn);
        TextView iptAddrLine1 = (TextView)innerView.findViewById(R.id.ipt_addr_line1);
        TextView iptAddrLine2 = (TextView)innerView.findViewById(R.id.ipt_addr_line2);

        if (values != null) {
            iptAddrLine1.setText(values.getAddrLine1());
            iptAddrLine2.setText(values.getAddrLine2());
        } else {
            Log.e("WFC_LocationSettingActivity", "location info values is null!!");
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPartialAddressConfirmDialog();
                showProgressDialog();
                LocationInfo values = locFrag.getAddrValues();
                // Type 2 is used only here, after the user has accepted a partial address.
                mAddThread = new AddAddress(mContext, mLocationSettingActivityHandler, values, 2);
                mAddThread.start();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext,
                34210251);
        alertExitMsg.setCancelable(false);
        alertExitMsg.setView(innerView);
        alertExitMsg.setTitle(R.string.vzw_wfc_address_error_dialog_title);
        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mPartialAddrConfirmDialog = alert;
        return innerView;
    }

    private void dismissAlternativeAddressDialog() {
        Log.d("WFC_LocationSettingActivity", "dismissAlternativeAddressDialog");
        if (mAlternativeAddrDialog != null && mAlternativeAddrDialog.isShowing()) {
            mAlternativeAddrDialog.dismiss();
            mAlternativeAddrDialog = null;
        }
    }

    /**
     * The header holds the user's own address row above the list of alternatives, and choosing one
     * unchecks the other. OK either goes on to the partial-address confirmation for the typed
     * address or submits the checked alternative with request type 1.
     */
    private View showAlternativeAddressDialog(LocationInfo iptValue) {
        Log.d("WFC_LocationSettingActivity", "showAlternativeAddressDialog");
        if (mAlternativeAddrDialog != null) {
            mAlternativeAddrDialog.dismiss();
            mAlternativeAddrDialog = null;
        }

        final View innerView = getLayoutInflater().inflate(R.layout.alternative_address_dialog, null);
        final View headerView = getLayoutInflater().inflate(R.layout.alternative_address_dialog_header, null);
        alternativeAddrListView = (ListView)innerView.findViewById(R.id.alternative_addr_list);
        // The header is added with isSelectable false and before the adapter. It occupies list
        // position 0, so alternatives start at position 1.
        alternativeAddrListView.addHeaderView(headerView, null, false);
        alternativeAddrListView.setSelectionAfterHeaderView();

        View dialogTitle = headerView.findViewById(R.id.alternative_dialog_title);
        View addrItemsTitle = headerView.findViewById(R.id.alternative_addr_title);

        Button okBtn = (Button)innerView.findViewById(R.id.ok_btn);
        Button editAddrBtn = (Button)innerView.findViewById(R.id.edit_address_btn);
        Button cancelBtn = (Button)innerView.findViewById(R.id.cancel_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlternativeAddressDialog();

                LocationInfo selecetedLocInfo;
                if (iptAddr.isChecked()) {
                    Log.d("WFC_LocationSettingActivity", "Save Anyway.. ");
                    selecetedLocInfo = locFrag.getAddrValues();
                    if (selecetedLocInfo != null) {
                        showPartialAddressConfirmDialog(selecetedLocInfo);
                    } else {
                        Log.e("WFC_LocationSettingActivity", "selecetedLocInfo is null");
                    }
                } else {
                    // other alternative address
                    int pos = alternativeAddrListView.getCheckedItemPosition();
                    Log.d("WFC_LocationSettingActivity", "Alternative address list pos : " + pos);
                    // getCheckedItemPosition returns -1 when no alternative is checked; OK then
                    // only closes the dialog. Example: checking the second alternative gives pos
                    // 2, which maps to alternativeAddrItems index 1.
                    if (pos > -1) {
                        selecetedLocInfo = alternativeAddrItems.get(pos - 1);
                        showProgressDialog();
                        mAddThread = new AddAddress(mContext,
                                mLocationSettingActivityHandler, selecetedLocInfo, 1);
                        mAddThread.start();
                    }
                }
            }
        });

        editAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlternativeAddressDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });

        AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext,
                34210251);
        alertExitMsg.setCancelable(false);
        alertExitMsg.setView(innerView);
        alertExitMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (!fromSettings) {
                    showCancelPressedDialog();
                } else {
                    finish();
                }
            }
        });
        alertExitMsg.setTitle(R.string.vzw_wfc_address_error_dialog_title);

        // Inflated from the same item layout as the alternatives and placed in the header's frame,
        // so it looks like a list row while sitting outside the adapter.
        iptAddr = (AddressListLayout)getLayoutInflater().inflate(R.layout.alternative_address_item, null);
        TextView line1 = (TextView) iptAddr.findViewById(R.id.title);
        TextView line2 = (TextView) iptAddr.findViewById(R.id.summary);

        if (line1 != null) {
            if (iptValue.getAddrLine1() != null) {
                line1.setText(iptValue.getAddrLine1());
            }
        }
        if (line2 != null) {
            if (iptValue.getAddrLine2() != null) {
                line2.setText(iptValue.getAddrLine2());
            }
        }

        final FrameLayout iptFrame = (FrameLayout)headerView.findViewById(R.id.ipt_addr_item);
        iptFrame.addView(iptAddr);
        iptAddr.setClickable(true);

        iptAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing the typed address relabels OK as save anyway and clears any checked
                // alternative, so OK's branch and its label stay in step.
                iptAddr.setChecked(true);
                Button okBtn = (Button)mAlternativeAddrDialog.getWindow().findViewById(R.id.ok_btn);
                okBtn.setText(R.string.vzw_wfc_save_anyway_btn);
                if (alternativeAddrListView.getCount() > 0) {
                    alternativeAddrListView.clearChoices();
                    alternativeAddrListView.requestLayout();
                }
            }
        });

        // The typed address starts checked, so OK means save anyway until an alternative is
        // picked.
        if (iptValue != null) {
            iptAddr.setChecked(true);
        }

        ArrayAdapter<LocationInfo> alternativeAddrAdapter =
                new AddressListAdapter(this, R.layout.alternative_address_item, alternativeAddrItems);
        alternativeAddrListView = (ListView)innerView.findViewById(R.id.alternative_addr_list);
        alternativeAddrListView.setAdapter(alternativeAddrAdapter);
        // Single-choice mode is what makes getCheckedItemPosition report the picked alternative
        // for the OK handler.
        alternativeAddrListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        alternativeAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an alternative restores the plain OK label and unchecks the
                // typed-address row, so OK takes the alternative branch.
                Button okBtn = (Button)mAlternativeAddrDialog.getWindow().findViewById(R.id.ok_btn);
                okBtn.setText(android.R.string.ok);
                if (iptAddr != null) {
                    iptAddr.setChecked(false);
                }
            }
        });

        AlertDialog alert = alertExitMsg.create();
        alert.show();
        mAlternativeAddrDialog = alert;
        return innerView;
    }

    /**
     * Renders each alternative into the same layout as the typed-address row, reusing convertView
     * when the list passes one.
     */
    private class AddressListAdapter extends ArrayAdapter<LocationInfo> {

        private ArrayList<LocationInfo> items;
        private int layoutId;

        public AddressListAdapter(Context context, int resource, ArrayList<LocationInfo> items) {

            super(context, resource, items);
            this.items = items;
            this.layoutId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, null);
            }

            LocationInfo addr = items.get(position);
            // A null entry is returned as an unfilled (or recycled) row. A line whose value is
            // null keeps whatever text the view already had.
            if (addr != null) {
                TextView line1 = (TextView) v.findViewById(R.id.title);
                TextView line2 = (TextView) v.findViewById(R.id.summary);
                if (line1 != null) {
                    if (addr.getAddrLine1() != null) {
                        line1.setText(addr.getAddrLine1());
                    }
                }
                if (line2 != null) {
                    if (addr.getAddrLine2() != null) {
                        line2.setText(addr.getAddrLine2());
                    }
                }
            }
            return v;
        }
    }

    /**
     * Registered only while resumed. When a SIM state change reports "ABSENT" in its "ss" extra,
     * the activity finishes and its task is removed; every other state is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;

                String action = intent.getAction();

                if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    String iccState = intent.getStringExtra("ss");
                    if ("ABSENT".equals(iccState)) {
                        finishAndRemoveTask();
                    }
                }
            }
          };
}
