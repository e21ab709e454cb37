/*
 * Callback with a single progress flag and no index; DeviceCommandImpl stores it through
 * onVersionInfo.
 */
package com.solvifen.swiss.core.listener;

public interface ProgressListener {
    void onProgress(boolean progress);
}
