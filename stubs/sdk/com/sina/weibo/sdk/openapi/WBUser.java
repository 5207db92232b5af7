package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK in this build: the fields the app reads from a user JSON.
 */
public class WBUser {
	public String screen_name;
	public String profile_image_url;
	public String gender;

	/** null when the text is not a JSON object. */
	public static WBUser parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			WBUser user = new WBUser();
			user.screen_name = o.optString("screen_name");
			user.profile_image_url = o.optString("profile_image_url");
			user.gender = o.optString("gender");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
