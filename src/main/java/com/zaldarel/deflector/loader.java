package com.zaldarel.deflector;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets into local files and compares an asset with a local file byte by byte; the
 * renderer uses the comparison to decide whether to recopy.
 */
class loader {

	
	public static boolean cmpAsset2File(Context context, String asset_path, String local_path) throws IOException
	{
		boolean ret = false;
		try (InputStream asset = context.getAssets().open(asset_path);
				InputStream local = new FileInputStream(local_path)) {
			while( true ){
				int chA = asset.read();
				int chL = local.read();
				// a length difference also counts as a difference
				if( chA != chL){
					ret = true;
					break;
				}
				// Both streams ended together with every byte equal, so the two match.
				if(chA==-1) break;
			}
		}
		return ret;
	}
	
	public static void copyAsset2Path(Context context, String input_path, String output_path) throws IOException
	{
		byte [] buffer = new byte[1024*1024];
		try (InputStream input = context.getAssets().open(input_path);
				OutputStream output = new FileOutputStream(output_path)) {
			while(true) {
				int size = input.read(buffer);
				if(size <= 0) break;
				output.write(buffer,0,size);
			}
			output.flush();
		}
	}
	
	public static void copyFolder(Context context, String path, String foldername) throws IOException 
	{
		File folder = new File(path+"/"+foldername);

		// Creates the folder and any parents, so the listing and the copies below have a target.
		folder.mkdirs();
		
		String[] files = folder.list();
		String filename;
		for(int g=0; g<files.length; g++ ) {
			filename = files[g];
			File localfile = new File(path +"/"+ foldername +"/"+ filename);
			// Existing local files are deleted first, so files removed from the assets do not
			// linger.
			localfile.delete();
			Log.d("copyFolder", filename);
		}
		
		files = context.getAssets().list(foldername);
		for(int h=0; h<files.length; h++) {
			filename = files[h];
			// Only names containing a dot are copied. No subfolder is entered, so each nested
			// folder must have its own entry in Custom's list.
			if(filename.contains(".")) {
				copyAsset2Path(context,foldername+"/"+filename, path+"/"+foldername+"/"+filename);
			}
		}
	}
}
