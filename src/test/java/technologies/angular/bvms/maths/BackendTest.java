/*
 * Drives the app's screens under Robolectric against the local BackendServer, which AppRunner
 * starts before each test. One test logs a user in, opens the topics drawer entry and checks its
 * rows against the topics in the JSON data file. The other signs up through Login's e-mail form
 * and checks the user ids the server hands out. The static helpers log in, tap the drawer and read
 * list rows.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
	}

	@Test
	public void topicsListShowsTheDataFileTopicsAfterFullPapers() throws Exception {
		// The id varies from run to run, so the session is unlikely to repeat an earlier user's.
		BaseActivityFragment home = launchLoggedIn(2000 + (int) (System.nanoTime() % 100000));
		ListView list = (ListView) showDrawerEntry(home, 1).findViewById(R.id.topic_list_view);
		// Rows can only be counted once the list has an adapter.
		AppRunner.await(() -> list.getAdapter() != null);

		// The expected topics come from the JSON file named by the backend.data property, or from
		// the stubs file when the property is unset.
		JSONArray topics = new JSONObject(new String(Files.readAllBytes(Paths.get(
				System.getProperty("backend.data", "stubs/backend-data.json"))), StandardCharsets.UTF_8))
				.getJSONArray("topics");
		// There is one more row than the file has topics. Row 0 is the fixed Full Papers entry, so
		// the file's topic i sits at row i + 1 and is numbered i + 1.
		assertEquals(topics.length() + 1, list.getAdapter().getCount());
		assertEquals("Full Papers", rowText(list, 0, R.id.topic_name));
		for (int i = 0; i < topics.length(); i++) {
			assertEquals(topics.getJSONObject(i).getString("name"), rowText(list, i + 1, R.id.topic_name));
			assertEquals(String.valueOf(i + 1), rowText(list, i + 1, R.id.topic_list_number));
		}
	}

	@Test
	public void emailSignUpGivesNewUserNewIdAndSameEmailItsOldId() {
		// The address is fresh on each run, so the first sign-up makes a new user.
		String first = "signup-" + System.nanoTime() + "@mail.example";
		int firstId = signUp(first);
		// Sign-up also stores the new id in the session.
		assertEquals(firstId, new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails()
				.getInt(SessionManager.USER_ID, 0));
		int otherId = signUp("other-" + first);
		assertNotEquals(firstId, otherId);
		assertTrue(firstId > 0 && otherId > 0);
		// Signing up again with the first address gives back the first id, not a new one.
		assertEquals(firstId, signUp(first));
	}

	/**
	 * Stores a login session, starts the launcher activity and follows it to the screen it opens.
	 * Fails unless that screen is BaseActivityFragment.
	 */
	static BaseActivityFragment launchLoggedIn(int userId) {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(userId, "", "Tester", "Test",
				"Er", "Pune", "", "", "", "", "", "", "", "", "tester@mail.example", "", "0 XP", false, true);
		Activity screen = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		screen = AppRunner.follow(screen);
		assertTrue(screen instanceof BaseActivityFragment);
		return (BaseActivityFragment) screen;
	}

	/** Taps a drawer entry and returns the view of the fragment shown in the content frame. */
	static View showDrawerEntry(BaseActivityFragment home, int position) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The row view built by the adapter is passed as the clicked view.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		// Commits the fragment swap now, so the content frame already holds the new fragment when
		// it is looked up.
		home.getSupportFragmentManager().executePendingTransactions();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Fills Login's e-mail form as a user would and returns the id the app goes home with. */
	private static int signUp(String email) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Login login = AppRunner.start(Login.class, intent);
		((EditText) login.findViewById(R.id.firstName)).setText("Asha");
		((EditText) login.findViewById(R.id.lastName)).setText("Rao");
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		((EditText) login.findViewById(R.id.city)).setText("Pune");
		// Submitting the form should finish Login and start the home screen.
		login.findViewById(R.id.loginButton).performClick();
		Activity home = AppRunner.follow(login);
		assertTrue(home instanceof BaseActivityFragment);
		// The id is read from the UserDetails extra of the home screen's intent.
		return ((UserDetails) home.getIntent().getSerializableExtra("USER_DETAILS")).user_id;
	}
}
