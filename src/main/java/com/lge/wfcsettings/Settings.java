/*
 * Dispatches the Wi-Fi calling settings entry point to the screen for the operator stored in the
 * database. Codes 2, 3, 4, 6 and 7 each map to one fixed activity, and code 5 chooses among three
 * by a system property. The chosen activity gets this activity's extras and is started in a new
 * task; the trampoline then finishes, and it also finishes whenever it is paused. Unknown codes
 * are logged and end the task.
 */
package com.lge.wfcsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.Window;

import com.lge.wfcsupport.WfcDBSetting;

public class Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.init();
        WfcLog.i("");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int current_operator = WfcDBSetting.getWfcOperatorFromDB(getApplicationContext());

        Intent intent = null;
        switch (current_operator) {
            case 2:
                intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.att.Settings");
                break;
            case 4:
                intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.canada.PrefSettings");
                break;
            case 7:
                intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.telus.Settings");
                break;
            case 3:
                intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.tmus.PrefSettings");
                break;
            case 5:
                // The default "0" means an unset property falls through to the generic
                // WifiCallingSettingsActivity branch.
                String strType = SystemProperties.get("persist.product.lge.ims.callingplus", "0");
                if(strType.equals("1")){    //CallingPlus
                    intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.spr.CallingPulsSettings");
                }else if(strType.equals("2")){ //WiFi Calling for VoLTE
                    intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.spr.WifiCallingForVoLTESettings");
                }else{
                    intent = new Intent().setClassName("com.lge.wfcsettings","com.lge.wfcsettings.spr.activity.WifiCallingSettingsActivity");
                }
                break;
            case 6:
                intent = new Intent().setClassName("com.lge.wfcsettings", "com.lge.wfcsettings.vzw.Settings");
                break;
            default:
                WfcLog.d("cannot start corresponding package for operator : " + current_operator);
                finishAndRemoveTask();
                return;
        }

        // Every case that reaches here has assigned intent, because the default case has already
        // returned.
        if (intent != null) {
            // Copying the launching intent's extras lets the target screen see the same arguments
            // this entry point received.
            intent.putExtras(getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Starting from the application context is why NEW_TASK is set above.
            getApplicationContext().startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
