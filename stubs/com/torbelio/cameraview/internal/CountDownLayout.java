package com.torbelio.cameraview.internal;

/**
 * Stand-in for the camera library's countdown overlay (the library is not served): only its flag
 * that a countdown before a take is running. The stand-in camera starts its takes at once, so
 * nothing here sets it; the app clears it when a take ends.
 */
public class CountDownLayout {
    public static boolean isCountingDown = false;
}
