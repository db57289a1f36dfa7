/*
 * Routes a confirmation request to the screen for the operator stored in the database. For
 * operator code 6 it starts the vzw Confirmation activity, passing along this activity's intent
 * extras, then finishes itself. Any other code is logged and the whole task is ended. The activity
 * never shows content of its own, and it also finishes whenever it is paused.
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lge.wfcsupport.WfcDBSetting;

public class Confirmation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the first log call so that the message goes out under the derived tag,
        // not the default one.
        WfcLog.init();
        WfcLog.i("");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int current_operator = WfcDBSetting.getWfcOperatorFromDB(getApplicationContext());

        switch (current_operator) {
            case 6: // VZW
                Intent intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.vzw.Confirmation");

                if (intent != null) {
                    intent.putExtras(getIntent());
                    // NEW_TASK is required because the start goes through the application context
                    // rather than an activity. CLEAR_TOP with SINGLE_TOP reuses an existing
                    // instance instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplicationContext().startActivity(intent);
                }
                break;
            default:
                WfcLog.d("cannot start corresponding package for operator : " + current_operator);
                // Unknown operators remove the task, so nothing of this trampoline stays in
                // recents.
                finishAndRemoveTask();
                return;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
