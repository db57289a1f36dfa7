/*
 * Stand-in for the vendor's platform class com.lge.os.PropertyUtils (the phone's system gives it):
 * vendor properties by number, read here from the system property "lge.property.<number>".
 */
package com.lge.os;

import android.os.SystemProperties;

public class PropertyUtils {
    private static final PropertyUtils sInstance = new PropertyUtils();

    public static PropertyUtils getInstance() {
        return sInstance;
    }

    public String get(int key, String def) {
        return SystemProperties.get("lge.property." + key, def);
    }
}
