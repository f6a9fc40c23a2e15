/*
 * Stand-in for the Appnext SDK's AppnextAd: the ad service is not rebuilt, and the stand-in API
 * loads none of these.
 */
package com.appnext.appnextsdk.API;

public class AppnextAd {

    private AppnextAd() {
    }

    public String getImageURL() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }
}
