package com.zaldarel.deflector;

/**
 * Holds a compile-time debugging switch, set to true.
 */
class flags {
	public static final boolean debugging = true;
}
