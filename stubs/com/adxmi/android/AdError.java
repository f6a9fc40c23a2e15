/*
 * Stand-in for the Adxmi SDK's AdError: the ad service is not rebuilt.
 */
package com.adxmi.android;

public class AdError {
}
