package com.torbelio.cameraview.controls;

/**
 * Stand-in for the camera library's lens facing (the library is not served).
 */
public enum Facing {
    BACK_NORMAL, FRONT
}
