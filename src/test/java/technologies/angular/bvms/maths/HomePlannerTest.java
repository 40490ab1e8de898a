/*
 * Robolectric tests of the planning features reached from Home. They cover the user name and
 * profile shown on Home, custom plans posted to the backend and listed on Home and on the
 * check-plan screen, and the default plan that spreads forty days over topic ratios. They also
 * check that a past date, a failed save or a missing topic is refused. Each test builds a login
 * session through SessionManager, then seeds data by posting to the backend's PHP endpoints or by
 * raw SQL through the app's content provider. It drives the screens and reads rows back from the
 * list adapters. setUp prepares the backend before every test, and tearDown clears the
 * profile-file property that the first test sets.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomePlannerTest {

	/**
	 * count() passes raw SQL as the selection of a query on SELECT and reads the first column.
	 * sql() sends its statements as the selection of a query on INSERT, so writes also go through
	 * query().
	 */
	private static final Uri SELECT = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static final Uri INSERT = Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT");

	@Before
	public void setUp() throws Exception {
		// Every test reaches the backend through post(), plan() or the screens' own loads, so this
		// runs before each one.
		AppRunner.backend();
	}

	@After
	public void tearDown() {
		// Clears the property so that no later test reads the profile file set by the first test.
		System.clearProperty(Session.PROFILE_FILE_PROPERTY);
	}

	@Test
	public void homeShowsUserNameProfileAndPlannedTopics() throws Exception {
		// The Facebook id is not empty, so the last login flag, facebookId.isEmpty(), is false for
		// this user.
		login(91001, "Asha Verma", "100000000000001");
		// Signed in through the Facebook stand-in, as Login's Facebook button does
		System.setProperty(Session.PROFILE_FILE_PROPERTY, "stubs/facebook-profile.json");
		// The callback does nothing; the assertions below read only what Home shows, and the
		// profile id checked there is the one passed to login().
		ParseFacebookUtils.logIn(Arrays.asList("public_profile"), null, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
			}
		});
		// Plans are posted straight to the backend rather than through the form, so Home has two
		// rows to list in the order they were posted.
		plan(91001, "Probability", "Mar 3, 2031");
		plan(91001, "Trigonometry", "Apr 9, 2031");

		View home = homeView(home());
		assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals("100000000000001", ((ProfilePictureView) home.findViewById(R.id.userProfilePicture)).getProfileId());
		// rows() joins the topic and date of each row with a bar, so each expected string is one
		// list row in server order.
		assertEquals(Arrays.asList("Probability|Mar 3, 2031", "Trigonometry|Apr 9, 2031"),
				rows((ListView) home.findViewById(R.id.custom_planning_list_view), R.id.topic_name_plan_custom, R.id.date_plan_custom));
	}

	@Test
	public void planTopicFromHomePostsItAndHomeListsIt() {
		login(91002, "Ravi Kumar", "");
		BaseActivityFragment main = home();
		// A user signed in by e-mail has no Facebook session; Home shows the name all the same
		assertEquals("Ravi Kumar", ((TextView) homeView(main).findViewById(R.id.user_name)).getText().toString());
		// The spinner reads topics_maths, which the Topics entry fills from the server
		AppRunner.clickDrawer(main, 1);
		// The Topics entry at drawer index 1 loads asynchronously, so the test waits for all three
		// rows before going back to Home at index 0; otherwise the spinner could be empty.
		AppRunner.await(() -> count("select count(*) from topics_maths") == 3);
		AppRunner.clickDrawer(main, 0);
		homeView(main).findViewById(R.id.custom_planning_add_button).performClick();

		// follow() on the home activity yields the form that the add button started.
		PlanCustomDate plan = (PlanCustomDate) AppRunner.follow(main);
		Spinner topics = (Spinner) plan.findViewById(R.id.select_topic_from_spinner);
		// The spinner keeps the order of topics_maths, so selecting index 1 below picks
		// Trigonometry.
		assertEquals(Arrays.asList("Quadratic Equations", "Trigonometry", "Probability"), items(topics.getAdapter()));
		topics.setSelection(1);
		// Ten days ahead at midnight is a date the form accepts, since only days before today are
		// refused.
		Calendar day = dayFromToday(10);
		((DatePicker) plan.findViewById(R.id.calender_custom_planning))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		plan.findViewById(R.id.set_plan).performClick();

		Activity back = AppRunner.follow(plan);
		assertTrue(back instanceof BaseActivityFragment);
		assertEquals("Topic Planned", ShadowToast.getTextOfLatestToast());
		// Draining lets the Home list reload after the new plan before its rows are read.
		AppRunner.drain();
		// The expected date uses the default medium DateFormat, the same style the posted plan
		// shows in the row.
		assertEquals(Arrays.asList("Trigonometry|" + DateFormat.getDateInstance().format(day.getTime())),
				rows((ListView) homeView(back).findViewById(R.id.custom_planning_list_view), R.id.topic_name_plan_custom, R.id.date_plan_custom));
	}

	@Test
	public void checkPlanListsAllPlannedTopicsAndAddOpensPlanning() throws Exception {
		login(91003, "Meera Nair", "");
		plan(91003, "Quadratic Equations", "Jan 5, 2031");
		plan(91003, "Probability", "Feb 7, 2031");
		BaseActivityFragment main = home();
		homeView(main).findViewById(R.id.check_plan_button).performClick();

		// next() takes the activity that the check-plan button started.
		Activity plans = AppRunner.next();
		assertTrue(plans instanceof MainCustomPlan);
		AppRunner.drain();
		assertEquals(Arrays.asList("Quadratic Equations|Jan 5, 2031", "Probability|Feb 7, 2031"),
				rows((ListView) plans.findViewById(R.id.custom_planning_list_view_main_home_screen),
						R.id.topic_name_plan_custom, R.id.date_plan_custom));

		plans.findViewById(R.id.custom_planning_add_button_main_home_screen).performClick();
		// The add button on the check-plan screen leads to the same form as the one on Home.
		assertTrue(AppRunner.follow(plans) instanceof PlanCustomDate);
	}

	@Test
	public void defaultPlanSpreadsFortyDaysOverTopicsByRatio() {
		insertDefaultPlan(1, 3, 4);
		PlanDefault plan = AppRunner.start(PlanDefault.class, new Intent(app(), PlanDefault.class));
		ListView list = (ListView) plan.findViewById(R.id.def_plan_list_view);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		// 40 days split 1:3:4 is 5, 15 and 20 days, one topic after the other
		int[] daysFromToday = { 5, 20, 40 };
		String[] names = { "Quadratic Equations", "Trigonometry", "Probability" };
		// Each row's date is the running total of those spans from today: 5, then 5 + 15 = 20,
		// then 20 + 20 = 40 days.
		for (int i = 0; i < 3; i++) {
			DefaultPlanningSnippet row = (DefaultPlanningSnippet) adapter.getItem(i);
			assertEquals(names[i], row.topic_name_plan);
			// LocalDate drops the time of day, so the difference is counted in whole calendar
			// days.
			assertEquals(daysFromToday[i], Days.daysBetween(LocalDate.now(), LocalDate.fromDateFields(row.topic_default_plan_date)).getDays());
		}
		View first = adapter.getView(0, null, list);
		LocalDate due = LocalDate.now().plusDays(5);
		assertEquals("Quadratic Equations", text(first, R.id.topic_name_plan_def));
		// Pattern "d" gives the day of the month without a leading zero, and "MMM" gives the short
		// month name.
		assertEquals(due.toString("d"), text(first, R.id.date_plan));
		assertEquals(due.toString("MMM"), text(first, R.id.month_plan));
		assertEquals("15 days", text(first, R.id.date_plan_def));
	}

	// Rules

	@Test
	public void defaultPlanListsNothingWhenRatiosExceedDaysLeft() {
		// Ratios 10, 20 and 11 sum to 41, more than the forty days, and the adapter is then
		// expected to hold no rows.
		insertDefaultPlan(10, 20, 11);
		PlanDefault plan = AppRunner.start(PlanDefault.class, new Intent(app(), PlanDefault.class));
		assertEquals(0, ((ListView) plan.findViewById(R.id.def_plan_list_view)).getAdapter().getCount());
	}

	@Test
	public void userWithNoPlanGetsNoAdapterOnHomeOrPlan() {
		login(91004, "Nikhil Rao", "");
		BaseActivityFragment main = home();
		// A user with no plans leaves the list with no adapter at all (null), not with an empty
		// one.
		assertNull(((ListView) homeView(main).findViewById(R.id.custom_planning_list_view)).getAdapter());
		homeView(main).findViewById(R.id.check_plan_button).performClick();
		Activity plans = AppRunner.next();
		AppRunner.drain();
		assertNull(((ListView) plans.findViewById(R.id.custom_planning_list_view_main_home_screen)).getAdapter());
	}

	@Test
	public void dateBeforeTodayIsRefusedAndPostsNothing() throws Exception {
		login(91005, "Zara Khan", "");
		// planOn(-1) sets the picker to yesterday, one day before the earliest date the form
		// accepts.
		PlanCustomDate plan = planOn(-1);
		plan.findViewById(R.id.set_plan).performClick();
		AppRunner.drain();
		assertEquals("You Have Selected wrong Date", ShadowToast.getTextOfLatestToast());
		assertFalse(plan.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The backend answers success 0 for this user, so no plan was stored.
		assertTrue(post("fetch_users_custom_plan_maths", "user_id", "91005").contains("\"success\":0"));
	}

	@Test
	public void failedSaveStaysOnPlanAndSaysSo() throws Exception {
		login(91006, "Dev Patel", "");
		// Unlike the no-topic test below, one topic is stored, so the form gets past its topic
		// check and can fail only on the post.
		sql("insert into topics_maths values(1, 'Probability')");
		PlanCustomDate plan = planOn(3);
		// The backend is stopped before the click so the save fails; the finally block restarts it
		// even when an assertion fails.
		BackendServer.ensureStarted().stop();
		try {
			plan.findViewById(R.id.set_plan).performClick();
			AppRunner.drain();
			assertEquals("Could not save your Plan. Please try again.", ShadowToast.getTextOfLatestToast());
			assertFalse(plan.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			BackendServer.ensureStarted();
		}
	}

	@Test
	public void planWithNoTopicToPickSaysSoAndPostsNothing() throws Exception {
		login(91007, "Dev Patel", "");
		// No topic row is stored, so the spinner has nothing to pick.
		PlanCustomDate plan = planOn(3);
		plan.findViewById(R.id.set_plan).performClick();
		AppRunner.drain();
		assertEquals("Please Select a Topic", ShadowToast.getTextOfLatestToast());
		assertFalse(plan.isFinishing());
		assertTrue(post("fetch_users_custom_plan_maths", "user_id", "91007").contains("\"success\":0"));
	}

	// Helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void login(int userId, String name, String facebookId) {
		// Most session fields are left empty; the last flag is true exactly when the Facebook id
		// is empty, as it is for e-mail logins.
		new SessionManager(app()).createLoginSession(userId, "", name, "", "", "", "", "", "", "", "", "", "",
				facebookId, "", "", "0 XP", false, facebookId.isEmpty());
	}

	private static BaseActivityFragment home() {
		BaseActivityFragment main = AppRunner.start(BaseActivityFragment.class, new Intent(app(), BaseActivityFragment.class));
		// Draining lets the Home fragment finish its loads before the test reads its views.
		AppRunner.drain();
		return main;
	}

	private static View homeView(Activity main) {
		// Home's widgets sit in the fragment held in content_frame, so they are looked up in that
		// fragment's view and not in the activity.
		return ((BaseActivityFragment) main).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** Opens the custom plan form on its own with the date picker set days from today. */
	private static PlanCustomDate planOn(int days) {
		PlanCustomDate plan = AppRunner.start(PlanCustomDate.class, new Intent(app(), PlanCustomDate.class));
		Calendar day = dayFromToday(days);
		((DatePicker) plan.findViewById(R.id.calender_custom_planning))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		return plan;
	}

	private static Calendar dayFromToday(int days) {
		Calendar day = new GregorianCalendar();
		// Adding to DAY_OF_MONTH rolls over months and years; for example, -1 on the first of a
		// month gives the last day of the month before.
		day.add(Calendar.DAY_OF_MONTH, days);
		// Rebuilding the calendar from year, month and day drops the clock time, so the picked
		// date and formatted strings carry midnight.
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private static List<String> rows(ListView list, int firstId, int secondId) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a fresh row for every index.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, firstId) + "|" + text(row, secondId));
		}
		return rows;
	}

	private static List<String> items(android.widget.SpinnerAdapter adapter) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(String.valueOf(adapter.getItem(i)));
		return items;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int count(String sql) {
		Cursor c = app().getContentResolver().query(SELECT, null, sql, null, null);
		// The SQL is expected to return a single value, read from the first column of the first
		// row.
		c.moveToFirst();
		return c.getInt(0);
	}

	/** plan_default_maths has no filler in the app: the test stores the ratios of the three topics. */
	private static void insertDefaultPlan(int... ratios) {
		String[] names = { "Quadratic Equations", "Trigonometry", "Probability" };
		for (int i = 0; i < ratios.length; i++) {
			// Ids run from 1 in argument order and names are picked by index, so more than three
			// ratios would run past names and throw ArrayIndexOutOfBoundsException.
			sql("insert into topics_maths values(" + (i + 1) + ", '" + names[i] + "')");
			sql("insert into plan_default_maths values(" + (i + 1) + ", " + ratios[i] + ")");
		}
	}

	private static void sql(String statement) {
		// The cursor returned for the INSERT URI is not read; only the side effect of the
		// statement matters.
		app().getContentResolver().query(INSERT, null, statement, null, null);
	}

	private static void plan(int userId, String topic, String date) throws Exception {
		// Fails the test unless the backend reports success 1 for the stored plan.
		assertTrue(post("insert_users_custom_plan_maths", "user_id", Integer.toString(userId), "topic_name", topic,
				"date_planned", date).contains("\"success\":1"));
	}

	private static String post(String endpoint, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<>();
		// Fields come as name, value pairs; an odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		// The endpoint name gets ".php" appended to a fixed base address, and the raw response
		// body is returned.
		return new HTTPConnectionHandler().postResponse("http://www.studyapp.example/app/" + endpoint + ".php", pairs);
	}
}
