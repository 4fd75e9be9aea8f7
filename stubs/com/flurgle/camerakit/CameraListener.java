// Stand-in for the camera library's CameraListener (com.flurgle.camerakit), which no registry
// serves. CameraView calls these; callers override the ones they need.
package com.flurgle.camerakit;

import java.io.File;

public abstract class CameraListener {

    /** The camera is open and its frames can be read. */
    public void onCameraOpened() {
    }

    /** The camera was closed by CameraView.stop(). */
    public void onCameraClosed() {
    }

    /** The user tapped the preview at (x, y) to focus there. */
    public void onTapToFocus(float x, float y) {
    }

    /** The camera could not be opened. */
    public void onCameraError(Exception exception) {
    }

    /** A recording ended and was written to video. */
    public void onVideoTaken(File video) {
    }
}
