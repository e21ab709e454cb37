/*
 * Receives a change in connection state together with the slot index it concerns.
 */
package com.solvifen.swiss.sdk.bluetooth;

public interface ConnectionCallback {
    void onConnectionChanged(boolean connectState, int deviceIndex);
}
