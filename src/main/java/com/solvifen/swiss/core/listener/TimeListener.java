/*
 * Callback with an integer time and an index; DeviceCommandImpl stores it through setOptions.
 */
package com.solvifen.swiss.core.listener;

public interface TimeListener {
    void onTime(int time, int index);
}
