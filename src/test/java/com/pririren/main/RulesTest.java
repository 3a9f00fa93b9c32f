/*
 * Checks single rules of the app one at a time: input checks on the group, post and reply screens,
 * refusals shown as the "Oops!" dialog, network failures shown as the internet message, the
 * wording of notification rows and time-ago strings, feed paging and stored flags. A network
 * failure is made by pointing the http.proxyPort system property at a port that was just closed
 * (closeProxy) or that never answers. The connection is restored by setting the property back to
 * the service's port. rows counts post rows only, leaving out header and footer views, so list
 * checks compare against numbers of posts.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.pririren.main.adapter.NotifListAdapter;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.wrapper.NotificationWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends AppTestBase {

	/**
	 * Milliseconds in a minute, an hour and a day, used to place times inside each time-ago range.
	 */
	private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;

	@Test
	public void groupRequestChecksTheNameFirstAndShowsRefusalsAndNetworkErrors() throws Exception {
		AddGroupActivity screen = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		// An empty name with a malformed email gets the empty-name toast, so the name is checked
		// before the email.
		request(screen, "", "not-an-email");
		assertEquals(app.getString(R.string.groupNameEmpty), ShadowToast.getTextOfLatestToast());
		// No user id was registered yet, so the server refuses the change.
		request(screen, "Runners", "me@mail.example");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Oops!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// After a registered user id is saved, the same request goes through and the screen starts
		// a chooser intent.
		ApplicationUtils.saveUserId(register("device-a"));
		// The message is left empty; it is not checked.
		request(screen, "Runners", "me@mail.example");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		// With the proxy port closed, the request fails with the internet message instead of the
		// dialog.
		closeProxy();
		request(screen, "Runners", "me@mail.example");
		waitFor(() -> app.getString(R.string.error_internet).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aVoteFromAnUnknownUserGetsTheBlockDialogAndAFailedConnectionTheInternetMessage()
			throws Exception {
		String other = register("device-b");
		post(other, "Lassi near the clock tower", "");
		// A vote on a post the server doesn't know is refused.
		assertTrue(call(ConstantUtils.LIKE_DISLIKE, other, "99", "1") instanceof ErrorObj);
		// MainActivity now runs as user 99, an id the service never issued, so its vote is
		// refused.
		ApplicationUtils.saveUserId("99");
		ApplicationUtils.saveDeviceIdFlag(true);
		MainActivity main = startMain();
		ListView lv = list(main.getWindow().getDecorView(), R.id.feedsLv);
		// rows waits for exactly one post, leaving out the list's extra views.
		waitFor(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.upButton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Oops!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		closeProxy();
		row(lv, 0).findViewById(R.id.downButton).performClick();
		waitFor(() -> app.getString(R.string.error_internet).equals(ShadowToast.getTextOfLatestToast()));
		// Neither the refused vote nor the failed one changes the shown count, so it stays 0.
		assertEquals("0", text(row(lv, 0), R.id.likeCountText));
	}

	@Test
	public void theServersReasonForRefusingAPostOrAReplyIsShown() throws Exception {
		ApplicationUtils.saveUserId(register("device-a"));
		post(register("device-b"), "Lassi near the clock tower", "");
		CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
		((EditText) create.findViewById(R.id.postEt)).setText("   ");
		create.findViewById(R.id.postIb).performClick();
		waitFor(() -> "Write something or add an image".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());

		// The details screen is built straight from a JSON post in the myObject extra, without
		// going through the list.
		Intent intent = new Intent(app, PostDetailsActivity.class).putExtra("myObject",
				"{\"post_id\":\"1\",\"description\":\"Lassi near the clock tower\",\"createdon\":\"2024-05-01 10:00:00\"}");
		PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
		((EditText) details.findViewById(R.id.replyEt)).setText("  ");
		details.findViewById(R.id.commentPostIb).performClick();
		waitFor(() -> "Write a reply".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNotificationRowSumsUpLikesDislikesAndRepliesInOneSentence() {
		// Each triple is likes, dislikes and replies. Zero counts are left out, a count of 1 takes
		// the singular, and the last two parts are joined by "and". For example, 3, 1, 2 reads
		// "you have 3 likes, 1 dislike and 2 replies", and 0, 0, 0 gives an empty line.
		String[][] counts = { { "3", "1", "2" }, { "1", "0", "5" }, { "0", "2", "1" }, { "0", "0", "1" },
				{ "0", "1", "0" }, { "2", "0", "0" }, { "0", "0", "0" } };
		String[] expected = { "you have 3 likes, 1 dislike and 2 replies", "you have 1 like and 5 replies",
				"you have 2 dislikes and 1 reply", "you have 1 reply", "you have 1 dislike", "you have 2 likes",
				"" };
		List<NotificationWrapper> notifs = new ArrayList<>();
		for (String[] c : counts) {
			NotificationWrapper n = new NotificationWrapper();
			n.likes = c[0];
			n.dislikes = c[1];
			n.reply = c[2];
			n.post = "My #post";
			notifs.add(n);
		}
		NotifListAdapter adapter = new NotifListAdapter(app, notifs, true);
		View row = null;
		for (int i = 0; i < expected.length; i++) {
			// Each row reuses the previous one, as the list recycles rows.
			row = adapter.getView(i, row, new ListView(app));
			assertEquals(expected[i], text(row, R.id.notiInfoText));
		}
	}

	@Test
	public void timeAgoNamesTheRangeTheTimeFallsIn() {
		ApplicationUtils utils = ApplicationUtils.getInstance();
		// Each input sits inside a range: 30 s is "just now", 1 min 5 s is one minute, and DAY -
		// MIN (23 h 59 min) is still counted in hours. One day and one hour back is "yesterday".
		long now = System.currentTimeMillis();
		assertEquals("just now", utils.getTimeAgo(now - 30000, app));
		assertEquals("1 minute ago", utils.getTimeAgo(now - MIN - 5000, app));
		assertEquals("49 minutes ago", utils.getTimeAgo(now - 49 * MIN - 30000, app));
		assertEquals("1 hour ago", utils.getTimeAgo(now - HOUR - MIN, app));
		assertEquals("23 hours ago", utils.getTimeAgo(now - DAY + MIN, app));
		assertEquals("yesterday", utils.getTimeAgo(now - DAY - HOUR, app));
		assertEquals("2 days ago", utils.getTimeAgo(now - 2 * DAY - HOUR, app));
		// A time given in seconds is read as seconds too: 2 min 30 s back gives "2 minutes ago".
		assertEquals("2 minutes ago", utils.getTimeAgo((now - 2 * MIN - 30000) / 1000, app));
		// A time in the future gives an empty string.
		assertEquals("", utils.getTimeAgo(now + MIN, app));
	}

	@Test
	public void aSecondNotificationForAPostUpdatesItsHistoryRowShownOffline() throws Exception {
		String me = register("device-a"), other = register("device-b");
		post(me, "Kachori at the fort?", "");
		// The notification list is fetched once after the like and again after the reply, so the
		// second answer for the same post must update the one stored row.
		call(ConstantUtils.LIKE_DISLIKE, other, "1", "1");
		call(ConstantUtils.GETNOTIF_LIST, me);
		call(ConstantUtils.POST_COMMENT, other, "1", "Yes, at noon", LAT, LNG, "");
		call(ConstantUtils.GETNOTIF_LIST, me);
		// Offline, the screen can only show the stored row, which now reads 1 like and 1 reply.
		offline();
		Activity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		ListView lv = list(screen.getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, rows(lv));
		assertEquals("you have 1 like and 1 reply", text(row(lv, 0), R.id.notiInfoText));
		assertEquals("Kachori at the fort?", text(row(lv, 0), R.id.postText));
	}

	@Test
	public void theFeedLoadsTheNextPageAtTheListsEndOnlyUpToTotalPages() throws Exception {
		String other = register("device-b");
		// Eleven posts make a first page of 10 and a second page of 1.
		for (int i = 1; i <= 11; i++) {
			post(other, "Post " + i, "");
		}
		MainActivity main = startMain();
		ListView lv = list(main.getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> rows(lv) == 10);
		// A page that fails to load is asked for again at the list's next end.
		closeProxy();
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> app.getString(R.string.req_failed).equals(ShadowToast.getTextOfLatestToast()));
		// Points the proxy back at the service so the next page request can succeed.
		System.setProperty("http.proxyPort", "" + service.getPort());
		// Moving to the top and idling before returning to the end makes a new reach of the list's
		// end, which asks again for the failed page.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> rows(lv) == 11);
		// A third page exists now, but the last answer said there are two.
		for (int i = 12; i <= 21; i++) {
			post(other, "Post " + i, "");
		}
		// Ten more posts would fill a third page, but the list still holds 11 rows because paging
		// stops at the total the last answer gave.
		lv.setSelection(lv.getCount() - 1);
		settle();
		assertEquals(11, rows(lv));
	}

	@Test
	public void listScreensOfflineShowTheInternetMessageAndLoadNothing() throws Exception {
		post(register("device-b"), "Lassi near the clock tower", "");
		ApplicationUtils.saveUserId(register("device-a"));
		ApplicationUtils.saveDeviceIdFlag(true);
		offline();
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		settle();
		// Two toasts have been shown in all, the last being the internet message, and no rows
		// loaded.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list(main.getWindow().getDecorView(), R.id.feedsLv)));

		Intent group = new Intent(app, MyPostsActivity.class).putExtra("mTitle", "1");
		Activity posts = Robolectric.buildActivity(MyPostsActivity.class, group).setup().get();
		settle();
		// The group screen adds a third toast and loads no rows.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(0, rows(list(posts.getWindow().getDecorView(), R.id.feedsLv)));
	}

	@Test
	public void eachVoteAnswerReachesTheRowTappedThoughAnotherWasTappedMeanwhile() throws Exception {
		String other = register("device-b");
		post(other, "first", "");
		post(other, "second", "");
		ListView lv = list(startMain().getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> rows(lv) == 2);
		// Both votes go out before either answer arrives; row 0 ends at 1 and row 1 at -1, so each
		// answer updated the row that was tapped.
		row(lv, 0).findViewById(R.id.upButton).performClick();
		row(lv, 1).findViewById(R.id.downButton).performClick();
		waitFor(() -> text(row(lv, 0), R.id.likeCountText).equals("1"));
		assertEquals("-1", text(row(lv, 1), R.id.likeCountText));
	}

	@Test
	public void aNewFixReloadsTheFeedForItsPlaceAnywhereOnEarth() throws Exception {
		String other = register("device-b");
		post(other, "chai here", "");
		// A second post far from LAT and LNG, which the first feed does not show.
		assertEquals(true, call(ConstantUtils.KEY_CREATE_POST, "-34.6037", "-58.3816", "tango tonight", other, "", ""));
		ListView lv = list(startMain().getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> rows(lv) == 1);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-34.6037);
		fix.setLongitude(-58.3816);
		fix.setTime(System.currentTimeMillis());
		// A new network fix at that far place reloads the feed, which then lists only that post.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> rows(lv) == 1 && text(row(lv, 0), R.id.feedText).equals("tango tonight"));
	}

	@Test
	public void aFailedLoadOfMyGroupsKeepsTheGroupsLoadedBefore() throws Exception {
		String me = register("device-a");
		// Joining group 2 and loading my groups stores one entry in the hashtag list.
		call(ConstantUtils.ADD_REMOVE, me, "2", "1");
		call(ConstantUtils.MY_GROUPS, me, "no", "1", LAT, LNG);
		assertEquals(1, ApplicationUtils.getInstance().getMyHashTagList().size());
		closeProxy();
		// The failed load returns an ErrorObj and leaves the stored entry in place.
		assertTrue(call(ConstantUtils.MY_GROUPS, me, "no", "1", LAT, LNG) instanceof ErrorObj);
		assertEquals(1, ApplicationUtils.getInstance().getMyHashTagList().size());
	}

	@Test
	public void listsLeftWhileTheirFirstPageLoadsShowNoFailureOnceTheAppIsClosed() throws Exception {
		ApplicationUtils.saveUserId(register("device-a"));
		ApplicationUtils.saveDeviceIdFlag(true);
		ActivityController<MainActivity> main;
		// The requests wait on a server that answers nothing until the app is closed.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			main = Robolectric.buildActivity(MainActivity.class).setup();
			// Switching to tabs 1 and 2 starts their first page loads, which hang on the silent
			// socket.
			TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
			tabs.setCurrentTab(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			tabs.setCurrentTab(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(main.get().findViewById(R.id.topfeedsLv) != null && main.get().findViewById(R.id.groupList) != null);
			// The activity is destroyed while those loads are still waiting; closing the socket
			// afterwards fails them, and settle lets those failures arrive after the screen is
			// gone.
			main.pause().stop().destroy();
		}
		settle();
		assertTrue(main.get().isDestroyed());
	}

	@Test
	public void myTopPostsPageOnFromPageTwoAfterTheScreenTurns() throws Exception {
		String me = register("device-a");
		ApplicationUtils.saveUserId(me);
		ApplicationUtils.saveDeviceIdFlag(true);
		for (int i = 1; i <= 11; i++) {
			post(me, "Post " + i, "");
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The same steps run before and after recreate, so the top list must page from page two
		// again after the screen turns.
		for (int turn = 0; turn < 2; turn++) {
			((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
			waitFor(() -> main.get().findViewById(R.id.topfeedsLv) != null);
			ListView top = list(main.get().getWindow().getDecorView(), R.id.topfeedsLv);
			waitFor(() -> rows(top) == 10);
			top.setSelection(top.getCount() - 1);
			waitFor(() -> rows(top) == 11);
			main.recreate();
		}
	}

	@Test
	public void storedFlagsFollowTheirRules() {
		assertTrue(ApplicationUtils.isFirstTime());
		ApplicationUtils.saveFirstTimeFlag(false);
		assertFalse(ApplicationUtils.isFirstTime());
		ApplicationUtils.saveFirstTimeFlag(true);
		assertTrue(ApplicationUtils.isFirstTime());
		ApplicationUtils.saveDeviceIdFlag(false);
		assertFalse(ApplicationUtils.myDeviceIdFlag());
		ApplicationUtils.saveDeviceIdFlag(true);
		// Once the device-id flag is true, saving false does not clear it.
		ApplicationUtils.saveDeviceIdFlag(false);
		assertTrue(ApplicationUtils.myDeviceIdFlag());
		// The last saved user id replaces the one before.
		ApplicationUtils.saveUserId("4");
		ApplicationUtils.saveUserId("7");
		assertEquals("7", ApplicationUtils.myUserId());
	}

	/**
	 * Types the name and email, presses request and runs the main looper so toasts and dialogs
	 * appear before the caller checks them.
	 */
	private void request(AddGroupActivity screen, String name, String email) {
		((EditText) screen.findViewById(R.id.groupNameEt)).setText(name);
		((EditText) screen.findViewById(R.id.groupEmailEt)).setText(email);
		screen.findViewById(R.id.requestBt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app's proxy at a port nothing listens on. */
	private void closeProxy() throws Exception {
		// A ServerSocket on port 0 takes a free port and closes it again, leaving a port with
		// nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + socket.getLocalPort());
		}
	}

	/**
	 * Counts posts only, leaving out the list's header and footer views.
	 */
	private int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
