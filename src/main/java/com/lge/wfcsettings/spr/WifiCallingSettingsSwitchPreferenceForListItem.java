/*
 * A switch preference that, whenever it binds its row view, lays a foreground drawable over that
 * view if the UI release is at least V9_0. setUx90Foreground picks which drawable resource those
 * later binds use.
 */
package com.lge.wfcsettings.spr;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lge.os.Build;

public class WifiCallingSettingsSwitchPreferenceForListItem extends SwitchPreference {
    /**
     * Drawable resource id used as the row foreground. setUx90Foreground replaces it, and it is
     * read on every onBindView, so a change appears only after the next bind.
     */
    private int nForegroundRes = 33687111;

    public WifiCallingSettingsSwitchPreferenceForListItem(Context context) {
        super(context);
        mContext = context;
    }

    public WifiCallingSettingsSwitchPreferenceForListItem(
            Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private Context mContext;

    @Override
    protected void onBindView(View view) {
        Log.d("WifiCallingSettingsSwitchPreferenceForListItem", "onBindView");

        super.onBindView(view);
        Log.d("WifiCallingSettingsSwitchPreferenceForListItem", "Build.LGUI_VERSION.RELEASE = " +Build.LGUI_VERSION.RELEASE);
        Log.d("WifiCallingSettingsSwitchPreferenceForListItem", "Build.LGUI_VERSION_CODES.V9_0 = " +Build.LGUI_VERSION_CODES.V9_0);


        // Below V9_0 the view keeps its existing foreground and nForegroundRes is not used.
        if (Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
            view.setForeground(getContext().getDrawable(nForegroundRes));
        }
    }

    public void setUx90Foreground(int drawable) {
        Log.d("WifiCallingSettingsSwitchPreferenceForListItem" , "setUx90Foreground = " + drawable);

        nForegroundRes = drawable;
    }

}
