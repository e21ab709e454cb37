package com.torbelio.cameraview.controls;

/**
 * Stand-in for the camera library's capture mode; the app takes video.
 */
public enum Mode {
    VIDEO
}
