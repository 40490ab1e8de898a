/*
 * Robolectric tests of the first launch. Starting SettingUpApplication leads to
 * BaseActivityFragment and then to Login when the backend is up. With the backend stopped, it
 * still moves on and shows a toast, and a second launch completes the setup, checked by counting
 * the rows it stored.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		// Both tests start SettingUpApplication, which needs the backend, so it is prepared before
		// each one.
		AppRunner.backend();
	}

	@Test
	public void firstLaunchSetsUpAndLandsOnLoginScreen() {
		// An ACTION_MAIN intent starts the setup screen the way a launcher would.
		Activity screen = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		screen = AppRunner.follow(screen);
		assertTrue(screen instanceof BaseActivityFragment);
		// With no login session built in this test, the main screen goes on to Login.
		screen = AppRunner.follow(screen);
		assertTrue(screen instanceof Login);
		assertNotNull(screen.findViewById(R.id.loginButton));
	}

	@Test
	public void firstLaunchWithoutServerSaysSoAndNextLaunchSetsUp() throws Exception {
		// Stopping the backend makes the first setup fail; the finally block restarts it even if
		// the assertion throws.
		BackendServer.ensureStarted().stop();
		try {
			assertTrue(AppRunner.follow(AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN))) instanceof BaseActivityFragment);
		} finally {
			BackendServer.ensureStarted();
		}
		assertTrue(ShadowToast.showedToast("Could not set up your application. It will try again at the next start."));
		// Clearing the queued started activities keeps those from the first launch from being
		// taken by the second launch's follow().
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		assertTrue(AppRunner.follow(AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN))) instanceof BaseActivityFragment);
		// Raw SQL is passed as the selection of a query on the provider's SELECT URI, and
		// try-with-resources closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT"),
				null, "select count(*) from topic_test_list_maths", null, null)) {
			c.moveToFirst();
			// Six rows in topic_test_list_maths show that the second launch fetched the data the
			// first one could not.
			assertEquals(6, c.getInt(0));
		}
	}
}
