/*
 * Stand-in for the Adxmi SDK's entry point: the ad service is not rebuilt, and there is nothing to
 * set up.
 */
package com.adxmi.android;

import android.content.Context;

public class AdxmiSdk {

    public static void init(Context context, String appId, String appSecret) {
    }
}
