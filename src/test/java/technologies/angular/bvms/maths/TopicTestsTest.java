package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopicTestsTest {

	private static final String QUADRATIC = "Quadratic Equations";

	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
	}

	// After the first launch the Tests tab lists the action rows, then one "Paper i" per stored test.
	@Test
	public void testsTabListsActionRowsThenStoredPapers() {
		TopicsFragment topic = openTopicFromDrawer(QUADRATIC);
		// The three action rows always come first, so Paper i sits at position 2 + i.
		assertEquals(Arrays.asList("Create Test", "Challenge friends", "Weekly Test", "Paper 1", "Paper 2"),
				rowNames(testsList(topic)));
		// count() returns the column as text, so a count of two rows compares as "2".
		assertEquals("2", count("select * from topic_test_list_maths where topic='" + QUADRATIC + "'"));
	}

	// The Tests list as an activity: the action rows, then the papers of the topic it was given.
	@Test
	public void testsListActivityListsPapersOfItsTopic() {
		firstLaunch();
		TopicTestsList list = AppRunner.start(TopicTestsList.class, new Intent(RuntimeEnvironment.getApplication(), TopicTestsList.class)
				.putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, "Probability"));
		assertEquals(Arrays.asList("Create Test", "Challenge friends", "Weekly Test", "Paper 1", "Paper 2"),
				rowNames((ListView) list.findViewById(R.id.topic_tests_list_views)));
	}

	// A paper row fetches the paper once, stores it with the user's rows and opens it; later it opens at once.
	@Test
	public void paperRowFetchesPaperOnceThenOpensItFromStore() {
		ListView tests = testsList(openTopicFromDrawer(QUADRATIC));
		TopicTestQuestion question = openPaper(tests, 2);
		// The loader hands the question screen the same [topic, test id] pair it was given.
		assertEquals(Arrays.asList(QUADRATIC, "2"), question.getIntent().getStringArrayListExtra(LoadTopicTestPaper.LOADTOPICTESTS_ADAPTER_MESSAGE));
		String paper2 = " where topic_name='" + QUADRATIC + "' and topic_test_id=2";
		// One analysis row per question, all with opted_flag=0: three questions, none answered
		// yet.
		assertEquals("3", count("select * from topic_test_questions_maths" + paper2));
		assertEquals("3", count("select * from user_tt_question_analysis_maths" + paper2 + " and opted_flag=0"));
		assertTrue(lastPage(question).contains("For which value of k"));

		// Position 4 is Paper 2 again (2 + 2). The count below stays 3, not 6, so the paper was
		// not fetched or stored a second time.
		click(tests, 4);
		Activity load = AppRunner.next();
		assertTrue(load instanceof LoadTopicTestPaper);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TopicTestQuestion.class.getName(), started.getComponent().getClassName());
		assertTrue(load.isFinishing());
		assertEquals("3", count("select * from topic_test_questions_maths" + paper2));
	}

	// One question at a time; each answer is recorded with its flags, time and opted mark; previous and next.
	@Test
	public void testQuestionRecordsEachAnswerAndMovesBetweenQuestions() {
		TopicTestQuestion question = openPaper(testsList(openTopicFromDrawer(QUADRATIC)), 1);
		// The page's script interface "SmartStudyMaths" is the activity itself, so the test calls
		// it the way the page does.
		TopicTestQuestion bridge = (TopicTestQuestion) shadowOf((WebView) question.findViewById(R.id.question_pattern)).getJavascriptInterface("SmartStudyMaths");
		assertTrue(lastPage(question).contains("x^2 - 5x + 6"));
		assertEquals("[1,0,0,0]", bridge.getData());
		// Just over a second, so the recorded time_taken is at least 1 (checked below).
		sleep(1100);
		assertEquals("[1]", bridge.setData("1,0,0,0"));
		// Row layout: correct|first|second|third|fourth|opted. Here option one alone was chosen
		// and counted correct.
		assertEquals("1|1|0|0|0|1", answerRow(1));
		assertTrue(Integer.parseInt(column("select time_taken from user_tt_question_analysis_maths where topic_test_id=1 and question_id=1")) >= 1);

		question.findViewById(R.id.next_questions).performClick();
		assertTrue(lastPage(question).contains("x^2 + kx + 9"));
		assertEquals("[0]", bridge.setData("1,1,0,0"));
		// Options one and two were chosen, setData returned "[0]", and the row is marked wrong but
		// opted.
		assertEquals("0|1|1|0|0|1", answerRow(2));
		// Question 3 was only moved past, never answered, so every flag stays 0.
		assertEquals("0|0|0|0|0|0", answerRow(3));

		question.findViewById(R.id.previous_questions).performClick();
		assertTrue(lastPage(question).contains("x^2 - 5x + 6"));
		// On the first question there is nothing before it, so Previous is disabled.
		assertFalse(question.findViewById(R.id.previous_questions).isEnabled());
	}

	// Create Test stores the next test of the topic from its question bank and opens it.
	@Test
	public void createTestStoresNextPaperOpensItAndListsIt() {
		ListView tests = testsList(openTopicFromDrawer(QUADRATIC));
		TopicTestQuestion question = createTest(tests);
		assertEquals(Arrays.asList(QUADRATIC, "3"), question.getIntent().getStringArrayListExtra(LoadTopicTestPaper.LOADTOPICTESTS_ADAPTER_MESSAGE));
		// Paper 3 is max(1, 2) + 1; the four rows come from the topic's question bank.
		assertEquals("4", count("select * from topic_test_questions_maths where topic_test_id=3"));
		assertEquals("4", count("select * from user_tt_question_analysis_maths where topic_test_id=3 and opted_flag=0"));
		assertTrue(lastPage(question).contains("x^2 - 5x + 6"));

		ListView again = testsList(openTopic(QUADRATIC));
		// Three action rows plus Paper 1 and Paper 2 put Paper 3 at index 5.
		assertEquals("Paper 3", rowNames(again).get(5));
		assertEquals(Arrays.asList(QUADRATIC, "3"), openPaper(again, 3).getIntent()
				.getStringArrayListExtra(LoadTopicTestPaper.LOADTOPICTESTS_ADAPTER_MESSAGE));
	}

	// Numbering: max(topic_test_id)+1 within the topic only, so each topic goes on from its own papers.
	@Test
	public void createdTestsAreNumberedWithinTheirTopic() {
		createTest(testsList(openTopicFromDrawer(QUADRATIC)));
		createTest(testsList(openTopic(QUADRATIC)));
		TopicTestQuestion trig = createTest(testsList(openTopic("Trigonometry")));
		// Trigonometry gets 3 from its own papers 1 and 2, not 5 from the two Quadratic tests
		// created before it.
		assertEquals(Arrays.asList("Trigonometry", "3"), trig.getIntent().getStringArrayListExtra(LoadTopicTestPaper.LOADTOPICTESTS_ADAPTER_MESSAGE));
		assertEquals("1,2,3,4", column("select topic_test_id from topic_test_list_maths where topic='" + QUADRATIC + "' order by id"));
		// subList(3, 7) skips the three action rows.
		assertEquals(Arrays.asList("Paper 1", "Paper 2", "Paper 3", "Paper 4"), rowNames(testsList(openTopic(QUADRATIC))).subList(3, 7));
	}

	// Created and fetched tests share the question tables: neither may take the other's rows.
	@Test
	public void fetchedPapersStillLoadAfterACreatedTest() {
		ListView tests = testsList(openTopicFromDrawer(QUADRATIC));
		openPaper(tests, 1);
		createTest(tests);
		// Paper 2 must still get its own three questions after paper 1 was fetched and paper 3 was
		// created.
		TopicTestQuestion paper2 = openPaper(testsList(openTopic(QUADRATIC)), 2);
		assertFalse(paper2.isFinishing());
		assertEquals("3", count("select * from topic_test_questions_maths where topic_test_id=2"));
		assertTrue(lastPage(paper2).contains("For which value of k"));
		assertEquals("4", count("select * from topic_test_questions_maths where topic_test_id=3"));
	}

	// A topic without questions (its name with a quote) lists no papers; Create Test toasts and stores nothing.
	@Test
	public void createTestOfTopicWithoutQuestionsToastsAndCreatesNothing() {
		firstLaunch();
		String topic = "Euler's Formula";
		ListView tests = testsList(openTopic(topic));
		assertEquals(Arrays.asList("Create Test", "Challenge friends", "Weekly Test"), rowNames(tests));
		click(tests, 0);
		Activity create = AppRunner.next();
		// The toast and the started activities are checked only once CreateTopicTest has finished.
		AppRunner.await(create::isFinishing);
		assertEquals("No questions available for this topic", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The quote in the topic name is doubled to write it as an SQL literal.
		assertEquals("0", count("select * from topic_test_list_maths where topic='Euler''s Formula'"));
		assertEquals("0", count("select * from topic_test_questions_maths"));
	}

	// A paper the server does not have: nothing stored, the question screen says so and closes.
	@Test
	public void paperTheServerLacksClosesWithToast() {
		firstLaunch();
		// This topic has no paper 7 on the server.
		ArrayList<String> args = new ArrayList<>(Arrays.asList("Probability", "7"));
		AppRunner.start(LoadTopicTestPaper.class, new Intent(RuntimeEnvironment.getApplication(), LoadTopicTestPaper.class)
				.putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, args));
		// The loader still opens the question screen; it is that screen which finishes.
		Activity question = nextWhenStarted();
		assertTrue(question.isFinishing());
		assertEquals("No questions in this test", ShadowToast.getTextOfLatestToast());
		assertEquals("0", count("select * from user_tt_question_analysis_maths"));
	}

	// A paper whose download fails: nothing is opened; the loader says so and goes back to the list.
	@Test
	public void paperDownloadFailureToastsAndOpensNothing() throws Exception {
		// ensureStarted() first, so there is always a running server to stop. The finally block
		// restarts it for the tests that follow.
		BackendServer.ensureStarted().stop();
		try {
			Activity load = AppRunner.start(LoadTopicTestPaper.class, new Intent(RuntimeEnvironment.getApplication(), LoadTopicTestPaper.class)
					.putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, new ArrayList<>(Arrays.asList(QUADRATIC, "1"))));
			AppRunner.await(load::isFinishing);
			assertEquals("Could not load the paper. Please try again.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			BackendServer.ensureStarted();
		}
	}

	// The Topics list stores each topic under the number it lists it with, as plan_default_maths numbers them.
	@Test
	public void topicsListStoresTopicsUnderTheirListNumbers() {
		openTopicFromDrawer(QUADRATIC);
		assertEquals("1,2,3", column("select topic_id from topics_maths order by topic_id"));
	}

	// ---- helpers

	/** The first launch as a signed-in user; returns the intent it moves on with and clears the started list. */
	private static Intent firstLaunch() {
		// The session must exist before SettingUpApplication runs.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(7007, "t", "Test Seven", "Test", "Seven",
				"Pune", "2000-01-01", "m", "pw", "1", "2026-01-01", "12", "School", "", "test.seven@example.org", "1", "0", false, true);
		Activity setup = AppRunner.start(SettingUpApplication.class, new Intent(Intent.ACTION_MAIN));
		AppRunner.await(setup::isFinishing);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clearing the queue keeps earlier intents from answering later getNextStartedActivity
		// checks, such as the assertNull calls.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return home;
	}

	/** First launch, then the drawer's Topics entry and the topic's row, as a user goes. */
	private static TopicsFragment openTopicFromDrawer(String topicName) {
		Activity home = AppRunner.start(BaseActivityFragment.class, firstLaunch());
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// The topic list gets its adapter only later, so the test polls until it is set.
		AppRunner.await(() -> {
			ListView list = home.findViewById(R.id.topic_list_view);
			return list != null && list.getAdapter() != null;
		});
		ListView topics = home.findViewById(R.id.topic_list_view);
		for (int i = 0; i < topics.getAdapter().getCount(); i++)
			if (((TopicSnippet) topics.getAdapter().getItem(i)).topic_name.equals(topicName))
				click(topics, i);
		TopicsFragment topic = (TopicsFragment) AppRunner.next();
		// Clears the intent that opened the topic, so later checks see only what follows.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return topic;
	}

	/** The topic screen with the intent TopicListAdapter builds. */
	private static TopicsFragment openTopic(String topicName) {
		return AppRunner.start(TopicsFragment.class, new Intent(RuntimeEnvironment.getApplication(), TopicsFragment.class)
				.putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, topicName));
	}

	private static ListView testsList(TopicsFragment topic) {
		topic.getSupportActionBar().setSelectedNavigationItem(2);
		// Lets the pager switch pages and create the Tests page before its view is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>".
		return (ListView) topic.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")
				.getView().findViewById(R.id.topic_tests_list_views);
	}

	/** Taps the row as the user does: the adapters put their click listeners on the row views. */
	private static void click(ListView list, int position) {
		// A fresh row from getView carries the listener; performItemClick on the list would not
		// reach it.
		list.getAdapter().getView(position, null, list).performClick();
	}

	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.topic_tests_name)).getText().toString();
			TextView number = row.findViewById(R.id.test_number_id);
			// The number shows only on paper rows, and there it must agree with the row's name.
			if (number.getVisibility() == View.VISIBLE)
				assertEquals(name, "Paper " + number.getText());
			names.add(name);
		}
		return names;
	}

	/** Taps the paper row (Paper i sits after the three action rows) and goes through LoadTopicTestPaper. */
	private static TopicTestQuestion openPaper(ListView tests, int paper) {
		click(tests, 2 + paper);
		Activity load = AppRunner.next();
		assertTrue(load instanceof LoadTopicTestPaper);
		TopicTestQuestion question = (TopicTestQuestion) nextWhenStarted();
		assertTrue(load.isFinishing());
		return question;
	}

	private static TopicTestQuestion createTest(ListView tests) {
		click(tests, 0);
		Activity create = AppRunner.next();
		assertTrue(create instanceof CreateTopicTest);
		Activity load = AppRunner.follow(create);
		assertTrue(load instanceof LoadTopicTestPaper);
		return (TopicTestQuestion) nextWhenStarted();
	}

	private static Activity nextWhenStarted() {
		// peek, not get, so the intent stays queued for AppRunner.next().
		AppRunner.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppRunner.next();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of cutting the wait short unnoticed.
			throw new AssertionError(e);
		}
	}

	private static String lastPage(Activity question) {
		return shadowOf((WebView) question.findViewById(R.id.question_pattern)).getLastLoadDataWithBaseURL().data;
	}

	private static String answerRow(int questionId) {
		return column("select correctly_opted_flag || '|' || first_option_opted_flag || '|' || second_option_opted_flag || '|' ||"
				+ " third_option_opted_flag || '|' || forth_option_opted_flag || '|' || opted_flag"
				+ " from user_tt_question_analysis_maths where topic_name='" + QUADRATIC + "' and topic_test_id=1 and question_id=" + questionId);
	}

	private static String count(String select) {
		// For example, three matching rows give "3".
		return column("select count(*) from (" + select + ")");
	}

	private static String column(String select) {
		// The selection carries the whole SQL statement; the URI's last segment names its kind.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT"), null, select, null, null);
		List<String> values = new ArrayList<>();
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		// Rows are joined with commas, for example "1,2,3,4"; no rows give an empty string.
		return String.join(",", values);
	}
}
