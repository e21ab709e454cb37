package com.solvifen.swiss.config;

/**
 * Whether the clock-sync reader keeps reading while the device streams audio.
 */
public class SwissConfig {
    private static final SwissConfig instance = new SwissConfig();

    private volatile boolean enabled;

    public static SwissConfig getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
