/*
 * Turns queued touch records into press, click, move, spin, zoom and rotate calls on the native
 * engine, and forwards queued key codes. It also drives native init, resize and rendering. Static
 * helpers open a URL, reload assets and toggle the soft keyboard. loadResources recopies the asset
 * folders only when the bundled changelog differs from the stored copy.
 */
package com.zaldarel.deflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread. Each frame it drains the touch and key queues filled by the view, then
 * renders. The view fills them on the UI thread, so both sides hold this renderer's lock.
 */
class DeflexoRenderer implements GLSurfaceView.Renderer {

	static Context context;
	LinkedList<gesture> gestures = new LinkedList<gesture>(); 
	LinkedList<finger> fingers = new LinkedList<finger>();
	LinkedList<Integer> charcodes = new LinkedList<Integer>();

	int viewHeight;
	int viewWidth;
	float xdpi;
	float ydpi;

	static v2D center = new v2D(0, 0);
	/**
	 * Each finger's summed movement over this frame's samples. spacing also adds it to the last
	 * positions.
	 */
	static v2D[] derivates = new v2D[2];
	static long ms = 0;
	/**
	 * A second finger landing, or a move of over 10 pixels, sets this flag; lifting the finger
	 * then counts as a move, not a click.
	 */
	static boolean moving = false;
	/**
	 * Finger spacing at the last zoom step.
	 */
	static float distance = 0;
	
	static final int NONE = 0;
	static final int ONEFINGER = 1;
	static final int TWOFINGERS = 2;
	public int mode=NONE;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("DeflexoRenderer", "onSurfaceCreated");
		// These are the slots for pointer ids 0 and 1. The gesture code indexes both directly, so
		// it depends on this setup.
		fingers.add(new finger(0,0,0,0));
		fingers.add(new finger(1,0,0,0));
		derivates[0] = new v2D(0,0);
		derivates[1] = new v2D(0,0);
		nativeInit(viewWidth, viewHeight, xdpi, ydpi);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("DeflexoRenderer", "onSurfaceChanged");
		nativeResize(w, h);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {		
		
		processGestures();
		processKeys();
		
		nativeRender();
	}

	public static void openURL(String url){
		// A bare host name gets an http scheme so that a browser can open it.
		if(!url.startsWith("http://") && !url.startsWith("https://"))
        url = "http://" + url;
		Log.d("DeflexoRenderer", "openURL : " + url);
        Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		context.startActivity(launchBrowser);
	}
	
	public static void synchro(){
		try {
			loadResources();
		} catch (IOException e) {
			System.exit(0);
		}
	}
	
	public static void toggleKeyboard(boolean writing)
	{
		// Shows the keyboard for the focused view, or hides it; neither flips a keyboard that is
		// already in the asked state.
		if(writing)
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		else
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
	}
	
	static private native void nativeInit(int width, int height, float xdpi, float ydpi);
	static private native void nativeRender();
	static private native void nativePress(float x, float y);
	static private native void nativeMove(float x, float y, float dx, float dy);
	static private native void nativeZoom(float x, float y, float factor);
	static private native void nativeRotate(float x, float y, float angle);
	static private native void nativeSpin(float x, float y, float dx, float dy);
	static private native void nativeClick();
	static private native void nativeWrite(int code);
	static private native void nativeResize(int width, int height);
	
	/**
	 * Copies every folder listed by Custom, then changelog.txt, but only when the stored changelog
	 * is missing or differs from the asset byte for byte. Because the changelog is written last,
	 * an interrupted copy leaves it old or missing, so the next check copies everything again.
	 */
	public static void loadResources() throws IOException
	{
		boolean refresh=false;
		String path,filename;
		
		File localfile;
		path = context.getFilesDir().getPath();
		
		Custom.populate();
		
		// try to check a file to see if it has to be refreshed
		filename = "changelog.txt";
		localfile = new File(path +"/"+ filename);
		if(localfile.exists()==false)
			refresh = true;
		else {
			refresh = loader.cmpAsset2File(context,filename, path+"/"+filename);
		}
		
		if(refresh) {
			Log.d("loadResources", "refreshed");
			for(int f=0; f<Custom.folders.size(); f++) {
				loader.copyFolder(context,path,Custom.folders.get(f));
			}
			
			loader.copyAsset2Path(context,filename, path+"/"+filename);
			
		}else{
			Log.d("loadResources", "not refreshed");
		}
	}
	
