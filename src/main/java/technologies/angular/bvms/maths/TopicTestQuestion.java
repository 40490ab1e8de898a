/*
 * Runs one stored topic test in a WebView, one question at a time. onCreate reads the topic name
 * and paper number, and getSnippetObjReady opens a cursor over the test's questions joined to
 * their analysis rows. getValuesFromCursor copies the current row into fields, and setQuestionToUI
 * fills the question.html asset with them and starts the answer timer. The page's script calls
 * getData for the correct-option flags and setData with the user's choices; setData updates the
 * analysis row and returns whether the answer was right. Next and previous buttons and left or
 * right swipes move the cursor and redraw.
 */
package technologies.angular.bvms.maths;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the questions of one stored topic test one at a time and records each answer in
 * user_tt_question_analysis_maths.
 */
public class TopicTestQuestion extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener {

	private ActionBar actionBar;
	private String m_topicName;
	private int m_paper_id;
	/**
	 * Open for the activity's life; its position marks the current question, and navigation moves
	 * it instead of querying again.
	 */
	private Cursor m_cursor;
	private WebView questions_display;
	private Button m_nextQuestions, m_previousQuestions;
	private SimpleGestureFilter m_detector;

	private String m_question_text, m_first_option, m_second_option, m_third_option, m_forth_option, m_image_address;
	private int m_question_id, m_image_flag;
	/**
	 * The current question's correct-option flags as "1" or "0", in option order; both getData and
	 * setData read them.
	 */
	private ArrayList<String> m_answers_flag;
	private long m_startTime;

