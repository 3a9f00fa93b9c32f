package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The posts with new activity, one entry each.
 */
public class NotificationMainWrapper {

	@SerializedName("data")
	public ArrayList<NotificationWrapper> data = new ArrayList<NotificationWrapper>();

}
