/*
 * Callback with an integer offset and an index; DeviceCommandImpl stores it through setCallback.
 */
package com.solvifen.swiss.core.listener;

public interface OffsetListener {
    void onOffset(int offset, int index);
}
