/*
 * Reads a colour from the current theme by attribute, e.g. android.R.attr.textColorPrimary.
 */
package com.lge.wfcsupport;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {
    public static int getColorFromTheme(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[] { attr });
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
