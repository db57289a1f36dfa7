/*
 * Wraps android.util.Log so every message carries a tag derived from the package name and a prefix
 * naming the calling class, method and line, read from the current stack.
 */
package com.lge.wfcsettings.telus;

import android.util.Log;

import com.lge.wfcsupport.CommonConfig;

public final class WfcLog {
    private static final boolean sDEBUG = CommonConfig.sDEBUG;
    private static String sTAG = "WFC";

    public static final void init() {
        // Runs only while the tag is still the default; once replaced, later calls return
        // immediately.
        if (!sTAG.equals("WFC")) return;
        String temp_name = WfcLog.class.getName();
        if (!temp_name.isEmpty()) {
            // Example: com.lge.wfcsettings.telus.WfcLog splits into com, lge, wfcsettings, telus,
            // WfcLog; the first segment containing wfc sets the tag to wfcsettings, and the next
            // one, lacking wfc, gives wfcsettings_TELUS.
            String []temp = temp_name.replace('.', '/').split("/");
            boolean bFoundPkg = false;
            for (String p : temp) {
                if (!bFoundPkg) {
                    if (p.toLowerCase().contains("wfc")) {
                        sTAG = p;
                        bFoundPkg = true;
                    }
                } else {
                    // Only the one segment after the match is examined; if it also contains wfc,
                    // the tag keeps just the matched segment.
                    if (!p.toLowerCase().contains("wfc")) {
                        sTAG = sTAG.concat("_").concat(p.toUpperCase());
                    }
                    break;
                }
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
     * 특정 문자 이후의 마지막 sub string 을 반환한다.<br>
     * ex) lastSubString("log.out.debug", ".") : debug 반환<br>
     *
     * @param	s input string
     * @param	delimiter delimiter string
     * @return last sub-string from the {@code delimiter}
     */
    public static String lastSubString(String s, String delimiter) {
        if (s == null) {
            return "(null)";
        } else if (s.isEmpty()) {
            return "(empty)";
        }
        // A null delimiter or one not found returns the whole string, so "Settings" stays
        // "Settings".
        int index = (delimiter != null ? s.lastIndexOf(delimiter) : -1);

        return (index >= 0 ? s.substring(index+1, s.length()) : s);
    }

    private static String getMessage(String log) {
        // Frame 0 is getMessage and frame 1 is d, i or e, so frame 2 is the code that called the
        // logger; calling getMessage from any other depth would name the wrong frame.
        StackTraceElement ste = (new Throwable()).getStackTrace()[2];
        return "[" + lastSubString(ste.getClassName(), ".") + "::" +
            ste.getMethodName() + ":" + ste.getLineNumber() + "] " + log;
    }

}
