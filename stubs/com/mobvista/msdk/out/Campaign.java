/*
 * Stand-in for the Mobvista SDK's Campaign: the ad service is not rebuilt, and the stand-in handler
 * loads none of these.
 */
package com.mobvista.msdk.out;

public class Campaign {

    private Campaign() {
    }

    public String getIconUrl() {
        return null;
    }

    public String getAppName() {
        return null;
    }
}
