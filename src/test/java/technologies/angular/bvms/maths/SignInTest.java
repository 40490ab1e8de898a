/*
 * Checks app start-up, email sign-up, Facebook sign-in on both the Login and LoginScreen screens,
 * and logout in Robolectric against the stub backend. Results are read from the SessionManager
 * preferences, the user_details table through the content provider, and the backend itself:
 * serverUserId asks an endpoint for the id it keeps for a user, so the test can compare it with
 * the id the app stored. The Facebook profile the app reads is named by the system property
 * PROFILE, which each Facebook test sets and tearDown clears so it cannot leak into the next test.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

/** Start, sign-in and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String PROFILE = "facebook.profile.file";
	private static final String FB_ID = "100000000000001";
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		System.clearProperty(PROFILE);
	}

	@Test
	public void firstLaunchFetchesTopicTestsAndLaterLaunchGoesStraightHome() {
		// First launch with no session: setup fetches the topic test lists and ends at the home
		// screen.
		Activity setup = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(AppRunner.follow(setup) instanceof BaseActivityFragment);
		// 3 topics of 2 tests each in stubs/backend-data.json
		assertEquals(6, count("topic_test_list_maths"));
		// One analysis row for each of the three topics.
		assertEquals(3, count("user_specific_topic_test_list_analysis"));
		try (Cursor c = query("select topic, number_of_tests, number_of_tests_opted from user_specific_topic_test_list_analysis where topic = 'Trigonometry'")) {
			assertTrue(c.moveToFirst());
			assertEquals(2, c.getInt(1));
			assertEquals(0, c.getInt(2));
		}
		// Drops the intents started so far, so AppRunner.next below sees only the second launch.
		shadowOf(app).clearNextStartedActivities();

		// The user has signed in meanwhile; the next launch moves on without setting up again.
		new SessionManager(app).createLoginSession(7, "", "Later Launch", "", "", "", "", "", "", "", "", "", "", "", "l@mail.example", "", "0 XP", false, true);
		setup = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		// With a session present, setup finishes at once and starts home.
		assertTrue(setup.isFinishing());
		Activity home = AppRunner.next();
		assertTrue(home instanceof BaseActivityFragment);
		// A 300 ms wait in which nothing is expected. Home must not close itself for a signed-in
		// user, and setup must not run again, so the list stays at 6.
		AppRunner.waitFor(() -> false, 300);
		assertFalse(home.isFinishing());
		assertEquals(6, count("topic_test_list_maths"));
	}

	@Test
	public void emailSignUpFromHomeStoresServerIdAndReachesHome() throws Exception {
		// Home without user details and without a session forwards to Login.
		Activity login = AppRunner.follow(AppRunner.start(BaseActivityFragment.class, homeIntent()));
		assertTrue(login instanceof Login);
		// The nanoTime makes the email new to the backend, so the backend assigns a new id.
		String email = "meera." + System.nanoTime() + "@mail.example";
		fill(login, "Meera", "Nair", email, "s3cret", "Kochi");
		login.findViewById(R.id.loginButton).performClick();

		Activity home = AppRunner.follow(login);
		assertTrue(home instanceof BaseActivityFragment);
		// Asking the backend again with the same email returns the id it already gave the app.
		int serverId = serverUserId("insert_custom_user_details_and_fetch_user_id", "user_name=" + email);
		SharedPreferences session = new SessionManager(app).getUserDetails();
		assertTrue(new SessionManager(app).isLoggedIn());
		assertEquals(serverId, session.getInt(SessionManager.USER_ID, 0));
		assertEquals(email, session.getString(SessionManager.USER_EMAIL_ID, null));
		// The id also reaches the home screen's static user details.
		assertEquals(serverId, BaseActivityFragment.getM_userDetails().user_id);
		try (Cursor c = query("select user_id, user_name, first_name, last_name, user_city from user_details")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(serverId, c.getInt(0));
			assertEquals(Arrays.asList(email, "Meera", "Nair", "Kochi"),
					Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		AppRunner.waitFor(() -> false, 300);
		assertFalse("a signed-in user stays home", home.isFinishing());
	}

	@Test
	public void emailSignUpToastsEachEmptyFieldAndStaysOnLogin() {
		Login login = AppRunner.start(Login.class, new Intent(app, Login.class));
		String[] values = { "Meera", "Nair", "m@mail.example", "pw", "Kochi" };
		String[] toasts = { "Enter First Name", "Enter Last Name", "Enter Email Id", "Enter Password", "Enter City" };
		// Fills only the first `filled` fields and clears the rest, so the toast names the first
		// empty field. For example, filled=2 fills both names and gets "Enter Email Id".
		for (int filled = 0; filled < 5; filled++) {
			fill(login, Arrays.copyOf(values, filled));
			login.findViewById(R.id.loginButton).performClick();
			// Gives the click's work 100 ms to show its toast before it is read.
			AppRunner.waitFor(() -> false, 100);
			assertEquals(toasts[filled], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(login.isFinishing());
		// No round moved on, and no session was created.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new SessionManager(app).isLoggedIn());
	}

	@Test
	public void facebookLoginOnLoginStoresProfileFriendsAndServerId() throws Exception {
		facebookLogin(AppRunner.start(Login.class, new Intent(app, Login.class)));
	}

	@Test
	public void facebookLoginOnLoginScreenStoresProfileFriendsAndServerId() throws Exception {
		facebookLogin(AppRunner.start(LoginScreen.class, new Intent(app, LoginScreen.class)));
	}

	private void facebookLogin(Activity login) throws Exception {
		// A throwaway user is created first, then this Facebook id's server id is fetched before
		// the app signs in. The app must end up storing that same id.
		System.setProperty(PROFILE, "stubs/facebook-profile.json");
		// A throwaway user first, so that a new Facebook user's server id is not the 1 the app starts with
		serverUserId("insert_custom_user_details_and_fetch_user_id", "user_name=throwaway." + System.nanoTime());
		int serverId = serverUserId("insert_user_details_and_fetch_user_id", "userFbId=" + FB_ID);
		login.findViewById(R.id.facebook_login).performClick();

		Activity home = AppRunner.follow(login);
		assertTrue(home instanceof BaseActivityFragment);
		SharedPreferences session = new SessionManager(app).getUserDetails();
		// The server id can arrive after home is shown, so the test polls for it.
		AppRunner.await(() -> session.getInt(SessionManager.USER_ID, 0) == serverId);
		assertEquals("Asha Verma", session.getString(SessionManager.USER_NAME, null));
		assertEquals(FB_ID, session.getString(SessionManager.USER_FACEBOOK_ID, null));
		assertEquals("asha.verma@mail.example", session.getString(SessionManager.USER_EMAIL_ID, null));
		assertEquals("Jaipur, India", session.getString(SessionManager.USER_CITY, null));
		try (Cursor c = query("select user_id, user_name, user_city, user_facebook_id, user_gmail_id from user_details")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(serverId, c.getInt(0));
			assertEquals(Arrays.asList("Asha Verma", "Jaipur, India", FB_ID, "asha.verma@mail.example"),
					Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		// The login screen's own SessionManager keeps the Facebook user and the friends list, in
		// the profile file's order.
		SessionManager kept = sessionManagerOf(login);
		assertEquals(FB_ID, kept.getCurrentFBUser().getId());
		assertEquals(Arrays.asList("Rohan Mehta", "Kavya Iyer"), kept.getFriendsNameAsArrayListOfStrings());
		assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertFalse(home.isFinishing());
	}

	/** A server answer of success 0 leaves InsertUserDetailsInServer without an id: the local id 1 stays, and the user is told. */
	@Test
	public void facebookLoginWhenServerAnswersSuccessZeroKeepsLocalId() throws Exception {
		facebookLoginWithoutServerId(AppRunner.start(Login.class, new Intent(app, Login.class)));
	}

	@Test
	public void facebookLoginOnLoginScreenWhenServerAnswersSuccessZeroKeepsLocalId() throws Exception {
		facebookLoginWithoutServerId(AppRunner.start(LoginScreen.class, new Intent(app, LoginScreen.class)));
	}

	private void facebookLoginWithoutServerId(Activity login) throws Exception {
		// No Facebook id and no e-mail: the backend answers success 0.
		Path profile = Files.createTempFile("facebook-profile", ".json");
		// The profile has an empty id and no email field.
		Files.write(profile, "{\"id\": \"\", \"name\": \"Nobody Known\"}".getBytes(StandardCharsets.UTF_8));
		System.setProperty(PROFILE, profile.toString());
		login.findViewById(R.id.facebook_login).performClick();

		assertTrue(AppRunner.follow(login) instanceof BaseActivityFragment);
		AppRunner.drain();
		assertTrue(ShadowToast.showedToast("Could not save your details on the server."));
		// The id 1 stays both in the session and in user_details.
		assertEquals(1, new SessionManager(app).getUserDetails().getInt(SessionManager.USER_ID, 0));
		try (Cursor c = query("select user_id from user_details")) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
		}
	}

	@Test
	public void emailSignUpWithoutServerSaysSoAndKeepsTheForm() throws Exception {
		Login login = AppRunner.start(Login.class, new Intent(app, Login.class));
		fill(login, "Meera", "Nair", "m@mail.example", "s3cret", "Kochi");
		// Only the click runs without a server; the finally block restarts it for later tests.
		BackendServer.ensureStarted().stop();
		try {
			login.findViewById(R.id.loginButton).performClick();
			AppRunner.drain();
		} finally {
			BackendServer.ensureStarted();
		}
		assertEquals("Could not sign you up. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(new SessionManager(app).isLoggedIn());
		// The form keeps what was typed.
		assertEquals("m@mail.example", ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void logoutFromDrawerSignsOutOfFacebookAndLeadsToLogin() throws Exception {
		System.setProperty(PROFILE, "stubs/facebook-profile.json");
		serverUserId("insert_custom_user_details_and_fetch_user_id", "user_name=throwaway." + System.nanoTime());
		int serverId = serverUserId("insert_user_details_and_fetch_user_id", "userFbId=" + FB_ID);
		Login signIn = AppRunner.start(Login.class, new Intent(app, Login.class));
		signIn.findViewById(R.id.facebook_login).performClick();
		Activity home = AppRunner.follow(signIn);
		assertTrue(home instanceof BaseActivityFragment);

		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Clicks drawer item 5, passing its view, position 5 and id 5; here that is the logout
		// entry.
		drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
		Activity login = AppRunner.follow(home);
		assertTrue(login instanceof Login);
		assertFalse(new SessionManager(app).isLoggedIn());
		// Waits 300 ms for any automatic redirect; none may happen.
		AppRunner.waitFor(() -> false, 300);
		// Still signed in to Facebook, Login would send the user straight back home.
		assertFalse(login.isFinishing());

		// Signing in again takes the user's server id again, not the local 1.
		login.findViewById(R.id.facebook_login).performClick();
		assertTrue(AppRunner.follow(login) instanceof BaseActivityFragment);
		SharedPreferences session = new SessionManager(app).getUserDetails();
		AppRunner.await(() -> session.getInt(SessionManager.USER_ID, 0) == serverId);
	}

	private Intent homeIntent() {
		Intent intent = new Intent(app, BaseActivityFragment.class);
		// Puts an explicit null under USER_DETAILS, so home has no user details to show.
		intent.putExtra("USER_DETAILS", (UserDetails) null);
		return intent;
	}

	private static void fill(Activity login, String... values) {
		int[] ids = { R.id.firstName, R.id.lastName, R.id.username, R.id.password, R.id.city };
		for (int i = 0; i < ids.length; i++)
			((EditText) login.findViewById(ids[i])).setText(i < values.length ? values[i] : "");
	}

	private static SessionManager sessionManagerOf(Activity login) throws Exception {
		// m_sessionManager is a private field, read through reflection on the activity's own
		// class.
		java.lang.reflect.Field field = login.getClass().getDeclaredField("m_sessionManager");
		field.setAccessible(true);
		return (SessionManager) field.get(login);
	}

	private Cursor query(String sql) {
		return app.getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT"), null, sql, null, null);
	}

	private int count(String table) {
		try (Cursor c = query("select count(*) from " + table)) {
			c.moveToFirst();
			// Reads the single count(*) column.
			return c.getInt(0);
		}
	}

	/** Asks the backend for the id it keeps for a user (the same id again for a known user). */
	private static int serverUserId(String endpoint, String form) throws IOException, org.json.JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://www.prepsite.example/app/webroot/technologiesBvmsAndroidContentFinal/" + endpoint + ".php").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			// Only '@' is percent-encoded. The forms used here otherwise hold letters, digits,
			// dots and '='.
			out.write(form.replace("@", "%40").getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The id sits in the first element of the user_id_from_server array.
		return new JSONObject(answer).getJSONArray("user_id_from_server").getJSONObject(0).getInt("user_id");
	}
}
