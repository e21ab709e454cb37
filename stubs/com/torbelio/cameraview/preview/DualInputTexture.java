package com.torbelio.cameraview.preview;

/**
 * Stand-in for the camera library's DualInputTexture (the library is not served): how the two
 * lenses' pictures are combined.
 */
public class DualInputTexture {
    public enum Mode {
        PIP_MODE
    }
}
