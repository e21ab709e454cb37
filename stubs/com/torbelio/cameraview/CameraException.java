package com.torbelio.cameraview;

/**
 * Stand-in for the camera library's CameraException (the library is not served): an error the
 * camera reports to its listeners.
 */
public class CameraException extends RuntimeException {
    public CameraException(Throwable cause) {
        super(cause);
    }
}
