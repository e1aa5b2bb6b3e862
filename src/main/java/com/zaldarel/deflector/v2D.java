/*
 * Mutable 2D float vector whose methods change its own x and y in place instead of returning new
 * vectors.
 */
package com.zaldarel.deflector;

class v2D {
	float x, y;

	public v2D(float x, float y) {
		this.set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void add(float X, float Y) {
		x += X;
		y += Y;
	}

	public void add(v2D avec) {
		x += avec.x;
		y += avec.y;
	}

	public void div(float val) {
		x /= val;
		y /= val;
	}

	public void mean(v2D avec1, v2D avec2) {
		x = (avec1.x + avec2.x) / 2.0f;
		y = (avec1.y + avec2.y) / 2.0f;
	}

	public void mean(v2D vec0, v2D vec1, v2D dvec0, v2D dvec1) {
		// Equals the midpoint of vec0 and vec1 plus a quarter of dvec0+dvec1; e.g. vec0.x=0,
		// vec1.x=2, dvec0.x=4, dvec1.x=0 gives (0+2+6)/4=2.
		x = (vec0.x + vec1.x + (vec0.x + dvec0.x + vec1.x + dvec1.x)) / 4.0f;
		y = (vec0.y + vec1.y + (vec0.y + dvec0.y + vec1.y + dvec1.y)) / 4.0f;
	}

	public boolean iszero() {
		return (phymth.fcmp(x, 0.0f) & phymth.fcmp(y, 0.0f));
	}

	public void reset() {
		x = 0;
		y = 0;
	}
}
