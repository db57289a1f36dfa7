/*
 * Static logging helper: every message goes to android.util.Log under one shared tag. Each message
 * is prefixed with the caller's simple class name, method and line. init derives the tag once from
 * this class's package path. Calls made before init log under the default tag WFC.
 */
package com.lge.wfcsettings;

import android.util.Log;

import com.lge.wfcsupport.CommonConfig;

public final class WfcLog {
    private static final boolean sDEBUG = CommonConfig.sDEBUG;
    /**
     * Besides being the default tag, the value "WFC" tells init that no tag has been derived yet.
     */
    private static String sTAG = "WFC";

    /*
     Designates the log tag from this class's package path:
     the first segment containing 'wfc' becomes the tag, and if the segment
     right after it does not contain 'wfc', it is appended in upper case after '_'.
     */
    public static final void init() {
        // Automatically-designated log tag is supposed to use only once time when the first Log is called.
        if (!"WFC".equals(sTAG)) return;

        // Worked case: com.lge.wfcsettings.WfcLog splits into com, lge, wfcsettings and WfcLog.
        // The first segment containing wfc is wfcsettings. The next segment, WfcLog, also contains
        // wfc once lower-cased, so no suffix is added and the tag becomes wfcsettings.
        String temp_name = WfcLog.class.getName();
        if (temp_name.isEmpty()) return;

        String[] temp = temp_name.replace('.', '/').split("/");
        boolean bFoundPkg = false;
        for (String p : temp) {
            if (!bFoundPkg) {
                if (p.toLowerCase().contains("wfc")) {
                    sTAG = p;
                    bFoundPkg = true;
                }
                continue;
            }
            
            if (!p.toLowerCase().contains("wfc")) {
                sTAG = sTAG.concat("_").concat(p.toUpperCase());
            }
            break;
        }
    }

    public static final void d(final String log) {
        Log.d(sTAG, getMessage(log));
    }


    public static final void i(final String log) {
        Log.i(sTAG, getMessage(log));
    }

    public static final void w(final String log) {
        Log.w(sTAG, getMessage(log));
    }

    public static final void e(final String log) {
        Log.e(sTAG, getMessage(log));
    }

    public static String lastSubString(String s, String delimiter) {
        // Placeholders keep a null or empty class name from failing inside the message prefix.
        if (s == null) return "(null)";
        if (s.isEmpty()) return "(empty)";

        int index = (delimiter == null) ? -1 : s.lastIndexOf(delimiter);
        // For "com.lge.wfcsettings.Settings" with "." this yields "Settings"; a missing delimiter
        // returns s unchanged.
        return (index < 0) ? s : s.substring(index+1, s.length());
    }
    
    private static String getMessage(String log) {
        // Frame 0 is getMessage and frame 1 is the d/i/w/e wrapper, so index 2 is the code that
        // logged. Calling getMessage through any other depth would report the wrong caller.
        StackTraceElement ste = new Throwable().getStackTrace()[2];
        return (new StringBuilder().append("[").append(lastSubString(ste.getClassName(), ".")).append("::")
            .append(ste.getMethodName()).append(":").append(ste.getLineNumber()).append("] ")
            .append(log).toString());
    }
}
