// Stand-in for the Facebook SDK's GraphObject (a sign-in service): a JSON object of the profile file
// read through getProperty.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, unlike the SDK's GraphObject interface.
 */
public class GraphObject {

	private final JSONObject m_json;

	public GraphObject(JSONObject json) {
		m_json = json;
	}

	// Null when the property is missing or JSON null.
	public Object getProperty(String propertyName) {
		Object value = m_json.opt(propertyName);
		return value == JSONObject.NULL ? null : value;
	}

	public JSONObject getInnerJSONObject() {
		return m_json;
	}
}
