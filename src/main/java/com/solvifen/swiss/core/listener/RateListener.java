/*
 * Callback with a sample rate and an index; DeviceCommandImpl stores it through onProgress.
 */
package com.solvifen.swiss.core.listener;

public interface RateListener {
    void onRate(int sampleRate, int index);
}
