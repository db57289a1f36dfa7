/*
 * The user's Wi-Fi calling settings and what this phone and its SIM support. The user's on/off is
 * Settings.Global wfc_ims_enabled (1/0) and the mode is Settings.Global wfc_ims_mode (0 Wi-Fi only,
 * 1 cellular preferred, 2 Wi-Fi preferred). Build variants come from the system property
 * ro.vendor.lge.build.target_operator, lines from the SIM's operator name.
 */
package com.lge.wfcsupport;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class WfcFeatureUtil {
    private static final String KEY_WFC_ENABLED = "wfc_ims_enabled";
    private static final String KEY_WFC_MODE = "wfc_ims_mode";
    /** Set to 1 once the carrier has provisioned Wi-Fi calling on this device. */
    static final String PROP_WFC_PROVISIONED = "persist.vendor.lge.ims.wfc_provisioned";

    private static String targetOperator() {
        return SystemProperties.get("ro.vendor.lge.build.target_operator", "");
    }

    private static String simName(Context context) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getKeyForWfcEnabled(int slot) {
        return KEY_WFC_ENABLED;
    }

    public static String getKeyForWfcMode(int slot) {
        return KEY_WFC_MODE;
    }

    public static boolean isWfcEnabledByUser(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_WFC_ENABLED, 0) == 1;
    }

    public static void setWfcSetting(Context context, boolean enabled) {
        Settings.Global.putInt(context.getContentResolver(), KEY_WFC_ENABLED, enabled ? 1 : 0);
    }

    public static int getWfcMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), KEY_WFC_MODE, 2);
    }

    public static void setWfcMode(Context context, int mode) {
        Settings.Global.putInt(context.getContentResolver(), KEY_WFC_MODE, mode);
    }

    /** "TRF_ATT" on a Tracfone build, "CRK" on a Cricket SIM, "" otherwise. */
    public static String getSubOperator(Context context) {
        if ("TRF".equals(targetOperator())) return "TRF_ATT";
        if ("Cricket".equalsIgnoreCase(simName(context))) return "CRK";
        return "";
    }

    public static boolean isWfcProvisionedOnDevice(Context context) {
        return SystemProperties.getBoolean(PROP_WFC_PROVISIONED, false);
    }

    public static boolean isAttFirstNetPacific(Context context) {
        return "FirstNet Pacific".equalsIgnoreCase(simName(context));
    }

    /** The stored operator is op, and for the Canadian operators the SIM is one of their brands. */
    public static boolean isWfcSupportedForOp(Context context, int op) {
        if (WfcDBSetting.getWfcOperatorFromDB(context) != op) return false;
        if (op == 7) return WfcUtil.checkTelusKoodo(context);
        if (op == 4) {
            return WfcUtil.checkRogersFido(context) || WfcUtil.checkBellVirgin(context)
                    || WfcUtil.checkFreedom(context) || WfcUtil.checkTelusKoodo(context)
                    || WfcUtil.checkVideotron(context);
        }
        return true;
    }

    public static boolean isWfcSupported(Context context) {
        return isWfcSupportedForOp(context, WfcDBSetting.getWfcOperatorFromDB(context));
    }

    /** A Verizon wholesale (MVNO) build. */
    public static boolean isWFCsupportedVzwMvno() {
        return "TRF".equals(targetOperator());
    }

    public static boolean isVisibleSIM(Context context) {
        return "Visible".equalsIgnoreCase(simName(context));
    }

    /** Lines without the carrier's admin APN reach the address and terms servers over the internet. */
    public static boolean isOperatorUseInternetPdnForTC() {
        return isWFCsupportedVzwMvno();
    }
}
