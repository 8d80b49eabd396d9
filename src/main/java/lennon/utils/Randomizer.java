/*
 * Process-wide random helpers over one shared Random seeded from the clock; randomInt(from, to)
 * returns from to to-1, but 0 whenever to is 0.
 */
package lennon.utils;

import java.util.Random;

public class Randomizer {
	public static Random random = new Random(System.currentTimeMillis());
	
	public static int randomInt(int n) {
		return random.nextInt(n);
	}
	
	public static int randomInt(int from, int to) {
		return to == 0 ? 0 : randomInt(to - from) + from ;
	}
	
	public static float randInRangeInc(float min, float max) {
		return min + (max - min) * random.nextFloat();
	}
}
