/*
 * Fills the screen with the native-backed GL view and loads the native library once, when the
 * class loads. Pause, resume and back presses go to the view; the other lifecycle callbacks only
 * log.
 */
package com.zaldarel.deflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DeflexoActivity extends Activity {
	private DeflexoGLSurfaceView mGLView;
	
	static {
		// Because this runs at class load, the native methods declared by the view and renderer
		// are bound before either object exists.
		System.loadLibrary("deflector");
	}
	
	public void init()
	{
		// Create a GLSurfaceView instance and set it
		// as the ContentView for this Activity.
		mGLView = new DeflexoGLSurfaceView(this);
		setContentView(mGLView);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DeflexoActivity", "onCreate");
		init();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		Log.d("DeflexoActivity", "onStart");
	}
	
	@Override 
	protected void  onPause() {
		super.onPause();
		Log.d("DeflexoActivity", "onPause");
		mGLView.onPause();
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		Log.d("DeflexoActivity", "onStop");
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		Log.d("DeflexoActivity", "onResume");
		mGLView.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("DeflexoActivity", "onRestart");
	}
	
	@Override
	public void onBackPressed() {
		Log.d("DeflexoActivity", "onBackPressed");
		
		// When the native side returns true, the user is sent to the home screen. When it returns
		// false, the press is consumed and nothing else happens, because the default back handling
		// is never called.
		if(mGLView.onBackPressed() == true)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
	}
}
