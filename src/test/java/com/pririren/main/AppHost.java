/*
 * Drives the whole app headless under Robolectric with native drawing, against a local feed
 * service that the app's HTTP requests reach through the proxy properties. After the device's last
 * GPS position is set, the splash screen is built. Each activity that the current screen starts is
 * then built from its intent and becomes the current screen. Every screen reached is drawn to a
 * PNG and its visible texts are printed. Between steps, services the app started are run, so push
 * handling happens as on a device.
 */
package com.pririren.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import feedservice.FeedService;

/**
 * The start command's host (not part of the test suite): starts the feed stand-in, launches the
 * launcher screen as a device would, lets the app's time pass, follows each screen it opens,
 * saves a picture of it under target/screens and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		FeedService service = FeedService.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is read back from the started service, so the app's plain HTTP calls go
		// to it, whatever port it got.
		System.setProperty("http.proxyPort", "" + service.getPort());
		// The device's own position, near the seeded groups.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.2773525);
		fix.setLongitude(73.0335318);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int shown = 0;
		show(screen, shown++);
		// The loop ends after 40 quiet steps. Each step is a real 100 ms sleep for background
		// requests plus 200 ms of main-looper time. Because idle is reset to 0 when a new screen
		// opens, the run stops about 40 steps after the last screen appeared.
		for (int idle = 0; idle < 40; idle++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			startServices();
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, next).setup().get();
				idle = 0;
				// Ten rounds of sleep and idle let the new screen's first requests answer and fill
				// its views before it is drawn.
				for (int i = 0; i < 10; i++) {
					Thread.sleep(100);
					Shadows.shadowOf(Looper.getMainLooper()).idle();
				}
				show(screen, shown++);
			}
		}
		service.stop();
	}

	/** Runs the services the app started, as the system would. */
	private void startServices() {
		Intent started;
		// Drains every queued started-service intent. Only those aimed at GCMIntentService are
		// run; any other is taken off the queue and dropped.
		while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
			}
		}
	}

	private void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file name puts the screen's order before its class, for example 2-MainActivity.png
		// for the third screen reached.
		File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + file + ")");
		printTexts(root);
	}

	private void printTexts(View v) {
		// A view that is not shown is skipped together with its whole subtree, so hidden texts are
		// never printed.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
