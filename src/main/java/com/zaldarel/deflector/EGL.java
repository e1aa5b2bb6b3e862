/*
 * Wraps EGL10 to get the default display, list the configs that match an attribute list, and
 * create a context from one of them. All its state is static, so the calls must run as init, then
 * getConfigs, then create.
 */
package com.zaldarel.deflector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGL {
    static EGL10 egl;
	static EGLDisplay display; 
	static EGLConfig configs[];
	static EGLContext context;
	
	public boolean init(){
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY); 
		return egl.eglInitialize(display, null);
	}
	
	public int getConfigs(int attribList[]) {
		int numConfigs = 0;
		configs = null;
		int tmp[] = new int[1];
		// This first call only counts the matches; the array is then sized to that count and
		// filled.
		boolean success = egl.eglChooseConfig(display, attribList, configs, 0, tmp);
		if (success) {
			configs = new EGLConfig[tmp[0]];
			success = egl.eglChooseConfig(display, attribList, configs, configs.length, tmp);
			numConfigs = tmp[0];
		}
		return numConfigs;
	}
	
	public void create(int n){
		context	= egl.eglCreateContext(display, configs[n], EGL10.EGL_NO_CONTEXT, null);
	}
}
