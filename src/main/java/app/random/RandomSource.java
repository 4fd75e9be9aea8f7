/*
 * Kotlin Random that draws from the calling thread's own ThreadLocalRandom.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class RandomSource extends AbstractPlatformRandom {

	@Override
	public Random getImpl() {
		return ThreadLocalRandom.current();
	}
}
