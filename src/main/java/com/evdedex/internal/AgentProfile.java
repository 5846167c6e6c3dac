/*
 * Parses an agent profile from a JSON string into public fields, with the full name split into a
 * first and last name.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentProfile {
	private static final String TAG = "dbm";
	public String firstName;
	public String lastName;
	public String nickname;
	public String pictureUrl;
	public String employeeId;
	private String fullName;
	public String email;
	
	public AgentProfile(String json) {
		try {
			JSONObject connection = new JSONObject(json);
			pictureUrl = connection.optString("pictureUrl");
			nickname = connection.optString("nickname");
			firstName = "";
			lastName = "";
			fullName = connection.optString("fullName");
			if (!TextUtils.isEmpty(fullName)) {
				// The name is split on runs of whitespace, so "Ana Maria Lopez" gives firstName
				// "Ana" and lastName "Maria", and the third word is dropped; a single word leaves
				// lastName empty.
				String[] names = fullName.split("\\s+");
				firstName = names[0];
				if (names.length >= 2) {
					lastName = names[1];
				}
			}
			employeeId = connection.optString("employeeId");
			email = connection.optString("email");
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException " + e.getMessage());
		} 
	}
}
