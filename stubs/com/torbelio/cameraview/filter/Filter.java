package com.torbelio.cameraview.filter;

/**
 * Stand-in for the camera library's preview filter; the stand-in camera draws no preview.
 */
public interface Filter {
}
