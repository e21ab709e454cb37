/*
 * Callback with a locked flag and an index; DeviceCommandImpl stores it through onCommand.
 */
package com.solvifen.swiss.core.listener;

public interface LockListener {
    void onLock(boolean locked, int index);
}
