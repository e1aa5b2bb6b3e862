/*
 * Holds the asset folder paths that the renderer's loadResources copies into the app's files
 * directory when the assets change.
 */
package com.zaldarel.deflector;

import java.util.ArrayList;

public class Custom {
	
	static ArrayList<String> folders = new ArrayList<String>(); 
	
	public static void populate()
	{
		// Clearing first keeps a repeated call from adding duplicate entries.
		folders.clear();
		
		// common assets
		folders.add("db");
		folders.add("res/font");
		folders.add("res/image");
		folders.add("res/image/00x02x03");
		folders.add("res/image/02x01x09");
		folders.add("res/image/astronomy");
		folders.add("res/image/stages");
		folders.add("res/ogex");
		folders.add("shaders");
	}
}
