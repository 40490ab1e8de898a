// Stand-in for Parse's ParseException (Parse backend sign-in; ParseFacebookUtils is not served): why
// a sign-in failed.
package com.parse;

public class ParseException extends Exception {

	public static final int OTHER_CAUSE = -1;

	private final int m_code;

	public ParseException(int code, String message) {
		super(message);
		m_code = code;
	}

	public int getCode() {
		return m_code;
	}
}
