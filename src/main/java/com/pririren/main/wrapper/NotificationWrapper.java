/*
 * Gson model of a notification's counts and post id, all kept as Strings that stay empty when
 * their key is absent.
 */
package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

public class NotificationWrapper {
	
	@SerializedName("likes")
	public String likes = "";
	
	@SerializedName("dislikes")
	public String dislikes = "";
	
	
	@SerializedName("reply")
	public String reply = "";
	
	
	@SerializedName("post")
	public String post = "";
	
	
	@SerializedName("post_id")
	public String post_id = "";
	

}
