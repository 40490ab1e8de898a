/*
 * Runs a timed full-paper maths test. It loads one paper's questions and the user's per-question
 * answer rows through a content provider, then shows each question in a WebView built from an HTML
 * asset template. The page's script calls back into the activity through a JavaScript bridge to
 * read the correct-option flags and to store the user's choices. Next/Previous buttons, swipes and
 * the drawer list all move one shared cursor. A countdown sized from the paper's optimum time
 * records remaining seconds for per-question timing and submits when it ends; submission chains a
 * per-question upload task and then a summary task before opening the analysis screen.
 */
package technologies.angular.bvms.maths;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the swipe listener for its own SimpleGestureFilter, so gestures reach onSwipe
 * below.
 */
public class  FullPaperQuestion extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener{
	public final static String FULL_PAPER_QUESTION_MESSAGE = "technologies.angular.bvms.maths.full_paper_question_message";

	private ActionBar actionBar;
	private int m_paperNumber;
	private ActionBarDrawerToggle m_DrawerToggle;
	private ExpandableListView expListView;
	private ExpandableListAdapter listAdapter;

	private List<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;
	private int[] mIcon;
	private CheckBox m_first_option_display, m_second_option_display,
			m_third_option_display, m_forth_option_display;
	private Button m_nextQuestions, m_previousQuestions, m_submitButton;

	private PrepGuruCountDownTimer countDownTimer;
	private Cursor cursor;
	/**
	 * Static and assigned in onCreate before any query; every query in the activity and in both
	 * submit tasks goes through it.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Passed as both the projection and the selection arguments on every provider call, while the
	 * complete SQL statement travels in the selection string.
	 */
	private static String[] dummy = new String[] { "a", "b" };
	/**
	 * Read statements go to this URI and return a cursor. Write statements go to updateUri, but
	 * still through query(), and its returned cursor is ignored.
	 */
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.maths.provider/SELECT");
	private static Uri updateUri = Uri
			.parse("content://technologies.angular.bvms.maths.provider/UPDATE");

	private DrawerLayout m_DrawerLayout;

	private WebView questions_display;
	private TextView questions_display_textview, level_display, timer_display,
			question_id_display, favorite_display;
	private String m_question_text, m_image_address, m_first_option,
			m_second_option, m_third_option, m_forth_option,
			m_type_of_question;

	/**
	 * Texts of the correct options for the current question, in option order.
	 */
	private ArrayList<String> m_answers;
	/**
	 * Always exactly four "0"/"1" strings, one per option from first to fourth; getData sends them
	 * to the page and setData compares against them.
	 */
	private ArrayList<String> m_answers_flag;
	/**
	 * The four flags the page last sent through setData, parsed to integers.
	 */
	private ArrayList<Integer> m_answer_user_opted;
	/**
	 * Option texts the user had already chosen for the current row, rebuilt from the stored opted
	 * flags each time a row is read.
	 */
	private ArrayList<String> m_answer_opted;
	private SimpleGestureFilter m_detector;

	/**
	 * remaningTime holds the timer's seconds left and is refreshed each tick.
	 * startTimeAtThisQuestion is that value when the current question appeared, so the difference
	 * between them is the time spent. For example, a question shown at 1800 and answered at 1740
	 * records 60 seconds.
	 */
	private int timeTakenAtThisQuestion, optimumTimeRequired, remaningTime,
			startTimeAtThisQuestion, m_number_of_questions_at_time;
	private int m_question_id, m_image_flag, m_level_of_question, m_userId,
			m_favorite, m_correctly_opted_flag;

