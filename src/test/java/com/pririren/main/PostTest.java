/*
 * Drives the post screens end to end under Robolectric. Each test seeds the service through the
 * base-class helpers, starts MainActivity or a group screen, and clicks the view that launches the
 * next screen. It then builds that screen by hand from the intent the shadow recorded. The
 * screen's answer travels back through handBack, which waits for the screen to finish and feeds
 * its result code and intent to the screen that launched it, so list checks come only after that
 * hand-back. The block test counts every "Oops!" dialog shown so far through blockDialogs, so its
 * waits compare against a running total.
 */
package com.pririren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.main.fragment.TabsFragment;
import com.pririren.main.wrapper.AroundFeedWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Jobs 7 and 8: post details and replies, posting from the list or a group; the block dialog there. */
public class PostTest extends AppTestBase {

	/**
	 * Gives the feed list inside the around-you tab, where posts made from MainActivity show up.
	 */
	private ListView around(MainActivity main) throws Exception {
		return list(tab(main, TabsFragment.AROUND_YOU), R.id.feedsLv);
	}

	/**
	 * Writes a 4 by 4 all-black RGB picture to a new temporary PNG, so the post and gallery paths
	 * have a real image file to read; deleteOnExit removes it when the JVM ends, not when the test
	 * ends.
	 */
	private File png() throws Exception {
		File file = File.createTempFile("pic", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Checks that the launching screen asked for a result with the expected request code, then
	 * builds CreatePostActivity from that very intent so its extras, such as groupId, reach it.
	 * peek leaves the request queued, so handBack can take it later.
	 */
	private CreatePostActivity create(Activity from, int requestCode, String text) {
		IntentForResult open = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(requestCode, open.requestCode);
		CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, open.intent).setup().get();
		((EditText) create.findViewById(R.id.postEt)).setText(text);
		return create;
	}

	/**
	 * The screen must be finishing before its result code and intent are read, or they would not
	 * be set yet; the queued launch request is then taken and the result is delivered to the
	 * launching screen as its activity result.
	 */
	private void handBack(Activity from, Activity screen) throws Exception {
		waitFor(screen::isFinishing);
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void detailsShowTheLinkedTextImageAndRepliesAndHandANewReplyBackToTheList() throws Exception {
		// Another device makes the post with a link, a hashtag and a picture, then adds one reply
		// to post 1.
		String b = register("device-b");
		call(ConstantUtils.KEY_CREATE_POST, LAT, LNG, "see http://example.com #jodhpur", b, png().getPath(), "");
		call(ConstantUtils.POST_COMMENT, b, "1", "first!", LAT, LNG, "");
		MainActivity main = startMain();
		ListView lv = around(main);
		// getCount counts the list's extra views as well as posts, so one post gives 2.
		waitFor(() -> lv.getCount() == 2);
		// List position 1 is the post shown in row 0, the same item getItemAtPosition(1) returns
		// in the next test.
		lv.performItemClick(row(lv, 0), 1, 0);
		IntentForResult open = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(ConstantUtils.REQUEST_CODE_ADDCOMMENT, open.requestCode);
		PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, open.intent).setup().get();
		// The description comes back as a Spanned: the link carries a URLSpan with its address,
		// and the hashtag carries a blue ForegroundColorSpan covering exactly "#jodhpur".
		Spanned text = (Spanned) ((TextView) details.findViewById(R.id.postDescriptionTx_)).getText();
		assertEquals("http://example.com", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
		ForegroundColorSpan tag = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("#jodhpur", text.subSequence(text.getSpanStart(tag), text.getSpanEnd(tag)).toString());
		assertEquals(Color.BLUE, tag.getForegroundColor());
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageFram).getVisibility());
		// Tapping the thumbnail opens the picture in an ImageDialog.
		details.findViewById(R.id.detailsThumb).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
		ListView replies = (ListView) details.findViewById(R.id.commentsLv);
		assertEquals("first!", text(replies.getAdapter().getView(0, null, replies), R.id.commentText));

		// Sending with the reply box empty must do nothing visible, so no toast is shown.
		details.findViewById(R.id.commentPostIb).performClick();
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.replyEt)).setText("thanks");
		details.findViewById(R.id.commentPostIb).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 2);
		assertEquals("thanks", text(replies.getAdapter().getView(1, null, replies), R.id.commentText));
		// Finishing the details screen sends its result back; after the hand-back, the list row
		// and the details' own count both read the new total of two, each with a leading space.
		details.finish();
		handBack(main, details);
		assertEquals(" 2 replies", text(row(lv, 0), R.id.commentsCountText));
		assertEquals(" 2 replies", text(details.getWindow().getDecorView(), R.id.detailsCommentsCountText));
	}

	@Test
	public void theFloatButtonPostsTextWithAGalleryImageAndTheListShowsIt() throws Exception {
		MainActivity main = startMain();
		ListView lv = around(main);
		main.findViewById(R.id.buttonFloat).performClick();
		CreatePostActivity create = create(main, ConstantUtils.REQUEST_CODE_ADDPOST, "");
		// The gallery answers a content uri whose DATA column is the picture's file.
		Uri picked = Uri.parse("content://gallery.example/images/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		File pic = png();
		row.setResults(new Object[][] { { pic.getPath() } });
		shadowOf(app.getContentResolver()).setCursor(picked, row);
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(pic));
		create.findViewById(R.id.galleryIb).performClick();
		// Delivers the gallery picker's answer as RESULT_OK with the content uri, which is what
		// shows the preview image.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertEquals(View.VISIBLE, create.findViewById(R.id.postImageIv).getVisibility());
		// Without text nothing is sent, not even the picked image.
		create.findViewById(R.id.postIb).performClick();
		settle();
		assertFalse(create.isFinishing());
		((EditText) create.findViewById(R.id.postEt)).setText("hello around");
		create.findViewById(R.id.postIb).performClick();
		handBack(main, create);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("hello around", text(row(lv, 0), R.id.feedText));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.thumb).getVisibility());
		// Item 1 is the new post; its image field holds the service's uploads address, so the
		// picture was sent along with the text.
		assertTrue(((AroundFeedWrapper) lv.getItemAtPosition(1)).image.startsWith("http://feedservice.example/uploads/"));
	}

	@Test
	public void aPostMadeInAGroupListsInThatGroupOnly() throws Exception {
		startMain();
		// A group screen is chosen by its mTitle extra, here group 1.
		MyPostsActivity group = Robolectric.buildActivity(MyPostsActivity.class,
				new Intent(app, MyPostsActivity.class).putExtra("mTitle", "1")).setup().get();
		group.findViewById(R.id.btnCreateInGrp).performClick();
		CreatePostActivity create = create(group, ConstantUtils.REQUEST_CODE_ADDPOST, "foodies only");
		// The group id is passed on to the create screen as the groupId extra.
		assertEquals("1", create.getIntent().getStringExtra("groupId"));
		create.findViewById(R.id.postIb).performClick();
		handBack(group, create);
		ListView lv = list(group.getWindow().getDecorView(), R.id.feedsLv);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("foodies only", text(row(lv, 0), R.id.feedText));

		// Group 2 shows the empty-group message and a list count of 1, which is the extra view and
		// no post row.
		MyPostsActivity other = Robolectric.buildActivity(MyPostsActivity.class,
				new Intent(app, MyPostsActivity.class).putExtra("mTitle", "2")).setup().get();
		waitFor(() -> texts(other.getWindow().getDecorView()).contains("no posts in this group yet!"));
		assertEquals(1, list(other.getWindow().getDecorView(), R.id.feedsLv).getCount());
	}

	@Test
	public void aBlockedDeviceGetsTheBlockDialogWhenItRepliesOrPosts() throws Exception {
		post(register("device-b"), "reply to me", "");
		// A different ANDROID_ID makes this install register as the device the service refuses.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
		// With the first-time flag cleared, the splash goes to MainActivity instead of the
		// tutorial.
		ApplicationUtils.saveFirstTimeFlag(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash waits close to three seconds before moving on; idling 3 s passes that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(splash, MainActivity.class);
		ListView lv = around(main);
		// The first one answers the registration; later calls go out with no user id.
		waitFor(() -> lv.getCount() == 2 && blockDialogs() == 1);
		lv.performItemClick(row(lv, 0), 1, 0);
		PostDetailsActivity details = next(main, PostDetailsActivity.class);
		((EditText) details.findViewById(R.id.replyEt)).setText("hi");
		details.findViewById(R.id.commentPostIb).performClick();
		waitFor(() -> blockDialogs() == 2);
		main.findViewById(R.id.buttonFloat).performClick();
		CreatePostActivity create = next(main, CreatePostActivity.class);
		((EditText) create.findViewById(R.id.postEt)).setText("hi");
		create.findViewById(R.id.postIb).performClick();
		waitFor(() -> blockDialogs() == 3);
		// A refused post leaves the create screen open.
		assertFalse(create.isFinishing());
	}

	/**
	 * Counts each AlertDialog shown since the test began whose title is "Oops!"; String.valueOf
	 * turns a null title into "null" rather than throwing.
	 */
	private long blockDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "Oops!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}
}
