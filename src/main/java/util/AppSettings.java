package util;

import com.flurgle.camerakit.CameraView;

/**
 * Choices made on one screen that a later screen reads. The setting screen records the camera
 * facing the user confirmed with, and the record screen opens the camera with the same facing.
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    // The front camera is used until a facing is recorded.
    private volatile int cameraFacing = CameraView.FACING_FRONT;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int facing) {
        this.cameraFacing = facing;
    }
}
