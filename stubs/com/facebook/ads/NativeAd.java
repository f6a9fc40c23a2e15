/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd: the ad service is not rebuilt, and the
 * stand-in manager hands out none of these.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {

    private NativeAd() {
    }

    /**
     * Whether the ad is loaded.
     */
    public boolean c() {
        return false;
    }

    /**
     * Marks the ad as used.
     */
    public void t() {
    }

    /**
     * The title.
     */
    public String f() {
        return null;
    }

    /**
     * The call to action.
     */
    public String h() {
        return null;
    }

    /**
     * The icon's address.
     */
    public String d() {
        return null;
    }

    public static void downloadAndDisplayImage(String image, ImageView view) {
    }

    public void registerViewForInteraction(View view) {
    }
}
