package com.torbelio.cameraview;

/**
 * Stand-in for the camera library's PictureResult (the library is not served): a picture taken.
 * The stand-in takes no pictures.
 */
public class PictureResult {
}
