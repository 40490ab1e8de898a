/*
 * Robolectric tests of the news feed and the discussion forum. They cover listing news headings
 * and opening details, listing posted questions, and posting questions and answers that are sent
 * with subject, date and user. They also check that empty text or a stopped backend keeps the
 * forms open with a toast, and that a news item missing a field leaves the list without an
 * adapter. Tests seed the forum by posting straight to its PHP endpoints with
 * HTTPConnectionHandler, drive the screens, then check the results both on screen and by fetching
 * the question list back from the server.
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import technologies.angular.bvms.maths.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewsForumTest {

	/**
	 * Base address of the forum's PHP scripts; postQuestion() and fetchQuestions() append the
	 * script names to it.
	 */
	private static final String FORUM = "http://www.forum-host.example/app/webroot/androidContent/";

	@Before
	public void setUp() throws Exception {
		// Each test reaches the backend through the screens or the post() helper, so it is
		// prepared before every one.
		AppRunner.backend();
	}

	@Test
	public void newsFeedListsHeadingsAndRowOpensDetails() {
		login(91101);
		BaseActivityFragment main = AppRunner.start(BaseActivityFragment.class, new Intent(app(), BaseActivityFragment.class));
		AppRunner.drain();
		// Drawer index 3 is the news feed entry, which replaces the content_frame fragment.
		AppRunner.clickDrawer(main, 3);
		Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(news instanceof NewsFeedFragment);
		ListView list = (ListView) news.getView().findViewById(R.id.news_feed_item);
		// The rows come in server order, each as heading and timestamp joined by a bar.
		assertEquals(Arrays.asList("Exam dates announced|2015-01-10", "New practice paper|2015-01-18", "Revision tips|2015-01-25"),
				rows(list, R.id.news_heading, R.id.news_timestamp));

		// Clicking the second row (index 1) is expected to open that item's details, not the first
		// item's.
		list.getAdapter().getView(1, null, list).performClick();
		Activity details = AppRunner.next();
		assertTrue(details instanceof NewsFeedDetails);
		assertEquals("New practice paper", text(details, R.id.news_details_heading));
		assertEquals("2015-01-18", text(details, R.id.news_details_date));
		assertEquals("Full paper 2 is now available in the Full Papers section.", text(details, R.id.news_details_message));
	}

	@Test
	public void forumEntryListsPostedQuestionsAndButtonOpensAsking() throws Exception {
		login(91102);
		// The date string is posted as is, and the list below shows it unchanged.
		postQuestion(91102, "What is the range of arcsin x?", "Maths", "1/2/31");
		BaseActivityFragment main = AppRunner.start(BaseActivityFragment.class, new Intent(app(), BaseActivityFragment.class));
		AppRunner.drain();
		// Drawer index 4 starts the forum as a separate activity, taken next with
		// AppRunner.next().
		AppRunner.clickDrawer(main, 4);
		Activity forum = AppRunner.next();
		assertTrue(forum instanceof DiscussionForumMain);
		AppRunner.drain();
		ListView list = (ListView) forum.findViewById(R.id.discussion_questions_list_view);
		// Index 0 holds the newest question, so the one just posted comes first.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("What is the range of arcsin x?", text(newest, R.id.discussion_question_text));
		assertEquals("Maths", text(newest, R.id.discussion_question_subject));
		assertEquals("1/2/31", text(newest, R.id.discussion_question_date));
		// With no answers the count reads in the plural, "0 answers".
		assertEquals("0 answers", text(newest, R.id.discussion_question_answers));

		forum.findViewById(R.id.discussion_ask_question_button).performClick();
		assertTrue(AppRunner.next() instanceof DiscussionForumPostQuestion);
	}

	@Test
	public void postedQuestionIsSentWithSubjectDateAndUserAndListed() throws Exception {
		// A user registered on the server gives an id to which the server can attach a first and
		// last name for the question.
		int userId = registeredUser("forum.asker@mail.example", "Isha", "Gupta");
		login(userId);
		Activity forum = forum();
		forum.findViewById(R.id.discussion_ask_question_button).performClick();
		Activity ask = AppRunner.next();
		((Spinner) ask.findViewById(R.id.discussion_topics_spinner)).setSelection(1);
		((EditText) ask.findViewById(R.id.discussion_post_question_text)).setText("Why is 0! equal to 1?");
		ask.findViewById(R.id.discussion_post_button).performClick();

		Activity back = AppRunner.follow(ask);
		assertTrue(back instanceof DiscussionForumMain);
		AppRunner.drain();
		ListView list = (ListView) back.findViewById(R.id.discussion_questions_list_view);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Why is 0! equal to 1?", text(newest, R.id.discussion_question_text));
		assertEquals("Physics", text(newest, R.id.discussion_question_subject));
		// The date is sent as today's date in the default SHORT DateFormat.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(newest, R.id.discussion_question_date));
		// The poster's name is the registered first and last name joined by a space.
		assertEquals("Isha Gupta", ((DiscussionForumSnippet) list.getAdapter().getItem(0)).question_posted_by_name);
	}

	@Test
	public void questionRowOpensAnswerScreenAndAnswerIsCounted() throws Exception {
		login(91104);
		postQuestion(91104, "How many diagonals has a hexagon?", "General", "2/3/31");
		Activity forum = forum();
		ListView list = (ListView) forum.findViewById(R.id.discussion_questions_list_view);
		DiscussionForumSnippet question = (DiscussionForumSnippet) list.getAdapter().getItem(0);
		assertEquals("How many diagonals has a hexagon?", question.question_posted);
		// Clicking a row passes that question's id to the answer screen in an int extra, read back
		// here with a default of 0.
		list.getAdapter().getView(0, null, list).performClick();

		Activity answer = AppRunner.next();
		assertTrue(answer instanceof DiscussionForumPostAnswer);
		assertEquals(question.question_posted_id,
				answer.getIntent().getIntExtra(DiscussionForumAdapter.DISCUSSION_FORUM_ANSWER_MESSAGE, 0));
		((EditText) answer.findViewById(R.id.discussion_post_answer_text)).setText("Nine: 6 * 3 / 2.");
		answer.findViewById(R.id.discussion_post_answer_button).performClick();

		Activity back = AppRunner.follow(answer);
		assertTrue(back instanceof DiscussionForumMain);
		AppRunner.drain();
		// answers() reads the count from the server, not from the screen.
		assertEquals(1, answers(question.question_posted_id));
		ListView after = (ListView) back.findViewById(R.id.discussion_questions_list_view);
		// With one answer the count reads in the singular, "1 answer".
		assertEquals("1 answer", text(after.getAdapter().getView(0, null, after), R.id.discussion_question_answers));
	}

	// Error paths

	@Test
	public void emptyQuestionOrAnswerGivesToastAndPostsNothing() throws Exception {
		login(91105);
		postQuestion(91105, "Is 1 a prime number?", "Maths", "3/4/31");
		// The count and the id are taken before the forms are tried, so any post would show as a
		// changed total.
		int questions = fetchQuestions().length();
		int questionId = fetchQuestions().getJSONObject(0).getInt("question_posted_id");

		// The form is started directly and its text is left empty.
		Activity ask = AppRunner.start(DiscussionForumPostQuestion.class, new Intent(app(), DiscussionForumPostQuestion.class));
		ask.findViewById(R.id.discussion_post_button).performClick();
		AppRunner.drain();
		assertEquals("Please Enter your Question", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// An unchanged total shows that the empty question was never posted.
		assertEquals(questions, fetchQuestions().length());

		Activity answer = AppRunner.start(DiscussionForumPostAnswer.class, new Intent(app(), DiscussionForumPostAnswer.class)
				.putExtra(DiscussionForumAdapter.DISCUSSION_FORUM_ANSWER_MESSAGE, questionId));
		// Both forms use the same toast text, so the toasts are reset; otherwise the question
		// form's toast would satisfy the next assertion.
		ShadowToast.reset();
		answer.findViewById(R.id.discussion_post_answer_button).performClick();
		AppRunner.drain();
		assertEquals("Please Enter your Question", ShadowToast.getTextOfLatestToast());
		assertFalse(answer.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, answers(questionId));
	}

	@Test
	public void failedPostKeepsQuestionAndAnswerFormsAndSaysSo() throws Exception {
		login(91107);
		Activity ask = AppRunner.start(DiscussionForumPostQuestion.class, new Intent(app(), DiscussionForumPostQuestion.class));
		// Both forms are started while the backend is still up; the answer form gets question id
		// 1.
		Activity answer = AppRunner.start(DiscussionForumPostAnswer.class, new Intent(app(), DiscussionForumPostAnswer.class)
				.putExtra(DiscussionForumAdapter.DISCUSSION_FORUM_ANSWER_MESSAGE, 1));
		// With the backend stopped, each post fails, and the finally block restarts the backend
		// even if an assertion throws.
		BackendServer.ensureStarted().stop();
		try {
			((EditText) ask.findViewById(R.id.discussion_post_question_text)).setText("Why is 0! equal to 1?");
			ask.findViewById(R.id.discussion_post_button).performClick();
			AppRunner.drain();
			assertEquals("Could not post your Question. Please try again.", ShadowToast.getTextOfLatestToast());
			assertFalse(ask.isFinishing());
			((EditText) answer.findViewById(R.id.discussion_post_answer_text)).setText("Nine: 6 * 3 / 2.");
			answer.findViewById(R.id.discussion_post_answer_button).performClick();
			AppRunner.drain();
			assertEquals("Could not post your Answer. Please try again.", ShadowToast.getTextOfLatestToast());
			assertFalse(answer.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			BackendServer.ensureStarted();
		}
	}

	@Test
	public void newsItemMissingAFieldListsNothing() throws Exception {
		login(91106);
		// The body given to answerEveryPost has one news item with only an id and a title, and the
		// list is then expected to get no adapter at all.
		HttpServer feed = AppRunner.answerEveryPost("{\"success\":1,\"news_feed_physics\":[{\"id\":1,\"title\":\"Exam dates\"}]}");
		try {
			BaseActivityFragment main = AppRunner.start(BaseActivityFragment.class, new Intent(app(), BaseActivityFragment.class));
			AppRunner.drain();
			AppRunner.clickDrawer(main, 3);
			View news = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
			assertNull(((ListView) news.findViewById(R.id.news_feed_item)).getAdapter());
		} finally {
			// The feed server is stopped with no delay before the regular backend is brought back
			// for the tests that follow.
			feed.stop(0);
			BackendServer.ensureStarted();
		}
	}

	// Helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void login(int userId) {
		// The Facebook id is empty and the last flag is true, as for a user signed in by e-mail.
		new SessionManager(app()).createLoginSession(userId, "", "Forum User", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "0 XP", false, true);
	}

	/** The forum's main screen, started as the drawer's Discussion Forum entry starts it, with its list loaded. */
	private static Activity forum() {
		Activity forum = AppRunner.start(DiscussionForumMain.class, new Intent(app(), DiscussionForumMain.class));
		// Draining lets the question list load before the test reads it.
		AppRunner.drain();
		return forum;
	}

	private static List<String> rows(ListView list, int firstId, int secondId) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, firstId) + "|" + text(row, secondId));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int registeredUser(String email, String first, String last) throws Exception {
		// The e-mail is sent both as user_name and as emailId.
		JSONObject answer = new JSONObject(post("http://www.prepsite.example/app/insert_custom_user_details_and_fetch_user_id.php",
				"user_name", email, "first_name", first, "last_name", last, "emailId", email));
		// The new id is read from the first element of the user_id_from_server array.
		return answer.getJSONArray("user_id_from_server").getJSONObject(0).getInt("user_id");
	}

	private static void postQuestion(int userId, String question, String subject, String date) throws Exception {
		// Fails the test unless the forum reports success 1 for the stored question.
		assertEquals(1, new JSONObject(post(FORUM + "insert_user_posted_question_in_sever.php", "userId", Integer.toString(userId),
				"questionPosted", question, "subjectName", subject, "datePostedOn", date)).getInt("success"));
	}

	private static JSONArray fetchQuestions() throws Exception {
		// Fetches the posted_questions array with user_id 0, as every count in these tests is
		// read.
		return new JSONObject(post(FORUM + "fetch_user_posted_questions_in_sever.php", "user_id", "0")).getJSONArray("posted_questions");
	}

	/**
	 * Searches the fetched questions for the id and returns its anwers_posted field, spelled as
	 * the server sends it. It throws AssertionError when the id is absent, so a missing question
	 * fails the test.
	 */
	private static int answers(int questionId) throws Exception {
		JSONArray questions = fetchQuestions();
		for (int i = 0; i < questions.length(); i++)
			if (questions.getJSONObject(i).getInt("question_posted_id") == questionId)
				return questions.getJSONObject(i).getInt("anwers_posted");
		throw new AssertionError("no question " + questionId);
	}

	private static String post(String url, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<>();
		// Fields come as name, value pairs; an odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new HTTPConnectionHandler().postResponse(url, pairs);
	}
}
