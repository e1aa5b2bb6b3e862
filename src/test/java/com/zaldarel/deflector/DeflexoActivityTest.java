/*
 * Launches DeflexoActivity under Robolectric and checks what it does: which view it shows, which
 * files it copies into its files folder, which engine calls appear as log messages under the
 * "deflector" tag, and which intents and keyboard state follow from DeflexoRenderer's static
 * calls. Every test starts from a fresh activity that launch has already created, started and
 * resumed. The engine call a test reads therefore comes after that lifecycle.
 */
package com.zaldarel.deflector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeflexoActivityTest {
	private ActivityController<DeflexoActivity> controller;
	private DeflexoActivity activity;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so each test begins with a resumed activity whose
		// newest engine call is nativeResume.
		controller = Robolectric.buildActivity(DeflexoActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Returns only the newest message under the "deflector" tag, and throws
	 * IndexOutOfBoundsException when there is none.
	 */
	private static String lastEngineCall() {
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("deflector");
		return calls.get(calls.size() - 1).msg;
	}

	@Test
	public void launchLoadsTheEngineAndShowsTheFocusableGLView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DeflexoGLSurfaceView);
		assertTrue(content.getChildAt(0).isFocusable());
		assertEquals("nativeResume", lastEngineCall());

		// On a touch screen too the view takes the focus that keys need.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// A second activity is built after touch mode is switched on, so the focus check covers a
		// launch in that mode.
		DeflexoActivity touched = Robolectric.buildActivity(DeflexoActivity.class).setup().get();
		assertTrue(((ViewGroup) touched.findViewById(android.R.id.content)).getChildAt(0).isFocused());
	}

	@Test
	public void assetsAreCopiedOnFirstStartAndAgainOnlyWhenTheChangelogChanges() throws IOException {
		File files = activity.getFilesDir();
		File changelog = new File(files, "changelog.txt");
		String asset = new String(activity.getAssets().open("changelog.txt").readAllBytes());
		assertEquals(asset, Files.readString(changelog.toPath()));
		// Each folder named in Custom.folders must exist as a directory after the first start.
		for (String folder : Custom.folders) assertTrue(folder, new File(files, folder).isDirectory());

		// The copy never creates this file, so it works as a marker: it survives when nothing is
		// copied and is gone once the folders are replaced.
		File stale = new File(files, "db/stale.db");
		Files.writeString(stale.toPath(), "old");
		// synchro is called directly instead of relaunching; while the copied changelog still
		// equals the asset it leaves the folders alone.
		DeflexoRenderer.synchro();
		assertTrue("same changelog: nothing copied", stale.exists());

		// Any content that differs from the asset counts as a change, and after synchro the
		// changelog is the asset again.
		Files.writeString(changelog.toPath(), "older");
		DeflexoRenderer.synchro();
		assertFalse("changed changelog: folders refreshed", stale.exists());
		assertEquals(asset, Files.readString(changelog.toPath()));
	}

	@Test
	public void pauseAndResumeReachTheEngine() {
		controller.pause();
		assertEquals("nativePause", lastEngineCall());
		controller.resume();
		assertEquals("nativeResume", lastEngineCall());
	}

	@Test
	public void backAsksTheEngineThenGoesHomeAndStays() {
		// Down and up together make a full back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("nativeBack", lastEngineCall());
		// Going home means exactly ACTION_MAIN, CATEGORY_HOME alone and only
		// FLAG_ACTIVITY_NEW_TASK, while the activity is not finishing and stays alive behind the
		// home screen.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertEquals(Set.of(Intent.CATEGORY_HOME), home.getCategories());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void openURLViewsTheURLWithHttpWhenItHasNoScheme() {
		DeflexoRenderer.openURL("example.com");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com", view.getDataString());
		DeflexoRenderer.openURL("https://example.com/a");
		assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void toggleKeyboardShowsAndHidesTheSoftKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asking for the current state, or for the same state twice, changes nothing, so the flag
		// sets visibility rather than flipping it.
		DeflexoRenderer.toggleKeyboard(false);
		assertFalse("hidden stays hidden", shadowOf(keyboard).isSoftInputVisible());
		DeflexoRenderer.toggleKeyboard(true);
		DeflexoRenderer.toggleKeyboard(true);
		assertTrue("shown stays shown", shadowOf(keyboard).isSoftInputVisible());
		DeflexoRenderer.toggleKeyboard(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
