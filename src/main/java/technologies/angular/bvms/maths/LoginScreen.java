/*
 * Signs the user in with Facebook through Parse, then records the user in the session, the local
 * database and the server before opening the home screen. If a Parse user linked to Facebook
 * already exists, onCreate goes home at once. Otherwise the button starts onFacebooklogin, and
 * onActivityResult must forward the login result to Parse so that its callback can run
 * makeFbRequest. That batch fetches friends and the current user, stores them in m_sessionManager,
 * fills m_user and starts InsertUserDetailsInServer. The task then swaps the local placeholder id
 * for the server's id.
 */
package technologies.angular.bvms.maths;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends ActionBarActivity {
	public static final String EXTRA_MESSAGE_LOGINSCREEN = "technologies.angular.bvms.maths.MESSAGELOGINTOHOME";
	private ImageButton mFacebookLogin;
	/**
	 * Filled only in the current-user callback of makeFbRequest and sent to BaseActivityFragment
	 * as the USER_DETAILS extra; on the early path in onCreate it is still null when sent.
	 */
	private UserDetails m_user;
	private ContentResolver m_conRes = null;
	/**
	 * Each call below passes a whole SQL statement as the selection argument of query(), with one
	 * of these URIs naming the kind of statement.
	 */
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	/**
	 * Filler projection and selection args for every provider call; the SQL text carries the whole
	 * statement.
	 */
	private String[] dummy = new String[]{"a", "b"};
	private ProgressDialog progressDialog;
	/**
	 * Built from this activity, apart from the application-level SessionManager used only for
	 * analytics in onCreate; it holds login state, friends and the current Facebook user.
	 */
	private SessionManager m_sessionManager;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		actionBar = getSupportActionBar();
		String title = "JEE Maths";
		actionBar.setTitle(title);
		SessionManager application = (SessionManager) getApplication();
        // Records a screen view for analytics with advertising-id collection switched on.
        Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
    	t.setScreenName("technologies.angular.bvms.maths.LoginScreen");
    	t.send(new HitBuilders.AppViewBuilder().build());

		m_sessionManager = new SessionManager(LoginScreen.this);
		m_conRes = getContentResolver();
		mFacebookLogin = (ImageButton) findViewById(R.id.facebook_login);
		mFacebookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFacebooklogin();
			}
		});
		// Logs a Base64 SHA-1 digest of each signing certificate of this package; both lookup
		// failures are ignored, so this step never stops the screen from loading.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"technologies.angular.bvms.maths", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		// A returning user already linked to Facebook skips the button and goes straight home,
		// with m_user still null.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) 
		{
			showHomeActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK )
			Log.i("HELLO",Integer.toString(requestCode));		
		Log.i("String",Integer.toString(resultCode));
		// Only results with this request code go to Parse, which needs them to complete the login
		// begun in onFacebooklogin.
		if(requestCode == (32665))
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}

	public void onFacebooklogin() {
		// Indeterminate dialog, dismissed first thing in the callback whatever the outcome.
		progressDialog = ProgressDialog.show(this, "", "Logging in...", true);
		List<String> permissions = Arrays.asList("public_profile","user_about_me",
				"user_relationships", "user_birthday", "user_location", "user_friends", "email");
		// New and returning users take the same path: Facebook data is fetched only when Parse's
		// Facebook session is open; a null user is only logged and stays on this screen.
		ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				progressDialog.dismiss();
				if (user == null) {
					Log.d("Maths", "Uh oh. The user cancelled the Facebook login.");
				}else if (user.isNew()) {
					Log.d("Maths", "User signed up and logged in through Facebook!");
					Session mSession = ParseFacebookUtils.getSession();
					if(mSession != null && mSession.isOpened())
						makeFbRequest();
				}else {
					Log.d("Maths", "User logged in through Facebook!");
					Session mSession = ParseFacebookUtils.getSession();
					if(mSession != null && mSession.isOpened())
					{
						Log.i("In Parse", "Its fun working");
						makeFbRequest();				
					}
				}              
			}
		});
	}

	/**
	 * Finishes this activity after starting home, so Back does not return to the login screen.
	 */
	private void showHomeActivity() {
		Intent intent = new Intent(LoginScreen.this, BaseActivityFragment.class);
		intent.putExtra("USER_DETAILS", m_user);
		startActivity(intent);
		finish();
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value) {
		// For example O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs only with an open Parse Facebook session; it queues the Graph requests and hands
	 * control to their callbacks.
	 */
	private void makeFbRequest() {
		final Session mSession = ParseFacebookUtils.getSession();
		if(mSession != null && mSession.isOpened()) {
			Log.i("Welcome","To the new world");
			// Both Graph requests share one batch, so the batch callback runs only after each of
			// them has completed.
			RequestBatch requestBatch = new RequestBatch();
			Bundle requestParameters = null;
			// Making an Asynch request for getting a list of friend
			if (mSession.getPermissions().contains("user_friends")) {
				Log.i("contains user friends","Not Null");
				Request friendRequest = Request.newMyFriendsRequest(mSession,
						new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						Log.i("Friemd","Frjends");
						FacebookRequestError error = response.getError();
						if (error != null)
						{
							Log.e("Error Message", error.toString());
						}
						else 
							if (mSession == ParseFacebookUtils.getSession()) {
								Log.i("Invitable Friemd","not null");
								m_sessionManager.setFriends(users);
								m_sessionManager.getFriendsAsArrayListOfStrings();
							}
					}
				});
				// request parameters
				requestParameters = new Bundle();
				// Limits each friend record to name fields.
				requestParameters.putString("fields", "name,first_name,last_name");
				friendRequest.setParameters(requestParameters);
				requestBatch.add(friendRequest);
			}
			// Making request for the current user
			Request currentUserRequest = Request.newMeRequest(mSession,new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					Log.i("user data","User");
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e("Error Message", error.toString());
					}
					else 
						if (mSession == ParseFacebookUtils.getSession()) {
							Log.i("User Dara","no error");
							m_sessionManager.setCurrentFBUser(user);
							// Fields not read from Facebook stay empty strings, rank and
							// experience start at fixed defaults, and the id starts at 1 until the
							// server task answers.
							String first_name = "";
							String last_name = "";
							String user_city = "";
							String userDOB = "";
							String userGender = "";
							String userNumber = "";
							String userPassword = "";
							String userSchool = "";
							String userCreatedDate = "";
							String userClass = "";
							String emailId = "";
							byte[] userProfilePic = null;
							boolean isEmailLogin = false;
							int userId = 1;
							String accessToken = "";
							String userRank = "No Rank as of now";
							String m_experiencePoints = "0 XP";
							String userFbId = user.getId();
							Log.i("User Facebook Id",userFbId);
							String m_userName = user.getName();
							Log.i("User Name", m_userName);
							// Location, gender, birthday and email are each read only when
							// present, so a missing permission leaves the empty default.
							if (user.getLocation() != null && user.getLocation().getProperty("name") != null) {
								user_city = (String) user.getLocation().getProperty("name");
								Log.i("User City", user_city);
							}
							if(user.getProperty("gender") != null)
							{
								userGender = (String) user.getProperty("gender");
								Log.i("User Gender", userGender);
							}
							if(user.getBirthday() != null)
								userDOB = user.getBirthday();
							if(user.getProperty("email") != null) {
								emailId = (String) user.getProperty("email");
							}
							// An existing session is left as it is; only a first login creates
							// one, with the paid flag false.
							if( !m_sessionManager.isLoggedIn())
								m_sessionManager.createLoginSession(userId, accessToken, m_userName, first_name,
										last_name, user_city, userDOB, userGender, userPassword, userNumber, userCreatedDate,
										userClass, userSchool, userFbId, emailId, userRank, m_experiencePoints, false, isEmailLogin);
							m_user = new UserDetails();
							m_user.email_logged_in = false;
							m_user.user_name = m_userName;
							m_user.user_experience_points = m_experiencePoints;
							m_user.user_id = userId;
							m_user.user_email_id = emailId;
							m_user.paid_plan = false;
							Log.i("JANE DOE", m_user.user_name);
							
							// A row is inserted only when user_details is empty or the cursor is
							// null, so a returning user on this device gets no second row.
							Cursor c = m_conRes.query(selectUri, dummy, "select user_id from user_details;", dummy, "");
							if(c == null || c.getCount() == 0)
							{
								Blob userCoverPic = null;
								// Facebook-supplied values go through sqlEscape, so a city such as
								// Land's End is stored from 'Land''s End'.
								String query = "insert into user_details values" +
										" ("+userId+", '"+sqlEscape(m_userName)+"', '"+first_name+"', '"+last_name+
										"', '"+sqlEscape(user_city)+ "', '"+userPassword+"', '"+userNumber+
										"', '"+userCreatedDate+"', '"+userClass+"' ,'"+userSchool+
										"', '"+sqlEscape(userFbId)+"', '"+ sqlEscape(emailId) +"', '"+userProfilePic+
										"', '"+userCoverPic+"', '"+userRank+"', '"+m_experiencePoints+"');";
								// The insert also runs through query(), with the insert URI
								// selecting the statement kind.
								c = m_conRes.query(insertUri, dummy, query, dummy, "");
							}
							// A returning user also asks the server, so that the session takes the user's id and not the local 1.
							new InsertUserDetailsInServer().execute(m_userName, first_name, last_name, user_city, userPassword,
									userNumber, userCreatedDate, userClass, userSchool, userFbId, emailId,
									userRank, m_experiencePoints);
						}
				}
			});
			requestBatch.add(currentUserRequest);
			// Runs once every request in the batch has finished, with or without errors; home
			// opens only if the session manager holds a current Facebook user.
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch batch) {
					if(m_sessionManager.getCurrentFBUser() != null)
						showHomeActivity();
				}
			});
			// Returns at once; all the callbacks above run later.
			requestBatch.executeAsync();
		}
	}
	/**
	 * Logs out of Parse and relaunches this activity with its own intent, giving a fresh login
	 * screen.
	 */
	public void onLogoutButtonClicked() {
		ParseUser.logOut();
		finish();
		startActivity(getIntent());
	}

	/**
	 * Background Async Task that sends the user details to the server
	 * and fetches the user id
	 * */
	class InsertUserDetailsInServer extends AsyncTask<String, String, String> {
		// Progress Dialog
		private ProgressDialog pDialog;
		private static final String url_insertUserDetailsInServer = "http://www.quiz-server.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_user_details_and_fetch_user_id.php";
		/**
		 * Written by doInBackground and read by onPostExecute; it stays null on every failure
		 * path, which onPostExecute treats as no id.
		 */
		private String user_id_from_server;

		/**
		 * Sending the user details
		 * */
		@Override
		protected String doInBackground(String... args) {
			Log.i("In Asynch","Code");
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			// Building Parameters
			List<NameValuePair> user_details_params = new ArrayList<NameValuePair>();
			// The argument order must match the execute call in makeFbRequest: thirteen strings,
			// from the user name first to the experience points last.
			String userName = args[0];
			String first_name = args[1];
			String last_name = args[2];
			String user_city = args[3];
			String userPassword = args[4];
			String userNumber = args[5];
			String userCreatedDate = args[6];
			String userClass = args[7];
			String userSchool = args[8];
			String userFbId = args[9];
			String emailId = args[10];
			String userRank = args[11];
			String m_experiencePoints = args[12];
			// Sent as an empty string, since this request is what obtains the id.
			String userId = "";
			
			user_details_params.add(new BasicNameValuePair("user_name", userName));
			Log.i("User Name",userName);
			user_details_params.add(new BasicNameValuePair("first_name", first_name));
			user_details_params.add(new BasicNameValuePair("last_name", last_name));
			user_details_params.add(new BasicNameValuePair("user_city", user_city));
			user_details_params.add(new BasicNameValuePair("userPassword", userPassword));
			user_details_params.add(new BasicNameValuePair("userNumber", userNumber));
			user_details_params.add(new BasicNameValuePair("userCreatedDate", userCreatedDate));
			user_details_params.add(new BasicNameValuePair("userClass", userClass));
			user_details_params.add(new BasicNameValuePair("userSchool",userSchool));
			user_details_params.add(new BasicNameValuePair("userFbId", userFbId));
			user_details_params.add(new BasicNameValuePair("emailId",emailId));
			user_details_params.add(new BasicNameValuePair("userRank",userRank));
			user_details_params.add(new BasicNameValuePair("m_experiencePoints", m_experiencePoints));
			user_details_params.add(new BasicNameValuePair("user_id", userId));

			
			try {
				Log.i("In Asynch", "Step2");
				
				// Any exception from the request or the outer JSON parse lands in the outer catch
				// and is dropped, leaving user_id_from_server null.
				String response = hTTPConnection.postResponse(url_insertUserDetailsInServer, user_details_params);
				Log.i("Response",response);
				// value wasn't retrieved fromt he Server
				if(response == null)
					return null;
				
				Log.i("In Asynch","Step3");
				
				JSONObject json_data = new JSONObject(response);
				Log.i("In Asynch",json_data.toString());
				int success;
				try {
					
					Log.i("In Asynch","Step4");
					// The id is read only when success is 1; the loop keeps the last element's
					// user_id, so a reply of [{"user_id":"57"}] sets the field to "57".
					success = json_data.getInt("success");
					if (success == 1) {
						Log.i("In Asynch",Integer.toString(success));
						// User id returned by the server
						JSONArray user_details_from_server;
						user_details_from_server = json_data.getJSONArray("user_id_from_server");
						Log.i("In Asynch",Integer.toString(user_details_from_server.length()));
						for (int i = 0; i < user_details_from_server.length(); i++) {
							Log.i("In Asynch i", Integer.toString(i));
							JSONObject currElement = user_details_from_server.getJSONObject(i);
							// Storing each json item in variable
							user_id_from_server = currElement.getString("user_id");
							Log.i("User ID from server",user_id_from_server);
						}
						Log.i("In Asynch","Outside for loop");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}catch (Exception e) {
			}
			Log.i("In Asynch", "DoneAsyn Background");
			// Always returns null; the outcome travels in user_id_from_server instead.
			return null;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// No id came from the server: the local id stays.
			if(user_id_from_server == null)
			{
				Toast.makeText(LoginScreen.this, "Could not save your details on the server.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The session id changes only when a session exists, and the server id must be numeric
			// text for parseInt.
			if(m_sessionManager.isLoggedIn())
				m_sessionManager.updateIdDetails(Integer.parseInt(user_id_from_server));
			// The update has no WHERE clause, so every local user_details row takes the server id;
			// the single row inserted above goes from 1 to, say, 57.
			m_conRes.query(updateUri, dummy, 
				"update user_details set user_id = '"+sqlEscape(user_id_from_server)
				+"'", dummy, null);
		}
	}
}
