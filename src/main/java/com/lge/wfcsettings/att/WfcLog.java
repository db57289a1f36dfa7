/*
 * Tags logcat output with a tag derived from the package path and prefixes each message with the
 * caller's simple class name, method and line number; init should run before logging, otherwise
 * the tag stays "WFC".
 */
package com.lge.wfcsettings.att;

import android.util.Log;

import com.lge.wfcsupport.CommonConfig;

public final class WfcLog {

    private static final boolean sDEBUG = CommonConfig.sDEBUG;

    private static String sTAG = "WFC";

    public static final void init() {
        // Only the first call with the default tag does any work, so repeated init calls are
        // no-ops.
        if ( !sTAG.equals("WFC") ) { return; }

        final String clsName = WfcLog.class.getName(); ///< full class name
        if ( clsName.isEmpty() ) { return; }

        boolean findWfc = false;
        for ( String pkg : clsName.replace('.','/').split("/") ) { ///< full class name -> package
            if ( !findWfc ) {
                if ( pkg.toLowerCase().contains("wfc") ) {
                    sTAG = pkg; ///< ex) "wfcsettings"
                    findWfc = true;
                }
            } else { ///< the package after the "wfc" one gives the tag suffix
                // The loop always stops one segment after the match, so if that next segment also
                // contains "wfc" the tag stays just the matched segment.
                if ( !pkg.toLowerCase().contains("wfc")  ) {
                    sTAG = sTAG.concat("_").concat(pkg.toUpperCase()); ///< ex) "wfcsettings_ATT"
                }
                break;
            }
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

    public static String lastSubString(final String str, final String delim) {
        if (str == null) { return "(null)"; }
        if (str.isEmpty()) { return "(empty)"; }

        // A null or absent delimiter returns the whole string, e.g. "a.b.Cls" with "." gives
        // "Cls".
        final int lastIdx = ( delim == null ) ? -1 : str.lastIndexOf(delim);
        return (lastIdx < 0) ? str : str.substring(lastIdx+1, str.length());
    }

    private static String getMessage(final String msg) {
        // The index is only right when this is called directly from d, i, w or e; any extra
        // wrapper layer would report the wrong frame.
        final StackTraceElement ste = new Throwable().getStackTrace()[2]; /// [2] is the caller of the log method
        return "[" + lastSubString(ste.getClassName(), ".") + "::" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
    }

}
