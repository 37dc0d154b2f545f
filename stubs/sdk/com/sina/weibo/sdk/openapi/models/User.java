// Stand-in for com.sina.weibo.sdk.openapi.models.User (Sina Weibo SDK): a user parsed from
// the users/show JSON, with the fields the app reads. Written from the app's calls.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String avatar_large;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.name = object.optString("name");
			user.avatar_large = object.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
