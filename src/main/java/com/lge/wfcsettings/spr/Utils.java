/*
 * Small helpers shared by the spr screens: whether system Settings offers the tabbed "easy"
 * view, which of its tabs a screen belongs to, and the theme's primary colour.
 */
package com.lge.wfcsettings.spr;

import android.content.Context;
import android.content.Intent;

import com.lge.wfcsupport.ThemeUtils;

public class Utils {
    /** The activity of system Settings that shows the tabbed (easy) view. */
    private static final String EASY_SETTINGS_PACKAGE = "com.android.settings";
    private static final String EASY_SETTINGS_CLASS = "com.lge.settings.easy.EasySettings";
    /** Easy settings' tab that holds the network screens, Wi-Fi calling among them. */
    private static final String EASY_TAB_NETWORKS = "0";

    /** True when the phone has the easy-settings activity. */
    public static boolean supportEasySettings(Context context) {
        Intent intent = new Intent().setClassName(EASY_SETTINGS_PACKAGE, EASY_SETTINGS_CLASS);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The easy-settings tab to open for the given top activity: the networks tab for this app's
     * screens, null (the default tab) for any other.
     */
    public static String getEasyTabIndex(String activityClassName) {
        if (activityClassName != null && activityClassName.startsWith("com.lge.wfcsettings.")) {
            return EASY_TAB_NETWORKS;
        }
        return null;
    }

    /** The colorPrimary of the context's theme as an ARGB value. */
    public static int getColorPrimaryFromTheme(Context context) {
        return ThemeUtils.getColorFromTheme(context, android.R.attr.colorPrimary);
    }
}
