// Stand-in for the Facebook SDK's Request (a sign-in service): the "me" and "my friends" requests,
// answered from the Session's profile file; a "fields" parameter keeps only "id" and those fields.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Request {

	private final Session m_session;
	private final GraphUserCallback m_userCallback;
	private final GraphUserListCallback m_userListCallback;
	private Bundle m_parameters;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback userListCallback) {
		m_session = session;
		m_userCallback = userCallback;
		m_userListCallback = userListCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void setParameters(Bundle parameters) {
		m_parameters = parameters;
	}

	// Answers the request and hands the answer to its callback (RequestBatch calls it).
	void runCallback() {
		GraphUser user = null;
		List<GraphUser> users = null;
		FacebookRequestError error = null;
		if (m_session == null || !m_session.isOpened()) {
			error = new FacebookRequestError("An open session is required");
		} else {
			try {
				// No Graph API call is made, unlike the SDK: answers come from the JSON loaded
				// when the Session opened, so they stay fixed for that session.
				JSONObject profile = m_session.getProfile();
				if (m_userCallback != null) {
					user = new GraphUser(selectFields(profile));
				} else {
					users = new ArrayList<GraphUser>();
					JSONArray friends = profile.optJSONArray("friends");
					for (int i = 0; friends != null && i < friends.length(); i++)
						users.add(new GraphUser(selectFields(friends.getJSONObject(i))));
				}
			} catch (JSONException e) {
				error = new FacebookRequestError(e.getMessage());
			}
		}
		Response response = new Response(error);
		if (m_userCallback != null)
			m_userCallback.onCompleted(user, response);
		else if (m_userListCallback != null)
			m_userListCallback.onCompleted(users, response);
	}

	// Without a "fields" parameter: everything but the friends list.
	private JSONObject selectFields(JSONObject object) throws JSONException {
		String fields = m_parameters == null ? null : m_parameters.getString("fields");
		List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
		JSONObject selected = new JSONObject();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			if (wanted == null ? !key.equals("friends") : key.equals("id") || wanted.contains(key))
				selected.put(key, object.get(key));
		}
		return selected;
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
