package technologies.angular.bvms.maths;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
	}

	@Test
	public void firstLaunchSetsUpAndLandsOnLoginScreen() {
		Activity screen = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		screen = AppRunner.follow(screen);
		assertTrue(screen instanceof BaseActivityFragment);
		screen = AppRunner.follow(screen);
		assertTrue(screen instanceof Login);
		assertNotNull(screen.findViewById(R.id.loginButton));
	}
}
