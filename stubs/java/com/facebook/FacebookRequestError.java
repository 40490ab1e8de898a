// Stand-in for the Facebook SDK's FacebookRequestError (a sign-in service): why a Request failed.
package com.facebook;

public class FacebookRequestError {

	private final String m_errorMessage;

	FacebookRequestError(String errorMessage) {
		m_errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + m_errorMessage + "}";
	}
}
