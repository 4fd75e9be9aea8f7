package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import va.a_2;

public final class RandomSource extends a_2 {

	@Override
	public Random d() {
		final var random = ThreadLocalRandom.current();
		return random;
	}
}
