/*
 * Covers the notification badge and list, the post screen reached from a notification, the
 * what-else settings page, and push messages. Server data is seeded through CommonTask calls as
 * other devices. The badge is the hotlist_hot text view, read from whichever screen is current.
 * Push messages are given to GCMIntentService as C2DM receive intents and handled at once.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pririren.main.fragment.TabsFragment;
import com.pririren.main.ui.Switch;
import com.pririren.main.wrapper.AroundFeedMainWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Jobs 13 to 15: notifications, what else and push messages. */
public class NotifTest extends AppTestBase {

	/**
	 * Each switch starts on: tapping all three turns all three flags off.
	 */
	private static final int[] SWITCHES = { R.id.soundsswitch, R.id.ledlightSwitch, R.id.pushSwitch };

	@Test
	public void badgeCountsPostsWithNewActivityAndTheListShowsMarksSeenAndOpensThePost() throws Exception {
		MainActivity first = startMain();
		String me = ApplicationUtils.myUserId(), other = register("device-b");
		post(me, "Sunset at #Mehrangarh", "");
		post(me, "nobody cares", "");
		String postId = postOf(me, 1);
		call(ConstantUtils.LIKE_DISLIKE, other, postId, "1");
		call(ConstantUtils.POST_COMMENT, other, postId, "lovely", LAT, LNG, "");
		// A screen built before the activity existed keeps its badge invisible. A newly built
		// MainActivity fetches the count and shows "1", one post with activity, even though it had
		// a like and a reply.
		assertEquals(View.INVISIBLE, badge(first).getVisibility());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
		assertEquals("1", badge(main).getText().toString());

		// After a reply the post screen's bell still shows the count, and a tap opens the list.
		ListView feed = list(tab(main, TabsFragment.AROUND_YOU), R.id.feedsLv);
		// A count of 3 is the header plus my two posts. Item 0 is the newer post, "nobody cares".
		waitFor(() -> feed.getCount() == 3);
		feed.performItemClick(row(feed, 0), 1, 0);
		PostDetailsActivity post = next(main, PostDetailsActivity.class);
		((EditText) post.findViewById(R.id.replyEt)).setText("anyone?");
		post.findViewById(R.id.commentPostIb).performClick();
		waitFor(() -> badge(post) != null && "1".equals(badge(post).getText().toString()));
		((View) badge(post).getParent()).performClick();
		NotificationListActivity list = next(post, NotificationListActivity.class);
		assertEquals("Sunset at #Mehrangarh\nyou have 1 like and 1 reply\n", notifications(list));
		// Once the list has been shown, the server's notification list for me is empty, so viewing
		// the list marks the activity as seen.
		assertTrue(((String) call(ConstantUtils.GETNOTIF_LIST, me)).contains("\"data\":[]"));

		ListView rows = list(list.getWindow().getDecorView(), R.id.feedsLv);
		rows.performItemClick(row(rows, 0), 1, 0);
		PostDetailsNotifActivity details = next(list, PostDetailsNotifActivity.class);
		assertEquals(postId, details.getIntent().getStringExtra("mPostId"));
		ListView replies = (ListView) details.findViewById(R.id.commentsLv);
		waitFor(() -> replies.getAdapter() != null && replies.getCount() == 1);
		assertEquals("Sunset at #Mehrangarh", text(details.getWindow().getDecorView(), R.id.postDescriptionTx_));
		((EditText) details.findViewById(R.id.replyEt)).setText("thanks!");
		details.findViewById(R.id.commentPostIb).performClick();
		waitFor(() -> replies.getCount() == 2);
		// The new reply is confirmed on the server, which now holds two replies.
		assertEquals(2, ((AroundFeedMainWrapper) call(ConstantUtils.GETPOSTDETAIL, postId)).data.get(0).reply.size());

		offline();
		// With no network, the list still shows the same row and summary.
		assertEquals("Sunset at #Mehrangarh\nyou have 1 like and 1 reply\n",
				notifications(Robolectric.buildActivity(NotificationListActivity.class).setup().get()));
	}

