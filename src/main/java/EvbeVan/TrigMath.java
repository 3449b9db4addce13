/*
 * Fixed-point trigonometry from lookup tables that loadTables fills and that must be loaded before
 * sin, cos or atan2 run, plus a seeded random helper. Angles carry 8 fraction bits, so 90 degrees
 * is 23040. sin and cos wrap the angle into one turn and index the sine table by whole degree.
 */
package EvbeVan;

import java.util.Random;

public final class TrigMath {
	private static short[] sineTable;
	private static short[] atanTable;
	private static Random random = new Random();

	private TrigMath() {}

	public static void loadTables() {
		sineTable = ResourceLoader.loadShorts("sine.bin");
		atanTable = ResourceLoader.loadShorts("atan.bin");
		random.setSeed(System.currentTimeMillis());
	}

	private static int toTableIndex(int angle) {
		return angle >> 8;
	}

	private static int ratioToTableIndex(int numerator, int denominator) {
		// Scales the smaller-over-larger ratio by 256, so the index runs from 0 to 256; 1 over 2
		// gives 128.
		return (numerator << 8) / denominator;
	}

	public static int abs(int i) {
		return i < 0 ? -i : i;
	}

	// Angles are fixed-point degrees: a full turn is 360 << 8.
	private static int wrapAngle(int angle) {
		while (angle >= 92160) {
			angle -= 92160;
		}
		while (angle < 0) {
			angle += 92160;
		}
		return angle;
	}

	public static int nextRandom(int bound) {
		// The unsigned shift clears the sign bit, so the result lies in 0 to bound-1.
		return (random.nextInt() >>> 1) % bound;
	}

	private static int sin(int angle) {
		return sineTable[toTableIndex(wrapAngle(angle))];
	}

	private static int cos(int angle) {
		return sineTable[toTableIndex(wrapAngle(angle + 23040))];
	}

	/**
	 * Reduces to the first octant by comparing |x| and |y|, looks up the angle for the smaller
	 * ratio, then mirrors it into the right quadrant; (0, 0) returns 0.
	 */
	public static int atan2(int x, int y) {
		int absX = abs(x);
		int absY = abs(y);
		int angle = 0;

		if (absX != 0 || absY != 0) {
			if (x >= 0) {
				if (y >= 0) {
					if (absX >= absY) {
						angle = atanTable[ratioToTableIndex(absY, absX)];
					} else {
						angle = 23040 - atanTable[ratioToTableIndex(absX, absY)];
					}
				} else {
					if (absX >= absY) {
						angle = 92160 - atanTable[ratioToTableIndex(absY, absX)];
					} else {
						angle = 69120 + atanTable[ratioToTableIndex(absX, absY)];
					}
				}
			} else if (y >= 0) {
				if (absX >= absY) {
					angle = 46080 - atanTable[ratioToTableIndex(absY, absX)];
				} else {
					angle = 23040 + atanTable[ratioToTableIndex(absX, absY)];
				}
			} else if (absX >= absY) {
				angle = 46080 + atanTable[ratioToTableIndex(absY, absX)];
			} else {
				angle = 69120 - atanTable[ratioToTableIndex(absX, absY)];
			}
		}

		return angle;
	}

	public static Vector2 toVector(int angle, int magnitude) {
		return new Vector2(
				cos(angle) * magnitude,
				sin(angle) * magnitude);
	}
}
