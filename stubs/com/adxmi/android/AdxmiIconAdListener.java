/*
 * Stand-in for the Adxmi SDK's icon ad listener: the ad service is not rebuilt.
 */
package com.adxmi.android;

public interface AdxmiIconAdListener {

    void onLoadSuccess(AdxmiIconAd iconAd);

    void onFailed(AdxmiIconAd iconAd, AdError error);
}
