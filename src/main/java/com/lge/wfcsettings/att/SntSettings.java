/*
 * Runs a stand-alone Wi-Fi calling activation screen, marked by SNT_STATUS 1, as a single fragment
 * in a PreferenceActivity with its headers hidden. onCreate clears LAST_ERROR and WFC_RESULT,
 * stores any token and picks a starting mProvisioning_State. onResume then commits the matching
 * fragment and reads WFC_RESULT, which an observer keeps re-reading while the screen is resumed.
 * Each result either moves the screen to a Complete_fragment or closes the task. Leaving by home,
 * back or destruction broadcasts WFC_SETTING_DESTROYED while SNT_STATUS is still set.
 */
package com.lge.wfcsettings.att;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.CommonConfig;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

public class SntSettings extends PreferenceActivity implements Complete_fragment.OnFragmentInteractionListener{

    private Fragment mUpdate_frag;
    private Fragment mComplete_frag;
    private Fragment mCurrent_frag;

    private int mProvisioning_State;
    private IntentFilter mIntentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.init();
        WfcLog.i("");

        // The headers list view is looked up by its framework id name; when present it is hidden,
        // so only the fragment in android.R.id.content shows.
        View v = findViewById(getResources().getIdentifier("headers", "id", "android"));
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        mUpdate_frag = new Default_fragment();
        mCurrent_frag = mUpdate_frag;

        Intent intent = getIntent();
        int provisioning_success = intent.getIntExtra("state", 4);
        WfcLog.d("provisioning_success : " + provisioning_success);

        if (savedInstanceState != null) {
            provisioning_success = savedInstanceState.getInt("state", 4);
            WfcLog.d("read provisioning_success from savedInstance : " + provisioning_success);
        }

        // A restored or intent state of 0 or 2 starts on Complete_fragment, otherwise on
        // Default_fragment. This first commit uses commit(), which is allowed in onCreate; later
        // swaps use commitAllowingStateLoss.
        if (provisioning_success == 0 ||
                provisioning_success == 2) {
            mComplete_frag = Complete_fragment.newInstance(provisioning_success);
            mCurrent_frag = mComplete_frag;
        }

        mProvisioning_State = provisioning_success;

        getFragmentManager().beginTransaction().replace(android.R.id.content, mCurrent_frag).commit();
        getActionBar().setTitle(R.string.wificalling_label);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.lge.wfcservice.action.WEB_SHEET_RSP");
        getApplicationContext().registerReceiver(mActivateReceiver, mIntentFilter);

        WfcLog.e("Start WfcSettings for S&T");
        // Sets the flag that onKeyDown and onDestroy read; Settings clears it when the normal
        // screen opens.
        WfcDBSetting.putInt(getApplicationContext(), "SNT_STATUS", 1, 2);

        // Stale values are cleared so that the first checkWfcResult in onResume does not act on an
        // earlier run's result; for example, a leftover WFC_RESULT of 1 would otherwise close the
        // screen at once.
        if (WfcDBSetting.getInt(getApplicationContext(), "LAST_ERROR", 0,
                2) > 0) {
            WfcDBSetting.updateInt(getApplicationContext(), "LAST_ERROR", 0,
                    2);
        }

        if (WfcDBSetting.getInt(getApplicationContext(), "WFC_RESULT", 0,
                2) > 0) {
            WfcDBSetting.updateInt(getApplicationContext(), "WFC_RESULT", 0,
                    2);
        }

        String launchSource = intent.getStringExtra("launchSource");
        String token = intent.getStringExtra("token");
        // Only a non-empty token is stored; a launch without one leaves any earlier SNT_TOKEN in
        // place.
        if (token != null && !token.isEmpty()) {
            WfcDBSetting.putString(getApplicationContext(), "SNT_TOKEN", token, 2);
        }

        // Only whether a token is present is logged, never its value.
        if (CommonConfig.sDEBUG) {
            WfcLog.d("launchSource : " + launchSource);
            WfcLog.d("token present : " + (token != null && !token.isEmpty()));
        }

        // Runs after the first fragment commit, so a state chosen here is shown by updateFragment
        // in onResume; it also overrides any state restored from savedInstanceState.
        boolean enable = WfcFeatureUtil.isWfcEnabledByUser(getApplicationContext());

        int value = WfcDBSetting.getInt(getApplicationContext(), "IN_PROGRESS", 0,
                2);

