/*
 * Sets up an OpenGL ES 2 surface with its own config chooser, copies assets before the renderer is
 * built, and gives the renderer the display size and density. Touch and key events arrive on the
 * UI thread. They become gesture records and character codes, appended to the renderer's queues
 * while holding the renderer's lock, and the renderer drains those queues on the GL thread. Pause,
 * resume and back are also passed to native code.
 */
package com.zaldarel.deflector;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class DeflexoGLSurfaceView extends GLSurfaceView {
	private EGL egl;
	private DeflexoRenderer render;
	
	/**
	 * Asks EGL for one RGB888 config with 16-bit depth, stencil and 4x multisampling, and falls
	 * back to no multisampling.
	 */
	class MyConfigChooser implements EGLConfigChooser{

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			
	        int[] attribs = new int[]{
	                EGL10.EGL_LEVEL, 0,
	                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
	                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
	                EGL10.EGL_RED_SIZE, 8,
	                EGL10.EGL_GREEN_SIZE, 8,
	                EGL10.EGL_BLUE_SIZE, 8,
	                EGL10.EGL_DEPTH_SIZE, 16,
	                EGL10.EGL_STENCIL_SIZE, 1,
	                EGL10.EGL_SAMPLE_BUFFERS, 1,
	                EGL10.EGL_SAMPLES, 4,
	                EGL10.EGL_NONE
	        };
			
	        EGLConfig[] configs = new EGLConfig[1];
	        int[] numConfigs = new int[1];
	        egl.eglChooseConfig(display, attribs, configs, 1, numConfigs);
	        // Without a 4x multisampling config, one without multisampling is taken.
	        if (numConfigs[0] == 0)
	        {
	            // Index 17 holds the EGL_SAMPLE_BUFFERS value and index 19 the EGL_SAMPLES value,
	            // so reordering the attribute array breaks this fallback.
	            attribs[17] = 0;
	            attribs[19] = 0;
	            egl.eglChooseConfig(display, attribs, configs, 1, numConfigs);
	        }

            // Only one config is requested. If none match these attributes even without
            // multisampling, null is returned.
            if (numConfigs[0] == 0) 
            {
                return null;
            }
            else
            {
                return configs[0];
            }
		}
    }
	
	public DeflexoGLSurfaceView(Context context) {
		super(context);
		// Setup
	    this.setDebugFlags(DEBUG_CHECK_GL_ERROR);
	    getHolder().setFormat(PixelFormat.RGBA_8888);
		
		this.setEGLContextClientVersion(2);
		setEGLConfigChooser( new MyConfigChooser() );
		
		// Must be set before loadResources, which reaches the files directory and the assets
		// through it. The renderer's static URL and keyboard helpers also use it.
		DeflexoRenderer.context = context;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// If the asset copy fails, the process exits before any renderer exists.
		try {
			DeflexoRenderer.loadResources();
		} catch (IOException e) {
			System.exit(0);
		}
		render = new DeflexoRenderer();
		
		// These are whole-display metrics, which the renderer hands to nativeInit. The actual
		// surface size arrives later through onSurfaceChanged.
		render.viewWidth = metrics.widthPixels;
		render.viewHeight = metrics.heightPixels;
		render.xdpi = metrics.xdpi;
		render.ydpi = metrics.ydpi;
		
		setRenderer(render);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// The pointer index packed into the action bits tells which pointer a POINTER_DOWN or
		// POINTER_UP refers to.
		int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId = e.getPointerId(pointerIndex);
		
		// Only pointer indexes 0 and 1 are handled. An event for a third or later pointer is
		// reported as not consumed.
		if(pointerIndex>1) return false;
				
		long time_ms = System.currentTimeMillis(); 
		// The same lock guards processGestures, so the list never changes while the GL thread
		// drains it.
		synchronized(render) {
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				render.gestures.add(
						new gesture(pointerId, time_ms, e.getX(pointerIndex), e.getY(pointerIndex), gesture.ACTION_DOWN));
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				render.gestures.add(
						new gesture(pointerId, time_ms, e.getX(pointerIndex), e.getY(pointerIndex), gesture.ACTION_POINTER_DOWN));
				break;
			case MotionEvent.ACTION_POINTER_UP:
				render.gestures.add(
						new gesture(pointerId, time_ms, e.getX(pointerIndex), e.getY(pointerIndex), gesture.ACTION_POINTER_UP));
				break;
			case MotionEvent.ACTION_UP:
				render.gestures.add(
						new gesture(pointerId, time_ms, e.getX(pointerIndex), e.getY(pointerIndex), gesture.ACTION_UP));
				break;
			case MotionEvent.ACTION_MOVE:
				for(int f=0; f < e.getPointerCount(); f++)
				{
					int id = e.getPointerId(f);
					// The batched historical samples, then the current one, are queued for each
					// pointer, and they all carry this event's time.
					for(int h=0; h<e.getHistorySize(); h++)
					{
						render.gestures.add(
							new gesture(id, time_ms, e.getHistoricalX(f,h), e.getHistoricalY(f,h), gesture.ACTION_MOVE));
					}
					render.gestures.add(
						new gesture(id, time_ms, e.getX(f), e.getY(f), gesture.ACTION_MOVE));
				}
				break;
			default:				
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		int unicodeChar = event.getUnicodeChar();
		// Delete maps to 8 (backspace) and Enter to 13 (carriage return). Other keys are queued
		// only if they give a Unicode char; a key that is not queued, such as Back or a volume
		// key, is left to the default handling.
		synchronized(render) {
			if(keyCode==KeyEvent.KEYCODE_DEL) {
				render.charcodes.add(8);
			}else if(keyCode==KeyEvent.KEYCODE_ENTER){
				render.charcodes.add(13);
			}else if(unicodeChar > 0){
				render.charcodes.add(unicodeChar);
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}

		return true;
	}

	@Override
	public void onPause(){
		super.onPause();
		nativePause();
	}

	@Override
	public void onResume(){
		super.onResume();
		nativeResume();
	}

	/**
	 * The native result decides whether the activity sends the user to the home screen.
	 */
	public boolean onBackPressed(){
		return nativeBack();
	}

	private static native void nativePause();
	private static native void nativeResume();
	private static native boolean nativeBack();
}
