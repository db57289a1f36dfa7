/*
 * Values shared by the E911 address client and the screens that handle its results.
 */
package com.lge.wfcsettings.vzw;

public class ConstantsDef {
    /** The failed-request result: the same 2 that both result handlers and the client use. */
    public static final int REQUEST_ERROR = 2;
}
