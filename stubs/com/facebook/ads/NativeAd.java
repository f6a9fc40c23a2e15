/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd: the ad service is not rebuilt, and the
 * stand-in manager hands out none of these.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {

    /**
     * An image of the ad.
     */
    public static class Image {
    }

    private NativeAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void unregisterView() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public void registerViewForInteraction(View view) {
    }
}
