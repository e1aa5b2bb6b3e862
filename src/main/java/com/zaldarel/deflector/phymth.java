package com.zaldarel.deflector;

/**
 * Float helpers for the gesture code: vector length, vector angle, angle difference wrapped into
 * -pi..pi, and a test for an angle lying near 0 or near pi.
 */
class phymth {
	static float pi = (float) Math.PI;

	public static float fabs(float f)
	{
		return Math.abs(f);
	}

	static boolean fcmp(float a, float b)
	{
		float epsilon = 0.000001f;
		return fabs(b - a) < epsilon;
	}

	public static float module( float dx, float dy ) {

		if( fcmp(dx,0) && fcmp(dy,0) )
		{
			return 0;
		}
		else
		{
			return (float) Math.sqrt((dx*dx+dy*dy));
		}
	}

	public static float module( v2D vec ) {
		return phymth.module(vec.x, vec.y);
	}

	public static float normala( float a )
	{
		float angle = a;
		// Wraps by one turn only; for example, 3pi/2 becomes -pi/2. The result lands in -pi..pi
		// only for inputs within -3pi..3pi.
		if(angle > pi) angle = -( 2*pi  - angle );
		if(angle < -pi) angle = 2*pi + angle;
		return angle;
	}

	public static float angle( float dx, float dy ) {
		return (float) Math.atan2(dy,dx);
	}

	public static float deltaa( float a1, float a2 ) {
		return normala( a2 - a1 );
	}

	public static boolean sense( boolean front, boolean back, float a ) {

		float offset = pi/4;
		float front_offset = pi;
		float back_offset = 0;

		if(front) front_offset = offset;
		else front_offset = 0;
		if(back) back_offset = pi - offset;
		else back_offset = pi;

		return ( (fabs(a) < front_offset ) || (fabs(a) > back_offset) );
	}
};
