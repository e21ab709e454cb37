/*
 * Callback with an integer signal value and an index; DeviceCommandImpl stores it through
 * setSignalListener.
 */
package com.solvifen.swiss.core.listener;

public interface SignalListener {
    void onSignal(int signal, int index);
}
