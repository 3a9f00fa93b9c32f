/*
 * Gson model of a group record. Every field, including lat and lng, is a String read from its
 * annotated key and stays empty when the key is missing.
 */
package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

public class HashTagWrapper {

	@SerializedName("group_id")
	public String group_id = "";

	@SerializedName("group_name")
	public String group_name = "";
	
	@SerializedName("address")
	public String address = "";
	
	@SerializedName("user_id")
	public String user_id = "";
	
	@SerializedName("email_id")
	public String email_id = "";
	
	@SerializedName("lat")
	public String lat = "";
	
	@SerializedName("lng")
	public String lng = "";
	
	@SerializedName("is_like")
	public String is_like = "";

}
