package com.solvifen.swiss.core.listener;

/**
 * The SDK's error codes (1001xx connection, 1003xx NTP, 1004xx data) with their detail.
 */
public interface ErrorListener {
    void onError(int code, String message);
}
