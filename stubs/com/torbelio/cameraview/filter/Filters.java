package com.torbelio.cameraview.filter;

/**
 * Stand-in for the camera library's filter catalogue.
 */
public enum Filters {
    DUAL_INPUT_TEXTURE;

    public Filter newInstance() {
        return new NoFilter();
    }
}
