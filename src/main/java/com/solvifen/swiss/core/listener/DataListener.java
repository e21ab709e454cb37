package com.solvifen.swiss.core.listener;

/**
 * The device's battery level.
 */
public interface DataListener {
    void onData(int level, int index);
}
