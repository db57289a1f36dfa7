/*
 * Builds a two-entry settings screen in code: one entry opens PrefSettings, and the other opens a
 * help dialog whose items launch Tutorial or Questions. mAlertDialog tracks the open dialog.
 * onSaveInstanceState records which dialog was showing, and onCreate reopens it after the activity
 * is recreated. A radio-row click writes the chosen value to the PREFERRED_OPTION database
 * setting, and also to the diag store when that is enabled.
 */
package com.lge.wfcsettings.tmus;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.IPDraSettings;
import com.lge.wfcsupport.WfcDBSetting;

import java.util.ArrayList;
import java.util.List;

public class Settings extends PreferenceActivity
        implements DialogInterface.OnClickListener {

    /**
     * Dialog ids; -1 in the saved state means no dialog.
     */
    private static int PREF_CONN = 1;
    private static int PREF_HELP = 2;
    private AlertDialog mAlertDialog;
    private Preference mConnection;
    private Preference mHelp;
    /**
     * pref records the dialog id last passed to popupDialog.
     */
    private int pref, selection;
    private int mSelection;
    private List<RadioBoxPreference> mRadioboxPref = new ArrayList<RadioBoxPreference>();
    private boolean mIsDraEnabled = false;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        initSettings();
        mIsDraEnabled = IPDraSettings.isLgeDiagInstalled(getApplicationContext());

        ActionBar actionBarCompat = getActionBar();
        if(actionBarCompat != null) {
            actionBarCompat.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.settings_label);

        // For example, if the help dialog is open when the screen rotates, show holds 2 and
        // popupDialog(2, ...) rebuilds the dialog here.
        if(icicle != null && icicle.getInt("show", -1) != -1) {
                popupDialog(icicle.getInt("show", -1), icicle.getInt("selection", -1));
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves pref only while the dialog is on screen, so a dismissed dialog is not reopened.
        boolean show = (mAlertDialog != null && mAlertDialog.isShowing()) ? true : false;
        bundle.putInt("show", (show) ? pref :-1);
        bundle.putInt("selection", selection);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        dismissDialog();
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        int value;
        int pos;

        if (preference == mConnection) {
            Intent intent = new Intent(this, PrefSettings.class);
            // SINGLE_TOP reuses a PrefSettings instance already at the top of its task instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        } else if (preference == mHelp) {
            popupDialog(PREF_HELP, -1);
        }

        // Checks the clicked row, clears the others by position, and writes only when the position
        // differs from mSelection; here the value goes to WfcDBSetting, not to the WFC mode.
        if (preference instanceof RadioBoxPreference) {
            pos = ((RadioBoxPreference) preference).getPosition();
            value = ((RadioBoxPreference) preference).getValue();
            (((RadioBoxPreference) preference)).setChecked(true);
            for (int i = 0; i < mRadioboxPref.size(); i++) {
                if (i == pos) continue;
                (mRadioboxPref.get(i)).setChecked(false);
            }
           if (mSelection != pos) {
               WfcDBSetting.putInt(getApplicationContext(),
                       "PREFERRED_OPTION", value);
               if(mIsDraEnabled) {
                  IPDraSettings.putDraWfcPreference(getContentResolver(),
                          "CallSettingWFCPreference", value);
              }
            }
            mSelection = pos;
        }

        return true;
    }

    private void initSettings() {
        // Built in code rather than from XML, so onPreferenceTreeClick can match mConnection and
        // mHelp by identity.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        mConnection = new Preference(this);
        mConnection.setTitle(R.string.connection_preferences_category);
        root.addPreference(mConnection);

        mHelp = new Preference(this);
        mHelp.setTitle(R.string.help_category);
        root.addPreference(mHelp);

        setPreferenceScreen(root);
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // Item 0 opens Tutorial and item 1 opens Questions, so the help_entries order must match.
        if(which == 0) intent.setClass(this, Tutorial.class);
        else if (which == 1) intent.setClass(this, Questions.class);
        startActivity(intent);
    }

    private void popupDialog(int preference, int selected) {
        // Closes any earlier dialog first, so at most one is ever shown.
        dismissDialog();

        // Only PREF_HELP builds a dialog; any other id leaves mAlertDialog null and nothing is
        // shown, though pref is still recorded.
        if(preference == PREF_HELP) {
            mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.help_category)
                .setItems(R.array.help_entries, this)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        }

        pref = preference;

        if(mAlertDialog != null)
            mAlertDialog.show();
    }

    private void dismissDialog() {
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        // Set to null even when it already was, so onSaveInstanceState sees no dialog.
        mAlertDialog = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
            return super.onOptionsItemSelected(item);
    }
}
