/*
 * Shows the Wi-Fi calling settings screen, swapping one fragment slot between a Default_fragment
 * and a Complete_fragment according to mProvisioning_State. That state comes from the launch
 * intent, the saved instance, onNewIntent, the WEB_SHEET_RSP broadcast and the Complete_fragment
 * callback. Every path ends in updateFragment, which picks the fragment, and then replaceFragment,
 * which commits it and refits the action bar. Content observers live from onResume to onPause and
 * a receiver from onCreate to onDestroy; they re-run updateFragment, or close the task when
 * support is lost. Key presses are matched against a fixed code sequence to open HiddenSettings.
 */
package com.lge.wfcsettings.att;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.lge.wfcsettings.DynamicActionBarActivity;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.List;

public class Settings extends DynamicActionBarActivity implements Complete_fragment.OnFragmentInteractionListener {

    // Volume up x3, volume down x3, volume up x2 opens the hidden settings
    static String HIDDEN_CODE_SEQUENCE = Integer.toString(24) +
            Integer.toString(24) +
            Integer.toString(24) +
            Integer.toString(25) +
            Integer.toString(25) +
            Integer.toString(25) +
            Integer.toString(24) +
            Integer.toString(24);

    private Fragment mComplete_frag;
    private Fragment mUpdate_frag;
    private Fragment mCurrent_frag;

    private IntentFilter mIntentFilter = null;
    /**
     * Position of the next expected code in HIDDEN_CODE_SEQUENCE, counted in codes rather than
     * characters; it goes back to 0 on a mismatch or after a completed sequence.
     */
    int mHiddenCodeIndex = 0;
    /**
     * State 0 or 2 selects Complete_fragment; any other value selects Default_fragment, including
     * the default 4 used when no "state" extra exists.
     */
    private int mProvisioning_State;

