/*
 * AdvertiseManager checks the list for null before saving it.
 */
package com.lenovo.game.advertise;

/**
 * Gets the ads the ad server answered with; null when the answer was an error.
 */
public interface AdvertiseListener {
    void onCallBack(AdvertiseList list);
}
