package recording.ui;

/**
 * Receives the ScreenOrientation that OrientationController works out from the device rotation.
 */
public interface OrientationListener {
    void onOrientationChanged(ScreenOrientation orientationType);
}
