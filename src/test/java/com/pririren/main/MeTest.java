/*
 * Covers the third tab's pages: my top posts with their post and reply counts, the my-groups list
 * with search and the join star, the sliding map panel of nearby groups, and the group request
 * form. Data is seeded through CommonTask calls as this or other devices. The helpers open the
 * my-groups page, tap the first group's star and answer its dialog, and read the post list that
 * MyPostsActivity opens with. Group positions in the list start at 1, because position 0 is the
 * pull header.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pririren.main.wrapper.HashTagWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Jobs 9 to 12: me me me, my groups, the search map and the group request. */
public class MeTest extends AppTestBase {

	/**
	 * The four seeded nearby groups in the order the lists show them. The map's text equals this
	 * exactly, while texts() on a list adds a trailing newline.
	 */
	private static final String NEAR = "Jodhpur Foodies\nMehrangarh Walkers\nPaota Cricket Club\nMandore Garden Friends";

	@Test
	public void meMeMeShowsMyTopPostsWithCountsAndOpensMyPostsAndMyReplies() throws Exception {
		MainActivity main = startMain();
		String me = ApplicationUtils.myUserId(), other = register("device-b");
		post(me, "liked one", "");
		post(me, "quiet one", "");
		post(other, "their post", "");
		// postOf(me, 1) is the older of my two posts, "liked one", since index 0 is the newest.
		call(ConstantUtils.LIKE_DISLIKE, other, postOf(me, 1), "1");
		call(ConstantUtils.POST_COMMENT, me, postOf(other, 0), "nice", LAT, LNG, "");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor(() -> main.findViewById(R.id.topfeedsLv) != null);
		View screen = main.getWindow().getDecorView();
		ListView top = list(screen, R.id.topfeedsLv);
		// A count of 3 is the header plus my two posts. The liked one comes first, so the list is
		// ordered by votes and not by age.
		waitFor(() -> top.getCount() == 3);
		assertEquals("liked one", text(row(top, 0), R.id.feedText));
		assertEquals("quiet one", text(row(top, 1), R.id.feedText));
		assertEquals("2", text(screen, R.id.myPostsCountTx));
		assertEquals("1", text(screen, R.id.myReplyCountTx));

		screen.findViewById(R.id.myPostsRel).performClick();
		assertEquals("quiet one\nliked one\n", feed(next(main, MyPostsActivity.class), "My Posts", 2));
		screen.findViewById(R.id.myRepliesRel).performClick();
		assertEquals("their post\n", feed(next(main, MyPostsActivity.class), "My Replies", 1));
	}