	@Test
	public void whatElseKeepsTheSwitchesAndOpensMailFacebookTwitterAndTheRequestScreen() throws Exception {
		MainActivity main = startMain();
		View page = whatElse(main);
		for (int id : SWITCHES) {
			page.findViewById(id).performClick();
		}
		// All three flags are off, and a new MainActivity shows all three switches unchecked, so
		// the settings outlive the screen.
		assertFalse(ApplicationUtils.isSoundOn() || ApplicationUtils.isLedOn() || ApplicationUtils.isNotification());
		View fresh = whatElse(Robolectric.buildActivity(MainActivity.class).setup().get());
		for (int id : SWITCHES) {
			assertFalse(((Switch) fresh.findViewById(id)).isChecked());
		}
		fresh.findViewById(R.id.ledlightSwitch).performClick();
		assertTrue(ApplicationUtils.isLedOn());

		Intent chooser = opened(main, page, R.id.mailIb);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		Intent facebook = opened(main, page, R.id.facebookIb);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
		Intent web = opened(main, page, R.id.twitterIb);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https", web.getData().getScheme());
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		shadowOf(app.getPackageManager()).installPackage(twitter);
		// Without the Twitter app the button opens an https page. Once the package is installed,
		// the intent uses the twitter scheme.
		assertEquals("twitter", opened(main, page, R.id.twitterIb).getData().getScheme());
		page.findViewById(R.id.request_mailIb).performClick();
		next(main, AddGroupActivity.class);
	}

	@Test
	public void pushShowsANotificationAsSetAndRefreshesTheBadge() throws Exception {
		MainActivity main = startMain();
		String me = ApplicationUtils.myUserId();
		post(me, "Lassi at the clock tower", "");
		call(ConstantUtils.LIKE_DISLIKE, register("device-b"), postOf(me, 0), "1");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ApplicationUtils.saveNotificationFlag(false);
		push("muted");
		// With notifications off, a push posts nothing.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		ApplicationUtils.saveNotificationFlag(true);
		ApplicationUtils.saveLedFlag(false);
		push("Someone liked your post");
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Someone liked your post", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masking defaults with sound and lights leaves only sound, so the LED setting turned
		// lights off and sound stayed on.
		assertEquals(Notification.DEFAULT_SOUND, shown.get(0).defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS));
		// The push also refreshes the badge on the open main screen.
		waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
		assertEquals("1", badge(main).getText().toString());
	}

	@Test
	public void theListSumsUpLikesDislikesAndRepliesPerPostInWords() throws Exception {
		startMain();
		String me = ApplicationUtils.myUserId();
		post(me, "busy post", "");
		post(me, "calm post", "");
		String busy = postOf(me, 1);
		int n = 0;
		// Users device-0 to device-2 vote 1, 1 and 0 and each reply once. That gives 2 likes, 1
		// dislike and 3 replies.
		for (String vote : new String[] { "1", "1", "0" }) {
			String user = register("device-" + n++);
			call(ConstantUtils.LIKE_DISLIKE, user, busy, vote);
			call(ConstantUtils.POST_COMMENT, user, busy, "hi", LAT, LNG, "");
		}
		call(ConstantUtils.POST_COMMENT, register("device-z"), postOf(me, 0), "hey", LAT, LNG, "");
		String shown = notifications(Robolectric.buildActivity(NotificationListActivity.class).setup().get());
		// The summary puts counts into words, singular for 1 and plural otherwise. A post with
		// only replies gets no vote part.
		assertTrue(shown, shown.contains("busy post\nyou have 2 likes, 1 dislike and 3 replies\n"));
		assertTrue(shown, shown.contains("calm post\nyou have 1 reply\n"));
	}

	private TextView badge(Activity screen) {
		// Gives null when the screen has no badge view, which the post-screen check guards
		// against.
		return (TextView) screen.getWindow().getDecorView().findViewById(R.id.hotlist_hot);
	}

	/** The texts of the notification list's rows once it shows them. */
	private String notifications(NotificationListActivity screen) throws Exception {
		ListView rows = list(screen.getWindow().getDecorView(), R.id.feedsLv);
		// More than one row means the header plus at least one notification.
		waitFor(() -> rows.getCount() > 1);
		row(rows, 0); // lays the rows out
		return texts(rows);
	}

	private View whatElse(MainActivity main) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		return tab(main, TabsFragment.WHAT_ELSE);
	}

	private Intent opened(MainActivity main, View page, int button) {
		page.findViewById(button).performClick();
		// The page is a fragment in main, so the started intent is taken from main.
		return shadowOf(main).getNextStartedActivity();
	}

	private void push(String message) {
		// handleIntent runs the service's work on the calling thread, so the notification exists
		// as soon as this returns.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}
}
