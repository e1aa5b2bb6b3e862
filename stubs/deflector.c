/*
 * Stand-in for libdeflector, the native engine and renderer, which is not in this tree.
 * It draws nothing: each JNI entry point that the Java side declares logs its name and
 * arguments with android.util.Log.d under the tag "deflector", and nativeBack answers true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logd(JNIEnv *env, const char *format, ...)
{
	char message[256];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "deflector"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeInit(JNIEnv *env, jclass c, jint width, jint height, jfloat xdpi, jfloat ydpi)
{
	logd(env, "nativeInit %d %d %g %g", width, height, xdpi, ydpi);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeRender(JNIEnv *env, jclass c)
{
	logd(env, "nativeRender");
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativePress(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	logd(env, "nativePress %g %g", x, y);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeMove(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat dx, jfloat dy)
{
	logd(env, "nativeMove %g %g %g %g", x, y, dx, dy);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeZoom(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat factor)
{
	logd(env, "nativeZoom %g %g %g", x, y, factor);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeRotate(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat angle)
{
	logd(env, "nativeRotate %g %g %g", x, y, angle);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeSpin(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat dx, jfloat dy)
{
	logd(env, "nativeSpin %g %g %g %g", x, y, dx, dy);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeClick(JNIEnv *env, jclass c)
{
	logd(env, "nativeClick");
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeWrite(JNIEnv *env, jclass c, jint code)
{
	logd(env, "nativeWrite %d", code);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoRenderer_nativeResize(JNIEnv *env, jclass c, jint width, jint height)
{
	logd(env, "nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoGLSurfaceView_nativePause(JNIEnv *env, jclass c)
{
	logd(env, "nativePause");
}

JNIEXPORT void JNICALL Java_com_zaldarel_deflector_DeflexoGLSurfaceView_nativeResume(JNIEnv *env, jclass c)
{
	logd(env, "nativeResume");
}

JNIEXPORT jboolean JNICALL Java_com_zaldarel_deflector_DeflexoGLSurfaceView_nativeBack(JNIEnv *env, jclass c)
{
	logd(env, "nativeBack");
	return JNI_TRUE;
}
