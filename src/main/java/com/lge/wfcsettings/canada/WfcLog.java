/*
 * Static logging helpers that write every message under one fixed tag, prefixed with the calling
 * class's simple name, method and line number. Each public level method calls getMessage, which
 * finds the caller by reading the stack of a new Throwable.
 */
package com.lge.wfcsettings.canada;

import android.util.Log;

import com.lge.wfcsupport.CommonConfig;

public final class WfcLog {

    private static final boolean sDEBUG = CommonConfig.sDEBUG;

    private static String sTAG = "WFC";

    public static final void d(String log) {
        Log.d(sTAG, getMessage(log));
    }

    public static final void i(String log) {
        Log.i(sTAG, getMessage(log));
    }

    public static final void e(String log) {
        Log.e(sTAG, getMessage(log));
    }

    public static String lastSubString(String s, String delimiter) {
        if (s == null) {
            return "(null)";
        }
        if (s.isEmpty()) {
            return "(empty)";
        }

        int index;

        if (delimiter == null) {
            index = -1;
        } else {
            index = s.lastIndexOf(delimiter);
        }

        // Example: "com.a.Foo" with "." finds index 5 and returns "Foo". When the delimiter is
        // null or not found, s is returned whole.
        return index < 0 ? s : s.substring(index + 1, s.length());
    }

    private static String getMessage(String log) {

        // Index 2 skips getMessage and the d/i/e wrapper. This method must therefore be called
        // exactly one level below a public method, or the wrong frame is reported.
        final StackTraceElement ste = new Throwable().getStackTrace()[2];

        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(lastSubString(ste.getClassName(), "."));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append(":");
        sb.append(ste.getLineNumber());
        sb.append("] ");
        sb.append(log);

        return sb.toString();
    }
}
