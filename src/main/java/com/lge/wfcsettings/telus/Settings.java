/*
 * Hosts the TELUS Wi-Fi Calling settings screen: it places Default_fragment into the preference
 * container, shows an Up button, and closes itself whenever the TELUS Wi-Fi Calling support check
 * fails. The check runs on every onResume and again from a broadcast receiver when the SIM reports
 * LOADED, so a SIM change while the screen is open can also close it. A provisioning state integer
 * arrives either by a web-sheet response broadcast or through onNewIntent, is kept in
 * mProvisioning_State and is written to the saved instance state. Content observers live from
 * onResume to onPause, while the receiver lives from onCreate to onDestroy on the application
 * context.
 */
package com.lge.wfcsettings.telus;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.lge.wfcsettings.DynamicActionBarActivity;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcDBSetting;
import com.lge.wfcsupport.WfcFeatureUtil;

public class Settings extends DynamicActionBarActivity {

	private Fragment mDefaultFrag;
	private int mProvisioning_State;
	private IntentFilter mIntentFilter = null;

	/**
	 * Watches the global setting named by WfcFeatureUtil.getKeyForWfcEnabled(0); it is registered
	 * in onResume and released in onPause, and its onChange only defers to the base class.
	 */
	private ContentObserver mContentObserv_wfc = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before the first log call so the tag is derived from the package; later
		// calls return at once after the tag has been replaced.
		WfcLog.init();
		WfcLog.i("");

		setContentView(R.layout.activity_settings);
		useDynamicActionBar();
		setTitle(R.string.wificalling_label_trans);

		mDefaultFrag = new Default_fragment();
		// The container id must come from activity_settings, so setContentView has to run before
		// this transaction. A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.preference_container, mDefaultFrag).commit();
		}
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			setDynamicActionBarExpandEnable(true);
		}
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.lge.wfcservice.action.WEB_SHEET_RSP");
		mIntentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
		// Registered on the application context rather than the activity, so onDestroy must
		// unregister it from that same context; the filter covers both the provisioning response
		// and SIM state changes.
		getApplicationContext().registerReceiver(
				mActivateReicever, mIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 7: TELUS (Canada)
		if (!WfcFeatureUtil.isWfcSupportedForOp(getApplicationContext(), 7)) {
			WfcLog.d("TELUS WFC is not activated");
			 finishAndRemoveTask();
			return;
		}
		WfcLog.i("");
		// Observers are registered only after the support check passes; the early return above
		// skips registration for this resume.
		getApplicationContext().getContentResolver().registerContentObserver(
				Uri.withAppendedPath(WfcDBSetting.CONTENT_URI_CANADA_TELUS,
						"IN_PROGRESS"),
				false, mContentObserv_inprogress);
		getApplicationContext().getContentResolver().registerContentObserver(
				android.provider.Settings.Global.getUriFor(WfcFeatureUtil.getKeyForWfcEnabled(0)),
				false,
				mContentObserv_wfc);

	}

	@Override
	public void onPause() {
		WfcLog.i("");
		super.onPause();
		// Every observer registered in onResume is released here so none keeps firing while the
		// screen is in the background.
		getApplicationContext().getContentResolver().unregisterContentObserver(
				mContentObserv_inprogress);
		getApplicationContext().getContentResolver().unregisterContentObserver(
				mContentObserv_wfc);
	}

	@Override
	protected void onDestroy() {
		WfcLog.i("");
		if (mActivateReicever != null && mIntentFilter != null) {
			getApplicationContext()
					.unregisterReceiver(mActivateReicever);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WfcLog.i("");
		// When the intent carries no "state" extra the value 4 is used, the same default the
		// broadcast receiver applies.
		int provisioning_success = intent.getIntExtra(
				"state", 4);
		WfcLog.d("provisioing_success : " + provisioning_success);
		mProvisioning_State = provisioning_success;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		WfcLog.i("");
		// Stores the latest provisioning state under the same "state" key the intents use.
		savedInstanceState.putInt("state",
				mProvisioning_State);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	final ContentObserver mContentObserv_inprogress = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			WfcLog.i("mContentObserv_inprogress.onChange()");
			super.onChange(selfChange);
		}
	};

	/**
	 * A web-sheet response overwrites mProvisioning_State, while a SIM change only matters once
	 * the "ss" extra reads LOADED.
	 */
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
				WfcLog.d("on Receive provisioing_success : "
						+ mProvisioning_State);
			} else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)){
				String sim_state = intent.getStringExtra("ss");
				if ("LOADED".equals(sim_state)) {
					// With the SIM loaded the support check is repeated using the receiver's
					// context; if it now fails the screen is finished and its task removed.
					if ( !WfcFeatureUtil.isWfcSupportedForOp(context, 7)){
						WfcLog.d("TELUS WFC is not activated");
						 finishAndRemoveTask();
						return;
					}
				}
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		switch (item.getItemId()) {
		// The Up button behaves exactly like Back; any other item falls through to the base class.
		case android.R.id.home: // ActionBar Up Button
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
