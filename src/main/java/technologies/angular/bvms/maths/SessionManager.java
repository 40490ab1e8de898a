/*
 * Serves two roles. As the app's Application object it hands out Google Analytics trackers, built
 * on first request and cached per TrackerName. As a session store built with a Context, usually
 * through getInstance, it keeps login details in the User_Login_Details preferences:
 * createLoginSession writes every field and sets the active flag, isLoggedIn reads it, the update
 * methods overwrite a few keys and logoutUser empties the file. Every write goes through one
 * lazily created editor and ends with commit. The current Facebook user and friend lists live in
 * memory only.
 */
package technologies.angular.bvms.maths;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public  class SessionManager extends Application {
	
	/**
	 * Created on the first write and shared by all write methods, each of which commits before
	 * returning.
	 */
	SharedPreferences.Editor m_editor = null;
	private SharedPreferences m_pref;
	private Context m_context;
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	private int PRIVATE_MODE = 0;
	/**
	 * Singleton from getInstance; a separate object from the Application instance Android creates.
	 */
	private static SessionManager m_sessMgr;
	
	/**
	 * Static and not persisted, so it resets whenever the process starts.
	 */
	public static boolean IS_FIRST_TIME_LOGIN = false;
	
	public static final String USER_ID = "USER_ID";
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String USER_NAME = "USER_NAME";
	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String USER_CITY = "USER_CITY";
	public static final String USER_DOB = "USER_DOB";
	public static final String USER_GENDER = "USER_GENDER";
	public static final String USER_PASSWORD = "USER_PASSWORD";
	public static final String USER_NUMBER = "USER_NUMBER";
	public static final String USER_CREATED_DATE = "USER_CREATED_DATE";
	public static final String USER_CLASS = "USER_CLASS";
	public static final String USER_SCHOOL = "USER_SCHOOL";
	public static final String USER_FACEBOOK_ID = "USER_FACEBOOK_ID";
	public static final String USER_EMAIL_ID = "USER_EMAIL_ID";
	public static final String USER_RANK = "USER_RANK";
	public static final String USER_EXPERIENCE_POINTS = "USER_EXPERIENCE_POINTS";
	public static final String PAID_PLAN = "PAID_PLAN";
	public static final String IS_EMAIL_LOGIN = "IS_EMAIL_LOGIN";
	/**
	 * Key of the logged-in flag: set true by createLoginSession, false by logoutUser, read by
	 * isLoggedIn.
	 */
	private static final String ISACTIVE = "isActive";
	
	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	private static final String FRIENDS_KEY = "friends";
	
	private List<GraphUser> friends;
	private List<JSONObject> invitableFriends;
	private GraphUser currentFBUser;
	private static String PROPERTRY_ANALYTICS_ID = "UA-00000000-0";
	/**
	 * Tracker cache filled by getTracker and guarded by that method's synchronized lock.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public enum TrackerName{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}
	public SessionManager(Context context){
		this.m_context = context;
		m_pref = m_context.getSharedPreferences("User_Login_Details", PRIVATE_MODE);
	}
	
	/**
	 * Leaves m_pref null, so only getTracker and the in-memory fields work on an instance built
	 * this way, such as the Application object.
	 */
	public SessionManager() {}

	@SuppressLint("CommitPrefEdits")
	public void createLoginSession(int user_id, String access_token, String name,
			String first_name, String last_name, String user_city, String user_dob, String user_gender, String password,
			String phone_num, String reg_date, String user_class, String school, String user_facebook_id, String email_id, String rank, String user_experience_points, boolean paid_plan, boolean is_email_login)
	{
		// Opened from m_pref, which is null unless the Context constructor ran.
		if(m_editor == null)
			m_editor = m_pref.edit();
		m_editor.putBoolean(ISACTIVE, true);
		m_editor.putInt(USER_ID, user_id);
		m_editor.putString(ACCESS_TOKEN, access_token);
		m_editor.putString(USER_NAME, name);
		m_editor.putString(FIRST_NAME, first_name);
		m_editor.putString(LAST_NAME, last_name);
		m_editor.putString(USER_CITY, user_city);
		m_editor.putString(USER_DOB, user_dob);
		m_editor.putString(USER_GENDER, user_gender);
		m_editor.putString(USER_PASSWORD, password);
		m_editor.putString(USER_NUMBER, phone_num);
		m_editor.putString(USER_CREATED_DATE, reg_date);
		m_editor.putString(USER_CLASS, user_class);
		m_editor.putString(USER_SCHOOL, school);
		m_editor.putString(USER_FACEBOOK_ID, user_facebook_id);
		m_editor.putString(USER_EMAIL_ID, email_id);
		m_editor.putString(USER_RANK, rank);
		m_editor.putString(USER_EXPERIENCE_POINTS, user_experience_points);
		m_editor.putBoolean(PAID_PLAN, paid_plan);
		m_editor.putBoolean(IS_EMAIL_LOGIN, is_email_login);
		// Writes synchronously; the success result it returns is ignored.
		m_editor.commit();
	}
	public boolean isLoggedIn()
	{
		// False when the key is absent, which covers a fresh install and the state after
		// logoutUser.
		return m_pref.getBoolean(ISACTIVE, false);
	}
	
	public void logoutUser()
	{
		if(m_editor == null)
			m_editor = m_pref.edit();
		m_editor.putBoolean(ISACTIVE, false);
		// On commit Android applies clear() before the puts of the same editor, so the file ends
		// up holding only isActive=false.
		m_editor.clear();
		m_editor.commit();
	}
	
	/**
	 * Callers read any of the key constants above from the returned preferences.
	 */
	public SharedPreferences getUserDetails(){
		return m_pref;
	}

	public boolean isEmailLogin(){
		return m_pref.getBoolean(IS_EMAIL_LOGIN, false);
	}
	
	public void updateDetails(String name, String email_id,
			String phone_num) {
		if(m_editor == null)
			m_editor = m_pref.edit();
		//update the  details
		m_editor.putString(USER_NAME, name);
		m_editor.putString(USER_EMAIL_ID, email_id);
		m_editor.putString(USER_NUMBER, phone_num);

		//commit the new details
		m_editor.commit();
	}

	public void updateIdDetails(int user_id) {
		if(m_editor == null)
			m_editor = m_pref.edit();
		//update the  details
		m_editor.putInt(USER_ID, user_id);
		//commit the new details
		m_editor.commit();
		
	}

	/**
	 * The first caller's context is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static SessionManager getInstance(Context ctx) {
		if(m_sessMgr != null){
			return m_sessMgr;
		}
		m_sessMgr = new SessionManager(ctx);
		return m_sessMgr;
	}

	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
	}

	public List<GraphUser> getFriends() {
		return friends;
	}

	/*
	 * Returns the list of Friends as a List<String> 
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings(){
		// Returns an empty list rather than null when no friends are set; each entry is a
		// GraphUser's JSON text.
		ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();
		if(friends!=null){
			Iterator<GraphUser> friendsIterator = friends.iterator();
			while(friendsIterator.hasNext()){
				friendsAsArrayListOfStrings.add( friendsIterator.next().getInnerJSONObject().toString());
			}
			return friendsAsArrayListOfStrings;
		} 
		return friendsAsArrayListOfStrings;
	}
	/*
	 *  Returns the list of Friend's Names as a List<String> 
	 */
	public ArrayList<String> getFriendsNameAsArrayListOfStrings(){
		ArrayList<String> friendsNameAsArrayListOfStrings = new ArrayList<String>();
		if(friends!=null){
			Iterator<GraphUser> friendsIterator = friends.iterator();
			while(friendsIterator.hasNext()){
				friendsNameAsArrayListOfStrings.add( friendsIterator.next().getName());
			}
			return friendsNameAsArrayListOfStrings;
		} 
		return friendsNameAsArrayListOfStrings;
	}
	/*
	 *  Returns the list of Friend's IDs as a List<String> 
	 */
	public ArrayList<String> getFriendsIDsAsArrayListOfStrings(){
		ArrayList<String> friendsIDsAsArrayListOfStrings = new ArrayList<String>();
		if(friends!=null){
			Iterator<GraphUser> friendsIterator = friends.iterator();
			while(friendsIterator.hasNext()){
				friendsIDsAsArrayListOfStrings.add( friendsIterator.next().getId());
			}
			return friendsIDsAsArrayListOfStrings;
		} 
		return friendsIDsAsArrayListOfStrings;
	}

	public GraphUser getFriend(int index){
		// Returns null when no list is set or the index is past the end; a negative index passes
		// this check and List.get throws.
		if(friends!=null && friends.size() > index){
			return friends.get(index);	
		} 
		return null;
	}
	
	public int getNumOfFriends(){
		// Zero when no list has been set.
		return friends!=null?friends.size():0;
	}
	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	public List<JSONObject> getInvitableFriends() {
		return invitableFriends;
	}

	public void setInvitableFriends(List<JSONObject> invitableFriends) {
		this.invitableFriends = invitableFriends;
		for(int i = 0; i < invitableFriends.size(); i++){
		}
	}

	

	public static boolean isIS_FIRST_TIME_LOGIN() {
		return IS_FIRST_TIME_LOGIN;
	}

	public static void setIS_FIRST_TIME_LOGIN(boolean iS_FIRST_TIME_LOGIN) {
		IS_FIRST_TIME_LOGIN = iS_FIRST_TIME_LOGIN;
	}

	public static String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}

	public static String getFriendsKey() {
		return FRIENDS_KEY;
	}
	
	
	/**
	 * Builds a tracker on the first request for a name and caches it: APP_TRACKER uses the
	 * property id string, GLOBAL_TRACKER an XML resource, and ECOMMERCE_TRACKER gets null, which
	 * is cached and returned on every later call.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = null;
	      if (trackerId == TrackerName.APP_TRACKER) {
	        t = analytics.newTracker(PROPERTRY_ANALYTICS_ID);
	        
	      } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	        t = analytics.newTracker(R.xml.global_tracker);
	      }
	      
	      mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	  }
	
}
