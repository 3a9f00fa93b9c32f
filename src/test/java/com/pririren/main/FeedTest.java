/*
 * Checks the around-you and hot-stuff tabs from seeded server data. Other devices register, post
 * and vote through CommonTask calls, and then the app is started through its splash screen. The
 * lists are read row by row through row(), which lays a list out and skips the pull header, so
 * every count here is one more than the number of posts. The helpers pull a list to refresh it and
 * read a row's text, vote count or arrow drawable.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.pririren.main.fragment.TabsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Jobs 4 to 6: the around-you and hot-stuff lists and voting on their rows. */
public class FeedTest extends AppTestBase {

	/**
	 * Every event shares the down time t. The finger goes down at y 50, moves in 20 px steps from
	 * 70 to 390 and lifts at 400, a drag long enough that the tests then see the list reload.
	 */
	private void pull(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0));
		for (int y = 70; y < 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 400f, 0));
	}

	private String votes(ListView lv) {
		// Always reads item 0, the top post.
		return text(row(lv, 0), R.id.likeCountText);
	}

	private String textAndVotes(ListView lv, int item) {
		return text(row(lv, item), R.id.feedText) + " " + text(row(lv, item), R.id.likeCountText);
	}

	private int arrow(ListView lv, int item, int id) {
		// Gives the resource id that the arrow's drawable was built from, so an orange arrow can
		// be told apart from a gray one.
		return shadowOf(((ImageView) row(lv, item).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aroundYouListsNearbyPostsNewestFirstRefreshesAndPages() throws Exception {
		String b = register("device-b");
		for (int i = 1; i <= 11; i++) {
			post(b, "post " + i, "");
		}
		// This device voted before (the server keeps one user per device id).
		call(ConstantUtils.LIKE_DISLIKE, register("device-a"), "11", "1");
		call(ConstantUtils.POST_COMMENT, b, "11", "hi", LAT, LNG, "");
		MainActivity main = startMain();
		View around = tab(main, TabsFragment.AROUND_YOU);
		ListView lv = list(around, R.id.feedsLv);
		// A count of 11 is the header plus a first page of ten posts. Scrolling to the end loads
		// the eleventh, making 12, and item 10 is then the oldest post.
		waitFor(() -> lv.getCount() == 11);
		// The list's end brings the next page with the eleventh post.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getCount() == 12);
		assertEquals("post 1", text(row(lv, 10), R.id.feedText));
		lv.setSelection(0);
		View top = row(lv, 0);
		assertEquals("post 11", text(top, R.id.feedText));
		assertEquals("just now", text(top, R.id.timeAgoText));
		assertEquals("1", text(top, R.id.likeCountText));
		// The reply count text begins with a space.
		assertEquals(" 1 reply", text(top, R.id.commentsCountText));
		assertEquals("post 10", text(row(lv, 1), R.id.feedText));

		post(b, "meanwhile", "");
		pull((PullToRefreshListView) around.findViewById(R.id.feedsLv));
		// The new post moves post 11 down to item 1. That row's orange up arrow proves the list
		// was loaded with this device's user id.
		waitFor(() -> text(row(lv, 0), R.id.feedText).equals("meanwhile"));
		// Loaded with this device's user id, the row shows its earlier vote.
		assertEquals(R.drawable.btn_arrow_up_orange, arrow(lv, 1, R.id.upButton));

		// Left with back, once its requests are answered, and opened again in the same process, it
		// lists page 1 once.
		settle();
		main.onBackPressed();
		ListView again = list(tab(startMain(), TabsFragment.AROUND_YOU), R.id.feedsLv);
		// Waiting for more than the header and then asserting exactly 11 shows that page 1 was
		// added only once, not twice.
		waitFor(() -> again.getCount() > 1);
		assertEquals(11, again.getCount());
		assertEquals("meanwhile", text(row(again, 0), R.id.feedText));
	}

	@Test
	public void anEmptyFeedShowsTheSnackBarAndOfflineTheInternetMessage() throws Exception {
		MainActivity main = startMain();
		View around = tab(main, TabsFragment.AROUND_YOU);
		waitFor(() -> texts(main.findViewById(android.R.id.content)).contains("Posts are not available yet!"));
		offline();
		pull((PullToRefreshListView) around.findViewById(R.id.feedsLv));
		// With no active network the toast is already there right after the pull, with no wait in
		// between.
		assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotStuffListsNearbyPostsMostLikedFirst() throws Exception {
		String b = register("device-b"), c = register("device-c");
		post(b, "loved", "");
		post(b, "liked", "");
		post(b, "panned", "");
		// Posts 1 to 3 get net votes of +2, +1 and -1, with a 0 vote counting as a dislike. The
		// list sorts them by that net count, highest first.
		call(ConstantUtils.LIKE_DISLIKE, b, "1", "1");
		call(ConstantUtils.LIKE_DISLIKE, c, "1", "1");
		call(ConstantUtils.LIKE_DISLIKE, b, "2", "1");
		call(ConstantUtils.LIKE_DISLIKE, b, "3", "0");
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView lv = list(tab(main, TabsFragment.HOT_STUFF), R.id.feedsLv);
		waitFor(() -> lv.getCount() == 4);
		assertEquals("loved 2", textAndVotes(lv, 0));
		assertEquals("liked 1", textAndVotes(lv, 1));
		assertEquals("panned -1", textAndVotes(lv, 2));
	}

	@Test
	public void votesShowTheNewCountAndArrowOnceAndTheSoundFollowsTheSetting() throws Exception {
		post(register("device-b"), "vote me", "");
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Every media player the app creates is recorded, so the sounds list counts created
		// players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		ListView lv = list(tab(startMain(), TabsFragment.AROUND_YOU), R.id.feedsLv);
		// A count of 2 is the header plus the one post.
		waitFor(() -> lv.getCount() == 2);
		row(lv, 0).findViewById(R.id.upButton).performClick();
		waitFor(() -> votes(lv).equals("1"));
		assertEquals(R.drawable.btn_arrow_up_orange, arrow(lv, 0, R.id.upButton));
		// The first vote creates and plays exactly one player, using the taptap sound.
		assertEquals(1, sounds.size());
		assertEquals(R.raw.taptap, sounds.get(0).getSourceResId());
		assertTrue(sounds.get(0).isReallyPlaying());
		row(lv, 0).findViewById(R.id.upButton).performClick();
		waitFor(() -> "Already liked".equals(ShadowToast.getTextOfLatestToast()));

		ApplicationUtils.saveSoundsFlag(false);
		row(lv, 0).findViewById(R.id.downButton).performClick();
		// With sounds off, a down vote takes the count from 1 to -1, turns the down arrow orange
		// and the up arrow gray, and the player count stays at 1.
		waitFor(() -> votes(lv).equals("-1"));
		assertEquals(R.drawable.btn_arrow_down_orange, arrow(lv, 0, R.id.downButton));
		assertEquals(R.drawable.btn_arrow_up_gray, arrow(lv, 0, R.id.upButton));
		assertEquals(1, sounds.size());
		row(lv, 0).findViewById(R.id.downButton).performClick();
		waitFor(() -> "Already disliked".equals(ShadowToast.getTextOfLatestToast()));
	}
}
