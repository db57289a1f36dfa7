/*
 * Build-wide settings of the Wi-Fi calling app and the log texts of the service's status codes.
 * Debug output is on for every build type other than "user".
 */
package com.lge.wfcsupport;

import android.os.SystemProperties;

public class CommonConfig {
    public static final boolean sDEBUG = !"user".equals(SystemProperties.get("ro.build.type", "user"));

    /** VOWIFI_STATUS values that the service stores as text. */
    public enum ServiceStatus { UNKNOWN, ENABLED, PENDING }

    /** WFC_SETTINGS_STATUS: 1 on, 2 off and locked, 3 on and locked, anything else off. */
    public static String convertWfcStatusToString(int status) {
        switch (status) {
            case 1: return "ON";
            case 2: return "OFF_LOCKED";
            case 3: return "ON_LOCKED";
            default: return "OFF(" + status + ")";
        }
    }

    /** WFC_RESULT: 1, 4 and 5 close the flow, 2 done, 3 pending, 6 error. */
    public static String convertReasonToString(int reason) {
        switch (reason) {
            case 1: return "CANCELED";
            case 2: return "DONE";
            case 3: return "PENDING";
            case 4: return "FAILED";
            case 5: return "NOT_ALLOWED";
            case 6: return "ERROR";
            default: return "NONE(" + reason + ")";
        }
    }
}
