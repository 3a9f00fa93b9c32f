/*
 * Gson model of one comment; each field reads its annotated key and stays empty when the key is
 * absent.
 */
package com.pririren.main.wrapper;

import com.google.gson.annotations.SerializedName;

public class CommentWrapper {

	@SerializedName("comment")
	public String comment = "";

	@SerializedName("createdon")
	public String createdon = "";

	@SerializedName("color_code")
	public String color_code = "";
	
	@SerializedName("profile_icon")
	public String profile_icon = "";


}
