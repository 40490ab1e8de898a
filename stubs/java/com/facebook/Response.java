// Stand-in for the Facebook SDK's Response (a sign-in service): the outcome of a Request, with its
// error or null.
package com.facebook;

public class Response {

	private final FacebookRequestError m_error;

	Response(FacebookRequestError error) {
		m_error = error;
	}

	public FacebookRequestError getError() {
		return m_error;
	}
}
