/*
 * Names the four orientations OrientationController reports and gives the rotation angle, in
 * degrees, for each.
 */
package recording.ui;

import kotlin.NoWhenBranchMatchedException;

public enum ScreenOrientation {
    TOP_UP, LEFT_UP, RIGHT_UP, BOTTOM_UP;

    public final float getRotationDegrees() {
        float degrees;
        switch (this) {
            case TOP_UP:
                degrees = 0.0F;
                break;
            case LEFT_UP:
                degrees = 90.0F;
                break;
            case RIGHT_UP:
                // RIGHT_UP uses -90 rather than 270, so the two side orientations are symmetric
                // around zero.
                degrees = -90.0F;
                break;
            case BOTTOM_UP:
                degrees = 180.0F;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return degrees;
    }
}