	/**
	 * Gives the distance between the fingers after adding each one's pending movement to its last
	 * sample. For example, fingers at (0,0) and (30,0) with derivates (0,0) and (10,0) give 40.
	 */
	private float spacing(){
		float spac_x = fingers.get(1).coords.getLast().x + derivates[1].x
					- (fingers.get(0).coords.getLast().x + derivates[0].x);
		float spac_y = fingers.get(1).coords.getLast().y + derivates[1].y 
					- (fingers.get(0).coords.getLast().y + derivates[0].y);
		
		return  phymth.module(spac_x, spac_y);
	}
	
	/**
	 * Sums each finger's movement since its oldest kept sample, then trims both lists to their
	 * latest point so the same motion is never sent twice. One finger gives a move. Two fingers
	 * are sorted by angle into spin, zoom or rotate. Returns whether a native call was made.
	 */
	private boolean chkMoveGesture() {
		
		boolean moved = false;
		
		int n_movingfingers = 0;
		int npattern = -1;

		float[] da = {0,0};
		float[] ca = {0,0};
		float[] dca = {0,0};
		float[] fa = {0,0};
		
		derivates[0] = fingers.get(0).derivate();
		derivates[1] = fingers.get(1).derivate();

		fingers.get(0).clear(1);
		fingers.get(1).clear(1);
		
		if( derivates[0].iszero() & derivates[1].iszero() ) {
			moved = false;
		}else{
			switch(mode){
				case ONEFINGER:
		
					nativeMove(fingers.get(0).coords.getLast().x,fingers.get(0).coords.getLast().y,derivates[0].x,derivates[0].y);
					moved = true;
				break;
			
				case TWOFINGERS:
					
					//preliminary check to find number of moving fingers
					center.mean(fingers.get(0).coords.getFirst(),fingers.get(1).coords.getFirst());
					for(int f=0; f<2; f++){
						if(!derivates[f].iszero()) {
							float dif_x = derivates[f].x;
							float dif_y = derivates[f].y;
							// da is the finger's movement direction and ca the direction from the
							// centre to the finger. Both have y flipped. dca is their difference,
							// wrapped into -pi..pi.
							da[n_movingfingers] = phymth.angle(dif_x, -dif_y);
							dif_x = fingers.get(f).coords.getFirst().x - center.x;
							ca[n_movingfingers] = phymth.angle(dif_x, -(fingers.get(f).coords.getFirst().y - center.y));
							dca[n_movingfingers] = phymth.deltaa(da[n_movingfingers],ca[n_movingfingers]);
							n_movingfingers++;
						}
					}

					float d = spacing();
					float dif_x = fingers.get(1).coords.getLast().x - fingers.get(0).coords.getLast().x;
					// fa holds the angle of the line from finger 0 to finger 1, before and after
					// the pending movement; their difference is the rotation.
					fa[0] = phymth.angle(dif_x, -(fingers.get(1).coords.getLast().y - fingers.get(0).coords.getLast().y));
					dif_x = fingers.get(1).coords.getLast().x + derivates[1].x
							- (fingers.get(0).coords.getLast().x + derivates[0].x);
					fa[1] = phymth.angle(dif_x, -(fingers.get(1).coords.getLast().y + derivates[1].y 
							- (fingers.get(0).coords.getLast().y + derivates[0].y)));
		
					switch(n_movingfingers){
						case 1:
							//one finger moving: zoom if it moves along the line to the center, else rotate
							if( phymth.sense(true,true,dca[0]) ) {
								npattern = 1;
							}else{
								npattern = 2;
							}
						break;
					
						case 2:
							//both fingers moving the same way: spin;
							//both along their lines to the center: zoom; else rotate
							float da_dif = phymth.deltaa(da[0],da[1]);
							// sense(true,false) holds only when the two movement directions lie
							// within 45 degrees of each other.
							if(phymth.sense(true,false,da_dif)){
								npattern = 0;
							}else{
								if( phymth.sense(true,true,dca[0]) & phymth.sense(true,true,dca[1])){
									npattern = 1;
								}else{
									npattern = 2;
								}
							}
						break;
					}
				
					center.mean(fingers.get(0).coords.getLast(),fingers.get(1).coords.getLast(),derivates[0], derivates[1]);
		
					float da2 = 0;
					switch(npattern) {
		
					case -1:
						Log.d("chkGesture", "no process");
					break;
		
					case 0:
						nativeSpin(center.x,center.y,(derivates[0].x+derivates[1].x)/2,(derivates[0].y+derivates[1].y)/2);
						Log.d("chkGesture", "nativeSpin : d[0](" + derivates[0].x + ", " + derivates[0].y + ")"
								                 + " : " + "d[1](" + derivates[1].x + ", " + derivates[1].y + ")");
						moved = true;
					break;

					case 1:
			
						// The factor is old spacing over new spacing; for example, 100 then 200
						// gives 0.5. Storing d makes the next step relative to this one.
						nativeZoom(center.x,center.y,distance/d);
						Log.d("chkGesture", "nativeZoom : " + (distance/d));
						distance = d;
						moved = true;
					break;
			
					case 2:
						da2 = phymth.deltaa(fa[0],fa[1]);
						nativeRotate(center.x, center.y, da2);
						Log.d("chkGesture", "nativeRotate : " + da2);
						moved = true;
					break;
					}
				break;
			}
		}	
		
		return moved;
	}
	
