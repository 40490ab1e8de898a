// Stand-in for the Facebook SDK's Session (a sign-in service): the signed-in user and friends are
// read from the JSON file named by the system property facebook.profile.file (an object with id,
// name and the user's other fields, plus "friends": [ {id, name, ...}, ... ]); without that file no
// session opens.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Session {

	public static final String PROFILE_FILE_PROPERTY = "facebook.profile.file";

	private final List<String> m_permissions;
	private final JSONObject m_profile;
	private boolean m_opened = true;

	private Session(List<String> permissions, JSONObject profile) {
		m_permissions = permissions;
		m_profile = profile;
	}

	// Opens a session with the given permissions for the user of the profile file.
	public static Session openWithProfileFile(Collection<String> permissions) throws IOException, JSONException {
		String path = System.getProperty(PROFILE_FILE_PROPERTY);
		if (path == null || path.isEmpty())
			throw new IOException("No Facebook profile: system property " + PROFILE_FILE_PROPERTY + " is not set");
		JSONObject profile = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		profile.getString("id");
		profile.getString("name");
		return new Session(Collections.unmodifiableList(new ArrayList<String>(permissions)), profile);
	}

	public boolean isOpened() {
		return m_opened;
	}

	public List<String> getPermissions() {
		return m_permissions;
	}

	// The Facebook id of the session's user (for the Parse stand-in).
	public String getUserId() {
		return m_profile.optString("id");
	}

	/**
	 * Only marks the session closed; the SDK also clears its cached token and notifies status
	 * callbacks.
	 */
	public void closeAndClearTokenInformation() {
		m_opened = false;
	}

	JSONObject getProfile() {
		return m_profile;
	}
}
