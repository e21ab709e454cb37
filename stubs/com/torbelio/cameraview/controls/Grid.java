package com.torbelio.cameraview.controls;

/**
 * Stand-in for the camera library's grid setting (the library is not served): the guide lines
 * drawn over the preview.
 */
public enum Grid {
    OFF, DRAW_3X3, DRAW_4X4, DRAW_PHI
}
