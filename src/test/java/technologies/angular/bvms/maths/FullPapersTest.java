/*
 * Tests the full-paper flow under Robolectric against the local BackendServer. It covers listing
 * papers from the topics and analytics screens, loading and storing a paper's questions, answering
 * through the question page's JavaScript bridge, and the per-question and whole-paper timers. It
 * also covers drawer and swipe navigation, submission, and the analysis screens that chart a
 * result. Each test logs in its own user id and drives activities with AppRunner. It checks what
 * the screens show, what the content provider's tables hold (through raw SQL sent to its SELECT,
 * UPDATE and INSERT paths), and what the backend stored. Paper 1 has three questions and 900
 * seconds; paper 2 has four questions and 1200 seconds.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FullPapersTest {

	/**
	 * Card background colours checked in the question drawer and the answer rows. In the answers
	 * list they mark a right, a wrong and an unanswered question, in that order.
	 */
	private static final int CREAM = 0xFFFFF8E1, RED = 0xFFFFCDD2, GREEN = 0xFFC8E6C9;
	private Context m_app;

	@Before
	public void setUp() throws Exception {
		// Every test needs the backend up; a test that stops it starts it again in its finally
		// block.
		AppRunner.backend();
		m_app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void papersListStoresPapersAndOpensTheChosenOne() {
		// A distinct user id per test keeps the results stored on the server apart.
		login(8101);
		// The session from login() supplies the user; the USER_DETAILS extra is present but null.
		Activity home = AppRunner.start(BaseActivityFragment.class, new Intent().putExtra("USER_DETAILS", (UserDetails) null));
		// Drawer entry 1 shows the topics list, and its row 0 opens the full papers list.
		drawer(home, 1);
		ListView topics = (ListView) shown(home).getView().findViewById(R.id.topic_list_view);
		click(topics, 0);
		Activity list = AppRunner.next();
		assertTrue(list instanceof FullPapersList);
		ListView papers = list(list, R.id.full_papers_list_views);
		assertEquals("Paper 1,Paper 2", texts(papers, R.id.full_paper_name));
		// Both papers were stored locally with their times, 900 and 1200 seconds; sql joins rows
		// with '|' and columns with ','.
		assertEquals("1,900|2,1200", sql("select paper_number_id, optimum_time_required from fp_list_maths"));
		click(papers, 1);
		// next() starts the loading screen; follow waits for it to finish and then starts the
		// question screen it asked for.
		Activity paper = AppRunner.follow(AppRunner.next());
		assertTrue(paper instanceof FullPaperQuestion);
		assertEquals("Paper 2", paper.getActionBar().getTitle().toString());
		// Opening paper 2 stored its four questions.
		assertEquals("4", sql("select count(*) from full_paper_questions_maths where paper_number_id=2"));
		assertTrue(html(paper).contains("For which values of k"));
		// The question text reaches the page HTML-escaped.
		assertTrue(html(paper).contains("k &lt; 1"));
	}

	@Test
	public void loadingAPaperFindsItStoredOrSaysTheNetworkIsMissing() {
		login(8102);
		Activity list = papersList();
		click(list(list, R.id.full_papers_list_views), 0);
		// Opening paper 1 once stores its questions; back returns to the list.
		AppRunner.follow(AppRunner.next()).onBackPressed();
		// With no active network info, Utils.isNetworkAvailable reports false.
		shadowOf((ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(list(list, R.id.full_papers_list_views), 0);
		Activity paper = AppRunner.next();
		// Paper 1 is already stored, so its loading screen finishes at once and starts the
		// question screen without any network.
		assertTrue(paper.isFinishing());
		assertTrue(AppRunner.next() instanceof FullPaperQuestion);
		click(list(list, R.id.full_papers_list_views), 1);
		Activity unstored = AppRunner.next();
		// Paper 2 was never stored, so its loading screen stays open and only shows the toast.
		assertFalse(unstored.isFinishing());
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paperQuestionTimesRecordsNavigatesAndSubmits() throws Exception {
		login(8103);
		Activity list = papersList();
		FullPaperQuestion q = openPaper(list, 0);
		bridge(q).setData("1,0,0,0");
		q.onBackPressed();
		q = openPaper(list, 0);
		// An answer given before leaving is cleared when the paper is opened again: question 1's
		// flags and time are back to zero.
		assertEquals("0,0,0", sql("select opted_flag, correctly_opted_flag, time_taken from user_fp_questions_specific_analysis_maths where question_id=1"));
		TextView timer = (TextView) q.findViewById(R.id.countdown_timer_display);
		int start = seconds(timer);
		// The countdown starts from paper 1's 900 seconds; the range allows for a few seconds that
		// pass before the check.
		assertTrue(start + "", start > 895 && start <= 900);
		assertTrue(html(q).contains("Q1.</b> The product of the roots"));
		// On opening, the question on screen is RED and the others are CREAM.
		assertEquals(List.of(RED, CREAM, CREAM), drawerColours(q));
		// idle advances the main looper's clock, so the countdown drops by exactly the seconds
		// idled.
		idle(5);
		assertEquals(start - 5, seconds(timer));
		// Option three is right for question 1; the bridge returns [1] for a right answer and [0]
		// for a wrong one.
		assertEquals("[1]", bridge(q).setData("0,0,1,0"));
		// The row records opted, correct and third option chosen, with time taken as 900 minus the
		// seconds left. For example, a start of 898 leaves 893 after five seconds, giving 7.
		assertEquals("1,1,0,0,1,0," + (900 - seconds(timer)), sql("select opted_flag, correctly_opted_flag, first_option_opted_flag, second_option_opted_flag, third_option_opted_flag, forth_option_opted_flag, time_taken from user_fp_questions_specific_analysis_maths where question_id=1"));
		q.findViewById(R.id.next_questions).performClick();
		assertTrue(html(q).contains("What is cos 60"));
		assertTrue(q.findViewById(R.id.previous_questions).isEnabled());
		// After Next, the answered question 1 is GREEN and question 2, now on screen, is RED.
		assertEquals(List.of(GREEN, RED, CREAM), drawerColours(q));
		idle(3);
		assertEquals("[0]", bridge(q).setData("0,1,0,0"));
		// Question 2's clock started at Next, so three idled seconds give a time of 3; the wrong
		// answer leaves correctly_opted_flag at 0.
		assertEquals("1,0,3", sql("select opted_flag, correctly_opted_flag, time_taken from user_fp_questions_specific_analysis_maths where question_id=2"));
		ExpandableListView drawer = (ExpandableListView) q.findViewById(R.id.full_paper_left_drawer);
		// Drawer group 2 is question 3.
		drawer.performItemClick(null, 2, 2);
		assertTrue(html(q).contains("Two dice"));
		q.findViewById(R.id.previous_questions).performClick();
		assertTrue(html(q).contains("What is cos 60"));
		// Submit opens the analysis screen with paper number 1 in its intent.
		q.findViewById(R.id.submit_test).performClick();
		Activity analysis = AppRunner.follow(q);
		assertTrue(analysis instanceof AnalyticsFullPaperFragment);
		assertEquals(1, analysis.getIntent().getIntExtra(AnalysisFullPaperListAdapter.ANALYSIS_FULLPAPERS_ADAPTER_MESSAGE, 0));
		// Reads back what the server stored for this user and paper.
		String stored = post("fetch_full_papers_questions_maths", "8103", "1");
		// Question 1 was sent as right with time 900 - start + 5, and question 2 as opted but
		// wrong.
		assertTrue(stored, stored.matches("(?s).*\"question_id\":1,.*\"correctly_opted_flag\":1,.*\"time_spend\":" + (900 - start + 5) + ",.*\"question_id\":2,.*\"correctly_opted_flag\":0,.*\"opted_flag\":1.*"));
		// The paper's total time is the sum of the question times: with a start of 898 that is 7 +
		// 3 = 10.
		assertEquals(900 - start + 5 + 3 + "", BackendServer.ensureStarted().paperResult("8103", 1).get("total_time_spend"));
	}

	// A jump through the question drawer restarts the question's clock and sets Previous for where it lands.
	@Test
	public void drawerJumpRestartsTheClockAndSetsPrevious() throws Exception {
		login(8108);
		FullPaperQuestion q = openPaper(papersList(), 0);
		ExpandableListView drawer = (ExpandableListView) q.findViewById(R.id.full_paper_left_drawer);
		// From question 2, a jump back to question 1 disables Previous, because question 1 is the
		// first.
		q.findViewById(R.id.next_questions).performClick();
		drawer.performItemClick(null, 0, 0);
		assertFalse(q.findViewById(R.id.previous_questions).isEnabled());
		idle(3);
		// Landing on question 3 enables Previous.
		drawer.performItemClick(null, 2, 2);
		assertTrue(q.findViewById(R.id.previous_questions).isEnabled());
		idle(4);
		bridge(q).setData("1,0,0,0");
		// Previous from question 3 goes to question 2.
		q.findViewById(R.id.previous_questions).performClick();
		assertTrue(html(q).contains("What is cos 60"));
		q.findViewById(R.id.submit_test).performClick();
		AppRunner.follow(q);
		String stored = post("fetch_full_papers_questions_maths", "8108", "1");
		// Question 3's time is 4, not 7: the three seconds spent on question 1 before the jump are
		// not carried over.
		assertTrue(stored, stored.matches("(?s).*\"question_id\":3,[^}]*\"time_spend\":4[,}].*"));
	}

	// A right swipe on a paper's first question stays there, also where question ids start above one.
	@Test
	public void swipeRightOnTheFirstQuestionStaysThere() {
		login(8109);
		Activity list = papersList();
		// Opening paper 1 once stores it, so the next open reads the local tables.
		openPaper(list, 0).onBackPressed();
		// Shifts every stored question id up by ten in both tables through the provider's UPDATE
		// path, which takes the statement as its selection.
		for (String table : new String[] { "full_paper_questions_maths", "user_fp_questions_specific_analysis_maths" })
			m_app.getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE"), null,
					"update " + table + " set question_id=question_id+10", null, null);
		FullPaperQuestion q = openPaper(list, 0);
		// A right swipe on the first question, now id 11, must keep it on screen.
		q.onSwipe(SimpleGestureFilter.SWIPE_RIGHT);
		assertTrue(html(q).contains("Q11.</b> The product of the roots"));
	}

	// A paper screen destroyed without the back key (as on rotation) leaves no timer to submit it later.
	@Test
	public void aDestroyedPaperScreenSubmitsNothingLater() {
		login(8110);
		FullPaperQuestion q = openPaper(papersList(), 0);
		q.onBackPressed();
		// A second screen for the same paper runs through its whole lifecycle to destroy without
		// the back key.
		Robolectric.buildActivity(FullPaperQuestion.class, q.getIntent()).setup().pause().stop().destroy();
		// 901 seconds outlasts paper 1's 900 seconds, which elsewhere end in the submitting toast.
		idle(901);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	// A paper whose questions cannot be fetched is not opened; the loading screen says so.
	@Test
	public void aPaperThatCannotBeFetchedIsNotOpened() throws Exception {
		login(8111);
		Activity list = papersList();
		// With the backend stopped, fetching the questions fails.
		BackendServer.ensureStarted().stop();
		try {
			click(list(list, R.id.full_papers_list_views), 0);
			Activity load = AppRunner.next();
			// Lets the loading task end and its result run on the main thread.
			AppRunner.drain();
			assertFalse(load.isFinishing());
			assertEquals("Could not load questions. Please try again.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarts the backend for later tests even when an assert fails.
			BackendServer.ensureStarted();
		}
	}

	// A paper entry missing a field partway through the server's list leaves the papers before it listed.
	@Test
	public void aPaperEntryMissingAFieldListsThePapersBeforeIt() throws Exception {
		login(8112);
		// Every request now gets this fixed reply: paper 1 complete, and paper 2 with only its id.
		HttpServer other = AppRunner.answerEveryPost("{\"success\":1,\"full_papers_maths\":[{\"paper_number_id\":1,\"total_number_of_questions\":3,"
				+ "\"total_time_taken_solve\":0,\"average_time_taken_solve\":0,\"number_of_times_opted\":0,"
				+ "\"optimum_time_required\":900},{\"paper_number_id\":2}]}");
		try {
			// Both the papers list and the analytics list still show Paper 1, although paper 2's
			// entry lacks fields.
			assertEquals("Paper 1", texts(list(papersList(), R.id.full_papers_list_views), R.id.full_paper_name));
			Activity analysis = AppRunner.start(AnalysisFullPaperList.class, new Intent(m_app, AnalysisFullPaperList.class));
			assertEquals("Paper 1", texts(list(analysis, R.id.full_papers_list_views), R.id.full_paper_name));
		} finally {
			// Frees the port and brings the usual backend back.
			other.stop(0);
			BackendServer.ensureStarted();
		}
	}

	@Test
	public void theTimersEndAndNextOnTheLastQuestionSubmitTheirPaper() throws Exception {
		login(8104);
		Activity list = papersList();
		FullPaperQuestion q = openPaper(list, 0);
		// Answers question 1 right, then lets the paper clock run.
		bridge(q).setData("0,0,1,0");
		// After 899 of 900 seconds the paper is still open.
		idle(899);
		assertFalse(q.isFinishing());
		// The last second ends the paper, which toasts and submits by itself.
		idle(1);
		assertEquals("Submitting your Test", ShadowToast.getTextOfLatestToast());
		Activity analysis = AppRunner.follow(q);
		assertEquals(1, analysis.getIntent().getIntExtra(AnalysisFullPaperListAdapter.ANALYSIS_FULLPAPERS_ADAPTER_MESSAGE, 0));
		// One right answer scores 3 marks.
		assertEquals("3", BackendServer.ensureStarted().paperResult("8104", 1).get("marks"));
		// Paper 2, left blank, scores 0.
		q = openPaper(list, 1);
		// Three Next clicks reach question 4 of paper 2; the fourth click, on the last question,
		// submits.
		for (int i = 0; i < 4; i++)
			q.findViewById(R.id.next_questions).performClick();
		assertTrue(AppRunner.follow(q) instanceof AnalyticsFullPaperFragment);
		assertEquals("0", BackendServer.ensureStarted().paperResult("8104", 2).get("marks"));
	}

	@Test
	public void oneRightOneWrongOneUnansweredScoresAndChartsAlike() throws Exception {
		login(8105);
		FullPaperQuestion q = openPaper(papersList(), 0);
		// Spends four seconds on question 1 before answering it right, then six on question 2
		// before a wrong answer; question 3 is left alone.
		idle(4);
		bridge(q).setData("0,0,1,0");
		q.findViewById(R.id.next_questions).performClick();
		idle(6);
		bridge(q).setData("0,1,0,0");
		q.findViewById(R.id.submit_test).performClick();
		FragmentActivity tabs = (FragmentActivity) AppRunner.follow(q);
		String[] times = sql("select time_taken from user_fp_questions_specific_analysis_maths order by question_id").split("\\|");
		assertEquals("6|0", times[1] + "|" + times[2]);
		// Question 1's time includes whatever passed before the idle, so it is read from the
		// table.
		float right = Float.parseFloat(times[0]);
		Map<String, String> result = BackendServer.ensureStarted().paperResult("8105", 1);
		// The totals are 1 right, 2 opted, 1 wrong, time right + 6, and 2 marks, which is one
		// fewer than the 3 a lone right answer scored.
		assertEquals("1,2,1," + (int) (right + 6) + ",2", result.get("total_correctly_opted") + "," + result.get("total_opted") + ","
				+ result.get("total_wrong_opted") + "," + result.get("total_time_spend") + "," + result.get("marks"));
		View analysis = tab(tabs, 0).getView();
		ListView answers = (ListView) tab(tabs, 1).getView().findViewById(R.id.answers_for_full_papers_items);
		Activity single = AppRunner.start(AnalyticsForFullPapers.class, new Intent(m_app, AnalyticsForFullPapers.class)
				.putExtra(FullPaperQuestion.FULL_PAPER_QUESTION_MESSAGE, 1));
		// The analysis tab of the submitted paper and the standalone AnalyticsForFullPapers screen
		// must show the same counts and charts.
		for (View screen : new View[] { analysis, single.getWindow().getDecorView() }) {
			assertEquals("3,1,2", text(screen, R.id.total_number_of_questions_full_paper_display) + ","
					+ text(screen, R.id.number_of_correctly_opted_questions_full_paper_display) + ","
					+ text(screen, R.id.number_of_opted_questions_full_paper_display));
			// One right, one wrong and one unanswered out of three gives a third each, which
			// values rounds to 33.3.
			assertEquals("[33.3, 33.3, 33.3]", values(((PieChart) screen.findViewById(R.id.percentageOpted)).getData().getDataSet()));
			// Time spent on right answers first, then on wrong ones.
			assertEquals("[" + right + ", 6.0]", values(((PieChart) screen.findViewById(R.id.timeSpendOnCorrectWrong)).getData().getDataSet()));
			BarChart bars = (BarChart) screen.findViewById(R.id.barchart);
			// Bars are labelled by question number and hold each question's time; question 3 took
			// 0.
			assertEquals("[1, 2, 3]", bars.getData().getXVals().toString());
			assertEquals("[" + right + ", 6.0, 0.0]", values(bars.getData().getDataSets().get(0)));
		}
		for (ListView rows : new ListView[] { answers, (ListView) single.findViewById(R.id.answers_for_full_papers_items) }) {
			// Correct option letters per question, then the row colours for right, wrong and
			// unanswered.
			assertEquals("C,A,B", texts(rows, R.id.correct_answer));
			assertEquals(List.of(GREEN, RED, CREAM), colours(rows, R.id.questionReview));
		}
		// A view made again on the same fragment (as on return from the back stack) charts the same times.
		Fragment first = tab(tabs, 0);
		// Detaching and then attaching tears down the fragment's view and builds it again on the
		// same instance.
		tabs.getSupportFragmentManager().beginTransaction().detach(first).commit();
		tabs.getSupportFragmentManager().executePendingTransactions();
		tabs.getSupportFragmentManager().beginTransaction().attach(first).commit();
		tabs.getSupportFragmentManager().executePendingTransactions();
		assertEquals("[" + right + ", 6.0]", values(((PieChart) first.getView().findViewById(R.id.timeSpendOnCorrectWrong)).getData().getDataSet()));
	}

	@Test
	public void analysisTabsShowThePaperOpenedFromAnalytics() throws Exception {
		login(8106);
		Activity list = papersList();
		// Paper 1 is opened but left unanswered.
		openPaper(list, 0).onBackPressed();
		FullPaperQuestion q = openPaper(list, 1);
		bridge(q).setData("0,0,1,0");
		q.findViewById(R.id.submit_test).performClick();
		FragmentActivity submitted = (FragmentActivity) AppRunner.follow(q);
		// The submitted paper 2 shows 4 questions with 1 right.
		assertPaper(submitted, "4", "1", "For which values of k");
		Activity papers = AppRunner.start(AnalysisFullPaperList.class, new Intent(m_app, AnalysisFullPaperList.class));
		// Row 0 of the analytics papers list opens paper 1, with 3 questions and none right.
		click(list(papers, R.id.full_papers_list_views), 0);
		assertPaper((FragmentActivity) AppRunner.next(), "3", "0", "The product of the roots");
		click(list(papers, R.id.full_papers_list_views), 1);
		assertPaper((FragmentActivity) AppRunner.next(), "4", "1", "For which values of k");
	}

	@Test
	public void analyticsListsFullPapersThenTopicsAndCountsATopic() {
		login(8107);
		Activity home = AppRunner.start(BaseActivityFragment.class, new Intent().putExtra("USER_DETAILS", (UserDetails) null));
		drawer(home, 1);
		// Waits for the topics list to load before moving on to analytics.
		list(home, R.id.topic_list_view);
		drawer(home, 2);
		ListView rows = (ListView) shown(home).getView().findViewById(R.id.analytics_topic_list);
		// Analytics lists Full Papers first, then the topics.
		assertEquals("Full Papers,Quadratic Equations,Trigonometry,Probability", texts(rows, R.id.analytics_topic_name));
		click(rows, 0);
		Activity papers = AppRunner.next();
		assertTrue(papers instanceof AnalysisFullPaperList);
		assertEquals("Paper 1,Paper 2", texts(list(papers, R.id.full_papers_list_views), R.id.full_paper_name));
		int id = 1;
		// Inserts four answer rows: three for Trigonometry with flags 1, 2 and 0, and one for
		// Probability.
		for (String flagAndTopic : new String[] { "1,Trigonometry", "2,Trigonometry", "0,Trigonometry", "1,Probability" }) {
			String[] f = flagAndTopic.split(",");
			// id is used and then incremented within the same expression, so each row's first two
			// columns are equal: 1, 2, 3 and 4.
			m_app.getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/INSERT"), null,
					"insert into user_specific_tw_questions_analysis_maths values(" + id + ", " + id++ + ", '" + f[1] + "', 1, " + f[0]
							+ ", 0, 0, 0, 0, 1, 0, 0)", null, null);
		}
		// Row 2 is Trigonometry.
		click(rows, 2);
		Activity topic = AppRunner.next();
		assertTrue(topic instanceof AnalyticsForTopics);
		// Trigonometry's three rows give 3 questions, 1 right (flag 1) and 2 opted (flags 1 and
		// 2); the Probability row is not counted.
		assertEquals("3,1,2", text(topic.getWindow().getDecorView(), R.id.total_number_of_questions_display) + ","
				+ text(topic.getWindow().getDecorView(), R.id.number_of_correctly_opted_questions_display) + ","
				+ text(topic.getWindow().getDecorView(), R.id.number_of_opted_questions_display));
	}

	// ---- helpers ----

	private void assertPaper(FragmentActivity analysis, String total, String right, String firstQuestion) {
		// Tab 0 holds the counts and tab 1 the answers.
		View counts = tab(analysis, 0).getView();
		assertEquals(total + "," + right, text(counts, R.id.total_number_of_questions_full_paper_display) + ","
				+ text(counts, R.id.number_of_correctly_opted_questions_full_paper_display));
		ListView answers = (ListView) tab(analysis, 1).getView().findViewById(R.id.answers_for_full_papers_items);
		// There is one answer row per question.
		assertEquals(Integer.parseInt(total), answers.getAdapter().getCount());
		assertTrue(text(row(answers, 0), R.id.question).startsWith(firstQuestion));
	}

	private void login(int userId) {
		// Stores a login session for userId with fixed details and an address built from the id.
		new SessionManager(m_app).createLoginSession(userId, "token", "Paper Tester " + userId, "Paper", "Tester", "Pune",
				"2000-01-01", "male", "secret", "0", "2026-01-01", "12", "School", "", "paper" + userId + "@mail.example",
				"0", "0", false, true);
	}

	private Activity papersList() {
		return AppRunner.start(FullPapersList.class, new Intent(m_app, FullPapersList.class));
	}

	private FullPaperQuestion openPaper(Activity list, int row) {
		// Clicks the paper's row and follows its loading screen on to the question screen.
		click(list(list, R.id.full_papers_list_views), row);
		return (FullPaperQuestion) AppRunner.follow(AppRunner.next());
	}

	private static FullPaperQuestion bridge(Activity paper) {
		// The question page's JavaScript interface named SmartStudyMaths is the question activity
		// itself; setData takes the four option flags as a comma list.
		return (FullPaperQuestion) shadowOf((WebView) paper.findViewById(R.id.question_pattern)).getJavascriptInterface("SmartStudyMaths");
	}

	private static String html(Activity paper) {
		// Returns the HTML last loaded into the question page.
		return shadowOf((WebView) paper.findViewById(R.id.question_pattern)).getLastLoadDataWithBaseURL().data;
	}

	private static int seconds(TextView timer) {
		// Splits the timer text into hours, minutes and seconds; for example 00:14:58 gives 898.
		String[] hms = timer.getText().toString().split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock so that timers due within the span fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void drawer(Activity home, int position) {
		ListView items = (ListView) home.findViewById(R.id.left_drawer);
		items.performItemClick(null, position, position);
		// Runs the fragment switch and any other work the drawer tap posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static Fragment tab(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each page fragment with the pager id and the position. The
		// wait covers pages not created yet.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		AppRunner.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Waits for the list to be filled (its loading task to end) and returns it. */
	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		AppRunner.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view for the position.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(ListView list, int position) {
		// Waits until the row exists.
		AppRunner.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// Clears earlier started activities, so that AppRunner.next returns the one this click
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row(list, position).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(text(row(list, i), id));
		return String.join(",", texts);
	}

	private static int colour(View card) {
		// Card backgrounds are GradientDrawables, and the default colour of their colour state
		// list is compared.
		return ((GradientDrawable) card.getBackground()).getColor().getDefaultColor();
	}

	private static List<Integer> colours(ListView list, int cardId) {
		List<Integer> colours = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			colours.add(colour(row(list, i).findViewById(cardId)));
		return colours;
	}

	private static List<Integer> drawerColours(Activity paper) {
		ExpandableListView drawer = (ExpandableListView) paper.findViewById(R.id.full_paper_left_drawer);
		ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
		List<Integer> colours = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			colours.add(colour(adapter.getGroupView(i, false, null, drawer).findViewById(R.id.question_text_layout)));
		return colours;
	}

	private static String values(DataSet<? extends Entry> set) {
		List<Float> values = new ArrayList<>();
		for (Entry e : set.getYVals())
			values.add(Math.round(e.getVal() * 10) / 10f);
		return values.toString();
	}

	/** Rows joined by '|', columns by ','. */
	private String sql(String select) {
		// The provider's SELECT path runs the selection string as the query, and every column is
		// read as a string.
		Cursor c = m_app.getContentResolver().query(Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT"), null, select, null, null);
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			List<String> cols = new ArrayList<>();
			for (int i = 0; i < c.getColumnCount(); i++)
				cols.add(c.getString(i));
			rows.add(String.join(",", cols));
		}
		c.close();
		return String.join("|", rows);
	}

	private static String post(String endpoint, String userId, String paper) throws Exception {
		// Posts user_id and paper_number to the named endpoint through the app's
		// HTTPConnectionHandler and returns the raw reply.
		return new HTTPConnectionHandler().postResponse("http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/" + endpoint + ".php",
				List.of(new org.apache.http.message.BasicNameValuePair("user_id", userId),
						new org.apache.http.message.BasicNameValuePair("paper_number", paper)));
	}
}
