/*
 * Checks how touches and key presses become engine calls, read as "deflector" log messages. Events
 * sent to the view wait until the next onDrawFrame, which hands them to the engine in arrival
 * order and then calls nativeRender. Helpers build multi-pointer MotionEvents with batched
 * samples, draw one frame, and parse call messages made of a name followed by space-separated
 * numbers. Setup must run onSurfaceCreated and then onSurfaceChanged before any frame.
 */
package com.zaldarel.deflector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Touches and keys go into the view that the launched activity shows; its renderer is driven as
 * the GL thread would, and the engine's calls are read from the stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class DeflexoInputTest {
	private DeflexoActivity activity;
	private DeflexoGLSurfaceView view;
	private DeflexoRenderer renderer;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(DeflexoActivity.class).setup().get();
		view = (DeflexoGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The renderer is read from the view's private field "render" so the tests can call it
		// directly.
		renderer = ReflectionHelpers.getField(view, "render");
		// Clearing here drops the launch's nativeResume, so the first call recorded is nativeInit.
		ShadowLog.clear();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
	}

	private static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("deflector")) calls.add(item.msg);
		return calls;
	}

	/** Draws one frame and returns the engine calls that it made. */
	private List<String> frame() {
		ShadowLog.clear();
		renderer.onDrawFrame(null);
		return engineCalls();
	}

	/** The arguments of the first call to name in calls. */
	private static float[] args(List<String> calls, String name) {
		for (String call : calls) {
			// A message is split on single spaces: the first word is the call name and the rest
			// parse as floats, so "nativeMove 120 110 20 10" gives {120, 110, 20, 10}.
			String[] words = call.split(" ");
			if (!words[0].equals(name)) continue;
			float[] args = new float[words.length - 1];
			for (int i = 1; i < words.length; i++) args[i - 1] = Float.parseFloat(words[i]);
			return args;
		}
		throw new AssertionError(name + " not in " + calls);
	}

	/** An event whose pointers, ids 0, 1, ..., stand at the given x, y pairs. */
	private static MotionEvent event(int action, float... xy) {
		// Integer division drops a trailing odd value, so only whole x, y pairs become pointers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
		}
		// Both times are 0, both precisions 1, and meta state, buttons, device, edge flags, source
		// and flags are all 0.
		return MotionEvent.obtain(0, 0, action, n, properties, coords(xy), 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static MotionEvent.PointerCoords[] coords(float... xy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return coords;
	}

	/** A move whose batched history holds all samples but the last, which is its current one. */
	private void move(float[]... samples) {
		MotionEvent e = event(MotionEvent.ACTION_MOVE, samples[0]);
		for (int s = 1; s < samples.length; s++) e.addBatch(0, coords(samples[s]), 0);
		view.dispatchTouchEvent(e);
	}

	private void touch(int action, float... xy) {
		view.dispatchTouchEvent(event(action, xy));
	}

	private void key(int keyCode) {
		// Only ACTION_DOWN is sent, and the key tests expect one nativeWrite for each such press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void renderLoopInitsResizesThenRendersAfterTheQueuedInput() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		List<String> calls = engineCalls();
		assertArrayEquals(new float[] {metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi},
				args(calls, "nativeInit"), 0.01f);
		// After nativeInit the only call is nativeResize, with the 640 by 480 size passed to
		// onSurfaceChanged.
		assertEquals(List.of("nativeResize 640 480"), calls.subList(1, calls.size()));

		touch(MotionEvent.ACTION_DOWN, 5, 6);
		key(KeyEvent.KEYCODE_B);
		// The touch comes first and the key second, as they were sent; 'b' is written as its
		// character code 98.
		assertEquals(List.of("nativePress 5 6", "nativeWrite 98", "nativeRender"), frame());
	}

	@Test
	public void tapClicksButAHoldOver500msDoesNot() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		assertEquals(List.of("nativePress 50 60", "nativeRender"), frame());
		touch(MotionEvent.ACTION_UP, 50, 60);
		assertEquals(List.of("nativeClick", "nativeRender"), frame());

		touch(MotionEvent.ACTION_DOWN, 50, 60);
		frame();
		// Real time has to pass here: 600 ms carries the hold beyond 500 ms, so the release brings
		// no nativeClick.
		Thread.sleep(600);
		touch(MotionEvent.ACTION_UP, 50, 60);
		assertEquals(List.of("nativeRender"), frame());
	}

	@Test
	public void oneFingerDragMovesByItsDelta() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		frame();
		move(new float[] {110, 105}, new float[] {120, 110});
		// One nativeMove carries the last sample and its delta from the down point, 120 - 100 = 20
		// and 110 - 100 = 10; the middle sample adds no call of its own.
		assertEquals(List.of("nativeMove 120 110 20 10", "nativeRender"), frame());
		touch(MotionEvent.ACTION_UP, 120, 110);
		assertEquals(List.of("nativeRender"), frame());
	}

	@Test
	public void twoFingersZoomRotateAndSpin() {
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		// The pointer index 1 is encoded in the action's index bits to mark a second finger going
		// down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		frame();
		for (int step = 1; step <= 2; step++) {
			move(new float[] {100 - 10 * step, 200, 200 + 10 * step, 200});
			// The gap grows from 100 to 120 and then 140, and nativeZoom's third argument drops
			// below 1; in the next loop the gap closes again and the value rises above 1.
			assertTrue("apart", args(frame(), "nativeZoom")[2] < 1);
		}
		for (int step = 1; step <= 2; step++) {
			move(new float[] {80 + 10 * step, 200, 220 - 10 * step, 200});
			assertTrue("together", args(frame(), "nativeZoom")[2] > 1);
		}
		for (int step = 1; step <= 2; step++) {
			move(new float[] {100, 200 - 10 * step, 200, 200 + 10 * step});
			// The fingers turn around their midpoint, and the test only checks that nativeRotate
			// is called.
			args(frame(), "nativeRotate");
		}
		for (int step = 1; step <= 2; step++) {
			move(new float[] {100, 180 + 10 * step, 200, 220 + 10 * step});
			// Both fingers move down 10 together, for example from y 180 and 220 to 190 and 230,
			// so nativeSpin's third and fourth arguments are the shared delta 0, 10.
			assertArrayEquals(new float[] {0, 10}, Arrays.copyOfRange(args(frame(), "nativeSpin"), 2, 4), 0);
		}
	}

	@Test
	public void keysWriteTheirCharDeleteAndEnterAndDropKeysWithoutOne() {
		key(KeyEvent.KEYCODE_A);
		key(KeyEvent.KEYCODE_DEL);
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_SHIFT_LEFT);
		// DEL writes 8 and ENTER writes 13, while SHIFT_LEFT has no character and makes no call.
		assertEquals(List.of("nativeWrite 97", "nativeWrite 8", "nativeWrite 13", "nativeRender"), frame());
	}
}
