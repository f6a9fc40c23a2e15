/*
 * Stand-in for the Adxmi SDK's AdxmiIconAd: the ad service is not rebuilt. It serves no ad and
 * opens no connection: a load answers through the listener's onFailed, after the load call returns,
 * as a network answer would.
 */
package com.adxmi.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdxmiIconAd {

    private AdxmiIconAdListener listener;

    public AdxmiIconAd(Context context, String slotId) {
    }

    public void setOnIconLoadListerner(AdxmiIconAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(AdxmiIconAd.this, new AdError());
                }
            }
        });
    }

    public String getIcon() {
        return null;
    }

    public void show() {
    }

    public void destory() {
    }
}
