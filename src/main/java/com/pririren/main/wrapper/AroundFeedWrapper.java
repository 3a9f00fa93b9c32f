/*
 * Gson model of one feed post. Each field reads the JSON key in its annotation and keeps its
 * default when that key is absent; likes defaults to "0". reply has no annotation, so it is
 * matched by its field name.
 */
package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AroundFeedWrapper {

	@SerializedName("post_id")
	public String post_id = "";

	@SerializedName("user_id")
	public String user_id = "";

	@SerializedName("description")
	public String description = "";

	@SerializedName("image")
	public String image = "";

	@SerializedName("likes")
	public String likes = "0";

	@SerializedName("createdon")
	public String createdon = "";

	@SerializedName("likeStatus")
	public String likeStatus = "";

	public ArrayList<CommentWrapper> reply = new ArrayList<CommentWrapper>();

}
