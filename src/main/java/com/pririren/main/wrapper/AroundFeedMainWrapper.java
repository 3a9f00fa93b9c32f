package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of posts with the page total; the my_* counts come only with the top posts.
 */
public class AroundFeedMainWrapper {

	@SerializedName("data")
	public ArrayList<AroundFeedWrapper> data = new ArrayList<AroundFeedWrapper>();

	@SerializedName("total_pages")
	public String total_pages = "";

	@SerializedName("my_post_count")
	public String my_post_count = "";

	@SerializedName("my_replies_count")
	public String my_replies_count = "";

}
