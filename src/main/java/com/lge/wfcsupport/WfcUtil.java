/*
 * Which carrier's SIM is in the phone, and the call and network state that the screens check.
 * A brand is told by the SIM's operator name (TelephonyManager), compared ignoring case.
 */
package com.lge.wfcsupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.android.ims.ImsStateProvider;

public class WfcUtil {
    /** ImsStateProvider's network type of a registration over Wi-Fi (RIL_RADIO_TECHNOLOGY_IWLAN). */
    private static final int NETWORK_TYPE_IWLAN = 18;

    private static boolean isSim(Context context, String... names) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        String simName = tm == null ? null : tm.getSimOperatorName();
        for (String name : names) {
            if (name.equalsIgnoreCase(simName)) return true;
        }
        return false;
    }

    public static boolean isRogers(Context context) { return isSim(context, "Rogers"); }
    public static boolean isFido(Context context) { return isSim(context, "Fido"); }
    public static boolean isBell(Context context) { return isSim(context, "Bell"); }
    public static boolean isVirgin(Context context) { return isSim(context, "Virgin"); }
    /** WIND is the earlier name of Freedom Mobile; either name is the one brand. */
    public static boolean isWIND(Context context) { return isSim(context, "WIND", "Freedom"); }
    public static boolean isTelus(Context context) { return isSim(context, "TELUS"); }
    public static boolean isKoodo(Context context) { return isSim(context, "Koodo"); }
    public static boolean isVideotron(Context context) { return isSim(context, "Videotron"); }

    public static boolean checkRogersFido(Context context) { return isSim(context, "Rogers", "Fido"); }
    public static boolean checkBellVirgin(Context context) { return isSim(context, "Bell", "Virgin"); }
    public static boolean checkFreedom(Context context) { return isSim(context, "Freedom", "WIND"); }
    public static boolean checkTelusKoodo(Context context) { return isSim(context, "TELUS", "Koodo"); }
    public static boolean checkVideotron(Context context) { return isSim(context, "Videotron"); }

    /** A Tracfone SIM in an open (NAO) T-Mobile build. */
    public static boolean isTRFTMO(Context context) { return isSim(context, "TracFone"); }

    public static boolean isMobileNetworkavailable(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable();
    }

    /** An IMS call is up while IMS is registered over Wi-Fi. */
    public static boolean isInWifiCall(Context context) {
        return ImsStateProvider.CallState.getState(context.getContentResolver()) == 1
                && ImsStateProvider.RegState.getNetworkType(context.getContentResolver()) == NETWORK_TYPE_IWLAN;
    }
}
