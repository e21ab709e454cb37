package com.torbelio.cameraview.filter;

/**
 * Stand-in for the camera library's filter that draws the preview.
 */
public class PreviewFilter implements Filter {
}
