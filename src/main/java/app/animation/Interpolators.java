/*
 * Holds shared TimeInterpolator instances, one per easing curve, that animation code can reuse
 * instead of allocating its own, plus a plain float interpolation helper; each field is created
 * once when the class loads.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    public static final TimeInterpolator fastOutLinearInInterpolator = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();

    public static final TimeInterpolator linearOutSlowInInterpolator = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    // Linear interpolation between start and stop by the given fraction.
    public static float lerp(float start, float stop, float amount) {
        // No clamping is applied: amount 0 gives start and 1 gives stop, lerp(10, 20, 0.25) = 10 +
        // 10 * 0.25 = 12.5, and lerp(10, 20, 1.5) extrapolates to 25.
        return start + (stop - start) * amount;
    }
}
