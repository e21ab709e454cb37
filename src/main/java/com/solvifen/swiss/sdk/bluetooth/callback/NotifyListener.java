package com.solvifen.swiss.sdk.bluetooth.callback;

/**
 * The device's firmware-upload reports: a count of bytes received, or a negative status code.
 */
public interface NotifyListener {
    void onNotify(long value);
}
