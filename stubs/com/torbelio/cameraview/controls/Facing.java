package com.torbelio.cameraview.controls;

/**
 * Stand-in for the camera library's lens facing: the normal back lens or the front one.
 */
public enum Facing {
    BACK_NORMAL,
    FRONT
}
