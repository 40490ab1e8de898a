/*
 * Drives the Practice screens in Robolectric against the stub backend and checks what they show,
 * store and post. Each test signs in a fresh user id, opens a screen through AppRunner and
 * inspects results in three places: the views, the app's content provider (read and written with
 * raw SQL through sql and rows), and the backend's own copy of the answer (read back by
 * serverAnswer). Some tests stop the shared BackendServer, or swap in one with edited data, and
 * restart it in a finally block so the tests after them see the usual backend.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

/** Practice: the Practice tab, the question bank (TopicQuestion), favourites and the question loader. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	private static final String QUAD = "Quadratic Equations";
	private static final String PROB = "Probability";
	/**
	 * Local table of per-user, per-question answer rows; the INSERT statements below fill its
	 * twelve columns by position.
	 */
	private static final String TW = "user_specific_tw_questions_analysis_maths";
	/**
	 * Base address of the backend's PHP endpoints, used both to plant answers on the server and to
	 * read them back.
	 */
	private static final String HOST = "http://www.quizhost.example/app/webroot/technologiesBvmsAndroidContentFinal/";
	private Context m_app;
	/**
	 * Set anew before each test; serverAnswer and the planted answers use it, so they only reach
	 * this test's rows on the server.
	 */
	private int m_userId;

	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
		m_app = RuntimeEnvironment.getApplication();
		// The backend keeps answers per user for the whole run: each test answers as a new user.
		m_userId = 6_000_000 + (int) (System.nanoTime() % 1_000_000);
		// Stores a signed-in session for m_userId, so the Practice screens run as that user
		// without going through a login screen.
		new SessionManager(m_app).createLoginSession(m_userId, "", "Practice Tester", "Practice", "Tester", "", "", "",
				"", "", "", "", "", "", "practice@test.example", "", "0", false, true);
	}

	// ---- the Practice tab ----

	@Test
	public void practiceTabShowsNoAttemptsAndOpensTheQuestionBank() {
		// The topic starts with no answer rows, so all three counters show zero. "0%" has no
		// space, while a computed value such as "66.67 %" has one.
		View tab = practiceTab(QUAD);
		assertEquals("0", text(tab, R.id.total_questions));
		assertEquals("0", text(tab, R.id.questions_completed));
		assertEquals("0%", text(tab, R.id.accuracy_prec));
		ListView items = (ListView) tab.findViewById(R.id.practice_item_list_view);
		assertEquals(1, items.getAdapter().getCount());
		View row = items.getAdapter().getView(0, null, items);
		assertEquals("Question Bank", text(row, R.id.practiceItemName));
		row.performClick();
		Activity question = AppRunner.next();
		assertTrue(question instanceof TopicQuestion);
		awaitPage((TopicQuestion) question, "Q1.");
		assertTrue(page((TopicQuestion) question).contains("What are the roots of x^2 - 5x + 6 = 0?"));
	}

	@Test
	public void accuracyIsCorrectOverAttemptedOfTheTopicOnly() {
		// three attempted (two right, one wrong), one not attempted; one right answer of another topic
		int[] flags = { 1, 2, 1, 0 };
		// Flag 1 means answered right and 2 means answered wrong, as the answer tests below
		// confirm; 0 means not attempted. Rows get ids 9001..9004 and question ids 1..4.
		for (int i = 0; i < flags.length; i++)
			sql("INSERT", "insert into " + TW + " values(" + (9001 + i) + ", " + (i + 1) + ", 'Quadratic Equations', 1, "
					+ flags[i] + ", 0, 0, 0, 0, 1, 0, 0)");
		// Right answer for Trigonometry; it must not count towards Quadratic Equations.
		sql("INSERT", "insert into " + TW + " values(9100, 1, 'Trigonometry', 1, 1, 1, 0, 0, 0, 1, 0, 0)");
		View tab = practiceTab(QUAD);
		// Four rows of the topic give 4 in total. Only the two rows with flag 1 count as
		// completed, and accuracy is 2 right out of 3 attempted rows, 66.666..., shown as 66.67 %.
		assertEquals("4", text(tab, R.id.total_questions));
		assertEquals("2", text(tab, R.id.questions_completed));
		assertEquals("66.67 %", text(tab, R.id.accuracy_prec));
	}

	// ---- TopicQuestion ----

	@Test
	public void questionIsShownAnsweredStoredPostedAndPagedByButtonsAndSwipes() throws Exception {
		TopicQuestion q = startQuestion(QUAD);
		awaitPage(q, "Q1.");
		String html = page(q);
		assertTrue(html.contains("What are the roots of x^2 - 5x + 6 = 0?") && html.contains("-1 and -6"));
		// Every template placeholder has been filled in.
		assertFalse(html.contains("{{"));
		// Checks for an image tag of width 0 on Q1. Q2 below, with image_flag 1, gets width 400
		// instead.
		assertTrue(html.contains("width=\"0\""));
		// Opening the question already stored an unanswered row (flag 0) for it.
		assertEquals(1, rows("select * from " + TW + " where topic='Quadratic Equations' and question_id=1 and correctly_opted_flag=0"));

		// The page's answer string lists the four options as 0/1 flags. Picking only the first
		// option is the right answer here, so the bridge returns "[1]", the local row gets flag 1
		// with first_option_opted_flag 1, and the attempt count becomes 1.
		assertEquals("[1]", bridge(q).setData("1,0,0,0"));
		assertEquals(1, rows("select * from " + TW + " where topic='Quadratic Equations' and question_id=1"
				+ " and correctly_opted_flag=1 and first_option_opted_flag=1 and second_option_opted_flag=0 and num_of_times_opted=1"));
		// The post to the server runs in the background, so the test polls the backend until it
		// reports the right answer.
		AppRunner.await(() -> serverAnswer(QUAD, 1).optInt("correctly_opted_flag") == 1);
		assertEquals(1, serverAnswer(QUAD, 1).getInt("first_option_opted_flag"));

		// On the first question there is nothing before it, so Previous is disabled.
		assertFalse(q.findViewById(R.id.previous_questions).isEnabled());
		q.findViewById(R.id.next_questions).performClick();
		awaitPage(q, "Q2.");
		assertTrue(page(q).contains("equal roots"));
		// image_flag 1: the address gets the image folder's prefix
		assertTrue(page(q).contains("src=\"http://www.quizhost.example/app/webroot/img/parabola_touching_axis.png\" width=\"400\""));
		assertTrue(q.findViewById(R.id.previous_questions).isEnabled());

		// A swipe from x=100 to x=600 moves right and goes back one question.
		swipe(q, 100, 600); // to the right: previous
		awaitPage(q, "Q1.");
		assertFalse(q.findViewById(R.id.previous_questions).isEnabled());
		// A swipe from x=600 to x=100 moves left and goes forward one question.
		swipe(q, 600, 100); // to the left: next
		awaitPage(q, "Q2.");
	}

	@Test
	public void wrongAnswerIsMarkedTwoLocallyAndOnTheServer() throws Exception {
		TopicQuestion q = startQuestion(QUAD);
		awaitPage(q, "Q1.");
		// Picking only the second option is wrong. The bridge returns "[2]", and both the local
		// row and the server copy get flag 2, with second_option_opted_flag set.
		assertEquals("[2]", bridge(q).setData("0,1,0,0"));
		assertEquals(1, rows("select * from " + TW + " where topic='Quadratic Equations' and question_id=1"
				+ " and correctly_opted_flag=2 and first_option_opted_flag=0 and second_option_opted_flag=1 and num_of_times_opted=1"));
		AppRunner.await(() -> serverAnswer(QUAD, 1).optInt("correctly_opted_flag") == 2);
		assertEquals(1, serverAnswer(QUAD, 1).getInt("second_option_opted_flag"));
	}

	@Test
	public void answerFromThePagesOwnThreadIsStoredAndPosted() throws Exception {
		TopicQuestion q = startQuestion(QUAD);
		awaitPage(q, "Q1.");
		// the page calls the bridge on a thread of its own, not on the UI thread
		TopicQuestion b = bridge(q);
		// Calls setData on a thread other than the UI thread, the way the page does. The
		// FutureTask hands its return value back to the test thread.
		FutureTask<String> answer = new FutureTask<>(() -> b.setData("1,0,0,0"));
		new Thread(answer).start();
		assertEquals("[1]", answer.get());
		assertEquals(1, rows("select * from " + TW + " where topic='Quadratic Equations' and question_id=1 and correctly_opted_flag=1"));
		AppRunner.await(() -> serverAnswer(QUAD, 1).optInt("correctly_opted_flag") == 1);
	}

	@Test
	public void serverTextIsShownAsTextOnTheQuestionAndTestPages() throws Exception {
		// Copies the stub data to a temporary file, changing Q1's text so that it holds '<' and
		// '>' characters that the pages must escape.
		Path data = Files.createTempFile("backend", ".json");
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8)
				.replace("What are the roots of", "If x < 3 and y > 2, what are the roots of").getBytes(StandardCharsets.UTF_8));
		// The shared server is stopped before a second one starts on port 80 with the edited data.
		BackendServer.ensureStarted().stop();
		BackendServer other = BackendServer.start(80, data);
		try {
			TopicQuestion q = startQuestion(QUAD);
			awaitPage(q, "Q1.");
			// The text shows up HTML-escaped, as &lt; and &gt;, not as markup.
			assertTrue(page(q).contains("If x &lt; 3 and y &gt; 2, what"));
			// Opens test paper 1 of the same topic, which is built from the same server text, and
			// checks it is escaped there too.
			Intent paper = new Intent(m_app, LoadTopicTestPaper.class)
					.putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, new ArrayList<>(Arrays.asList(QUAD, "1")));
			Activity test = AppRunner.follow(AppRunner.start(LoadTopicTestPaper.class, paper));
			WebView web = (WebView) test.findViewById(R.id.question_pattern);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("If x &lt; 3 and y &gt; 2, what"));
		} finally {
			other.stop();
			// Restarts the usual backend so later tests do not see the edited data.
			BackendServer.ensureStarted();
		}
	}

	@Test
	public void questionLoadsFailingSaySoAndGoNoFurther() throws Exception {
		// With no server running, both the loader and TopicQuestion fail to fetch.
		BackendServer.ensureStarted().stop();
		try {
			Activity loader = AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD));
			AppRunner.drain();
			assertEquals("Could not load questions. Please try again.", ShadowToast.getTextOfLatestToast());
			assertFalse(loader.isFinishing());
			// The loader shows its toast, stays open and starts no other screen.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			TopicQuestion q = startQuestion(QUAD);
			AppRunner.drain();
			assertEquals("Could not load the question. Please try again.", ShadowToast.getTextOfLatestToast());
			// TopicQuestion shows its own toast and never loads a page, so page returns "".
			assertEquals("", page(q));
		} finally {
			BackendServer.ensureStarted();
		}
	}

	@Test
	public void pastTheLastQuestionOpensTheTopicsAnalyticsWhoseBackGoesHome() {
		// Probability has three questions, as the analytics count below confirms. Paging to Q3 and
		// then pressing Next once more leaves the question list.
		TopicQuestion q = startQuestion(PROB);
		awaitPage(q, "Q1.");
		for (int n = 2; n <= 3; n++) {
			q.findViewById(R.id.next_questions).performClick();
			awaitPage(q, "Q" + n + ".");
		}
		q.findViewById(R.id.next_questions).performClick();
		Activity analytics = AppRunner.follow(q);
		assertTrue(analytics instanceof AnalyticsForTopics);
		assertEquals("Analytics Probability", analytics.getActionBar().getTitle().toString());
		assertEquals("3", text(analytics.getWindow().getDecorView(), R.id.total_number_of_questions_display));

		analytics.onBackPressed();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// Only the CLEAR_TOP bit is checked, so other flags on the intent may be set too.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(AppRunner.next() instanceof BaseActivityFragment);
	}

	// ---- FavouriteTopicQuestion ----

	@Test
	public void favouritesAreListedTenQuestionIdsAtATime() {
		// the topic's questions as LoadTopicQuestionFromServer stores them (the data file marks 3 and 4), plus a favourite past the first page
		AppRunner.follow(AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD)));
		// Adds question 11 of the topic directly, which lands on the second page of ten question
		// ids.
		sql("INSERT", "insert into topic_wise_maths_questions values(9911, 11, 'Eleventh', 'a', 'b', 'c', 'd', 1, 0, 0, 0,"
				+ " 'Quadratic Equations', 1, 0, '', 1)");
		// The 1 in the eleventh column marks question 11 as a favourite.
		sql("INSERT", "insert into " + TW + " values(9911, 11, 'Quadratic Equations', 1, 0, 0, 0, 0, 0, 0, 1, 0)");

		FavouriteTopicQuestion fav = AppRunner.start(FavouriteTopicQuestion.class, practiceIntent(FavouriteTopicQuestion.class, QUAD));
		View previous = fav.findViewById(R.id.favorite_previous_questions);
		// The first page covers question ids 1..10 and holds the two favourites from the data
		// file. Previous stays hidden on the first page.
		assertEquals("[3, 4]", listedIds(fav));
		assertEquals(View.INVISIBLE, previous.getVisibility());
		fav.findViewById(R.id.favorite_next_questions).performClick();
		// Next moves to ids 11..20.
		assertEquals("[11]", listedIds(fav));
		assertEquals(View.VISIBLE, previous.getVisibility());
		fav.findViewById(R.id.favorite_next_questions).performClick();
		assertEquals("[]", listedIds(fav)); // no favourites among 21..30
		// Previous steps back one page at a time until the first page hides it again.
		previous.performClick();
		assertEquals("[11]", listedIds(fav));
		previous.performClick();
		assertEquals("[3, 4]", listedIds(fav));
		assertEquals(View.INVISIBLE, previous.getVisibility());
	}

	// ---- LoadTopicQuestionFromServer ----

	@Test
	public void loaderStoresTheTopicsQuestionsThenOpensTopicQuestionForTheTopic() {
		Activity loader = AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD));
		// On a first load, the loader stores the topic's four questions plus one answer row for
		// each, then opens TopicQuestion with the topic in its title.
		Activity question = AppRunner.follow(loader);
		assertEquals(4, rows("select * from topic_wise_maths_questions where topic='Quadratic Equations'"));
		assertEquals(4, rows("select * from " + TW + " where topic='Quadratic Equations'"));
		assertTrue(question instanceof TopicQuestion);
		assertEquals("Question Quadratic Equations", question.getActionBar().getTitle().toString());
		awaitPage((TopicQuestion) question, "Q1.");

		// stored now: straight on, without asking the server
		loader = AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD));
		assertTrue(loader.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TopicQuestion.class.getName(), next.getComponent().getClassName());
		assertEquals(QUAD, next.getStringExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE));
	}

	@Test
	public void loaderStoresTheUsersServerAnswersAsSent() throws Exception {
		// the user answered question 1 right before (for example on another phone)
		List<NameValuePair> answer = pairs("user_id", "" + m_userId, "id", "1", "question_id", "1", "topic_name", QUAD,
				"level_of_question", "1", "correctly_opted_flag", "1", "first_opted_option", "1", "second_opted_option", "0",
				"third_opted_option", "0", "forth_opted_option", "0", "num_of_times_opted", "3", "time_spend", "42");
		// Plants an earlier answer for question 1 on the server under this test's user id: right,
		// first option, 3 attempts, 42 time units.
		new HTTPConnectionHandler().postResponse(HOST + "update_user_specific_tw_questions_analysis_maths.php", answer);

		AppRunner.follow(AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD)));
		// The loader copies the server's values into the local row field for field; favorite stays
		// 0 and time_taken becomes 42.
		assertEquals(1, rows("select * from " + TW + " where topic='Quadratic Equations' and question_id=1 and correctly_opted_flag=1"
				+ " and first_option_opted_flag=1 and second_option_opted_flag=0 and third_option_opted_flag=0"
				+ " and forth_option_opted_flag=0 and num_of_times_opted=3 and favorite=0 and time_taken=42"));
		// a right answer does not make the question a favourite
		FavouriteTopicQuestion fav = AppRunner.start(FavouriteTopicQuestion.class, practiceIntent(FavouriteTopicQuestion.class, QUAD));
		// The favourites are still only questions 3 and 4.
		assertEquals("[3, 4]", listedIds(fav));
	}

	@Test
	public void loaderWithoutNetworkSaysSoAndStays() {
		// Having no active network makes the loader refuse to start fetching.
		shadowOf((ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity loader = AppRunner.start(LoadTopicQuestionFromServer.class, practiceIntent(LoadTopicQuestionFromServer.class, QUAD));
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertFalse(loader.isFinishing());
		// Nothing is stored, not even the question table's rows.
		assertEquals(0, rows("select * from topic_wise_maths_questions"));
	}

	// ---- helpers ----

	private View practiceTab(String topic) {
		// Opens the topic screen and takes the Practice tab's fragment. FragmentPagerAdapter tags
		// each page "android:switcher:<pager id>:<position>", so position 1 is the second page.
		Intent intent = new Intent(m_app, TopicsFragment.class).putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, topic);
		TopicsFragment topics = AppRunner.start(TopicsFragment.class, intent);
		PracticeFragment practice = (PracticeFragment) topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		return practice.getView();
	}

	/** The intent PracticeAdapter (and the loader) builds for a practice screen of the topic. */
	private Intent practiceIntent(Class<?> screen, String topic) {
		// Only the topic string is passed; each Practice screen reads it from
		// PRACTICE_ADAPTER_MESSAGE.
		return new Intent(m_app, screen).putExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE, topic);
	}

	private TopicQuestion startQuestion(String topic) {
		return AppRunner.start(TopicQuestion.class, practiceIntent(TopicQuestion.class, topic));
	}

	/**
	 * The object registered as the page's JavaScript interface "SmartStudyMaths" is the activity
	 * itself, so setData can be called on it directly, the way the page would call it.
	 */
	private static TopicQuestion bridge(TopicQuestion q) {
		WebView web = (WebView) q.findViewById(R.id.question_pattern);
		return (TopicQuestion) shadowOf(web).getJavascriptInterface("SmartStudyMaths");
	}

	/**
	 * Returns "" until the WebView has loaded any data, so awaitPage simply keeps polling.
	 */
	private static String page(TopicQuestion q) {
		WebView web = (WebView) q.findViewById(R.id.question_pattern);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void awaitPage(TopicQuestion q, String number) {
		// The page counts as shown once the question number appears in bold, for example
		// <b>Q2.</b>.
		AppRunner.await(() -> page(q).contains("<b>" + number + "</b>"));
	}

	/** A quick horizontal fling across the screen, handed to the activity as touches are. */
	private static void swipe(Activity a, float fromX, float toX) {
		// All three events share one down time and are 20 ms apart at a fixed y of 300. The move
		// stops halfway, for example at x=350 for a swipe from 100 to 600.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static String listedIds(FavouriteTopicQuestion fav) {
		ListView list = (ListView) fav.findViewById(R.id.question_lists);
		List<Long> ids = new ArrayList<>();
		// With no adapter set the loop does not run, giving "[]". Each item id is the question id,
		// which the tests compare with the expected ids.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(list.getAdapter().getItemId(i));
		return ids.toString();
	}

	private JSONObject serverAnswer(String topic, int questionId) {
		try {
			// Asks the backend for this user's stored answer to one question and takes the first
			// element of the returned array.
			String json = new HTTPConnectionHandler().postResponse(HOST + "fetch_topic_wise_questions_maths.php",
					pairs("user_id", "" + m_userId, "topic_name", topic, "question_id", "" + questionId));
			return new JSONObject(json).getJSONArray("topic_wise_questions_maths").getJSONObject(0);
		} catch (Exception e) {
			// Any failure, including an empty array, fails the test with the cause attached.
			throw new AssertionError(e);
		}
	}

	private static List<NameValuePair> pairs(String... kv) {
		List<NameValuePair> list = new ArrayList<>();
		// Arguments alternate between key and value. An odd count throws on the last key, which
		// has no value.
		for (int i = 0; i < kv.length; i += 2)
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return list;
	}

	private Cursor sql(String kind, String statement) {
		// The last path segment ("INSERT" or "SELECT") picks the operation, and the whole
		// statement goes in the selection argument.
		return m_app.getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/" + kind),
				null, statement, null, null);
	}

	private int rows(String select) {
		// The cursor is closed once its rows have been counted.
		try (Cursor c = sql("SELECT", select)) {
			return c.getCount();
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
