// Stand-in for Parse's LogInCallback (Parse backend sign-in; ParseFacebookUtils is not served): told
// the signed-in user, or null and the reason.
package com.parse;

public abstract class LogInCallback {

	public abstract void done(ParseUser user, ParseException e);
}