	private static ContentResolver m_conRes = null;
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.maths.provider/UPDATE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_question_list_with_webview);

		// Casts the application object to SessionManager, so the app's application class must be
		// that type.
		Tracker t = ((SessionManager)getApplication()).getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.maths.TopicTestQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());

		ArrayList<String> args = getIntent().getStringArrayListExtra(LoadTopicTestPaper.LOADTOPICTESTS_ADAPTER_MESSAGE);
		m_topicName = args.get(0);
		m_paper_id = Integer.parseInt(args.get(1));

		m_detector = new SimpleGestureFilter(this, this);
		actionBar = getSupportActionBar();
		actionBar.setTitle(m_topicName + " Paper " + m_paper_id);
		m_conRes = getContentResolver();
		setUserInterface();
		getSnippetObjReady();
	}

	private void setUserInterface() {
		questions_display = (WebView)findViewById(R.id.question_pattern);
		questions_display.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to the page's script under the name
		// SmartStudyMaths.
		questions_display.addJavascriptInterface(this, "SmartStudyMaths");
		m_nextQuestions = (Button)findViewById(R.id.next_questions);
		m_previousQuestions = (Button)findViewById(R.id.previous_questions);
		m_previousQuestions.setEnabled(false);
	}

	private void getSnippetObjReady() {
		// The join keeps only questions with an analysis row for the same topic, paper and
		// question id. Ordering by ttq.id gives creation order, since CreateTopicTest numbers a
		// test's rows upward.
		m_cursor = m_conRes.query(selectUri, dummy, "select ttq.question_id, ttq.question, ttq.first_option, ttq.second_option, ttq.third_option, ttq.forth_option," +
				" ttq.answer_first_opt_flag, ttq.answer_second_opt_flag, ttq.answer_third_opt_flag, ttq.answer_forth_opt_flag, ttq.image_flag, ttq.image_address" +
				" from topic_test_questions_maths as ttq, user_tt_question_analysis_maths as ttqa" +
				" where ttq.topic_name = " + DatabaseUtils.sqlEscapeString(m_topicName) + " and ttq.topic_test_id = " + m_paper_id +
				" and ttqa.topic_name = ttq.topic_name and ttqa.question_id = ttq.question_id and ttqa.topic_test_id = ttq.topic_test_id" +
				" order by ttq.id;", dummy, "");
		if (m_cursor == null || !m_cursor.moveToFirst()) {
			Toast.makeText(this, "No questions in this test", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// With a single question, the next button starts disabled.
		m_nextQuestions.setEnabled(!m_cursor.isLast());
		getValuesFromCursor();
		setQuestionToUI();
	}

	private void getValuesFromCursor() {
		m_question_id = m_cursor.getInt(0);
		m_question_text = m_cursor.getString(1);
		m_first_option = m_cursor.getString(2);
		m_second_option = m_cursor.getString(3);
		m_third_option = m_cursor.getString(4);
		m_forth_option = m_cursor.getString(5);
		m_answers_flag = new ArrayList<String>(4);
		// Columns 6 to 9 are the four answer flags; any value other than 1 counts as not correct.
		for (int i = 6; i <= 9; i++)
			m_answers_flag.add(m_cursor.getInt(i) == 1 ? "1" : "0");
		m_image_flag = m_cursor.getInt(10);
		m_image_address = m_cursor.getString(11);
	}

	@JavascriptInterface
	public String getData() {
		return addToJson(m_answers_flag);
	}

	/**
	 * Joins the items with commas inside brackets without quoting, so numeric items give a JSON
	 * array: "1","0","0","1" becomes [1,0,0,1], and an empty list gives [].
	 */
	private String addToJson(ArrayList<String> answersToQuestions) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < answersToQuestions.size(); i++) {
			if (i > 0)
				sb.append(",");
			sb.append(answersToQuestions.get(i));
		}
		sb.append("]");
		return sb.toString();
	}

	@JavascriptInterface
	public String setData(String answers_opted_by_user) {
		// Needs at least four comma-separated numbers; fewer values or a non-number throws before
		// anything is stored.
		String[] opted_options_flag = answers_opted_by_user.split(",");
		int[] opted = new int[4];
		int correctly_opted_flag = 1;
		for (int i = 0; i < 4; i++) {
			// Correct only if all four choices match the flags. With flags 1,0,0,1, "1,0,0,1"
			// gives 1 and "1,0,0,0" gives 0; any value other than 1 counts as not chosen.
			opted[i] = Integer.parseInt(opted_options_flag[i].trim()) == 1 ? 1 : 0;
			if (opted[i] != Integer.parseInt(m_answers_flag.get(i)))
				correctly_opted_flag = 0;
		}
		// Whole seconds since the question was last drawn, truncated: 4,900 ms stores 4.
		int diff = (int)((System.currentTimeMillis() - m_startTime) / 1000);

		String sql_update_query = "update user_tt_question_analysis_maths set correctly_opted_flag=" + correctly_opted_flag +
				", first_option_opted_flag=" + opted[0] + ", second_option_opted_flag=" + opted[1] +
				", third_option_opted_flag=" + opted[2] + ", forth_option_opted_flag=" + opted[3] +
				", time_taken=" + diff + ", opted_flag=1 where question_id=" + m_question_id +
				" and topic_test_id=" + m_paper_id + " and topic_name=" + DatabaseUtils.sqlEscapeString(m_topicName);
		// Each call overwrites the row, so the last answer given for a question is the one kept.
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
		ArrayList<String> m_sendingCorrectOrNot = new ArrayList<String>(1);
		m_sendingCorrectOrNot.add(Integer.toString(correctly_opted_flag));
		// Replies [1] or [0] so the page can mark the answer.
		return addToJson(m_sendingCorrectOrNot);
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	private void setQuestionToUI() {
		try {
			InputStream is = getAssets().open("question.html");
			int length = is.available();
			byte[] data = new byte[length];
			is.read(data);
			is.close();
			String template = new String(data);

			// Every text placeholder is HTML-escaped, so characters such as < or & in a question
			// show literally instead of becoming markup.
			String html = template.replace("{{ QUESTION }}", TextUtils.htmlEncode(m_question_text));
			html = html.replace("{{ QUESTIONNUM }}", Integer.toString(m_cursor.getPosition() + 1)).replace("{{ OPTIONONE }}", TextUtils.htmlEncode(m_first_option));
			html = html.replace("{{ OPTIONTWO }}", TextUtils.htmlEncode(m_second_option));
			html = html.replace("{{ OPTIONTHREE }}", TextUtils.htmlEncode(m_third_option)).replace("{{ OPTIONFOUR }}", TextUtils.htmlEncode(m_forth_option));
			String imageAddress, widthImage;
			// Only an image flag of exactly 1 shows an image, 400 wide; otherwise the tag gets a
			// blank address and width 0.
			if (m_image_flag == 1) {
				imageAddress = "http://www.quizhost.example/app/webroot/img/" + m_image_address;
				widthImage = "400";
			} else {
				imageAddress = " ";
				widthImage = "0";
			}
			html = html.replace("{{ QUESTIONIMGTAG }}", TextUtils.htmlEncode(imageAddress));
			html = html.replace("{{ WIDTHIMAGE }}", widthImage);

			// The base URL makes the page's relative script and style links resolve under the
			// preview host, which the client below answers from the assets.
			questions_display.loadDataWithBaseURL("http://preview.mathdown/", html, "text/html", "UTF-8", null);
			questions_display.setWebViewClient(new WebViewClient() {

				// Serves the scripts and styles of the page from the assets
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					// Any other URL returns null, so the WebView fetches it itself, as it does for
					// the question image.
					if (url.startsWith("http://preview.mathdown")) {
						try {
							// The type is chosen by suffix alone: paths ending in js go out as
							// script and all others as CSS, with the path after the host naming
							// the asset.
							return new WebResourceResponse(url.endsWith("js") ? "text/javascript" : "text/css", "utf-8",
									getAssets().open(url.substring("http://preview.mathdown/".length())));
						} catch (IOException e) {
							Log.e(getClass().getSimpleName(), e.getMessage(), e);
						}
					}
					return null;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Typesets the math with MathJax once the page has loaded, so formulas in the
					// question and options render.
					questions_display.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_startTime = System.currentTimeMillis();
	}

	public void onPreviousClicked(View view) {
		if (m_cursor == null || m_cursor.isFirst())
			return;
		m_cursor.moveToPrevious();
		m_previousQuestions.setEnabled(!m_cursor.isFirst());
		m_nextQuestions.setEnabled(true);
		getValuesFromCursor();
		setQuestionToUI();
	}

	public void onNextClicked(View view) {
		if (m_cursor == null || m_cursor.isLast())
			return;
		m_cursor.moveToNext();
		m_nextQuestions.setEnabled(!m_cursor.isLast());
		m_previousQuestions.setEnabled(true);
		getValuesFromCursor();
		setQuestionToUI();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch reaches the gesture filter first and then normal dispatch, so the buttons
		// and the WebView still get their touches.
		this.m_detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
			// A left swipe (finger moving left) shows the next question and a right swipe the
			// previous one; up and down swipes do nothing.
			case SimpleGestureFilter.SWIPE_LEFT: onNextClicked(null); break;
			case SimpleGestureFilter.SWIPE_RIGHT: onPreviousClicked(null); break;
		}
	}

	@Override
	public void onDoubleTap() {}
}
