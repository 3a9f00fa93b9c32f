package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.wrapper.AroundFeedMainWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import feedservice.FeedService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Runs the app in Robolectric against the feed stand-in, started afresh for each test, with the
 * device placed near the seeded groups.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String LAT = "26.2773525", LNG = "73.0335318";
	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** Held by the test's thread except while it waits; requests run only while it is free. */
	private final ReentrantReadWriteLock gate = new ReentrantReadWriteLock();
	protected FeedService service;
	/** While set, requests wait for it before they go out. */
	protected volatile CountDownLatch hold;
	protected Application app;

	@Before
	public void startService() throws Exception {
		service = FeedService.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + service.getPort());
		// The app's singleton outlives the test's application in Robolectric's class loader.
		Field ref = ApplicationUtils.class.getDeclaredField("myRef");
		ref.setAccessible(true);
		ref.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// The app fills the lists its screens show while a request runs, so the screens are laid
		// out only while none runs (as a device seldom does in that moment): requests run only
		// while the test waits.
		gate.writeLock().lock();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					if (hold != null) {
						hold.await();
					}
					gate.readLock().lock();
					try {
						// A request still waiting when the test ends is not sent.
						if (!pool.isShutdown()) {
							task.run();
						}
					} finally {
						gate.readLock().unlock();
					}
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				} finally {
					running.decrementAndGet();
				}
			});
		});
		// Robolectric's media player knows no media until told; the tap tone plays as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(LAT));
		fix.setLongitude(Double.parseDouble(LNG));
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
	}

	@After
	public void stopService() {
		pool.shutdown();
		gate.writeLock().unlock();
		service.stop();
	}

	/** Lets the main thread run until the condition holds; requests run in the background. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			if (running.get() == 0 && condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause();
		}
	}

	/** Lets pending requests finish (for checks that something did not happen). */
	protected void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			pause();
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Sleeps a moment while requests may run. */
	private void pause() throws InterruptedException {
		gate.writeLock().unlock();
		try {
			Thread.sleep(20);
		} finally {
			gate.writeLock().lock();
		}
	}

	/** Runs one of CommonTask's calls and returns what it hands to its listener. */
	protected Object call(String task, String... params) throws Exception {
		final Object[] result = new Object[1];
		final boolean[] done = { false };
		new CommonTask(task, params, new CompleteListener() {
			@Override
			public void onRemoteCallComplete(Object r) {
				result[0] = r;
				done[0] = true;
			}

			@Override
			public void onRemoteErrorOccur(Object r) {
				result[0] = r;
				done[0] = true;
			}
		}, app).execute();
		waitFor(() -> done[0]);
		return result[0];
	}

	/** Another device registers through its own app and gets its user id. */
	protected String register(String deviceId) throws Exception {
		return (String) call(ConstantUtils.KEY_PUSH_RESISTER, deviceId, "", "model", "1.0");
	}

	/** A post by the given user near the device, optionally in a group. */
	protected void post(String userId, String text, String groupId) throws Exception {
		assertEquals(true, call(ConstantUtils.KEY_CREATE_POST, LAT, LNG, text, userId, "", groupId));
	}

	/** The id of one of the user's posts, newest first. */
	protected String postOf(String user, int index) throws Exception {
		return ((AroundFeedMainWrapper) call(ConstantUtils.GETMYALLPOSTS, user, "yes", "1")).data.get(index).post_id;
	}

	/** The view of one of the main screen's tabs, once it is there. */
	protected View tab(MainActivity main, String tag) throws Exception {
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Starts the app after its first run: splash, then the main screen, registered. */
	protected MainActivity startMain() throws Exception {
		ApplicationUtils.saveFirstTimeFlag(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(splash, MainActivity.class);
		waitFor(() -> ApplicationUtils.myDeviceIdFlag());
		return main;
	}

	/** Opens the screen the given one started last, as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	protected ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The row view of the list's adapter item (the list's first row is the pull header). */
	protected View row(ListView list, int item) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(item + 1 - list.getFirstVisiblePosition());
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** All texts shown under the view, one per line. */
	protected String texts(View v) {
		if (!v.isShown() && v.getParent() != null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
