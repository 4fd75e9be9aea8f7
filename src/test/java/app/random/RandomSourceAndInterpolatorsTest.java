/*
 * Checks two small helpers under Robolectric. RandomSource must yield both even and odd values
 * across fresh instances and keep nextInt(bound) within 0 to bound minus one. Interpolators.lerp
 * must extrapolate linearly, and each shared interpolator must map 0 to 0 and 1 to 1 and bend the
 * expected way at the midpoint.
 */
package app.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.TimeInterpolator;

import app.animation.Interpolators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RandomSourceAndInterpolatorsTest {

    @Test
    public void randomSourceGivesBothGendersAndBoundedValues() {
        // JobsFragment picks the male avatar when new RandomSource().nextInt() is even.
        Set<Boolean> parities = new HashSet<>();
        // Each pass builds new sources, so seeing both parities in 200 draws shows that fresh
        // instances do not all return one fixed value.
        for (int i = 0; i < 200; i++) {
            parities.add(new RandomSource().nextInt() % 2 == 0);
            int bounded = new RandomSource().nextInt(10);
            assertTrue(bounded >= 0 && bounded < 10);
        }
        // A size of 2 needs at least one even and one odd draw among the 200.
        assertEquals(2, parities.size());
    }

    @Test
    public void lerpAndSharedInterpolators() {
        assertEquals(12.5f, Interpolators.lerp(10f, 20f, 0.25f), 0f);
        // lerp does not clamp its fraction: 10 + (20 - 10) * 1.5 gives 25.
        assertEquals(25f, Interpolators.lerp(10f, 20f, 1.5f), 0f);
        assertEquals(10f, Interpolators.lerp(10f, 20f, 0f), 0f);

        for (TimeInterpolator interpolator : new TimeInterpolator[]{Interpolators.linearInterpolator, Interpolators.fastOutSlowInInterpolator,
                Interpolators.fastOutLinearInInterpolator, Interpolators.linearOutSlowInInterpolator, Interpolators.decelerateInterpolator}) {
            // The 0.01 tolerance lets an interpolator land near, not exactly on, its end points.
            assertEquals(0f, interpolator.getInterpolation(0f), 0.01f);
            assertEquals(1f, interpolator.getInterpolation(1f), 0.01f);
        }
        // Fast-out curves run ahead of linear at the midpoint, fast-in ones behind it.
        assertTrue(Interpolators.fastOutSlowInInterpolator.getInterpolation(0.5f) > 0.5f);
        assertTrue(Interpolators.fastOutLinearInInterpolator.getInterpolation(0.5f) < 0.5f);
        assertTrue(Interpolators.linearOutSlowInInterpolator.getInterpolation(0.5f) > 0.5f);
    }
}
