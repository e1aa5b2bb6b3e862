package com.zaldarel.deflector;

import java.util.LinkedList;

/**
 * Keeps a pointer's recent positions, oldest first, and its down time. The renderer appends
 * samples, reads the movement, then trims to the latest point.
 */
class finger {
int id;
LinkedList<v2D> coords = new LinkedList<v2D>(); 
long ms;
    
public finger(int i, float x, float y, long m){
	coords.add(new v2D(x, y));
	id = i;
	set(x, y, m);
}

public void set(float x, float y, long m) {
	// Moves the latest sample instead of adding one.
	coords.getLast().set(x, y);
	ms = m;
}

public v2D delta(){

	int n = coords.size();
	v2D ret = new v2D(0,0);
	if(n>1) ret.add(coords.getLast().x - coords.getFirst().x,coords.getLast().y - coords.getFirst().y);
	return ret;
}

public v2D derivate(){
	
	int n = coords.size();
	v2D ret = new v2D(0,0);
	for(int f=0;f<n-1;f++) {
		ret.add(coords.get(f+1).x - coords.get(f).x,coords.get(f+1).y - coords.get(f).y);
	}
	return ret;
}

public void clear(int n)
{
	while(coords.size() > n ) coords.removeFirst();
}
}
