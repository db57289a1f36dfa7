/*
 * A pass-through activity that does no work of its own: each time it starts, it opens the
 * confirmation screen in update mode for the current user and then finishes itself, so it never
 * stays on screen. The other lifecycle callbacks only log.
 */
package com.lge.wfcsettings.vzw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

public class UpdateAddressForSearch extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("WFC_UpdateAddressForSearch", "onStart()");
        super.onStart();

        // The extras and flags match the update-address click in VZWWFCSettingsFragment, so both
        // entry points open the confirmation screen in the same mode.
        Intent intent = new Intent();
        intent.setAction("com.lge.wfcsettings.vzw.Confirmation");
        intent.putExtra("update", true);
        intent.putExtra("settings", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityAsUser(intent, UserHandle.CURRENT);
        // Finishing right after the launch takes this activity off the back stack, so pressing
        // back from the confirmation screen never returns to a blank activity.
        finish();
    }

    @Override
    public void onPause() {
        Log.d("WFC_UpdateAddressForSearch", "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("WFC_UpdateAddressForSearch", "onResume()");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("WFC_UpdateAddressForSearch", "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("WFC_UpdateAddressForSearch", "onDestroy()");
        super.onDestroy();
    }
}
