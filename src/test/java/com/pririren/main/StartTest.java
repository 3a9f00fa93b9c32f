/*
 * Covers the app's start: the splash's hand-off after about three seconds, to the tutorial on the
 * first run and to MainActivity afterwards, the tutorial's pages and its ways out, and
 * registration of this device when MainActivity starts, including the blocked-device refusal. Each
 * step reads the screen the previous one started through next, so the checks follow the launch
 * order.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 1 to 3: start, tutorial and device registration. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensTheTutorialOnTheFirstRunAndTheMainScreenLater() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 2.9 s nothing has started yet; 200 ms more passes the three-second mark and the
		// splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		// The splash asked for a location and kept the device's fix.
		assertEquals(26.2773525, ApplicationUtils.getInstance().getLatLng().latitude, 1e-6);
		TutorialActivity tutorial = next(splash, TutorialActivity.class);
		tutorial.findViewById(R.id.skipTxt).performClick();
		next(tutorial, MainActivity.class);

		// A second start, after the first run has passed, goes straight to MainActivity.
		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(later, MainActivity.class);
	}

	@Test
	public void tutorialArrowTurnsThePagesAndTheLastPageClosesToTheMainScreen() throws Exception {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		View arrow = tutorial.findViewById(R.id.arrowIb);
		// Two arrow clicks move from page 0 to page 2, the last of three; there the arrow hides
		// and the other arrow and the close button show.
		arrow.performClick();
		arrow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, arrow.getVisibility());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.arrowIbTX).getVisibility());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.closeIb).getVisibility());
		tutorial.findViewById(R.id.closeIb).performClick();
		next(tutorial, MainActivity.class);

		TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// Pressing back in the tutorial also leads to MainActivity.
		again.onBackPressed();
		next(again, MainActivity.class);
	}

	@Test
	public void firstStartRegistersTheDeviceAndKeepsItsUserId() throws Exception {
		// Another device registers first, so this device's id must differ from it.
		String other = register("device-b");
		startMain();
		String userId = ApplicationUtils.myUserId();
		assertFalse(userId.isEmpty());
		assertFalse(userId.equals(other));
		// The kept id is the one the server has for this device.
		assertEquals(userId, register("device-a"));
	}

	@Test
	public void aBlockedDeviceGetsTheBlockDialog() throws Exception {
		// This ANDROID_ID is one the service refuses, so registration shows the "Oops!" dialog and
		// the device-id flag stays false.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Oops!", shadowOf(dialog).getTitle().toString());
		assertFalse(ApplicationUtils.myDeviceIdFlag());
	}
}