	/**
	 * Tick period in milliseconds; onTick updates the clock text once per tick.
	 */
	private int interval = 1000; // 1 Second

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_paper_question_list_with_webview);
		Tracker t = ((SessionManager) getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.maths.FullPaperQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
		Intent m_intent = getIntent();
		// Paper number falls back to 0 when the launching intent carries no extra, and every later
		// query filters on it.
		m_paperNumber = m_intent.getIntExtra(
				"technologies.angular.bvms.maths.loadfullpap_server_message",
				0);
		actionBar = getSupportActionBar();
		actionBar.setTitle("Paper " + Integer.toString(m_paperNumber));

		m_conRes = this.getContentResolver();
		// Stays 0 unless a logged-in session stores a non-zero USER_ID; this value is posted as
		// user_id on submit.
		m_userId = 0;
		SessionManager m_sessionManager = new SessionManager(this);
		if (m_sessionManager.isLoggedIn()) {
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if (m_sharedPref.getInt("USER_ID", 0) != 0)
				m_userId = m_sharedPref.getInt("USER_ID", 0);
		}

		m_detector = new SimpleGestureFilter(this, this);
		
		// Resets every answer row of this paper before anything is read, so the drawer icons and
		// stored choices start blank on each attempt.
		updateFullPaperDataInSqlLite();
		// Must run before getSnippetObjReady, because setQuestionToUI draws into the WebView and
		// buttons found here.
		setUserInterface();
		// The optimum time is read in seconds and is scaled to milliseconds for the timer below.
		Cursor fullPaperdetailsCursor = m_conRes.query(
				selectUri,
				dummy,
				"select optimum_time_required from fp_list_maths where paper_number_id='"
						+ m_paperNumber + "';", dummy, "");
		if (fullPaperdetailsCursor != null && fullPaperdetailsCursor.moveToFirst()) {
			optimumTimeRequired = fullPaperdetailsCursor.getInt(0);
			// The first question's time is measured from the full duration, since remaningTime is
			// only set on the first tick.
			startTimeAtThisQuestion = optimumTimeRequired;
		} else
			optimumTimeRequired = 0;
		// When no row is found or the time is 0, no questions are loaded and no timer starts, so
		// the shared cursor stays unset.
		if (optimumTimeRequired != 0) {
			getSnippetObjReady();
			// A paper with an optimum time of 1800 gives a 1,800,000 ms countdown that ticks every
			// 1000 ms.
			countDownTimer = new PrepGuruCountDownTimer(
					optimumTimeRequired * 1000, interval);
			countDownTimer.start();
		}

		// Starts the same upload chain that the timer's finish and Next on the last question also
		// start.
		m_submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new UpdateFpAnalaysis().execute(Integer.toString(m_userId),
						Integer.toString(m_paperNumber));
			}
		});

		m_DrawerLayout = (DrawerLayout) findViewById(R.id.full_paper_drawer_layout);
		// The toggle is only created on API 11 and above; onOptionsItemSelected checks the same
		// condition before using it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Create a ActionBarDrawerToggle with Action bar icon
			m_DrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout,
					R.drawable.maths, R.string.drawer_open, R.string.drawer_close) {
				// Called when a Drawer is closed
				public void onDrawerClosed(View view) {
					// Keeps the paper title in place whether the drawer is open or closed.
					actionBar.setTitle("Paper " + Integer.toString(m_paperNumber));
				}

				// Called when a Drawer is opened
				public void onDrawerOpened(View drawerView) {
					actionBar.setTitle("Paper " + Integer.toString(m_paperNumber));
				}
			};
			m_DrawerLayout.setDrawerListener(m_DrawerToggle);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	

	/**
	 * Zeroes the flags, time and opted marker for every question of this paper through the update
	 * URI; the favorite column is not touched.
	 */
	private void updateFullPaperDataInSqlLite() {
		String sql_update_query = "update user_fp_questions_specific_analysis_maths set correctly_opted_flag=0, first_option_opted_flag=0, second_option_opted_flag=0, third_option_opted_flag=0, forth_option_opted_flag=0, time_taken=0, opted_flag=0 where " +
				"paper_number_id='"+m_paperNumber+"'";
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Guarded by the same API check as in onCreate, because the toggle only exists when that
		// check passed.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Activate the navigation drawer toggle
			if (m_DrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the list data and creates a new adapter on each call. setQuestionToUI calls it on
	 * every question change, so the icons follow the current question and the answered state.
	 */
	private void getNavigationDrawer() {
		expListView = (ExpandableListView) findViewById(R.id.full_paper_left_drawer);
		prepareListDataFullPaper();
		// setting list adapter
		listAdapter = new ExpandableListAdapter(this, listDataHeader,
				listDataChild, mIcon);
		expListView.setAdapter(listAdapter);
		// Listview Group click listener
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Every header maps to a null child list, so a tap selects a question only when
				// the adapter reports no children for that group. Returning true consumes the
				// click so the group does not expand.
				if (listAdapter.getChildrenCount(groupPosition) == 0)
					// only trigger group position if it has no children/subgroups;
					selectQuestion(groupPosition);

				return true;
			}
		});

		// Listview on child click listener
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child clicks are left unhandled.
				return false;
			}
		});

	}

	/**
	 * Uses the list position directly as the cursor position. This relies on the drawer query and
	 * the question cursor listing the rows in the same order.
	 */
	private void selectQuestion(int groupPosition) {
		// Time for the newly chosen question counts from this moment.
		startTimeAtThisQuestion = remaningTime;
		cursor.moveToPosition(groupPosition);
		// The Previous button is disabled on the first row and enabled everywhere else.
		if (cursor.isFirst())
			setPreviousInvisible();
		else
			setPreviousVisible();
		getValuesFromCursor();
		setQuestionToUI();
		m_DrawerLayout.closeDrawer(expListView);
	}

	/*
	 * Preparing the list data
	 */
	private void prepareListDataFullPaper() {

		// Uses the same three-table join as getSnippetObjReady, but reads only the id, the
		// question text and the opted flag.
		Cursor m_questionCursor = m_conRes
				.query(selectUri,
						dummy,
						"select fpq.question_id, fpq.question, fpqa.opted_flag from full_paper_questions_maths as fpq, "
								+ "user_fp_questions_specific_analysis_maths as fpqa, "
								+ "type_of_questions as fpqn where fpq.paper_number_id='"
								+ m_paperNumber
								+ "' and fpqn.type_of_question_id=fpq.type_of_question_id and fpqa.question_id=fpq.question_id "
								+ "and fpqa.paper_number_id=fpq.paper_number_id;",
						dummy, "");
		m_questionCursor.moveToFirst();
		int count = m_questionCursor.getCount();

		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		// One icon code per row: 0 means not answered, 2 means answered, and 1 marks the question
		// now on screen, overriding the other two.
		mIcon = new int[count];
		for (int i = 0; i < count; i++) {
			String question_text = m_questionCursor.getString(1);
			int opted = m_questionCursor.getInt(2);
			listDataHeader.add(question_text);
			if (opted == 0)
				mIcon[i] = 0;
			else
				mIcon[i] = 2;
			// A current question that was already answered still shows 1, because this check runs
			// after the opted check.
			if (m_questionCursor.getInt(0) == m_question_id)
				mIcon[i] = 1;
			// Question text is the map key, so two questions with identical text share one entry,
			// though each still gets its own header.
			listDataChild.put(listDataHeader.get(i), null);
			m_questionCursor.moveToNext();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void setUserInterface() {
		questions_display = (WebView) findViewById(R.id.question_pattern);
		questions_display.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to the page's script under the name SmartStudyMaths, making
		// getData, setData and showToast callable from the HTML.
		questions_display.addJavascriptInterface(this, "SmartStudyMaths");
		m_nextQuestions = (Button) findViewById(R.id.next_questions);
		m_previousQuestions = (Button) findViewById(R.id.previous_questions);
		// The test opens on its first question, so Previous starts disabled.
		m_previousQuestions.setEnabled(false);
		timer_display = (TextView) findViewById(R.id.countdown_timer_display);
		m_submitButton = (Button) findViewById(R.id.submit_test);
	}

	/**
	 * Opens the shared cursor that every navigation method moves. getValuesFromCursor reads its
	 * columns by position from 0 to 19, so the select list order must stay in step with that
	 * method.
	 */
	private void getSnippetObjReady() {
		cursor = m_conRes
				.query(selectUri,
						dummy,
						"select fpq.question_id, fpq.question, fpq.first_option, fpq.second_option, fpq.third_option,"
								+ " fpq.forth_option, fpq.answer_first_opt_flag, fpq.answer_second_opt_flag,"
								+ " fpq.answer_third_opt_flag, fpq.answer_forth_opt_flag, fpq.image_flag, fpq.image_address,"
								+ "fpqn.type_of_question_name,fpqa.first_option_opted_flag, fpqa.second_option_opted_flag,"
								+ " fpqa.third_option_opted_flag, fpqa.forth_option_opted_flag, fpqa.favorite,fpqa.correctly_opted_flag, "
								+ "fpq.question_level from full_paper_questions_maths as fpq, user_fp_questions_specific_analysis_maths as fpqa, "
								+ "type_of_questions as fpqn where fpq.paper_number_id='"
								+ m_paperNumber
								+ "' and fpqn.type_of_question_id=fpq.type_of_question_id and fpqa.question_id=fpq.question_id "
								+ "and fpqa.paper_number_id=fpq.paper_number_id;", dummy,"");
		// On success the cursor is left on its first row, which the first question display then
		// reads.
		if (cursor != null && cursor.moveToFirst()) {
			m_number_of_questions_at_time = cursor.getCount();
		} else
			m_number_of_questions_at_time = 0;
		// With zero rows nothing is drawn, and the cursor is still stored for later navigation.
		if (m_number_of_questions_at_time != 0) {
			getValuesFromCursor();
			setQuestionToUI();
		}
	}

	/**
	 * Copies the cursor's current row into the fields that the UI and the bridge use. Columns 6 to
	 * 9 are the correct-answer flags and columns 13 to 16 are the user's stored choices. For
	 * example, flags 0,1,0,1 give m_answers_flag ["0","1","0","1"] and m_answers holding the
	 * second and fourth option texts.
	 */
	private void getValuesFromCursor() {
		int num_of_answers = 0;
		m_question_id = cursor.getInt(0);
		m_question_text = cursor.getString(1);
		m_first_option = cursor.getString(2);
		m_second_option = cursor.getString(3);
		m_third_option = cursor.getString(4);
		m_forth_option = cursor.getString(5);
		m_answers = new ArrayList<String>();
		m_answers_flag = new ArrayList<String>(4);
		// Only a stored value of exactly 1 counts as a correct option; every other value records
		// "0".
		if (cursor.getInt(6) == 1) {
			num_of_answers++;
			m_answers.add(m_first_option);
			m_answers_flag.add(Integer.toString(1));
		} else
			m_answers_flag.add(Integer.toString(0));
		if (cursor.getInt(7) == 1) {
			num_of_answers++;
			m_answers.add(m_second_option);
			m_answers_flag.add(Integer.toString(1));
		} else
			m_answers_flag.add(Integer.toString(0));
		if (cursor.getInt(8) == 1) {
			num_of_answers++;
			m_answers.add(m_third_option);
			m_answers_flag.add(Integer.toString(1));
		} else
			m_answers_flag.add(Integer.toString(0));
		if (cursor.getInt(9) == 1) {
			num_of_answers += 1;
			m_answers.add(m_forth_option);
			m_answers_flag.add(Integer.toString(1));
		} else
			m_answers_flag.add(Integer.toString(0));
		m_image_flag = cursor.getInt(10);
		m_image_address = cursor.getString(11);
		m_type_of_question = cursor.getString(12);
		m_answer_opted = new ArrayList<String>();
		if (cursor.getInt(13) == 1) {
			m_answer_opted.add(m_first_option);
		}
		if (cursor.getInt(14) == 1) {
			m_answer_opted.add(m_second_option);
		}
		if (cursor.getInt(15) == 1) {
			m_answer_opted.add(m_third_option);
		}
		if (cursor.getInt(16) == 1) {
			m_answer_opted.add(m_forth_option);
		}
		m_favorite = cursor.getInt(17);
		m_correctly_opted_flag = cursor.getInt(18);
		m_level_of_question = cursor.getInt(19);
	}

	@JavascriptInterface
	public String getData() {
		return addToJson(m_answers_flag).toString();
	}

	/**
	 * Joins the entries with commas inside brackets without quoting them. The result is a JSON
	 * array only when every entry is numeric, and an empty list gives "[]".
	 */
	private String addToJson(ArrayList<String> answersToQuestions) {
		StringBuffer sb = new StringBuffer();

		sb.append("[");

		for (int i = 0; i < answersToQuestions.size(); i++) {
			String answer = answersToQuestions.get(i);
			if (i > 0)
				sb.append(",");
			sb.append(answer);
		}
		sb.append("]");

		return sb.toString();
	}

	@JavascriptInterface
	public String setData(String answers_opted_by_user) throws JSONException {
		List<String> opted_options_flag = Arrays.asList(answers_opted_by_user
				.split(","));
		int first_opted_option = 0, second_opted_option = 0, third_opted_option = 0, forth_opted_option = 0;
		m_answer_user_opted = new ArrayList<Integer>(opted_options_flag.size());
		for (int i = 0; i < opted_options_flag.size(); i++) {
			Integer opted_flag_user = Integer
					.parseInt(opted_options_flag.get(i));
			m_answer_user_opted.add(opted_flag_user);
		}
		// Only a value of 1 is stored as chosen; any other number counts as not chosen.
		if (m_answer_user_opted.get(0) == 1)
			first_opted_option = 1;
		if (m_answer_user_opted.get(1) == 1)
			second_opted_option = 1;
		if (m_answer_user_opted.get(2) == 1)
			third_opted_option = 1;
		if (m_answer_user_opted.get(3) == 1)
			forth_opted_option = 1;
		// The Integer returned by get() is unboxed against the parsed int, so the comparison is
		// numeric. The answer counts as correct only when all four flags match exactly: with
		// correct flags 0,1,0,1, a choice of 0,1,0,0 scores 0.
		if (m_answer_user_opted.get(0) == Integer.parseInt(m_answers_flag.get(0))
				&& m_answer_user_opted.get(1) == Integer.parseInt(m_answers_flag.get(1))
				&& m_answer_user_opted.get(2) == Integer
						.parseInt(m_answers_flag.get(2))
				&& m_answer_user_opted.get(3) == Integer
						.parseInt(m_answers_flag.get(3)))
			m_correctly_opted_flag = 1;
		else
			m_correctly_opted_flag = 0;
		// For example, 1800 at display and 1755 now gives 45 seconds. Reaching this question again
		// later and answering overwrites the stored time with the new interval.
		timeTakenAtThisQuestion = startTimeAtThisQuestion - remaningTime;
		String sql_update_query = "update user_fp_questions_specific_analysis_maths set correctly_opted_flag='"
				+ m_correctly_opted_flag
				+ "', first_option_opted_flag='"
				+ first_opted_option
				+ "', second_option_opted_flag='"
				+ second_opted_option
				+ "', third_option_opted_flag='"
				+ third_opted_option
				+ "', forth_option_opted_flag='"
				+ forth_opted_option
				+ "', time_taken='"
				+ timeTakenAtThisQuestion
				+ "', opted_flag=1 where question_id='"
				+ m_question_id + "' and paper_number_id='" + m_paperNumber + "'";
		// Also sets opted_flag to 1, which the drawer turns into the answered icon and the summary
		// counts as attempted.
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
		ArrayList<String> m_sendingCorrectOrNot = new ArrayList<String>(1);
		m_sendingCorrectOrNot.add(Integer.toString(m_correctly_opted_flag));
		// Tells the page the result as "[1]" for correct or "[0]" for wrong.
		return addToJson(m_sendingCorrectOrNot).toString();
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setQuestionToUI() {
		String question_text_display, first_option_display, second_option_display, third_option_display, forth_option_display, widthImage;
		int question_number;
		getNavigationDrawer();
		Log.i("Hi Reached In To get", "Questions in UI");
		try {
			question_text_display = m_question_text;
			first_option_display = m_first_option;
			second_option_display = m_second_option;
			third_option_display = m_third_option;
			forth_option_display = m_forth_option;
			question_number = m_question_id;
			// Reads the whole template asset in one pass and decodes it into a string for
			// placeholder replacement.
			InputStream is = getAssets().open("fullPaper.html");

			int length = is.available();
			byte[] data = new byte[length];
			is.read(data);
			String template = new String(data);

			// Question and option texts are HTML-encoded so that characters like < or & show as
			// text and do not become markup. The question number is inserted as a plain integer.
			String html = template.replace("{{ QUESTION }}",
					TextUtils.htmlEncode(question_text_display));
			html = html.replace("{{ QUESTIONNUM }}",
					Integer.toString(question_number)).replace(
					"{{ OPTIONONE }}", TextUtils.htmlEncode(first_option_display));
			html = html.replace("{{ OPTIONTWO }}", TextUtils.htmlEncode(second_option_display));
			html = html.replace("{{ OPTIONTHREE }}", TextUtils.htmlEncode(third_option_display))
					.replace("{{ OPTIONFOUR }}", TextUtils.htmlEncode(forth_option_display));
			// An image flag of 1 turns the stored file name into a full server address at width
			// 350. Any other value blanks the address and sets width 0, which hides the image in
			// the template.
			if (m_image_flag == 1) {
				m_image_address = "http://www.studyportal.example/app/webroot/img/"
						+ m_image_address;
				widthImage = "350";
			} else {
				widthImage = "0";
				m_image_address = "";
			}
			html = html.replace("{{ QUESTIONIMGTAG }}", TextUtils.htmlEncode(m_image_address));
			html = html.replace("{{ WIDTHIMAGE }}", widthImage);

			// The base URL makes the template's relative script and style references resolve under
			// that prefix, where shouldInterceptRequest serves them from the assets.
			questions_display.loadDataWithBaseURL(
					"http://preview.mathdown/", html, "text/html", "UTF-8", null);
			questions_display.setWebViewClient(new WebViewClient() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public WebResourceResponse shouldInterceptRequest(
						WebView view, String url) {
					// serve requests to the fake base url from the local assets
					if (url.startsWith("http://preview.mathdown")) {
						try {
							// strip off the fake base url and use the local file
							String type = "text/css";
							// Any URL ending in "js" is served as JavaScript; every other
							// intercepted file is labelled CSS.
							if (url.endsWith("js"))
								type = "text/javascript";

							// Removing the base prefix leaves the asset path, so a request for the
							// base plus "a/b.js" opens the asset "a/b.js".
							String p = url
									.substring("http://preview.mathdown/"
											.length());

							return new WebResourceResponse(type,
									"utf-8", getAssets().open(p));
						} catch (IOException e) {
							Log.e(getClass().getSimpleName(),
									e.getMessage(), e);
						}
					}
					// Null lets the WebView fetch every URL outside the base prefix, and any asset
					// that failed to open, in its usual way.
					return null;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// render the math once the page is loaded
					questions_display
							.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				}
			});
			if (m_correctly_opted_flag != 0) {
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Assumes the cursor is not on the first row. The button is disabled there, and onSwipe checks
	 * isFirst before calling this.
	 */
	public void onPreviousClicked(View view) {
		startTimeAtThisQuestion = remaningTime;
		cursor.moveToPrevious();
		if (cursor.isFirst())
			setPreviousInvisible();
		getValuesFromCursor();
		setQuestionToUI();
		// Next is enabled again after stepping back.
		setNextVisible();
	}

	public void onNextClicked(View view) {
		startTimeAtThisQuestion = remaningTime;
		// Next on the last row submits the paper and does not move the cursor.
		if (cursor.isLast()) {
			new UpdateFpAnalaysis().execute(Integer.toString(m_userId),
					Integer.toString(m_paperNumber));
		} else {
			setPreviousVisible();
			cursor.moveToNext();
			getValuesFromCursor();
			setQuestionToUI();
		}
	}

	private void setNextVisible() {
		m_nextQuestions.setEnabled(true);
	}

	private void setPreviousInvisible() {
		m_previousQuestions.setEnabled(false);
	}

	private void setPreviousVisible() {
		m_previousQuestions.setEnabled(true);
	}

	public class PrepGuruCountDownTimer extends CountDownTimer {
		public PrepGuruCountDownTimer(long startTimeInMills,
				long countDownInterval) {
			super(startTimeInMills, countDownInterval);
		}

		@SuppressLint({"DefaultLocale", "DefaultLocale"})
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds are truncated, so 1,799,500 ms stores 1799.
			remaningTime = (int) (millisUntilFinished / 1000);
			// Splits the milliseconds into hours, minutes within the hour and seconds within the
			// minute. For example, 3,725,000 ms shows 01:02:05.
			String timeInHMS = String.format(
					"%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
					TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
							- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
									.toHours(millisUntilFinished)),
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(millisUntilFinished)));
			timer_display.setText(timeInHMS);
		}

		@Override
		public void onFinish() {
			// Running out of time submits the paper automatically through the same upload chain.
			Toast.makeText(FullPaperQuestion.this, "Submitting your Test",
					Toast.LENGTH_SHORT).show();
			new UpdateFpAnalaysis().execute(Integer.toString(m_userId),
					Integer.toString(m_paperNumber));
		}
	}

	@Override
	public void onBackPressed() {
		// Stopping the timer here keeps onFinish from submitting after the user has left the
		// screen.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Same cancel on destroy, so no tick touches views of a finished activity.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * First step of submission: uploads every question row of the paper one POST at a time, then
	 * starts the summary task if all succeed.
	 */
	class UpdateFpAnalaysis extends AsyncTask<String, String, String>
	{
		private ProgressDialog pDialog;
		private static final String url_updateFullPaperAnalysis_maths =
"http://www.studyportal.example/app/webroot/technologiesBvmsAndroidContentFinal/update_FullPapers_analysis_maths.php";
		/**
		* Before starting background thread Show Progress Dialog
		* */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FullPaperQuestion.this);
			pDialog.setMessage("Submitting Paper. Please wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed, so the user waits for the upload to finish.
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/**
		* Posting the answers of every question of the paper to the server
		* */
		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection_full_paper = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_full_paper = new ArrayList<NameValuePair>();
			// Parameters arrive in this order: user id, then paper number.
			String userId = params[0];
			String paperId = params[1];
			Integer.parseInt(paperId);
			// Reads every column, and the loop picks them by position 2 to 10, so it depends on
			// the analysis table's column order.
			Cursor cursor =
			m_conRes.query(selectUri, dummy,
"select * from user_fp_questions_specific_analysis_maths where paper_number_id='"+paperId+"'"
	, dummy, "");
			String questionId, correctlyOptedFlag, firstOptedOption, secondOptedOption, thirdOptedOption, forthOptedOption,
			favoriteFlag, timeTaken, optedFlag;
			int n = cursor.getCount();
			int question_id, correctly_opted_flag, first_option_opted_flag, second_option_opted_flag, third_option_opted_flag,
			forth_option_opted_flag, favorite, time_taken, opted_flag;
			cursor.moveToFirst();
			for(int i=0; i<n; i++) {
				question_id = cursor.getInt(2);
				correctly_opted_flag = cursor.getInt(3);
				first_option_opted_flag = cursor.getInt(4);
				second_option_opted_flag = cursor.getInt(5);
				third_option_opted_flag = cursor.getInt(6);
				forth_option_opted_flag = cursor.getInt(7);
				favorite = cursor.getInt(8);
				time_taken = cursor.getInt(9);
				opted_flag = cursor.getInt(10);
				questionId = Integer.toString(question_id);
				correctlyOptedFlag = Integer.toString(correctly_opted_flag);
				firstOptedOption = Integer.toString(first_option_opted_flag);
				secondOptedOption = Integer.toString(second_option_opted_flag);
				thirdOptedOption = Integer.toString(third_option_opted_flag);
				forthOptedOption = Integer.toString(forth_option_opted_flag);
				favoriteFlag = Integer.toString(favorite);
				timeTaken = Integer.toString(time_taken);
				optedFlag = Integer.toString(opted_flag);
				// The same list is cleared and refilled for each row, so every POST carries
				// exactly one question's values.
				arrayList_full_paper.clear();
				arrayList_full_paper.add(new BasicNameValuePair("user_id",userId));
				arrayList_full_paper.add(new BasicNameValuePair("question_id", questionId));
				arrayList_full_paper.add(new BasicNameValuePair("full_paper_id", paperId));
				arrayList_full_paper.add(new BasicNameValuePair("correctly_opted_flag",correctlyOptedFlag));
				arrayList_full_paper.add(new BasicNameValuePair("first_opted_option",firstOptedOption));
				arrayList_full_paper.add(new BasicNameValuePair("second_opted_option",secondOptedOption));
				arrayList_full_paper.add(new BasicNameValuePair("third_opted_option",thirdOptedOption));
				arrayList_full_paper.add(new BasicNameValuePair("forth_opted_option",forthOptedOption));
				arrayList_full_paper.add(new BasicNameValuePair("favorite_flag",favoriteFlag));
				arrayList_full_paper.add(new BasicNameValuePair("time_taken", timeTaken));
				arrayList_full_paper.add(new BasicNameValuePair("opted_flag",optedFlag ));
				try {
					// Any exception, or a response whose success field is missing or not 1, stops
					// the loop and returns "failed" without sending the remaining rows.
					String response_update_analysis = hTTPConnection_full_paper.postResponse(url_updateFullPaperAnalysis_maths, arrayList_full_paper);
					JSONObject json_data_update_analysis;
					if (response_update_analysis == null)
					return null;
					else
					{
						json_data_update_analysis = new JSONObject(response_update_analysis);
				 		int success = 0;
						try {
				 				success = json_data_update_analysis.getInt("success");
						} catch (JSONException e)
						{
				 				e.printStackTrace();
						}
						if (success != 1)
							return "failed";
					}
				} catch (Exception e) { return "failed"; }
				cursor.moveToNext();
			}
		return null;
		}
		/**
		* After completing background task Dismiss the progress dialog
		* **/
		protected void onPostExecute(String result)
		{
			// dismiss the dialog
			pDialog.dismiss();
			// On failure the dialog closes, the timer keeps running, and the user can submit
			// again.
			if (result != null) {
				Toast.makeText(FullPaperQuestion.this, "Could not submit the paper. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The timer is cancelled before the summary step so onFinish cannot start a second
			// submission.
			if (countDownTimer != null)
				countDownTimer.cancel();
			new UpdateUserFpAnalaysis().execute(Integer.toString(m_userId),
			Integer.toString(m_paperNumber));
		}
	}
	/**
	 * Second step of submission: computes totals from the stored rows, posts one summary, then
	 * opens the paper's analysis screen.
	 */
	public class UpdateUserFpAnalaysis extends AsyncTask<String, String, String>
	{
		private ProgressDialog pDialog;
		private static final String url_updateUserFullPaperAnalysis_maths =
"http://www.studyportal.example/app/webroot/technologiesBvmsAndroidContentFinal/update_UserFullPaper_analysis_maths.php";
		/**
		* Before starting background thread Show Progress Dialog
		* */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FullPaperQuestion.this);
			pDialog.setMessage("Submitting Paper. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/**
		* Posting the summary of the paper to the server
		* */
		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection_full_paper = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_full_paper = new ArrayList<NameValuePair>();
			String userId = params[0];
			String paperId = params[1];
			Integer.parseInt(paperId);
			Cursor cursor =
					m_conRes.query(selectUri, dummy,
			"select * from user_fp_questions_specific_analysis_maths where paper_number_id='"+paperId+"' and correctly_opted_flag=1"
					, dummy, "");
			// Counts the rows marked correct for this paper.
			int count = cursor.getCount();
			cursor =m_conRes.query(selectUri, dummy,
					"select * from user_fp_questions_specific_analysis_maths where paper_number_id='"+paperId+"' and opted_flag=1"
							, dummy, "");
			int count_opted = cursor.getCount();
			// Wrong answers are attempted rows that are not correct; unanswered rows count toward
			// neither total.
			int count_negative = count_opted-count;
			int rank = 0, total_time = 0, total_marks;
			cursor = m_conRes.query(selectUri, dummy,
					"select * from user_fp_questions_specific_analysis_maths where paper_number_id='"+paperId+"'", dummy, "");
			cursor.moveToFirst();
			// Sums column 9 over all rows of the paper, the same position the first task sends as
			// time_taken.
			for(int i=0; i<cursor.getCount(); i++) {
				int time_taken = cursor.getInt(9);
				total_time = total_time+time_taken;
				cursor.moveToNext();
			}
			// Three marks for each correct answer and minus one for each wrong one. For example,
			// 20 correct out of 25 attempted gives 60 - 5 = 55.
			total_marks = 3*(count)+((-1)*count_negative);
			arrayList_full_paper.add(new BasicNameValuePair("user_id",userId));
			arrayList_full_paper.add(new BasicNameValuePair("full_paper_id", paperId));
			arrayList_full_paper.add(new BasicNameValuePair("total_correctly_opted",Integer.toString(count)));
			arrayList_full_paper.add(new BasicNameValuePair("total_opted",Integer.toString(count_opted)));
			arrayList_full_paper.add(new BasicNameValuePair("total_wrong_opted",Integer.toString(count_negative)));
			arrayList_full_paper.add(new BasicNameValuePair("total_time_spend", Integer.toString(total_time)));
			arrayList_full_paper.add(new BasicNameValuePair("marks",Integer.toString(total_marks)));
			// Rank is posted as 0 because it is never changed above.
			arrayList_full_paper.add(new BasicNameValuePair("rank",Integer.toString(rank) ));
			try {
				String response_update_analysis = hTTPConnection_full_paper.postResponse(url_updateUserFullPaperAnalysis_maths, arrayList_full_paper);
				JSONObject json_data_update_analysis;
				if (response_update_analysis == null)
				return null;
				else
				{
					json_data_update_analysis = new JSONObject(response_update_analysis);
						int success = 0;
					try {
							success = json_data_update_analysis.getInt("success");
					} catch (JSONException e)
					{
							e.printStackTrace();
					}
					// Any value other than 1 for success, including a missing key, which leaves it
					// at 0, counts as failure.
					if (success != 1)
						return "failed";
				}
			} catch (Exception e) { return "failed"; }
			return null;
		}
		/**
		* After completing background task Dismiss the progress dialog
		* **/
		protected void onPostExecute(String result) {
			// dismiss the dialog and show the analysis of the paper
			pDialog.dismiss();
			if (result != null) {
				Toast.makeText(FullPaperQuestion.this, "Could not submit the paper. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// Opens the analysis screen for this paper number, and finish() removes the test
			// screen from the back stack.
			Intent intent = new Intent(FullPaperQuestion.this, AnalyticsFullPaperFragment.class);
			intent.putExtra(AnalysisFullPaperListAdapter.ANALYSIS_FULLPAPERS_ADAPTER_MESSAGE, m_paperNumber);
			startActivity(intent);	
			finish();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
		// Every touch goes to the gesture filter before normal dispatch, so swipes work even over
		// the WebView.
		this.m_detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch(direction){
			// A left swipe acts like Next, so on the last question it submits the paper.
			case SimpleGestureFilter.SWIPE_LEFT : onNextClicked(null); break;
			// A right swipe goes back only when the cursor is not on its first row.
			case SimpleGestureFilter.SWIPE_RIGHT : if(!cursor.isFirst()) {onPreviousClicked(null); }break;
		}
	}

	@Override
	public void onDoubleTap() {
		
	}
}
