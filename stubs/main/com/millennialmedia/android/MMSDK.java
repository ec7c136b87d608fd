/*
 * Stand-in for the ad service's SDK entry point: no ad network is contacted. It only offers the
 * members that FunnyviewerActivity calls.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    /** Below the 0x7f000000 range that aapt gives the app's own ids, so it never clashes. */
    private static final int DEFAULT_AD_ID = 0x00ad0001;

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
