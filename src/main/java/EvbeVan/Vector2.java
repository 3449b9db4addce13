/*
 * Integer 2D vector whose add and toPixels return new vectors and leave this one unchanged.
 */
package EvbeVan;

public final class Vector2 {
	public int x;
	public int y;

	public Vector2() {
	}

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 other) {
		this.x = other.x;
		this.y = other.y;
	}

	public final Vector2 add(Vector2 other) {
		return new Vector2(x + other.x, y + other.y);
	}

	public final Vector2 toPixels() {
		// Drops 8 fraction bits, rounding down: 384 gives 1, and -1 gives -1.
		return new Vector2(x >> 8, y >> 8);
	}

	public final String toString() {
		return new StringBuffer().append("(").append(x).append(",").append(y).append(")").toString();
	}
}
