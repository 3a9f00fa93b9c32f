package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's groups (paged) and the groups near the user.
 */
public class MyGroupWrapperMain {

	@SerializedName("data")
	public ArrayList<HashTagWrapper> data = new ArrayList<HashTagWrapper>();

	@SerializedName("nearest_group")
	public ArrayList<HashTagWrapper> nearest_group = new ArrayList<HashTagWrapper>();

	@SerializedName("total_pages")
	public String total_pages = "";

}
