// Stand-in for the Facebook SDK's GraphUser (a sign-in service): a user object of the profile file
// (id, name, birthday as MM/DD/YYYY, location {name}, and any other field through getProperty).
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, unlike the SDK's GraphUser interface.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return string("id");
	}

	public String getName() {
		return string("name");
	}

	public String getBirthday() {
		return string("birthday");
	}

	private String string(String propertyName) {
		Object value = getProperty(propertyName);
		return value == null ? null : value.toString();
	}

	// The place object ("name" is read from it), or null.
	public GraphObject getLocation() {
		Object location = getProperty("location");
		return location instanceof JSONObject ? new GraphObject((JSONObject) location) : null;
	}
}
