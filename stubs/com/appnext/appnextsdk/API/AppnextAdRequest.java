/*
 * Stand-in for the Appnext SDK's AppnextAdRequest: the ad service is not rebuilt.
 */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    private int count;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
