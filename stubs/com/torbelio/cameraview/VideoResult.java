package com.torbelio.cameraview;

import java.io.File;

/**
 * Stand-in for the camera library's VideoResult (the library is not served): the file of a video
 * taken.
 */
public class VideoResult {
    private final File file;

    public VideoResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
