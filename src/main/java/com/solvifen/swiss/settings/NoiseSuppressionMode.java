/*
 * Lists noise suppression modes by their numeric codes and converts a code back to its constant,
 * returning null for any code it does not match.
 */
package com.solvifen.swiss.settings;

/**
 * 降噪模式项
 */
public enum NoiseSuppressionMode {
    NS_MODE_GATING(1),
    NS_MODE_DEHISS(2),
    /**
     * Code 3 is the bitwise OR of GATING (1) and DEHISS (2), and NNA's 8 is a separate bit.
     * fromValue still matches only whole codes, so a combination such as 5 returns null.
     */
    NS_MODE_GATINGxDEHISS(3),
    NS_MODE_WEBRTC(4),
    NS_MODE_NNA(8);

    private NoiseSuppressionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static NoiseSuppressionMode fromValue(int value) {
        switch (value) {
            case 0x01:
                return NS_MODE_GATING;
            case 0x02:
                return NS_MODE_DEHISS;
            case 0x03:
                return NS_MODE_GATINGxDEHISS;
            case 0x04:
                return NS_MODE_WEBRTC;
            case 0x08:
                return NS_MODE_NNA;

            default:
                return null;
        }
    }


}
