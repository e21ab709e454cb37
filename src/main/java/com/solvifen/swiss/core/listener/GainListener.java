/*
 * Callback with one boolean gain flag and an index; DeviceCommandImpl stores it through
 * onSettingChanged.
 */
package com.solvifen.swiss.core.listener;

public interface GainListener {
    void onGain(boolean gain, int index);
}
