// Stand-in for Parse's ParseFacebookUtils (Parse backend sign-in; not served): logIn opens the
// Facebook stand-in Session with the given permissions and signs its user in as the current
// ParseUser; without a profile file the callback gets no user and a ParseException.
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import org.json.JSONException;

import java.io.IOException;
import java.util.Collection;

public final class ParseFacebookUtils {

	private ParseFacebookUtils() {
	}

	public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
		// Calls back before returning; Parse calls back only after the Facebook sign-in.
		Session session;
		try {
			session = Session.openWithProfileFile(permissions);
		} catch (IOException | JSONException e) {
			callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook login failed: " + e.getMessage()));
			return;
		}
		callback.done(ParseUser.logInWithFacebook(session), null);
	}

	// The Facebook session of the current user, or null when nobody is signed in.
	public static Session getSession() {
		ParseUser user = ParseUser.getCurrentUser();
		return user == null ? null : user.m_facebookSession;
	}

	public static boolean isLinked(ParseUser user) {
		return user.m_facebookSession != null;
	}

	// Nothing to finish: logIn completes at once, no sign-in screen returns a result.
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
