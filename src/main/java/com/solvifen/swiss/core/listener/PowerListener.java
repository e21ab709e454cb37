/*
 * Callback with an on/off flag and an index; DeviceCommandImpl stores it through onPlayState.
 */
package com.solvifen.swiss.core.listener;

public interface PowerListener {
    void onPower(boolean on, int index);
}
