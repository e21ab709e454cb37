package com.solvifen.swiss.common.settings;

/**
 * The equaliser's master gain and its five bands.
 */
public enum BandGain {
    BAND_MASTER_G,
    BAND1_G,
    BAND2_G,
    BAND3_G,
    BAND4_G,
    BAND5_G
}
