package com.zaldarel.deflector;

/**
 * A touch record: pointer id, event time in ms, position and one of five action codes, passed from
 * the view to the renderer.
 */
class gesture {
	static final int ACTION_DOWN = 0;
	static final int ACTION_POINTER_DOWN = 1;
	static final int ACTION_MOVE = 2;
	static final int ACTION_POINTER_UP = 3;
	static final int ACTION_UP = 4;
	
	int id;
	long ms;
	v2D coords = new v2D(0,0);
	int mode;
	
	public gesture(int i, long m, float x, float y, int md) {
		id = i;
		ms = m;
		coords.set(x, y);
		mode = md;
	}
}
