/*
 * Stand-in for the Mobvista SDK's Frame: the ad service is not rebuilt.
 */
package com.mobvista.msdk.out;

public class Frame {
}