	@Test
	public void myGroupsOffersNearbyGroupsSearchAndTheStarAndOpensAGroupOfMineToPostIn() throws Exception {
		MainActivity main = startMain();
		post(register("device-b"), "nets at six", "3");
		View screen = myGroups(main);
		ListView groups = list(screen, R.id.groupList);
		// A count of 5 is the header plus the four nearby groups. Before any group is joined, the
		// hint and the search box are visible.
		waitFor(() -> groups.getCount() == 5);
		row(groups, 0); // lays the rows out
		assertEquals(NEAR + "\n", texts(groups));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.loveplaceTx).getVisibility());
		EditText search = (EditText) screen.findViewById(R.id.searchEt);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("cricket");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "cricket" matches one group, so the count is the header plus one.
		waitFor(() -> groups.getCount() == 2);
		assertEquals("Paota Cricket Club", text(row(groups, 0), R.id.groupName));

		// Cancelling the dialog joins nothing, so tapping the group still starts no screen.
		assertEquals("Add group", star(groups, AlertDialog.BUTTON_NEGATIVE));
		groups.performItemClick(row(groups, 0), 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		star(groups, AlertDialog.BUTTON_POSITIVE);
		// Position 1 is the first group, because position 0 is the pull header. is_like becomes
		// "1" once the join request answers.
		waitFor(() -> "1".equals(((HashTagWrapper) groups.getItemAtPosition(1)).is_like));
		groups.performItemClick(row(groups, 0), 1, 0);
		// A joined group opens in MyPostsActivity, titled with its id "3" and showing the post
		// made in that group.
		MyPostsActivity group = next(main, MyPostsActivity.class);
		assertEquals("nets at six\n", feed(group, "3", 1));
		View add = group.findViewById(R.id.btnCreateInGrp);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		CreatePostActivity create = next(group, CreatePostActivity.class);
		assertEquals("3", create.getIntent().getStringExtra("groupId"));
		((EditText) create.findViewById(R.id.postEt)).setText("bring a bat");
		create.findViewById(R.id.postIb).performClick();
		waitFor(create::isFinishing);
		// The finished CreatePostActivity's result is delivered to the group screen by hand. The
		// group's list then reloads to the header plus two posts, with the new one first.
		shadowOf(group).receiveResult(create.getIntent(), Activity.RESULT_OK, null);
		ListView posts = list(group.getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> posts.getCount() == 3);
		assertEquals("bring a bat", text(row(posts, 0), R.id.feedText));

		// On a joined group the dialog's title becomes "Remove group", and confirming it sets
		// is_like back to "0".
		assertEquals("Remove group", star(groups, AlertDialog.BUTTON_POSITIVE));
		waitFor(() -> "0".equals(((HashTagWrapper) groups.getItemAtPosition(1)).is_like));
	}

	@Test
	public void theStarsAnswerReachesTheGroupConfirmedThoughAnotherStarWasTappedMeanwhile() throws Exception {
		ListView groups = list(myGroups(startMain()), R.id.groupList);
		waitFor(() -> groups.getCount() == 5);
		// The latch holds every request until after the second star is tapped. The first group's
		// confirmed answer must then be applied to that group and not to the one tapped last.
		hold = new CountDownLatch(1);
		star(groups, AlertDialog.BUTTON_POSITIVE);
		row(groups, 1).findViewById(R.id.selectGroupChk).performClick();
		hold.countDown();
		waitFor(() -> "1".equals(((HashTagWrapper) groups.getItemAtPosition(1)).is_like));
		assertEquals("0", ((HashTagWrapper) groups.getItemAtPosition(2)).is_like);
	}

	@Test
	public void searchButtonSlidesInTheMapWithNearbyGroupsRefreshAndSearch() throws Exception {
		View screen = myGroups(startMain());
		View panel = screen.findViewById(R.id.framLl);
		// The panel starts shifted down. The floating button slides it to 0 within 600 ms of
		// main-looper time.
		assertTrue(panel.getTranslationY() > 0);
		screen.findViewById(R.id.buttonFloat_).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0f, panel.getTranslationY(), 0f);
		// The map container's first child is a text view. Its text lists the nearby group names
		// and is compared with NEAR.
		TextView map = (TextView) ((ViewGroup) panel.findViewById(R.id.map_container)).getChildAt(0);
		ListView nearby = (ListView) panel.findViewById(R.id.groupList_);
		// This is a plain list with no pull header, so 4 means all four groups.
		waitFor(() -> nearby.getCount() == 4 && map.getText().toString().equals(NEAR));
		EditText search = (EditText) panel.findViewById(R.id.searchEt_);
		search.setText("garden");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> nearby.getCount() == 1);
		assertEquals("Mandore Garden Friends", text(nearby.getAdapter().getView(0, null, nearby), R.id.groupName));
		panel.findViewById(R.id.refreshIb).performClick();
		// After the "garden" search leaves one group, refresh brings all four back.
		waitFor(() -> nearby.getCount() == 4);
	}

	@Test
	public void requestAGroupChecksNameAndEmailThenSendsItAndOpensAMailWithTheSameValues() throws Exception {
		MainActivity main = startMain();
		myGroups(main).findViewById(R.id.requastGroup).performClick();
		AddGroupActivity add = next(main, AddGroupActivity.class);
		View send = add.findViewById(R.id.requestBt);
		send.performClick();
		// The checks run in order. An empty name gives the name toast, and an email without an at
		// sign gives the format toast. Neither starts a mail.
		assertEquals(add.getString(R.string.groupNameEmpty), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.groupNameEt)).setText("Clock Tower Chess");
		((EditText) add.findViewById(R.id.groupEmailEt)).setText("chess-at-tower");
		send.performClick();
		assertEquals(add.getString(R.string.mailAddrFormatError), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.groupEmailEt)).setText("chess@tower.example");
		((EditText) add.findViewById(R.id.groupAddrsEt)).setText("Sardar Market, evenings");
		send.performClick();
		// Sending is asynchronous, so the test waits until a started activity appears before
		// taking it.
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The mail body carries the same name, address and email that were typed into the form.
		assertTrue(body, body.contains("Clock Tower Chess") && body.contains("Sardar Market, evenings")
				&& body.contains("chess@tower.example"));
	}

	@Test
	public void onceIHaveAGroupMyGroupsListsOnlyItAndTheMapListOpensItAlone() throws Exception {
		MainActivity main = startMain();
		// Joins group 2 before the page opens, so my groups lists only it: the header plus
		// Mehrangarh Walkers. The hint and the search box are hidden.
		call(ConstantUtils.ADD_REMOVE, ApplicationUtils.myUserId(), "2", "1");
		View screen = myGroups(main);
		ListView groups = list(screen, R.id.groupList);
		waitFor(() -> groups.getCount() == 2);
		assertEquals("Mehrangarh Walkers", text(row(groups, 0), R.id.groupName));
		assertEquals(View.GONE, screen.findViewById(R.id.loveplaceTx).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.searchEt).getVisibility());
		ListView nearby = (ListView) screen.findViewById(R.id.groupList_);
		waitFor(() -> nearby.getCount() == 4);
		// Nearby position 0 is a group not joined, so it opens nothing. Position 1 is group 2,
		// which is joined, so it opens MyPostsActivity titled "2".
		nearby.performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		nearby.performItemClick(null, 1, 0);
		assertEquals("2", next(main, MyPostsActivity.class).getIntent().getStringExtra("mTitle"));
	}

	@Test
	public void aGroupRequestOfflineSaysSoAndOpensNoMail() throws Exception {
		// Built directly, without the splash or main screen.
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		((EditText) add.findViewById(R.id.groupNameEt)).setText("Clock Tower Chess");
		((EditText) add.findViewById(R.id.groupEmailEt)).setText("chess@tower.example");
		offline();
		add.findViewById(R.id.requestBt).performClick();
		assertEquals(add.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
		// settle gives any request time to run, so the null check really shows that no mail was
		// opened.
		settle();
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/** The post texts the opened list shows, after checking the title it was opened with. */
	private String feed(MyPostsActivity screen, String title, int rows) throws Exception {
		assertEquals(title, screen.getIntent().getStringExtra("mTitle"));
		ListView lv = list(screen.getWindow().getDecorView(), R.id.feedsLv);
		// The list count includes the pull header, hence rows + 1.
		waitFor(() -> lv.getCount() == rows + 1);
		String out = "";
		for (int i = 0; i < rows; i++) {
			out += text(row(lv, i), R.id.feedText) + "\n";
		}
		return out;
	}

	private View myGroups(MainActivity main) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Each view is waited for, because the tab's fragment and then the my-group page appear
		// only after the main looper runs.
		waitFor(() -> main.findViewById(R.id.myGroupTabTx) != null);
		main.findViewById(R.id.myGroupTabTx).performClick();
		waitFor(() -> main.findViewById(R.id.groupList) != null);
		return main.getWindow().getDecorView();
	}

	/** Taps the first group's star and answers the dialog; gives the dialog's title. */
	private String star(ListView groups, int button) {
		row(groups, 0).findViewById(R.id.selectGroupChk).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(button).performClick();
		// Idling runs the work that the dialog button posted. The title is read from the dialog's
		// shadow after it has been answered.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ask).getTitle().toString();
	}
}
