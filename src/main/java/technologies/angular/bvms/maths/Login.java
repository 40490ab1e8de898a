/*
 * Signs a user in to a maths app, either through a name, email, password and city form or through
 * Facebook via Parse, and then opens BaseActivityFragment. The form path posts the fields to a
 * server script in InsertCustomUserDetailsInServer, and only when a user id comes back does it
 * create the SessionManager session, store a row in user_details through the content provider, and
 * go home. The Facebook path runs makeFbRequest, which batches a friends request and a profile
 * request. The profile callback creates a session and a local row with id 1, then
 * InsertUserDetailsInServer swaps in the server's id. The form fields, m_user and m_sessionManager
 * are Activity fields that these callbacks and tasks read and write.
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
import android.widget.Button;
import android.widget.EditText;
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

public class Login extends ActionBarActivity {
	
	/**
	 * Public key for an Intent extra; nothing in this class puts or reads it.
	 */
	public static final String EXTRA_MESSAGE_LOGINSCREEN = "technologies.angular.bvms.maths.MESSAGELOGINTOHOME";
	
	/**
	 * Each statement below goes to one of these three URIs as the selection string of
	 * ContentResolver.query, with the SQL text itself built in this class.
	 */
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");
	
	/**
	 * Shown by onFacebooklogin and dismissed in its Parse callback, so one login attempt owns it
	 * at a time.
	 */
	private ProgressDialog progressDialog;
	private ContentResolver m_conRes = null;
	
	private EditText m_firstName;
	private EditText m_lastName;
	private EditText m_emailId;
	private EditText m_password;
	private EditText m_cityUser;
	
	private ImageButton mFacebookLogin;
	private Button m_loginButton;
	
	private UserDetails m_user;
	private ActionBar actionBar;

	/**
	 * Set from the form by onUserLogin; InsertCustomUserDetailsInServer.onPostExecute later reads
	 * emailId from here, because the task keeps no email of its own.
	 */
	private String firstName, lastName, emailId, password, city;
	
	private SessionManager m_sessionManager;
	/**
	 * Filler passed as both projection and selection arguments in every provider query below.
	 */
	private String[] dummy = {"a", "b"};
	
	// Doubles single quotes so a value can be embedded in an SQL string literal.
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, so the quote cannot end the literal it is placed
		// in; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Sends one analytics screen view, wires both login buttons, logs the app's signing key hashes
	 * and, when the Parse user is already linked to Facebook, goes straight to the home screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_angular);
		
		actionBar = getSupportActionBar();
		actionBar.setTitle("JEE Maths");

		// Get tracker.
		Tracker t = ((SessionManager) getApplication()).getTracker(
				SessionManager.TrackerName.APP_TRACKER);

		// The tracker comes from the Application object, which is cast to SessionManager, while a
		// separate SessionManager instance is built below for session data.
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.maths.LoginScreen");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Must exist before either login path runs, since both task callbacks and makeFbRequest
		// call it.
		m_sessionManager = new SessionManager(this);
		m_conRes = getContentResolver();
		
		// Has to run before the listener below, which dereferences m_loginButton.
		getUiElements();
		

		m_loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onUserLogin();
			}
		});

		mFacebookLogin = (ImageButton) findViewById(R.id.facebook_login);
		mFacebookLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onFacebooklogin();
			}
		});

		// For each signing certificate, takes its SHA digest and logs it in Base64. A missing
		// package or digest algorithm is ignored, so startup continues without the log.
		try {
		PackageInfo info = getPackageManager().getPackageInfo(	"technologies.angular.bvms.maths", PackageManager.GET_SIGNATURES);
		for (Signature signature : info.signatures) {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(signature.toByteArray());
		Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		}
		} catch (PackageManager.NameNotFoundException e) {
		
		} catch (NoSuchAlgorithmException e) {

		}
		
		// A returning Facebook-linked Parse user skips the form. showHomeActivity finishes this
		// Activity.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if ((currentUser != null) && ParseFacebookUtils.isLinked(currentUser)) {
		     showHomeActivity();
		}  
	
	
	}
		   /**
		    * Binds the form fields and login button; the Facebook button is bound separately in
		    * onCreate.
		    */
		   private void getUiElements() 
		   {
			   m_firstName = (EditText) findViewById(R.id.firstName);
			   m_lastName = (EditText) findViewById(R.id.lastName);
			   m_emailId = (EditText) findViewById(R.id.username);
			   m_password = (EditText) findViewById(R.id.password);
			   m_cityUser = (EditText) findViewById(R.id.city);
			   m_loginButton = (Button) findViewById(R.id.loginButton);
		   }
		   
		   /**
		    * Reads all five fields, reports only the first empty one in the fixed order first
		    * name, last name, email, password, city, and starts the server task only when none is
		    * empty.
		    */
		   private void onUserLogin()
		   {
			   firstName = m_firstName.getText().toString();
			   lastName = m_lastName.getText().toString();
			   emailId = m_emailId.getText().toString();
			   password = m_password.getText().toString();
			   city = m_cityUser.getText().toString();
			   
			   if(firstName.isEmpty() || firstName == null)
			   {
				   Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show();
			   }
			   else if(lastName.isEmpty() || lastName == null)
			   {
				   Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show();
			   }
			   else if(emailId.isEmpty() || emailId == null)
			   {
				   Toast.makeText(this, "Enter Email Id", Toast.LENGTH_SHORT).show();
			   }
			   else if(password.isEmpty() || password == null)
			   {
				   Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
			   }
			   else if(city.isEmpty() || city == null)
			   {
				   Toast.makeText(this, "Enter City", Toast.LENGTH_SHORT).show();
			   }
			   else
			   {
				   // Argument order matters: the task reads params[2] as the user name, so the
				   // email doubles as the user name, params[3] as the password and params[4] as
				   // the city.
				   new InsertCustomUserDetailsInServer().execute(firstName, lastName, emailId, password, city);
			   }
		   }
		   
		   
		    /**
		     * Only results with request code 32665 are handed to
		     * ParseFacebookUtils.finishAuthentication, which lets the LogInCallback in
		     * onFacebooklogin fire; other codes are just logged.
		     */
		    @Override
		    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
		        if(resultCode == RESULT_OK)
		        {
		        	Log.i("HELLO", Integer.toString(requestCode));
		        }
		        Log.i("String", Integer.toString(resultCode));
		        if(requestCode == 32665)
		        {
		        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
		        }
		    }
		
		/**
		 * Shows a blocking dialog and asks Parse to log in through Facebook with the listed read
		 * permissions; the callback dismisses the dialog before anything else.
		 */
		public void onFacebooklogin() {
			progressDialog = ProgressDialog.show(Login.this, "", "Logging in...",true);
			List<String> permissions = Arrays.asList("public_profile","user_about_me", "user_relationships", "user_birthday", "user_location", "user_friends", "email");
		
			ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
		        @Override
		        public void done(ParseUser user, ParseException err) {
		        	progressDialog.dismiss();
		            // A null user is treated as a cancelled login; err is not examined, so a
		            // failed login takes this branch too and the user stays on this screen.
		            if (user == null) {
		                Log.d("Maths", "Uh oh. The user cancelled the Facebook login.");
		            } else if (user.isNew()) {
		                Log.d("Maths","User signed up and logged in through Facebook!");
		                Session session = ParseFacebookUtils.getSession();

		    		    if ( (session != null) && session.isOpened() ) {
		    		        makeFbRequest();
		    		    }
		            } else {
		                Log.d("Maths","User logged in through Facebook!");
		                Session session = ParseFacebookUtils.getSession();

		    		    if ( (session != null) && session.isOpened() ) {
		    		    	 Log.i("In Parse", "Its fun working");
		    		        makeFbRequest();
		    		    }

		            }
		        }
		    });
		} 
		
		/**
		 * Passes m_user to the home screen as USER_DETAILS and finishes this Activity, so Back
		 * does not return to the login form.
		 */
		private void showHomeActivity(){
			Intent intent = new Intent(this, BaseActivityFragment.class);
			intent.putExtra("USER_DETAILS", m_user);	
			startActivity(intent);
			finish();
		}

		
		/**
		 * Builds one asynchronous batch of Graph requests for the open session: a friends request
		 * only when user_friends was granted, and always a profile request. The batch callback
		 * opens the home screen.
		 */
		private void makeFbRequest(){
			Session session = ParseFacebookUtils.getSession();

	    if ( (session != null) && session.isOpened() ) {
	    Log.i("Welcome", "To the new world");
	    RequestBatch requestBatch = new RequestBatch();

	    	// Each callback compares ses with the current session and drops results when the
	    	// session has changed since the batch was built.
	    	final Session ses = session;

	    // Permission check keeps the friends request out of the batch when the user declined
	    // user_friends.
	    if (session.getPermissions().contains("user_friends") ) {
	    	Log.i("contains user friends", "Not Null");
	        Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
	        	@Override
	            public void onCompleted(List<GraphUser> users, Response response) {
	        		Log.i("Friemd", "Frjends");
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                    Log.e("Error Message",error.toString());
	                } else if (ses == ParseFacebookUtils.getSession()) {
	                	Log.i("Invitable Friemd", "not null");
	                	m_sessionManager.setFriends(users);
	                	m_sessionManager.getFriendsAsArrayListOfStrings();
	                }
	            }
	        });

	        // Limits each friend record to name, first_name and last_name.
	        Bundle params = new Bundle();
	       params.putString("fields", "name,first_name,last_name");
	        friendRequest.setParameters(params);
	        requestBatch.add(friendRequest);
	    }

	    // Profile callback: on success it fills a session, m_user and the local user_details row
	    // from the Graph user, then asks the server for the real user id.
	    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

	        @Override
	        public void onCompleted(GraphUser user, Response response) {
	        		Log.i("user data", "User");
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                    Log.e("Error Message",error.toString());
	                } else if (ses == ParseFacebookUtils.getSession()) {
	                	String m_userFirstName = "";
	                	String m_userLastName = "";
	                	String m_userName;
	                	String userDOB = "";
	                	String m_experiencePoints;
	                	String userGender = "";
	                	String userNumber = "";
	                	String userFbId;
	                	String userPassword = "";
	                	String userSchool = "";
	                	String userCreatedDate = "";
	                	String user_city = "";
	                	String userClass = "";
	                	String userRank;
	                	String emailId = "";
	                	byte[] userProfilePic = null;
	                	Blob userPic = null;
	                	boolean isEmailLogin = false;
	                	// Local id 1 is used until InsertUserDetailsInServer.onPostExecute
	                	// replaces it with the server's id, both in the session and in
	                	// user_details.
	                	int userId = 1;
	                	String accessToken = "";
	                	
	                	
	                	userRank = "No Rank as of now";
	                	m_experiencePoints = "0 XP";
	                	Log.i("User Dara", "no error");
	                	
	                m_sessionManager.setCurrentFBUser(user);
	                
					userFbId = user.getId();
					Log.i("User Facebook Id", userFbId);
					m_userName = user.getName();
					Log.i("User Name", m_userName);
					if(user.getLocation() != null && user.getLocation().getProperty("name") != null)
					{
						user_city = (String) user.getLocation().getProperty("name");
						Log.i("User City", user_city);
					}
					if(user.getProperty("gender") != null)
					{
						userGender = (String) user.getProperty("gender");
						Log.i("User Gender", userGender);
					}
					if(user.getBirthday() != null)
					{
					     userDOB = user.getBirthday();
					}
					if(user.getProperty("email") != null)
					{
						emailId = (String) user.getProperty("email");
					}
			
					
					// An existing session is kept as is; only a fresh login creates one, with
					// blank first and last names and password.
					if(!m_sessionManager.isLoggedIn()){
						m_sessionManager.createLoginSession(userId, accessToken, m_userName , m_userFirstName, m_userLastName, user_city, userDOB, userGender, userPassword, userNumber, userCreatedDate, userClass, userSchool, userFbId, emailId, userRank, m_experiencePoints, false, isEmailLogin);
					}
					
					// showHomeActivity hands this object to the home screen, so it has to be
					// filled before the batch callback runs.
					m_user = new UserDetails();
	        		m_user.email_logged_in = false;	
	        		m_user.user_name = m_userName;
	        		m_user.user_experience_points = m_experiencePoints;
	        		m_user.user_id = userId;
	        		m_user.user_email_id = emailId;
		    		m_user.paid_plan = false;
	        		
	        		Log.i("ALEX MORGAN", m_user.user_name);
	        		
	        		// The table is checked for any row, not for this user's row, so a row already
	        		// present, whoever it belongs to, stops the insert below.
	        		Cursor cursor = m_conRes.query(selectUri, dummy, "select user_id from user_details;", dummy, "");
	        		if(cursor == null || cursor.getCount() == 0)
	        		{
	        			// Column order is fixed by position: id 1, user name, first, last, city,
	        			// password, number, created date, class, school, Facebook id, email, two
	        			// picture values, rank and points. The two picture values are null
	        			// objects, so the literal text null is stored in quotes.
	        			Cursor insertCursor = m_conRes.query(insertUri, dummy, "insert into user_details values (1, '" + escapeSql(m_userName) + "', '" + escapeSql(m_userFirstName) + "', '" + escapeSql(m_userLastName) + "', '" + escapeSql(user_city) + "', '" + escapeSql(userPassword) + "', '" + escapeSql(userNumber) + "', '" + escapeSql(userCreatedDate) + "', '" + escapeSql(userClass) + "' ,'" + escapeSql(userSchool) + "', '" + escapeSql(userFbId) + "', '" + escapeSql(emailId) + "', '" + userProfilePic + "', '" + userPic + "', '" + escapeSql(userRank) + "', '" + escapeSql(m_experiencePoints) + "');", dummy, "");
	        		}
	        		// A returning user also asks the server, so that the session takes the user's id and not the local 1.
	        		new InsertUserDetailsInServer().execute(m_userName, m_userFirstName, m_userLastName, user_city, userPassword, userNumber, userCreatedDate, userClass ,userSchool, userFbId, emailId, userRank, m_experiencePoints);
	                }
	            }
	        });

	        requestBatch.add(request);

	    // Runs after the batch finishes and goes home only if SessionManager holds a current
	    // Facebook user. setCurrentFBUser is called in the profile callback, so when that request
	    // fails the user stays on this screen.
	    requestBatch.addCallback(new RequestBatch.Callback() {
	        @Override
	        public void onBatchCompleted(RequestBatch batch) {
	        	if(m_sessionManager.getCurrentFBUser()!=null)
	                showHomeActivity();
	        }
	    });

	    // Returns at once; the callbacks above run later on completion.
	    requestBatch.executeAsync();
	    
	 
	    }

	}
		/**
		 * Logs out of Parse and restarts this Activity with the same Intent, which shows the form
		 * again because the linked-user check in onCreate no longer passes.
		 */
		public void onLogoutButtonClicked() {
			ParseUser.logOut(); 
			finish(); 
			startActivity(getIntent());
		}
		
		/**
		 * Posts the Facebook user's profile to the server, takes back the server's user id, and
		 * writes it into the session and the local user_details row in place of the provisional id
		 * 1.
		 */
		class InsertUserDetailsInServer extends AsyncTask<String, String, String> {
			
		    /**
		     * Defining Process dialog
		     * */
		    private ProgressDialog pDialog;
		    
		    /**
		     * Stays null unless the server answers with success 1 and at least one element;
		     * onPostExecute uses null as its failure signal.
		     */
		    private String user_id_from_server;
		    
		    /**
		     * Server File URL
		     * */
		    private static final String url_insertUserDetailsInServer = "http://www.prepsite.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_user_details_and_fetch_user_id.php";
		                
		    /**
		     * params must hold the thirteen values in the order makeFbRequest passes them; a
		     * shorter array throws ArrayIndexOutOfBoundsException before the request is sent.
		     */
		    @Override
		    protected String doInBackground(String... params) {
		    	
		    	Log.i("In Asynch", "Code");
		    	HTTPConnectionHandler httpConnectionHandler = new HTTPConnectionHandler ();
		        String response = null;
	            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	            String userName = params[0];
	            String first_name = params[1];
	            String last_name = params[2];
	            String user_city = params[3];
	            String userPassword = params[4];
	            String userNumber = params[5];
	            String userCreatedDate = params[6];
	            String userClass = params[7];
	            String userSchool = params[8];
	            String userFbId = params[9];
	            String emailId = params[10];
	            String userRank = params[11];
	            String m_experiencePoints = params[12];
	            String user_id = "";
	            
	                postParameters.add(new BasicNameValuePair("user_name", userName));
	                Log.i("User Name", userName);
	                postParameters.add(new BasicNameValuePair("first_name", first_name));
	                postParameters.add(new BasicNameValuePair("last_name", last_name));
	                postParameters.add(new BasicNameValuePair("user_city", user_city));
	                postParameters.add(new BasicNameValuePair("userPassword", userPassword));
	                postParameters.add(new BasicNameValuePair("userNumber", userNumber));
	                postParameters.add(new BasicNameValuePair("userCreatedDate", userCreatedDate));
	                postParameters.add(new BasicNameValuePair("userClass", userClass));
	                postParameters.add(new BasicNameValuePair("userSchool", userSchool));
	                postParameters.add(new BasicNameValuePair("userFbId", userFbId));
	                postParameters.add(new BasicNameValuePair("emailId", emailId));
	                postParameters.add(new BasicNameValuePair("userRank", userRank));
	                postParameters.add(new BasicNameValuePair("m_experiencePoints", m_experiencePoints));
	                // An empty user_id is always sent, so the server gets fourteen fields.
	                postParameters.add(new BasicNameValuePair("user_id", user_id));
	 
	            try {
	            	Log.i("In Asynch", "Step2");
	                // Any exception while posting or parsing is caught by the outer handler and
	                // swallowed, which leaves user_id_from_server null.
	                response = httpConnectionHandler.postResponse(url_insertUserDetailsInServer, postParameters);
	                Log.i("Response", response);
	                if (response==null) {
	                    return null;
	                } else{
	                	Log.i("In Asynch", "Step3");
	                	JSONObject json_data = new JSONObject(response);
	                	Log.i("In Asynch", json_data.toString());
		                try {
		                	Log.i("In Asynch", "Step4");
		                    
		                   // Example: {"success":1,"user_id_from_server":[{"user_id":"42"}]} sets
		                   // the field to "42". With success 0 or an empty array it stays null.
		                   int success = json_data.getInt("success");	                   
		                   if (success == 1) {
		                	   Log.i("In Asynch", Integer.toString(success));
		                	   JSONArray user_details_from_server = json_data.getJSONArray("user_id_from_server");
		                	   Log.i("In Asynch", Integer.toString(user_details_from_server.length()));
		                	   // With several elements each one overwrites the last, so the final
		                	   // element's user_id wins.
		                	   for(int i = 0; i < user_details_from_server.length(); i++){
			                	   Log.i("In Asynch i", Integer.toString(i));
		                		   JSONObject currElement = user_details_from_server.getJSONObject(i);
			                	   
			                	   user_id_from_server = currElement.getString("user_id");
				                	Log.i("User ID from server", user_id_from_server);
				                }
		                	   Log.i("In Asynch", "Outside for loop");
		                   }
		                   
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }    	
           
	                }
	            } catch (Exception e) {
	                
	            }
	            Log.i("In Asynch", "DoneAsyn Background");
	            
	            return null;
		    }
		 
		    @Override
		    protected void onPostExecute(String result) {
        		// No id came from the server: the local id stays.
        		if(user_id_from_server == null)
        		{
        			Toast.makeText(Login.this, "Could not save your details on the server.", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		// The session is only updated, never created here; makeFbRequest creates it
        		// beforehand.
        		if(m_sessionManager.isLoggedIn())
        		{
        			m_sessionManager.updateIdDetails(Integer.parseInt(user_id_from_server));
        		}
        		// Has no WHERE clause, so every row's user_id becomes the server id; for "42" the
        		// statement is update user_details set user_id = '42'. Integer.parseInt above
        		// throws on a non-numeric id before this line runs.
        		m_conRes.query(updateUri, dummy, "update user_details set user_id = '" + escapeSql(user_id_from_server) + "'" , dummy, null);
		    }

		}
		
		/**
		 * Sign-up for the form path: posts name, email as user name, password and city, and only
		 * after the server returns an id creates the session and local row and opens the home
		 * screen.
		 */
		class InsertCustomUserDetailsInServer extends AsyncTask<String, String, String> {
		    
		    /**
		     * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after
		     * doInBackground returns.
		     */
		    private String first_name, last_name, userName, user_city, userPassword, user_id_from_server;
		    
		    /**
		     * Server File URL
		     * */
		    private static final String url_insertUserDetailsInServer = "http://www.prepsite.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_custom_user_details_and_fetch_user_id.php";
		                
		    @Override
		    protected String doInBackground(String... params) {
		    	
		    	Log.i("In Asynch", "Code");
		    	HTTPConnectionHandler httpConnectionHandler = new HTTPConnectionHandler ();
		        String response = null;
	            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	            // Parameters arrive in the order onUserLogin passes them: first name, last name,
	            // email, password, city.
	            first_name = params[0];
	            last_name = params[1];
	            userName = params[2];
	            userPassword = params[3];
	            user_city = params[4];
	            String user_id = "";
	                postParameters.add(new BasicNameValuePair("user_name", userName));
	                Log.i("User Name", userName);
	                postParameters.add(new BasicNameValuePair("first_name", first_name));
	                postParameters.add(new BasicNameValuePair("last_name", last_name));
	                postParameters.add(new BasicNameValuePair("user_city", user_city));
	                postParameters.add(new BasicNameValuePair("userPassword", userPassword));
	                postParameters.add(new BasicNameValuePair("user_id", user_id));
	            try {
	            	Log.i("In Asynch", "Step2");
	                response = httpConnectionHandler.postResponse(url_insertUserDetailsInServer, postParameters);
	                Log.i("Response", response);
	                if (response==null) {
	                    return null;
	                } else{
	                	Log.i("In Asynch", "Step3");
	                	JSONObject json_data = new JSONObject(response);
	                	Log.i("In Asynch", json_data.toString());
		                try {
		                	Log.i("In Asynch", "Step4");
		                    
		                   int success = json_data.getInt("success");	                   
		                   if (success == 1) {
		                	   Log.i("In Asynch", Integer.toString(success));
		                	   JSONArray user_details_from_server = json_data.getJSONArray("user_id_from_server");
		                	   Log.i("In Asynch", Integer.toString(user_details_from_server.length()));
		                	   for(int i = 0; i < user_details_from_server.length(); i++){
			                	   Log.i("In Asynch i", Integer.toString(i));
		                		   JSONObject currElement = user_details_from_server.getJSONObject(i);
			                	   
			                	   user_id_from_server = currElement.getString("user_id");
				                	Log.i("User ID from server", user_id_from_server);
				                }
		                	   Log.i("In Asynch", "Outside for loop");
		                   }
		                   
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }    	
           
	                }
	            } catch (Exception e) {
	                
	            }
	            Log.i("In Asynch", "DoneAsyn Background");
	            
	            return null;
		    }
		 
		    /**
		     * Same reply format and last-element rule as InsertUserDetailsInServer; here a missing
		     * id keeps the user on the form.
		     */
		    @Override
		    protected void onPostExecute(String result) {
		    	// No id came from the server: the user stays on the form to try again.
		    	if(user_id_from_server == null)
		    	{
		    		Toast.makeText(Login.this, "Could not sign you up. Please try again.", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	String userDOB = "";
		    	String userGender = "";
		    	String userNumber = "";
		    	String userCreatedDate = "";
		    	String userClass = "";
		    	String userSchool = "";
		    	String userFbId = "";
		    	String userRank = "No Rank as of now";
		    	String m_experiencePoints = "0 XP";
		    	String accessToken = "";
	        	boolean isEmailLogin = false;
	        	byte[] userProfilePic = null;
	        	Blob userCoverPic = null;
        		
	        	// emailId here is the Login field set by onUserLogin. The server id, for example
	        	// "42", becomes the integer 42 for the session, m_user and the inserted row.
	        	if(!m_sessionManager.isLoggedIn()){
					m_sessionManager.createLoginSession(Integer.parseInt(user_id_from_server), accessToken, userName , first_name, last_name, user_city, userDOB, userGender, userPassword, userNumber, userCreatedDate, userClass, userSchool, userFbId, emailId, userRank, m_experiencePoints, false, isEmailLogin);
				}
				
				m_user = new UserDetails();
        		// Marks m_user as an email login, while createLoginSession above is passed false
        		// for isEmailLogin.
        		m_user.email_logged_in = true;	
        		m_user.user_name = userName;
        		m_user.user_experience_points = m_experiencePoints;
        		m_user.user_id = Integer.parseInt(user_id_from_server);
        		m_user.user_email_id = emailId;
	    		m_user.paid_plan = false;
	    		
	    		Cursor cursor = m_conRes.query(selectUri, dummy, "select user_id from user_details;", dummy, "");
        		// As on the Facebook path, any existing row stops the insert, so an earlier user's
        		// row stays in place.
        		if(cursor == null || cursor.getCount() == 0)
        		{
        			Cursor insertCursor = m_conRes.query(insertUri, dummy, "insert into user_details values ('" + Integer.parseInt(user_id_from_server) + "', '" + escapeSql(userName) + "', '" + escapeSql(first_name) + "', '" + escapeSql(last_name) + "', '" + escapeSql(user_city) + "', '" + escapeSql(userPassword) + "', '" + escapeSql(userNumber) + "', '" + escapeSql(userCreatedDate) + "', '" + escapeSql(userClass) + "' ,'" + escapeSql(userSchool) + "', '" + escapeSql(userFbId) + "', '" + escapeSql(emailId) + "', '" + userProfilePic + "', '" + userCoverPic + "', '" + escapeSql(userRank) + "', '" + escapeSql(m_experiencePoints) + "');", dummy, "");
        		}
	    		
	    		
	    		// Reached only after a server id arrived, so m_user is always set when the home
	    		// screen receives it.
	    		showHomeActivity();
	    		
		    }

		}



}
