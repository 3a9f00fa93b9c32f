/*
 * Runs the app's remote calls to a JSON web service off the UI thread and hands each result back
 * to a listener. The indicator string chosen at construction picks one handler. Each handler
 * builds a request from the positional largeParam array, fetches the reply through the inherited
 * getJson, and turns it into a wrapper object, a Boolean, a String or an ErrorObj. Several
 * handlers also write the parsed lists into the ApplicationUtils singleton, which screens read
 * later. parseNotif also records notification counts in the local history database. onPostExecute
 * then passes ErrorObj results to the error callback and every other result to the completion
 * callback.
 */
package com.pririren.main.task;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pririren.db.DBAdapter;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.wrapper.AroundFeedMainWrapper;
import com.pririren.main.wrapper.HashTagWrapperMain;
import com.pririren.main.wrapper.MyGroupWrapperMain;
import com.pririren.main.wrapper.NotificationMainWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask extends BasicTask {

	/**
	 * Positional arguments whose meaning depends on the indicator. Each handler reads fixed
	 * indexes, so callers must pass the order and count that handler expects.
	 */
	private String[] largeParam;
	/**
	 * Matched case-insensitively in doInBackground, so "GetAroundPost" and "getaroundpost" pick
	 * the same handler.
	 */
	private String parseIndicator = "";

	/**
	 * Leaves largeParam null. Every handler indexes largeParam, so a task built this way throws a
	 * NullPointerException inside the handler. That exception lands in its generic Exception catch
	 * and comes back as the "Your reuest failed" ErrorObj.
	 */
	public CommonTask(String indicator, CompleteListener pCompleteListener,
			Context context) {
		super(pCompleteListener, context);
		parseIndicator = indicator;
	}

	/**
	 * The array is stored as given, not copied. Its length must cover the highest index the chosen
	 * handler reads, or the handler fails with a generic ErrorObj from its catch-all.
	 */
	public CommonTask(String indicator, String[] paramArr,
			CompleteListener pCompleteListener, Context context) {
		super(pCompleteListener, context);
		parseIndicator = indicator;
		largeParam = paramArr;
	}

	@Override
	protected Object doInBackground(String... args) {

		// The ternary chain is tested top to bottom, and the first indicator that matches wins.
		// The varargs passed to execute are ignored, because all input comes from largeParam. An
		// unknown indicator produces the generic ErrorObj without any network call.
		return parseIndicator.equalsIgnoreCase("key_push_resister") ? resisterDevice()
				: parseIndicator.equalsIgnoreCase("key_create_post") ? createPost()
				: parseIndicator.equalsIgnoreCase("getaroundpost") ? parseAroundFeed()
				: parseIndicator.equalsIgnoreCase("like_dislike") ? setLikeDislike()
				: parseIndicator.equalsIgnoreCase("post_comment") ? postComment()
				: parseIndicator.equalsIgnoreCase("getmyreplyposts") ? myReplyFeeds()
				: parseIndicator.equalsIgnoreCase("getmyallposts") ? myPostsFeeds()
				: parseIndicator.equalsIgnoreCase("getmytopposts") ? myTopFeeds()
				: parseIndicator.equalsIgnoreCase("hashtaglist") ? getHashTagList()
				: parseIndicator.equalsIgnoreCase("getpostdetail") ? parsePostDetais()
				: parseIndicator.equalsIgnoreCase("gethotstuff") ? parseHSFeed()
				: parseIndicator.equalsIgnoreCase("req_group") ? requestGroup()
				: parseIndicator.equalsIgnoreCase("add_remove") ? addRemove()
				: parseIndicator.equalsIgnoreCase("nearbygroups") ? nearbyGroups()
				: parseIndicator.equalsIgnoreCase("search_group") ? searchGroup()
				: parseIndicator.equalsIgnoreCase("mygroups") ? myGroups()
				: parseIndicator.equalsIgnoreCase("notificationseen") ? notifSeen()
				: parseIndicator.equalsIgnoreCase("getnotif_list") ? parseNotif()
				: new ErrorObj("Your reuest failed");
				

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no listener the result is dropped silently. A null result is not an ErrorObj, so it
		// would reach onRemoteCallComplete.
		if (mCompleteListener != null) {
			// Errors are told apart only by type. A plain String or Boolean always counts as
			// success, even when it carries a failure word.
			if (result instanceof ErrorObj) {
				mCompleteListener.onRemoteErrorOccur(result);
			} else {
				mCompleteListener.onRemoteCallComplete(result);
			}
		}
	}

	/**
	 * Expects largeParam as device id, push token, device model, app version. On status "1" it
	 * returns the user_id field as a String, which is "" if the field is absent.
	 */
	private Object resisterDevice() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			// The version at index 3 is appended without URL encoding. The other three values are
			// encoded, so spaces or '&' in them cannot split the query.
			String urlEndPoint = "register.php?device_id=" + arg1Encoded
					+ "&device_token=" + arg2Encoded
					+ "&device_type=A&device_model=" + arg3Encoded
					+ "&version=" + largeParam[3];
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			System.out.println("push resister >> " + json);
			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String statusStr = getkeyValue_Str(jo, "status");
				// getkeyValue_Str returns "" for a missing status, so this check simply falls
				// through to the failure branch instead of throwing.
				if (statusStr.equalsIgnoreCase("1")) {
					o = getkeyValue_Str(jo, "user_id");
				} else {
					// A blocked user yields the plain String "User_blocked", not an ErrorObj.
					// onPostExecute therefore delivers it through onRemoteCallComplete, and the
					// caller must compare the string. The test looks for the phrase anywhere in
					// the raw body, not in a parsed field.
					o = json.contains("User blocked")?  "User_blocked" :  new ErrorObj("Your reuest failed");
				}
			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {

			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (JSONException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	

	/**
	 * Sends a multipart POST with latitude, longitude, text and user id from indexes 0 to 3. The
	 * image file path at index 4 and the group id at index 5 are optional. It returns Boolean true
	 * on status "1".
	 */
	private Object createPost() {
		Object o;
		try {
			StringBody latSBody = new StringBody(largeParam[0]);
			StringBody lngSBody = new StringBody(largeParam[1]);
			String msgText = StringEscapeUtils.escapeJava(largeParam[2]);
			
			System.out.println("my post text>> " + largeParam[2] + " after change>> " + msgText);
			StringBody descSBody = new StringBody(msgText);
			StringBody userIdSBody = new StringBody(largeParam[3]);

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("lat", latSBody);
			entity.addPart("lng", lngSBody);
			entity.addPart("description", descSBody);
			entity.addPart("user_id", userIdSBody);

			// TextUtils.isEmpty is true for null as well as "". A missing path or group id just
			// omits that part instead of failing, but the array must still have six slots.
			if(!TextUtils.isEmpty(largeParam[4])){
				FileBody fl = new FileBody(new File(largeParam[4]));
	
				entity.addPart("image", fl);
			}
			
			if(!TextUtils.isEmpty(largeParam[5])){
				StringBody groupIdSB = new StringBody(largeParam[5]);
				entity.addPart("group_id", groupIdSB);
			}

			System.out.println("image path>>>>>>>" + largeParam[4]);

			String urlEndPoint = "add_post.php";
			// The two-argument getJson overload sends the entity. Unlike the GET handlers, this
			// method has no IOException catch, so a network failure ends in the generic branch and
			// never reports "internet error".
			String json =getJson("http://feedservice.example/api/" + urlEndPoint, entity);

			System.out.println("post >> "+json);
			if (!TextUtils.isEmpty(json)) {

				try {
					JSONObject jo = new JSONObject(json);
					String statusStr = getkeyValue_Str(jo, "status");
					// Status "1" means success. Status "0" carries the server's message as the
					// error text, "-1" means the user is blocked, and any other value gives the
					// generic error.
					if(statusStr.equalsIgnoreCase("1")){
						o = true;
					}else if(statusStr.equalsIgnoreCase("0")){
						String message = getkeyValue_Str(jo, "message");
						// The empty-string prefix keeps the text non-null. getkeyValue_Str already
						// returns "" when the message is absent, so a missing message gives an
						// ErrorObj with empty text.
						o = new ErrorObj("" + message);
					}else{
						o = statusStr.equalsIgnoreCase("-1")? new ErrorObj("User_blocked") : new ErrorObj("Your reuest failed");
					}
					
				} catch (JsonSyntaxException e) {
					o = new ErrorObj("Your reuest failed");
					e.printStackTrace();
				} catch (JSONException e) {
					o = new ErrorObj("Your reuest failed");
					e.printStackTrace();
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}
		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as lat, lng, page, reset flag, user id. It returns the parsed
	 * AroundFeedMainWrapper and also stores its posts in the shared feed list.
	 */
	private Object parseAroundFeed() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			// Only indexes 0 to 2 are encoded. The user id at index 4 is appended raw.
			String urlEndPoint = "around_you.php?lat=" + arg1Encoded + "&lng="
					+ arg2Encoded + "&page=" + arg3Encoded +"&user_id=" +largeParam[4];
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			if (!TextUtils.isEmpty(json)) {

				// Success is judged by substring search on the raw text, not by a parsed field.
				// Any reply containing "success" and "data" anywhere, even inside a post body, is
				// handed to Gson.
				if(json.contains("success")){
					if (json.contains("data")) {

						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						// A reset flag of "yes", in any case, replaces the shared feed list with
						// this page. Any other value appends to it, so pages fetched in order
						// build one continuous list.
						if (largeParam[3].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setFeedList(pw.data);
						} else {
							ApplicationUtils.getInstance().getFeedList()
									.addAll(pw.data);
						}
						o = pw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					// A reply without "success" counts as a blocked user if "-1" appears anywhere
					// in the text, including inside an id or a number.
					o = json.contains("-1")?  new ErrorObj("User_blocked") : new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as user id, post id, like value. On status "1" it returns the raw JSON
	 * string unparsed, leaving the caller to read the new counts.
	 */
	private Object setLikeDislike() {
		Object o = null;
		try {

			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "like.php?user_id=" + arg1Encoded
					+ "&post_id=" + arg2Encoded + "&like=" + arg3Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			System.out.println("like-dislike >> " + json);

			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String statusStr = getkeyValue_Str(jo, "status");

				if (statusStr.equalsIgnoreCase("1")) {

					o = json;

				} else {
					// A status of "-1" is checked before the message. After that, known server
					// phrases are mapped to the short codes "already like" and "already dislike",
					// which the caller can compare against.
					if(statusStr.equalsIgnoreCase("-1")){
						o = new ErrorObj("User_blocked");
					}else{
						String message = getkeyValue_Str(jo, "message");
						// Matching uses contains on the exact server wording. A reworded server
						// message falls through to the generic error.
						if (message.contains("You are already like this post")){
							
							o = new ErrorObj("already like");
						}
						else if(message.contains("You are already dislike this post")){
							o = new ErrorObj("already dislike");
						}
						else {
							o = new ErrorObj("Your reuest failed");
						}
					}
					

				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (JSONException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}

		return o;
	}

	/**
	 * Expects largeParam as user id, post id, message, lat, lng, optional group id. On success it
	 * returns the raw JSON string.
	 */
	private Object postComment() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");
			String arg4Encoded = URLEncoder.encode(largeParam[3], "UTF-8");
			String arg5Encoded = URLEncoder.encode(largeParam[4], "UTF-8");
			String arg6Encoded = "";
			 // The group parameter is added only when present, and its value is not URL encoded,
			 // unlike the other five.
			 if(!TextUtils.isEmpty(largeParam[5])){
				 arg6Encoded = "&group_id=" +largeParam[5];
			 }
			

			String urlEndPoint = "add_comment.php?user_id=" + arg1Encoded
					+ "&post_id=" + arg2Encoded + "&message=" + arg3Encoded
					+ "&lat=" + arg4Encoded + "&lng=" + arg5Encoded + arg6Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			System.out.println("post comment >> " + json);

			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String statusStr = getkeyValue_Str(jo, "status");

				if (statusStr.equalsIgnoreCase("1")) {

					o = json;

				}else if(statusStr.equalsIgnoreCase("0")){

					String message = getkeyValue_Str(jo, "message");
					o = new ErrorObj("" + message);
				
				} else {
					o = statusStr.equalsIgnoreCase("-1")? new ErrorObj("User_blocked") : new ErrorObj("Your reuest failed");
				}
			} else {
				o = new ErrorObj("Your reuest failed");
			}
		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (JSONException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}

		return o;
	}

	/**
	 * Expects largeParam as user id, reset flag, page. Note that the page sits at index 2 and the
	 * flag at index 1, unlike the around feed. It fills the shared my-posts list.
	 */
	private Object myPostsFeeds() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "my_post.php?user_id=" + arg1Encoded
					+ "&page=" + arg2Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			if (!TextUtils.isEmpty(json)) {
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						// An empty page clears the shared list before the reset or append step.
						// For example, with flag "no" and page 3 returning zero posts, the list is
						// cleared, nothing is appended, and the list ends up empty.
						if (pw.data.size() <= 0) {
							ApplicationUtils.getInstance().getMyPostList().clear();
						}
						if (largeParam[1].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setMyPostList(pw.data);
						} else {
							ApplicationUtils.getInstance().getMyPostList()
									.addAll(pw.data);
						}
						o = pw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Same layout as myPostsFeeds: user id, reset flag, page. It fills the shared reply list from
	 * the replies endpoint.
	 */
	private Object myReplyFeeds() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "my_replies.php?user_id=" + arg1Encoded
					+ "&page=" + arg2Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			if (!TextUtils.isEmpty(json)) {

				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						// As in myPostsFeeds, an empty page clears the reply list whatever the
						// reset flag says.
						if (pw.data.size() <= 0) {
							ApplicationUtils.getInstance().getReplyList().clear();
						}
						if (largeParam[1].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setReplyList(pw.data);
						} else {
							ApplicationUtils.getInstance().getReplyList()
									.addAll(pw.data);
						}
						o = pw;
					} else {
						o = new ErrorObj("No feeds around yet");
					}

				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}
				

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Same layout as myPostsFeeds: user id, reset flag, page. It fills the shared top-post list.
	 */
	private Object myTopFeeds() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "my_top_post.php?user_id=" + arg1Encoded
					+ "&page=" + arg2Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			if (!TextUtils.isEmpty(json)) {
				
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						// An empty page clears the top-post list before the reset or append step
						// runs.
						if (pw.data.size() <= 0) {
							ApplicationUtils.getInstance().getTopPostList().clear();
						}
						if (largeParam[1].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setTopPostList(pw.data);
						} else {
							ApplicationUtils.getInstance().getTopPostList()
									.addAll(pw.data);
						}
						o = pw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
					
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}
				

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	
	/**
	 * Expects largeParam as group id, reset flag, page, user id. The user id is appended raw. It
	 * writes into the same shared reply list as myReplyFeeds, so whichever of the two ran last
	 * decides what that list holds.
	 */
	private Object getHashTagList() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "group_detail.php?group_id=" + arg1Encoded + "&page="
					+ arg2Encoded + "&user_id="+largeParam[3];
			
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			if (!TextUtils.isEmpty(json)) {
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						if (pw.data.size() <= 0) {
							ApplicationUtils.getInstance().getReplyList().clear();
						}
						if (largeParam[1].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setReplyList(pw.data);
						} else {
							ApplicationUtils.getInstance().getReplyList()
									.addAll(pw.data);
						}
						o = pw;
					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects only a post id at index 0. It returns the parsed wrapper without touching any shared
	 * list.
	 */
	private Object parsePostDetais() {

		Object o;
		try {

			// Double quotes are stripped, so an id passed as "\"42\"" becomes 42. The id is not
			// URL encoded afterwards.
			String postId = largeParam[0].replaceAll("\"", "");
			
			String urlEndPoint = "post_detail.php?post_id=" + postId;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			if (!TextUtils.isEmpty(json)) {

				// This handler has no blocked-user check. Any reply without "success" gives the
				// generic error.
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						o = pw;
					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = new ErrorObj("Your reuest failed");
				}
				

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Same argument layout as parseAroundFeed: lat, lng, page, reset flag, user id. It fills the
	 * shared HS list from the seven-day endpoint.
	 */
	private Object parseHSFeed() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "last_seven_days.php?lat=" + arg1Encoded
					+ "&lng=" + arg2Encoded + "&page=" + arg3Encoded +"&user_id=" +largeParam[4];
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			if (!TextUtils.isEmpty(json)) {
				
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						AroundFeedMainWrapper pw = gson.fromJson(json,
								AroundFeedMainWrapper.class);
						// "yes" replaces the HS list. Anything else appends. This handler has no
						// empty-page clear, so an empty append leaves the list as it was.
						if (largeParam[3].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setHSList(pw.data);
						} else {
							ApplicationUtils.getInstance().getHSList()
									.addAll(pw.data);
						}
						o = pw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
					
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}
				

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
			}
		return o;
	}

	
	/**
	 * Expects largeParam as user id, group name, email, message. It returns Boolean true on status
	 * "1".
	 */
	private Object requestGroup() {
		Object o;
		try {

			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");
			String arg4Encoded = URLEncoder.encode(largeParam[3], "UTF-8");

			// The query takes the message from index 3 and the email from index 2, so the
			// parameters appear in a different order from the array.
			String urlEndPoint = "request_group.php?user_id=" + arg1Encoded
					+ "&group_name=" + arg2Encoded + "&message=" + arg4Encoded
					+ "&email_id=" + arg3Encoded;

			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			System.out.println("request group >> " + json);

			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String statusStr = getkeyValue_Str(jo, "status");

				if (statusStr.equalsIgnoreCase("1")) {

					o = true;
				}else{
					
					o = statusStr.equalsIgnoreCase("-1")? new ErrorObj("User_blocked") :  new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (JSONException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as user id, group id, like value. Only status "1" gives true; blocked and
	 * other failures share the generic ErrorObj.
	 */
	private Object addRemove() {
		Object o;
		try {

			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "like_group.php?user_id=" + arg1Encoded
					+ "&group_id=" + arg2Encoded + "&like=" + arg3Encoded;

			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			System.out.println("group add remove >> " + json);

			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String statusStr = getkeyValue_Str(jo, "status");
				o = statusStr.equalsIgnoreCase("1") ? true : new ErrorObj(
						"Your reuest failed");

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (JSONException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as user id, search text. It returns a HashTagWrapperMain and stores
	 * nothing in the shared lists.
	 */
	private Object searchGroup() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");

			String urlEndPoint = "search_group.php?user_id=" + arg1Encoded
					+ "&group_name=" + arg2Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);

			if (!TextUtils.isEmpty(json)) {
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						HashTagWrapperMain hw = gson.fromJson(json,
								HashTagWrapperMain.class);
						o = hw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") : new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as user id, lat, lng. It returns a HashTagWrapperMain. There is no
	 * blocked-user check, so any reply without "success" is the generic error.
	 */
	private Object nearbyGroups() {
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[1], "UTF-8");
			String arg3Encoded = URLEncoder.encode(largeParam[2], "UTF-8");

			String urlEndPoint = "nearest_groups.php?user_id=" + arg1Encoded + "&lat="
					+ arg2Encoded + "&lng=" + arg3Encoded;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			

			if (!TextUtils.isEmpty(json)){
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						HashTagWrapperMain hw = gson.fromJson(json,
								HashTagWrapperMain.class);
						o = hw;
					}else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects largeParam as user id, reset flag, page, lat, lng. It fills two shared lists, my
	 * groups from data and nearby groups from nearest_group.
	 */
	private Object myGroups() {

		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");
			String arg2Encoded = URLEncoder.encode(largeParam[2], "UTF-8");
			String arg4Encoded = URLEncoder.encode(largeParam[3], "UTF-8");
			String arg5Encoded = URLEncoder.encode(largeParam[4], "UTF-8");

			String urlEndPoint = "my_groups.php?user_id=" + arg1Encoded + "&page="
					+ arg2Encoded + "&lat=" + arg4Encoded + "&lng="
					+ arg5Encoded;

			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			

			if (!TextUtils.isEmpty(json)) {
				if(json.contains("success")){
					if (json.contains("data")) {
						Gson gson = new Gson();
						MyGroupWrapperMain hw = gson.fromJson(json,
								MyGroupWrapperMain.class);
						// Each list is cleared on its own when its part of the reply is empty,
						// before the reset or append step.
						if (hw.data.size() <= 0) {
							ApplicationUtils.getInstance().getMyHashTagList().clear();
						}
						if (hw.nearest_group.size() <= 0) {
							ApplicationUtils.getInstance().getNearbyTagList().clear();
						}
						if (largeParam[1].equalsIgnoreCase("yes")) {
							ApplicationUtils.getInstance().setMyHashTagList(hw.data);
							ApplicationUtils.getInstance().setNearbyTagList(
									hw.nearest_group);
						} else {
							// A first page starts the list afresh; later pages are added to it.
							if (largeParam[2].equals("1")) {
								ApplicationUtils.getInstance().getMyHashTagList().clear();
							}
							ApplicationUtils.getInstance().getMyHashTagList()
									.addAll(hw.data);
							ApplicationUtils.getInstance().getNearbyTagList()
							.addAll(hw.nearest_group);
						}
						o = hw;

					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = json.contains("-1") ? new ErrorObj("User_blocked") : new ErrorObj("Your reuest failed");
				}

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Expects only the user id. It stores the notifications in the shared list, merges their
	 * counts into the history table, and returns the raw JSON string.
	 */
	private Object parseNotif() {
		ArrayList<String> idsArr = new ArrayList<String>();
		Object o;
		try {
			String arg1Encoded = URLEncoder.encode(largeParam[0], "UTF-8");

			String urlEndPoint = "user_notification.php?user_id="
					+ arg1Encoded ;
			String json = getJson("http://feedservice.example/api/" + urlEndPoint);
			if (!TextUtils.isEmpty(json)) {

				if(json.contains("success")){
					if (json.contains("data")) {

						Gson gson = new Gson();
						NotificationMainWrapper pw = gson.fromJson(json,
								NotificationMainWrapper.class);
						// The shared list is set before the database work. A later failure still
						// leaves the new list in place even though an ErrorObj is returned.
						ApplicationUtils.getInstance().setNotifArr(pw.data);
						DBAdapter db = new DBAdapter(mContext);
						db.open();
						Cursor c = db.getAllHistory();
						try {
							// Post ids are gathered from column index 5 of every history row, so
							// later lookups can choose between update and insert without a query
							// per notification.
							if (c.moveToFirst()) {
								do {
									String postId = c.getString(5);
									idsArr.add(postId);
								} while (c.moveToNext());
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						c.close();
						db.close();
						// Store or refresh history rows for notifications with any activity
						for (int i = 0; i < pw.data.size(); i++) {
							// Counts are parsed with parseInt. A non-numeric value throws
							// NumberFormatException, which the outer catch turns into the generic
							// error partway through the loop. Rows written before that point stay
							// written.
							if (Integer.parseInt(pw.data.get(i).likes) > 0
									|| Integer
											.parseInt(pw.data.get(i).dislikes) > 0
									|| Integer.parseInt(pw.data.get(i).reply) > 0) {
								
								System.out.println("after continue");

								// The adapter is reopened and closed around each write, since it
								// was closed after the cursor pass.
								db.open();
								// idsArr is not extended after an insert. Two entries with the
								// same new post id in one reply therefore each insert a row.
								if (idsArr.contains(pw.data.get(i).post_id)) {
									boolean b = db.updateHistoryData(
											pw.data.get(i).likes,
											pw.data.get(i).dislikes,
											pw.data.get(i).reply,
											pw.data.get(i).post,
											pw.data.get(i).post_id,
											System.currentTimeMillis());
									System.out.println(">>>row updated > " + b);
								} else {
									long rowId = db.insertHistoryData(
											pw.data.get(i).likes,
											pw.data.get(i).dislikes,
											pw.data.get(i).reply,
											pw.data.get(i).post,
											pw.data.get(i).post_id,
											System.currentTimeMillis());
									System.out.println(">>>row created Db > "
											+ rowId);
								}
								db.close();
							}
						}
							
					o = json;
					} else {
						o = new ErrorObj("No feeds around yet");
					}
				}else{
					o = new ErrorObj("Your reuest failed");
				}
			

			} else {
				o = new ErrorObj("Your reuest failed");
			}

		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (IOException e) {
			o = new ErrorObj("internet error");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Posts largeParam[0] as the multipart field "notification" and returns Boolean true on status
	 * "1".
	 */
	private Object notifSeen() {
		Object o;
		try {

			StringBody jsonToPost = new StringBody(largeParam[0]);

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("notification", jsonToPost);

			String urlEndPoint = "update_user_notification.php";
			// Like createPost, this method has no IOException catch, so a network failure reports
			// the generic error instead of "internet error".
			String json =getJson("http://feedservice.example/api/" + urlEndPoint, entity);
			System.out.println("update_user_notification >> " + json);

			if (!TextUtils.isEmpty(json)) {

				try {
					JSONObject jo = new JSONObject(json);
					String statusStr = getkeyValue_Str(jo, "status");
					o = statusStr.equalsIgnoreCase("1") ? true : new ErrorObj(
							"Your reuest failed");

				} catch (JsonSyntaxException e) {
					o = new ErrorObj("Your reuest failed");
					e.printStackTrace();
				} catch (JSONException e) {
					o = new ErrorObj("Your reuest failed");
					e.printStackTrace();
				}
			} else {
				o = new ErrorObj("Your reuest failed");
			}
		} catch (UnsupportedEncodingException e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		} catch (Exception e) {
			o = new ErrorObj("Your reuest failed");
			e.printStackTrace();
		}
		return o;
	}

	// //////////////////////Json Parsing Methods/////////////////////////////

	private String getkeyValue_Str(JSONObject jo, String tag) {
		// Returns "" when the tag is missing or cannot be read, so callers can call
		// equalsIgnoreCase on the result without a null check. Android's org.json turns a numeric
		// value such as 1 into the text "1", so numeric and string statuses compare the same.
		String key_value = "";
		if (jo.has(tag))
			try {
				key_value = jo.getString(tag);
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		return key_value;
	}
}
