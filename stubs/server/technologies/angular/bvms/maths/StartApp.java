// Stand-in for the Android host, as the start command (mvn test-compile exec:exec): it brings up the
// backend stand-in, launches SettingUpApplication under Robolectric as on a fresh install, follows
// the screens it moves on to until one stays, and saves that screen as a PNG (system property
// "screenshot"), printing where.
package technologies.angular.bvms.maths;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import technologies.angular.bvms.maths.backend.BackendServer;

public class StartApp {

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		BackendServer.ensureStarted();
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {

		@Test
		public void launch() throws Exception {
			Activity screen = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
			while (AppRunner.waitFor(screen::isFinishing, 10000))
				screen = AppRunner.next();

			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String path = System.getProperty("screenshot", "start-screen.png");
			try (FileOutputStream out = new FileOutputStream(path)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The app landed on " + screen.getClass().getSimpleName() + "; its screen is saved at " + path);
		}
	}
}
