/*
 * Hosts the Wi-Fi calling settings screen. onCreate swaps a WifiCallingSettings fragment into the
 * content area, and the activity accepts only that fragment by name. The home (up) button is
 * handled according to a system property and the settings style. It either goes back, returns to
 * the easy-settings task, or relaunches the main Settings activity and finishes this one. Account
 * updates and the next button do nothing.
 */
package com.lge.wfcsettings.spr.activity;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;

import com.lge.wfcsettings.spr.Utils;
import com.lge.wfcsettings.spr.WifiCallingSettings;

import java.util.List;

/**
 * Wi-Fi calling settings
 */
public class WifiCallingSettingsActivity extends PreferenceActivity
implements OnAccountsUpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is not checked, so the fragment is replaced on every creation,
        // including recreation after a configuration change.
        addFragment();

    }

    @Override
    public boolean onIsMultiPane() {
        // Always single-pane, whatever the screen size.
        return false;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
    }

    public boolean hasNextButton() {
        return false;
    }

    public Button getNextButton() {
        return null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // With the property set to "1", home simply acts as back, and every other item goes to the
        // superclass.
        if (SystemProperties.get("persist.product.lge.ims.callingplus", "0").equals("1")) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } else {
            if ((itemId == android.R.id.home)) {
                int setting_style = Settings.System.getInt(getContentResolver(),
                        "settings_style", 0);
                // settings_style 1 together with easy-settings support selects the easy-settings
                // path. Any other combination goes to the main Settings activity.
                if (setting_style == 1 && Utils.supportEasySettings(this)){
                    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the top task is requested. Its base activity tells whether this screen
                    // was opened from easy settings.
                    List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                    ComponentName topActivity = info.get(0).topActivity;
                    String topActivityClassName = topActivity.getClassName();
                    String baseActivityClassName = info.get(0).baseActivity.getClassName();

                    if ("com.lge.settings.easy.EasySettings".equals(baseActivityClassName)) {
                        onBackPressed();
                        return true;
                    }else {
                        // Otherwise the settings action is relaunched and this activity finishes.
                        // The relaunch carries, as EXTRA_TEXT, the tab index that
                        // Utils.getEasyTabIndex derives from the top activity's class name.
                        Intent settings = new Intent("android.settings.SETTINGS");
                        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        String tabIndex = Utils.getEasyTabIndex(topActivityClassName);
                        settings.putExtra(Intent.EXTRA_TEXT, tabIndex);
                        startActivity(settings);
                        finish();

                        return true;
                    }
                }else {
                    // CLEAR_TOP with SINGLE_TOP brings an existing Settings instance forward
                    // instead of stacking a new one. This screen then finishes.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.setClassName("com.android.settings", "com.android.settings.Settings");
                    startActivity(i);
                    finish();
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void addFragment(){
        Log.d("WifiCallingSettingsActivity", "addFragment");

        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The fragment is tagged with its class name so it can be found by tag.
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        fragmentTransaction.replace(android.R.id.content, new WifiCallingSettings() , WifiCallingSettings.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected boolean isValidFragment(String framgmentName) {
        // Only WifiCallingSettings may be instantiated by fragment name through this activity; any
        // other name is rejected.
        return (WifiCallingSettings.class.getName().equals(framgmentName));
    }

}
