/*
 * Static logging helpers that prefix each message with the calling class's simple name, method and
 * line number. They log under a tag that starts as "WFC" and that init may rewrite once from this
 * class's own package name.
 */
package com.lge.wfcsettings.tmus;

import android.util.Log;

import com.lge.wfcsupport.CommonConfig;

public final class WfcLog {
    private static final boolean sDEBUG = CommonConfig.sDEBUG;
    private static String sTAG = "WFC";

    public static final void init() {
        String temp_name;
        String start = "WFC";
        String temp[];

        // init acts only while the tag is still "WFC", so after one rename any later call returns
        // at once.
        if (!start.equals(sTAG)) {
            return;
        }

        /* parse package to tag */
        temp_name = WfcLog.class.getName();
        if (temp_name.isEmpty()) {
            return;
        }

        // Worked through: com.lge.wfcsettings.tmus.WfcLog splits into com, lge, wfcsettings, tmus
        // and WfcLog. The first part containing "wfc" in any case, wfcsettings, becomes the tag,
        // and the next part, tmus, is appended in upper case, giving wfcsettings_TMUS. If that
        // next part also contained "wfc", the tag would stay as it is.
        temp = temp_name.replace('.', '/').split("/");

        boolean bFoundPkg = false;
        for (String part : temp) {
            if (!bFoundPkg) {
                if (part.toLowerCase().contains(start.toLowerCase())) {
                    sTAG = part;
                    bFoundPkg = true;
                }
            } else {
                if (!(part.toLowerCase().contains(start.toLowerCase()))) {
                    sTAG = sTAG.concat("_").concat(part.toUpperCase());
                }

                break;
            }
        }
    }

    public static final void d(String log) {
        Log.d(sTAG, getMessage(log));
    }

    public static final void i(String log) {
        Log.i(sTAG, getMessage(log));
    }

    public static final void e(String log) {
        Log.e(sTAG, getMessage(log));
    }

    /**
     * Returns the text after the last delimiter, e.g. "a.b.WfcEnabler" with "." gives
     * "WfcEnabler". Null and empty inputs give readable markers, and a null or absent delimiter
     * returns the whole string.
     */
    public static String lastSubString(final String s, final String delimiter) {
        if (s == null) {
            return "(null)";
        } else if (s.isEmpty()) {
            return "(empty)";
        }

        int index = (delimiter == null) ? -1 : s.lastIndexOf(delimiter);

        return index < 0 ? s : s.substring(index + 1, s.length());
    }

    private static String getMessage(String log) {
        Throwable t = new Throwable();
        StackTraceElement[] es = t.getStackTrace();
        // Index 0 is this method and 1 is the d, i or e wrapper, so 2 is the code that logged;
        // calling getMessage any other way would name the wrong frame.
        StackTraceElement e = es[2];

        return "["
            + lastSubString(e.getClassName(), ".")
            + "::"
            + e.getMethodName()
            + ":"
            + e.getLineNumber()
            + "] "
            + log;
    }
}
