/*
 * Stand-in for the vendor's platform class com.lge.os.Build (the phone's system gives it): the
 * version of the vendor's UI layer. 80 (UX 8.0) keeps the screens off the UX 9.0 paths, whose
 * framework resources exist only on the phone.
 */
package com.lge.os;

public class Build {
    public static class LGUI_VERSION {
        public static final int RELEASE = 80;
    }

    public static class LGUI_VERSION_CODES {
        public static final int V9_0 = 90;
    }
}
