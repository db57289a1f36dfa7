/*
 * Hosts PrefSettingsFragment in a settings screen whose title uses the translated string for
 * French locales. A receiver registered on the application context lives from onCreate to
 * onDestroy. It closes the screen when the SIM is removed, and when WfcUtil.checkVideotron passes
 * it rewrites the WFC mode from carrier config each time the roaming state flips. The options menu
 * adds a Help entry only when WfcUtil.checkRogersFido passes.
 */
package com.lge.wfcsettings.canada;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.wfcsettings.DynamicActionBarActivity;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcCarrierConfigUtil;
import com.lge.wfcsupport.WfcFeatureUtil;
import com.lge.wfcsupport.WfcUtil;

import java.util.Locale;

public class PrefSettings extends DynamicActionBarActivity {

    private Context mContext = null;
    private Resources mResource = null;

    private Fragment mPrefSettingFrag;
    private MenuItem mHelp;

    /**
     * Static, so it is shared by all instances and kept across activity recreation; starting false
     * means a first non-roaming report changes nothing while a first roaming report applies the
     * roaming default.
     */
    private static boolean sRoaming = false;

    private BroadcastReceiver mSimCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                WfcLog.e("intent is null");
                return;
            }
            final String action = intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                // A missing state extra is ignored; only the "SIM_REMOVED" value closes the
                // screen.
                String sim_state = intent.getStringExtra("ss");
                if (sim_state == null) {
                    return;
                } else {
                    WfcLog.d("ACTION_SIM_STATE_CHANGED : " + sim_state);
                    if ("SIM_REMOVED".equals(sim_state)) {
                        finish();
                    }
                }
            }else if ("android.intent.action.SERVICE_STATE".equals(action)) {
        
                if (!WfcUtil.checkVideotron(mContext)) {
                    WfcLog.d("No handle ACTION_SERVICE_STATE_CHANGED");
                    return;
                }
        
                // Roaming handling runs only past the checkVideotron check; other carriers leave
                // the WFC mode alone.
                ServiceState ss = ServiceState.newFromBundle(intent.getExtras());
                WfcLog.i("Service state : " + ss);

                boolean isRoaming = ss.getRoaming();
                // The mode is written only when roaming changes, e.g. stored false and a report
                // with roaming true reads the roaming default key and writes that mode once;
                // repeated identical reports do nothing.
                if (sRoaming != isRoaming) {
                    sRoaming = isRoaming;
                    // The 0 is never used, since both branches below overwrite it.
                    int newWfcMode = 0;
                    
                    if (sRoaming){
                        newWfcMode = WfcCarrierConfigUtil.getIntCarrierConfig(mContext, "carrier_default_wfc_ims_roaming_mode_int");
                    }
                    else{
                        newWfcMode = WfcCarrierConfigUtil.getIntCarrierConfig(mContext, "carrier_default_wfc_ims_mode_int");
                    }
                    WfcFeatureUtil.setWfcMode(mContext, newWfcMode);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WfcLog.d("");
        ActionBar mActionbar;
        // The application context is the one the receiver is registered on, so onDestroy must
        // unregister through the same context.
        mContext = getApplicationContext();
        mResource = getResources();
        setContentView(R.layout.activity_settings);
        useDynamicActionBar();

        String language = Locale.getDefault().getLanguage();

        // Both Canadian French and French report language "fr", so either comparison matches any
        // French locale.
        if (language.equals(Locale.CANADA_FRENCH.getLanguage()) || language.equals(Locale.FRENCH.getLanguage())) {
            setTitle(mResource.getString(R.string.wificalling_label_trans));
        } else {
            setTitle(R.string.wificalling_label);
        }

        mPrefSettingFrag = new PrefSettingsFragment();
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.preference_container,
                    mPrefSettingFrag).commit();
        }

        mActionbar = getActionBar();
        if (mActionbar != null) {
            // The mask limits the change to the custom-view flag and leaves other display options
            // as they were.
            mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionbar.setDisplayHomeAsUpEnabled(true);
            setDynamicActionBarExpandEnable(true);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        //For Roaming changes
        intentFilter.addAction("android.intent.action.SERVICE_STATE");
        // This pairs with the unregister call in onDestroy; registering without it would leave the
        // receiver attached after the activity is gone.
        mContext.registerReceiver(mSimCheckReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        WfcLog.d("");
        super.onResume();
    }

    @Override
    protected void onPause() {
        WfcLog.d("");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WfcLog.i("");
        super.onDestroy();
        mContext.unregisterReceiver(mSimCheckReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (WfcUtil.checkRogersFido(mContext)){
            getMenuInflater();
            // The id Menu.FIRST + 10 must match the case in onOptionsItemSelected that opens Help.
            mHelp = menu.add(Menu.NONE, Menu.FIRST + 10, Menu.NONE, R.string.help_category).setCheckable(false);
        }
        // Returning true shows the menu even when no Help item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent();

        switch (item.getItemId()) {
            case Menu.FIRST + 10:
                 intent.setClass(this, Help.class);
                 startActivity(intent);
                 return true;
            // The action-bar up arrow behaves like the back key.
            case android.R.id.home:
                 onBackPressed();
                 return true;
        }
        // Ids not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
