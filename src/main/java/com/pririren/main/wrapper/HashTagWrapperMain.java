package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A list of groups, as the group search and the nearby groups answer it.
 */
public class HashTagWrapperMain {

	@SerializedName("data")
	public ArrayList<HashTagWrapper> data = new ArrayList<HashTagWrapper>();

}