        // WFC enabled by the user gives state 2, and an IN_PROGRESS value already above 0 gives
        // state 0. Only when neither holds is IN_PROGRESS set to 1 to mark a new attempt.
        if (enable) {
            WfcLog.e("ATT WFC is already ON or in progressing");
            mProvisioning_State = 2;
        } else if (value > 0) {
            WfcLog.e("ATT WFC is already ON or in progressing");
            mProvisioning_State = 0;
        } else {
            WfcDBSetting.putInt(getApplicationContext(), "IN_PROGRESS", 1,
                    2);
        }
    }

    /**
     * Re-reads WFC_RESULT on each change of that row; it is registered only between onResume and
     * onPause.
     */
    private ContentObserver mContentObserv_wfcresult = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkWfcResult();
        }
    };

    /**
     * Unlike the receiver in Settings, this one handles only WEB_SHEET_RSP; its "state" extra,
     * defaulting to 4, replaces mProvisioning_State.
     */
    final BroadcastReceiver mActivateReceiver = new BroadcastReceiver(){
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
            // Broadcasts "home" before finishing; onDestroy then broadcasts again without a state
            // extra if SNT_STATUS is still positive.
            sendIntentDestroyed("home");
            finishAndRemoveTask();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        getApplicationContext().getContentResolver().registerContentObserver(
                Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_ATT, "WFC_RESULT"),
                false, mContentObserv_wfcresult);

        WfcLog.i("");
        // updateFragment runs before checkWfcResult, so the state chosen in onCreate is shown
        // first; a pending result can then override it or finish the task.
        updateFragment();
        checkWfcResult();

    }

    @Override
    public void onPause() {
        WfcLog.i("");
        super.onPause();

        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserv_wfcresult);
    }
    @Override
    protected void onDestroy() {
        WfcLog.i("");
        if (mActivateReceiver != null && mIntentFilter != null) {
            getApplicationContext().unregisterReceiver(mActivateReceiver);
        }

        // A positive SNT_STATUS means Settings has not cleared it; only then is the destroyed
        // broadcast sent.
        int value = WfcDBSetting.getInt(getApplicationContext(), "SNT_STATUS", 0, 2);
        if ( value > 0 ) {
            sendIntentDestroyed("");
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        WfcLog.i("");

        int provisioing_success = intent.getIntExtra("state", 4);
        WfcLog.d("provisioing_success : " + provisioing_success);
        mProvisioning_State = provisioing_success;
        updateFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        WfcLog.i("");
        savedInstanceState.putInt("state", mProvisioning_State);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int value = WfcDBSetting.getInt(getApplicationContext(), "SNT_STATUS", 0,
                2);
        if ( value > 0 ) {
            // HOME and BACK broadcast their reason and end the task only while SNT_STATUS is
            // positive; the key is always passed on to the base class as well.
            if ( keyCode == KeyEvent.KEYCODE_HOME ) {
                WfcLog.i("home button pressed while S&T");
                sendIntentDestroyed("home");
                finishAndRemoveTask();
            } else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                WfcLog.i("back button pressed while S&T");
                sendIntentDestroyed("back");
                finishAndRemoveTask();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void replaceFragment(boolean isAddSwitch) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, mCurrent_frag).commitAllowingStateLoss();
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public void onFragmentInteraction() {
        WfcLog.i("");
        mProvisioning_State = 4;
        WfcLog.e("finish WfcSettings");
        finishAndRemoveTask();
    }

    private void updateFragment() {
        WfcLog.i("mProvisioning_State : " + mProvisioning_State);

        // For a state other than 0 or 2, WFC enabled by the user still shows Complete_fragment
        // with state 2. Otherwise Default_fragment is committed, but only if it is not already
        // current.
        if ( mProvisioning_State != 0 &&
                mProvisioning_State != 2) {
            boolean enable = WfcFeatureUtil.isWfcEnabledByUser(getApplicationContext());

            if (enable) {
                mComplete_frag = Complete_fragment.newInstance(2);
                mCurrent_frag = mComplete_frag;
                replaceFragment(false);
            } else if (mCurrent_frag != mUpdate_frag) {
                mCurrent_frag = mUpdate_frag;
                replaceFragment(true);
            }
        } else {
            mComplete_frag = Complete_fragment.newInstance(mProvisioning_State);
            mCurrent_frag = mComplete_frag;
            replaceFragment(false);
        }
    }

    private void checkWfcResult() {
        int value = WfcDBSetting.getInt(getApplicationContext(), "WFC_RESULT", 0,
                2);

        if (CommonConfig.sDEBUG) {
            WfcLog.i("WFC_RESULT : " + CommonConfig.convertReasonToString(value));
        } else {
            WfcLog.i("WFC_RESULT : " + value);
        }

        // Results 1, 4 and 5 close the task, while 2 and 3 map to states 2 and 0 and refresh the
        // fragment. Result 6 closes the task unless LAST_ERROR is 105, which keeps the screen
        // open. Any other value, including the default 0, does nothing.
        switch (value) {
        case 1:
        case 4:
        case 5:
            finishAndRemoveTask();
            break;
        case 2:
            mProvisioning_State = 2;
            updateFragment();
            break;
        case 3:
            mProvisioning_State = 0;
            updateFragment();
            break;
        case 6:
            int errorCode = WfcDBSetting.getInt(getApplicationContext(), "LAST_ERROR", 0,
                    2);
            if (errorCode == 105) {
                WfcLog.i("waiting the user action of Wi-Fi OFF dialog");
            } else {
                WfcLog.e("error : "+ errorCode);
                finishAndRemoveTask();
            }
            break;
        default:
            break;
        }
    }

    private void sendIntentDestroyed(String state) {
        WfcLog.i("state : " + state);
        Intent intent = new Intent("com.lge.wfcsettings.action.WFC_SETTING_DESTROYED");
        // A null or empty state sends the broadcast with no "state" extra, as onDestroy does.
        if (state != null && !state.isEmpty()) {
            intent.putExtra("state", state);
        }

        getApplicationContext().sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }
}
