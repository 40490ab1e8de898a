package technologies.angular.bvms.maths;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import technologies.angular.bvms.maths.backend.BackendServer;

/**
 * Test helper: runs the app's activities the way Android would, with the backend stand-in up.
 */
public final class AppRunner {

	private AppRunner() {}

	public static void backend() throws java.io.IOException {
		BackendServer.ensureStarted();
	}

	/** Stops the backend stand-in and answers every request on its port with json; stop it, then call backend(). */
	public static HttpServer answerEveryPost(String json) throws java.io.IOException {
		// The shared server is stopped first so this one can bind port 80 on loopback; every path
		// answers with the same body.
		BackendServer.ensureStarted().stop();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", x -> {
			// The length comes from the UTF-8 bytes, not from json.length(), so non-ASCII text is
			// counted right.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		return server;
	}

	/** Runs the main looper until cond holds, while AsyncTasks work on their own threads. */
	public static boolean waitFor(BooleanSupplier cond, long millis) {
		// The condition is checked before the deadline, so the loop runs at least once even for
		// millis 0.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// The pause lets AsyncTask threads make progress between idles of the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void await(BooleanSupplier cond) {
		// Each wait may take up to 20 seconds before the test fails.
		if (!waitFor(cond, 20000))
			throw new AssertionError("timed out waiting");
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// Android signs every installed app; Robolectric's package has no signature until given one.
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A signature already present is kept; one is added only when none is set.
		if (info.signatures == null)
			info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		// setup() takes the activity through create, start and resume, so it is showing when
		// returned.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static Activity next() {
		// This consumes the intent, so a second call returns the next one started, or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started");
		try {
			// Only explicit intents can be followed, since the class comes from the intent's
			// component.
			Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return start(activity, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets every AsyncTask queued so far finish, and their onPostExecute run. */
	public static void drain() {
		// Three rounds let a task started from an earlier task's onPostExecute finish too, up to
		// three tasks in a chain.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			// The executor is serial, so when this marker has run, every task queued before it has
			// finished its background work.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			await(() -> done.getCount() == 0);
		}
		// This last idle runs the onPostExecute of the final round's tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an entry of the main screen's drawer and lets what it started finish. */
	public static void clickDrawer(BaseActivityFragment main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		drain();
	}

	/** Waits until the activity moves on, then starts where it went. */
	public static Activity follow(Activity from) {
		await(from::isFinishing);
		return next();
	}
}
