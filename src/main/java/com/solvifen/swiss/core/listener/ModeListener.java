package com.solvifen.swiss.core.listener;

/**
 * The external microphone's and the headset's state.
 */
public interface ModeListener {
    void onModeChanged(boolean mode, int index);

    void onModeEnabled(boolean enabled, int index);
}