	private synchronized void processGestures() {
		
		for(int f=0;f<gestures.size();f++){
			
			if(gestures.get(f)==null) Log.d("processGestures", "null gesture");
			int finger_id = gestures.get(f).id;
			if(finger_id>1) continue; //two fingers max
			switch( gestures.get(f).mode){
			
			case gesture.ACTION_DOWN:
				//down first finger
				fingers.get(finger_id).set(gestures.get(f).coords.x, gestures.get(f).coords.y, gestures.get(f).ms);
				nativePress(gestures.get(f).coords.x, gestures.get(f).coords.y);
				ms = gestures.get(f).ms;
				moving = false;
				mode = ONEFINGER;
			break;
			
			case gesture.ACTION_POINTER_DOWN:
				//down second finger
				fingers.get(finger_id).set(gestures.get(f).coords.x, gestures.get(f).coords.y, gestures.get(f).ms);
				// Sets the starting spacing for zoom ratios. Setting moving means a lift after a
				// two-finger touch never counts as a click.
				distance = spacing();
				moving = true;
				mode = TWOFINGERS;
			break;
			
			case gesture.ACTION_POINTER_UP:
				chkMoveGesture();
				// When finger 0 lifts, finger 1's position is copied into slot 0, which is the
				// slot ONEFINGER mode reads.
				if(gestures.get(f).id==0) fingers.get(0).set(fingers.get(1).coords.getFirst().x, fingers.get(1).coords.getFirst().y, fingers.get(1).ms);
				mode = ONEFINGER;
			break;
			
			case gesture.ACTION_UP:
				// A lift within 500 ms of the first down, with no second finger and no move over
				// 10 pixels, is a click. Otherwise any pending motion is flushed.
				if( moving == false && (gestures.get(f).ms - ms) < 500 ) {
					nativeClick();
				}else{
					chkMoveGesture();
				}
				mode = NONE;
			break;
			
			case gesture.ACTION_MOVE:
				// delta measures from the oldest kept sample, which is the last point of the
				// previous frame, so the 10-pixel test covers only this frame's batch.
				fingers.get(finger_id).coords.add(new v2D(gestures.get(f).coords.x, gestures.get(f).coords.y));
				float dist0 = phymth.module(fingers.get(0).delta());
				float dist1 = phymth.module(fingers.get(1).delta());
				if(dist0 > 10 || dist1 > 10) moving = true;
			break;
			
			default:
				mode = NONE;
			}
		}
		
		// Pending motion is sent once, after all the records are applied.
		if( gestures.size() > 0 ) {
			chkMoveGesture();
			gestures.clear();
		}
	}

	/**
	 * Sends the queued codes in arrival order, then empties the queue, holding the lock that the
	 * view's key handler also uses.
	 */
	private synchronized void processKeys() {
		for(int g=0;g<charcodes.size();g++) {
			nativeWrite(charcodes.get(g));
		}
		charcodes.clear();
	}
}
