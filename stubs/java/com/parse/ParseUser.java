// Stand-in for Parse's ParseUser (Parse backend sign-in; ParseFacebookUtils is not served): the user
// signed in through the Facebook stand-in. The current user lasts for one run of the app (one
// Application; each Robolectric test starts signed out); isNew is true the first time a Facebook id
// signs in during that run.
package com.parse;

import android.app.ActivityThread;
import android.app.Application;

import com.facebook.Session;

import java.util.HashSet;
import java.util.Set;

public class ParseUser {

	private static Application s_application;
	private static ParseUser s_currentUser;
	private static final Set<String> s_facebookIds = new HashSet<String>();

	final Session m_facebookSession;
	private final boolean m_isNew;

	private ParseUser(Session facebookSession, boolean isNew) {
		m_facebookSession = facebookSession;
		m_isNew = isNew;
	}

	public static synchronized ParseUser getCurrentUser() {
		checkApplication();
		return s_currentUser;
	}

	public static synchronized void logOut() {
		checkApplication();
		if (s_currentUser != null)
			s_currentUser.m_facebookSession.closeAndClearTokenInformation();
		s_currentUser = null;
	}

	public boolean isNew() {
		return m_isNew;
	}

	static synchronized ParseUser logInWithFacebook(Session session) {
		checkApplication();
		s_currentUser = new ParseUser(session, s_facebookIds.add(session.getUserId()));
		return s_currentUser;
	}

	private static void checkApplication() {
		Application application = ActivityThread.currentApplication();
		if (application != s_application) {
			s_application = application;
			s_currentUser = null;
			s_facebookIds.clear();
		}
	}
}
