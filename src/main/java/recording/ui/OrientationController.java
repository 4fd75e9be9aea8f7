/*
 * Turns raw device rotation readings from Android's OrientationEventListener into one of four
 * ScreenOrientation values and passes each to a callback. The controller owns the listener, which
 * holds a back-reference to it. enable and disable start and stop readings, and every reading ends
 * in notifyOrientation, so the callback fires on each reading even when the orientation is
 * unchanged.
 */
package recording.ui;

import android.content.Context;
import android.view.OrientationEventListener;

import kotlin.jvm.internal.Intrinsics;

public final class OrientationController {
    /**
     * Created once in the constructor; readings arrive only between enable and disable.
     */
    private OrientationController.OrientationListener orientationListener;
    private recording.ui.OrientationListener callback;

    public OrientationController(Context context, recording.ui.OrientationListener callBack) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callBack, "callBack");

        // The listener keeps this controller to call notifyOrientation; it delivers nothing until
        // enable is called.
        this.orientationListener = new OrientationController.OrientationListener(context, this);
        this.callback = callBack;
    }

    public final void disable() {
        this.orientationListener.disable();
    }

    public final void notifyOrientation(ScreenOrientation orientationType) {
        Intrinsics.checkNotNullParameter(orientationType, "orientationType");
        // No filtering of repeats: consecutive readings in the same band each reach the callback.
        this.callback.onOrientationChanged(orientationType);
    }

    public final void enable() {
        this.orientationListener.enable();
    }

    public static final class OrientationListener extends OrientationEventListener {
        final OrientationController controller;

        OrientationListener(Context context, OrientationController controller) {
            super(context);
            this.controller = controller;
        }

        // Maps the device rotation in degrees to one of four orientations.
        @Override
        public void onOrientationChanged(int rotation) {
            // Bands are half-open: 50 to 130 is RIGHT_UP, 131 to 229 BOTTOM_UP, 230 to 310
            // LEFT_UP, and anything else TOP_UP. Example: 90 gives RIGHT_UP and 131 gives
            // BOTTOM_UP.
            boolean inBand = false;
            OrientationController target;
            ScreenOrientation orientation;
            if (50 <= rotation) {
                if (rotation < 131) {
                    inBand = true;
                }
            }

            if (inBand) {
                target = this.controller;
                orientation = ScreenOrientation.RIGHT_UP;
            } else {
                // inBand is reset for each range in turn.
                inBand = false;
                if (131 <= rotation) {
                    if (rotation < 230) {
                        inBand = true;
                    }
                }

                if (inBand) {
                    target = this.controller;
                    orientation = ScreenOrientation.BOTTOM_UP;
                } else {
                    inBand = false;
                    if (230 <= rotation) {
                        if (rotation < 311) {
                            inBand = true;
                        }
                    }

                    if (inBand) {
                        target = this.controller;
                        orientation = ScreenOrientation.LEFT_UP;
                    } else {
                        // Covers readings below 50 or at least 311, so 10 and 320 both give
                        // TOP_UP, as does any negative value such as -1.
                        target = this.controller;
                        orientation = ScreenOrientation.TOP_UP;
                    }
                }
            }

            // Called exactly once per reading, whichever band matched.
            target.notifyOrientation(orientation);
        }
    }
}
