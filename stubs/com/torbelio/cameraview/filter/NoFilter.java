package com.torbelio.cameraview.filter;

/**
 * Stand-in for the camera library's filter that changes nothing.
 */
public class NoFilter implements Filter {
}