    /**
     * Fires when the IN_PROGRESS row under the ATT content URI changes; it is registered only
     * while the activity is resumed.
     */
    final ContentObserver mContentObserv_inprogress = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateFragment();
        }
    };

    /**
     * Watches the global setting named by WfcFeatureUtil.getKeyForWfcEnabled(0); it only re-runs
     * updateFragment, which decides from mProvisioning_State and not from the setting itself.
     */
    private ContentObserver mContentObserv_wfc = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateFragment();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.init();
        WfcLog.i("");

        // Exits before the layout and receiver exist; mIntentFilter then stays null, and that is
        // what lets onDestroy skip unregistering.
        if (!isAttWfcSupported()) {
            WfcLog.d("ATT WFC is not activated");
            finishAndRemoveTask();
            return;
        }

        setContentView(R.layout.activity_settings);
        useDynamicActionBar();

        // SntSettings sets SNT_STATUS to 1 when it starts. Clearing it here stops SntSettings'
        // onKeyDown and onDestroy from treating their flow as still active once this normal screen
        // has opened.
        int status = WfcDBSetting.getInt(getApplicationContext(),
                "SNT_STATUS", 0, 2);
        if (status > 0) {
            WfcLog.d("Open Normal WfcSettings : Reset SNT_STATUS");
            WfcDBSetting.updateInt(getApplicationContext(), "SNT_STATUS", 0,
                    2);
        }

        // Default_fragment is created once and reused, so updateFragment can compare identity with
        // mCurrent_frag and skip re-committing it.
        mUpdate_frag = new Default_fragment();
        mCurrent_frag = mUpdate_frag;

        Intent intent = getIntent();
        mProvisioning_State = intent.getIntExtra("state",
                4);
        WfcLog.d("provisioning_success : " + mProvisioning_State);

        // A saved state wins over the intent extra, so after recreation the screen shows what it
        // showed before rather than the original launch request.
        if (savedInstanceState != null) {
            mProvisioning_State = savedInstanceState.getInt("state",
                    4);
            WfcLog.d("read provisioning_success from savedInstance : " + mProvisioning_State);
        }

        if (mProvisioning_State == 0 ||
                mProvisioning_State == 2) {
            mComplete_frag = Complete_fragment.newInstance(mProvisioning_State);
            mCurrent_frag = mComplete_frag;
        }
        setTitle(R.string.wificalling_label);

        // Commits the first fragment and sets the action bar home buttons to match it.
        replaceFragment();

        // A non-empty search_item is stored; otherwise SEARCH_ITEM is blanked, so a value from an
        // earlier launch does not linger.
        String search_item = intent.getStringExtra("search_item");
        if (search_item != null && !search_item.isEmpty()) {
            WfcLog.i("search_item : " + search_item);
            WfcDBSetting.putString(getApplicationContext(), "SEARCH_ITEM",
                    search_item, 2);
        } else {
            WfcDBSetting.updateString(getApplicationContext(), "SEARCH_ITEM", "",
                    2);
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.lge.wfcservice.action.WEB_SHEET_RSP");
        mIntentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Registered on the application context, so it keeps receiving while the activity is
        // paused; onDestroy must remove it or it stays registered beyond this activity.
        getApplicationContext().registerReceiver(mActivateReicever , mIntentFilter);
    }

    final BroadcastReceiver mActivateReicever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                WfcLog.e("onReceive error - intent is null");
                return;
            }

            String action = intent.getAction();
            if ("com.lge.wfcservice.action.WEB_SHEET_RSP".equals(action)) {
                mProvisioning_State = intent.getIntExtra("state",
                        4);
                WfcLog.d("on Receive provisioing_success : " + mProvisioning_State);

                updateFragment();
            } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                // Only a SIM reported as LOADED in the "ss" extra triggers a new support check,
                // and the task is closed when that check now fails.
                String sim_state = intent.getStringExtra("ss");
                if ("LOADED".equals(sim_state) && !isAttWfcSupported()) {
                    WfcLog.d("ATT WFC is not activated");
                    finishAndRemoveTask();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            WfcLog.i("home button");

            // settings_style 1 chooses between going back to the easy-settings activity and
            // relaunching the Settings app; any other value opens the network dashboard of
            // com.android.settings.
            int settingStyle = android.provider.Settings.System.getInt(getContentResolver(),
                    "settings_style", 0);
            if (settingStyle == 1) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns only the foreground task. When its root activity is
                // the EasySettings class, plain back navigation returns there instead of starting
                // a new task.
                List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                String baseActivityClassName = info.get(0).baseActivity.getClassName();

                if ("com.lge.settings.easy.EasySettings".equals(baseActivityClassName)) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // NEW_TASK with CLEAR_TASK starts Settings in a fresh task, with EXTRA_TEXT
                    // "wireless" passed along for the receiving screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String tabIndex = "wireless";
                    intent.putExtra(Intent.EXTRA_TEXT, tabIndex);
                    try {
                        getApplicationContext().startActivityAsUser(intent, android.os.UserHandle.CURRENT);
                    } catch (ActivityNotFoundException e) {
                        WfcLog.w("Please check android.provider.Settings.ACTION_SETTINGS : ");
                    }
                    // Finishes whether or not the launch succeeded; a missing activity only logs a
                    // warning.
                    finish();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$NetworkDashboardActivity");
                try {
                    getApplicationContext().startActivityAsUser(intent, android.os.UserHandle.CURRENT);
                } catch (ActivityNotFoundException e) {
                    WfcLog.w("Please check Intent.ACTION_VIEW : " + e);
                }
                finish();
            }
        }
        // Reached for every item other than action_settings, including after home handling, so the
        // base class still sees the event.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on every resume, so a screen that comes back after support is lost closes
        // before it registers any observers.
        if (!isAttWfcSupported()) {
            WfcLog.d("ATT WFC is not activated");
            finishAndRemoveTask();
            return;
        }

        WfcLog.i("");
        getApplicationContext().getContentResolver().registerContentObserver(
                Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_ATT, "IN_PROGRESS"),
                false, mContentObserv_inprogress);
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.Global.getUriFor(
                        WfcFeatureUtil.getKeyForWfcEnabled(0)),
                false, mContentObserv_wfc);

        // Re-applies mProvisioning_State on every resume, covering IN_PROGRESS or setting changes
        // made while the observers were unregistered.
        updateFragment();
    }

    @Override
    public void onPause() {
        WfcLog.i("");
        super.onPause();
        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserv_inprogress);
        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserv_wfc);
    }

    @Override
    protected void onDestroy() {
        WfcLog.i("");
        if (mActivateReicever != null && mIntentFilter != null) {
            getApplicationContext().unregisterReceiver(mActivateReicever);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WfcLog.i("");

        // A new intent without a "state" extra yields 4, which returns the screen to
        // Default_fragment.
        int provisioing_success = intent.getIntExtra("state", 4);
        WfcLog.d("provisioing_success : " + provisioing_success);
        mProvisioning_State = provisioing_success;
        updateFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        WfcLog.i("");
        // Saved here so that onCreate can restore it in preference to the intent extra.
        savedInstanceState.putInt("state", mProvisioning_State);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to the base class first and its result is returned unchanged; the
        // hidden-code check only adds a side effect.
        boolean ret = super.onKeyDown(keyCode, event);

        if (validateHiddenCode(keyCode)) {
            Intent intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.att.HiddenSettings");
            startActivity(intent);
        }

        return ret;
    }

    /**
     * All three must hold: operator value 2 in the database, WFC provisioned on the device, and
     * isAttFirstNetPacific false.
     */
    private boolean isAttWfcSupported() {
        return WfcDBSetting.getWfcOperatorFromDB(getApplicationContext()) ==
                2 &&
                WfcFeatureUtil.isWfcProvisionedOnDevice(getApplicationContext()) &&
                !WfcFeatureUtil.isAttFirstNetPacific(getApplicationContext());
    }

    /**
     * Example: pressing 24 at index 0 compares "24" with characters 0 to 2 and advances to index
     * 1. After the eighth matching code the index is 7, which equals 16/2 - 1, so it resets to 0
     * and returns true. A mismatch resets the index without counting that key as a new first code,
     * so 24,24,24,24 must start over.
     */
    private boolean validateHiddenCode(int keyCode) {
        String code = HIDDEN_CODE_SEQUENCE;
        String inputCode = String.valueOf(keyCode);
        int len = inputCode.length();
        if ((mHiddenCodeIndex+1)*len <= code.length()
                && code.substring(mHiddenCodeIndex*len, (mHiddenCodeIndex+1)*len).equals(inputCode)) {
            if (mHiddenCodeIndex == (code.length()/len) -1) {
                mHiddenCodeIndex = 0;
                return true;
            }
            mHiddenCodeIndex++;
        } else {
            mHiddenCodeIndex = 0;
        }
        return false;
    }

    private void replaceFragment() {
        // commitAllowingStateLoss lets the receiver and observers swap fragments even after
        // onSaveInstanceState without throwing; the fragment change may be lost on recreation, but
        // mProvisioning_State is saved separately.
        getFragmentManager().beginTransaction()
                .replace(R.id.preference_container, mCurrent_frag)
                .commitAllowingStateLoss();
        updateActionBar();
    }

    @Override
    public void onFragmentInteraction() {
        WfcLog.i("");
        mProvisioning_State = 4;
        updateFragment();
    }

    private void updateFragment() {
        WfcLog.i("mProvisioning_State : " + mProvisioning_State);

        // Default_fragment is re-committed only when it is not already shown. A Complete_fragment
        // is always rebuilt, because states 0 and 2 need different instances.
        if (mProvisioning_State != 0 &&
                mProvisioning_State != 2) {
            if (mCurrent_frag != mUpdate_frag) {
                mCurrent_frag = mUpdate_frag;
                replaceFragment();
            }
        } else {
            mComplete_frag = Complete_fragment.newInstance(mProvisioning_State);
            mCurrent_frag = mComplete_frag;
            replaceFragment();
        }
    }

    private void updateActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        // Only Default_fragment gets the home/up button and the expandable dynamic action bar; for
        // Complete_fragment the bar is collapsed before expansion is turned off.
        if (mCurrent_frag == mUpdate_frag) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            setDynamicActionBarExpandEnable(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            setDynamicActionBarExpand(false);
            setDynamicActionBarExpandEnable(false);
        }
    }
}
