/*
 * Drives the topics list, a topic's three tabs and the learning screens under Robolectric,
 * checking both what the screens show and what the app's tables hold afterwards. Tables are read
 * and written through the app's content provider, with the statement kind as the last URI segment
 * and the SQL passed as the selection. Screens are started through AppRunner. Rows are tapped
 * through their adapter's views. Started intents are taken from the shadow application, so a tap's
 * target class and extras can be checked without launching it.
 */
package technologies.angular.bvms.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static technologies.angular.bvms.maths.BackendTest.rowText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Topics and the learning screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicsLearningTest {

	/**
	 * Base URI only; callers append the statement kind, e.g. PROVIDER + "SELECT" in column and
	 * PROVIDER + kind in sql.
	 */
	private static final String PROVIDER = "content://technologies.angular.bvms.maths.provider/";

	/**
	 * Runs before every test, so each one starts against the backend AppRunner.backend() sets up.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.backend();
	}

	@Test
	public void topicsEntryRefillsTableListsTopicsAndOpensTheTappedOne() {
		// The user id comes from the clock, so it differs between runs.
		BaseActivityFragment home = BackendTest.launchLoggedIn(3000 + (int) (System.nanoTime() % 100000));
		// A row with id 99 is planted before the drawer entry is opened; the exact three-topic
		// list asserted below shows the entry replaces the table's rows rather than adding to
		// them.
		sql("INSERT", "insert into topics_maths values(99, 'Stale Topic');");
		ListView list = (ListView) BackendTest.showDrawerEntry(home, 1).findViewById(R.id.topic_list_view);
		// The adapter is only set once the topics have loaded, so the test waits for it before
		// counting rows.
		AppRunner.await(() -> list.getAdapter() != null);

		List<String> topics = Arrays.asList("Quadratic Equations", "Trigonometry", "Probability");
		assertEquals(topics, column("select topic_name from topics_maths order by topic_id;"));
		// Four rows means "Full Papers" at position 0 and the three topics shifted down one, so
		// topic i (from 0) sits at row i + 1 and shows the number i + 1.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Full Papers", rowText(list, 0, R.id.topic_name));
		for (int i = 0; i < 3; i++) {
			assertEquals(topics.get(i), rowText(list, i + 1, R.id.topic_name));
			assertEquals(String.valueOf(i + 1), rowText(list, i + 1, R.id.topic_list_number));
		}

		// Row 2 is the second topic, Trigonometry, because row 0 is taken by Full Papers.
		Intent opened = tap(list, 2);
		assertEquals(TopicsFragment.class.getName(), opened.getComponent().getClassName());
		assertEquals("Trigonometry", opened.getStringExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE));
		assertEquals(FullPapersList.class.getName(), tap(list, 0).getComponent().getClassName());
	}

	@Test
	public void topicTabsKeepPagerAndTabsInStepAndEachTabReadsTheTopic() {
		TopicsFragment topic = openTopic("Trigonometry");
		android.app.ActionBar bar = topic.getActionBar();
		assertEquals("Trigonometry", bar.getTitle());
		assertEquals(3, bar.getTabCount());
		assertEquals(Arrays.asList("Learn", "Practice", "Tests"), Arrays.asList(bar.getTabAt(0).getText().toString(),
				bar.getTabAt(1).getText().toString(), bar.getTabAt(2).getText().toString()));

		ViewPager pager = (ViewPager) topic.findViewById(R.id.pager);
		// Moving the pager must update the selected tab at once; the other direction is checked
		// next.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.getTabAt(2).select();
		// Selecting a tab only moves the pager after the main looper runs its queued work, so it
		// is idled first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pager.getCurrentItem());

		// Row 0 of the Tests page is "Create Test", which is why the third tap opens
		// CreateTopicTest with the topic as its extra.
		Intent learn = tap(pageList(topic, 0, R.id.learn_list_view), 0);
		assertEquals(Formulas.class.getName(), learn.getComponent().getClassName());
		assertEquals("Trigonometry", learn.getStringExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE));
		Intent practice = tap(pageList(topic, 1, R.id.practice_item_list_view), 0);
		assertEquals(TopicQuestion.class.getName(), practice.getComponent().getClassName());
		assertEquals("Trigonometry", practice.getStringExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE));
		Intent tests = tap(pageList(topic, 2, R.id.topic_tests_list_views), 0);
		assertEquals(CreateTopicTest.class.getName(), tests.getComponent().getClassName());
		assertEquals("Trigonometry", tests.getStringExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE));
	}

	@Test
	public void learnTabFormulasAreFetchedStoredListedThenReadFromTheLocalTable() {
		TopicsFragment topic = openTopic("Quadratic Equations");
		ListView learn = pageList(topic, 0, R.id.learn_list_view);
		assertEquals(1, learn.getAdapter().getCount());
		assertEquals("Formulas", rowText(learn, 0, R.id.learnItemName));
		Intent toFormulas = tap(learn, 0);

		// First visit: the formulas are fetched, so the list is only filled after the load and the
		// test waits for the adapter.
		ListView list = (ListView) AppRunner.start(Formulas.class, toFormulas).findViewById(R.id.formulas_list_view);
		AppRunner.await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// The fetch also stores the three rows in formulas_maths, which the second visit below
		// relies on.
		assertEquals("3", column("select count(*) from formulas_maths where topic='Quadratic Equations';").get(0));
		String html = rowHtml(list, 1, R.id.formula_text);
		assertTrue(html, html.contains("Sum of roots = -b/a, product of roots = c/a</body>"));

		// Second visit: what the local table holds is listed at once, and nothing is fetched.
		sql("UPDATE", "update formulas_maths set formula_text='Kept locally' where formula_id=2 and topic='Quadratic Equations';");
		// If the second visit showed a loading dialog, the latest dialog would change; assertSame
		// proves it shows none.
		Dialog lastDialog = ShadowDialog.getLatestDialog();
		ListView again = (ListView) AppRunner.start(Formulas.class, toFormulas).findViewById(R.id.formulas_list_view);
		assertSame(lastDialog, ShadowDialog.getLatestDialog());
		assertEquals(3, again.getAdapter().getCount());
		// The locally edited text is what appears, so the rows come from the table and not from a
		// new fetch.
		assertTrue(rowHtml(again, 1, R.id.formula_text).contains("Kept locally</body>"));
	}

	@Test
	public void learnItemsRowsOpenWhatTheyNameAndSummaryTipsVideosShowTheTopic() {
		// The second value orders rows within a topic: "Second point" has 2 and "First point" has
		// 1, yet the summary lists First then Second, and the Trigonometry row is left out.
		sql("INSERT", "insert into summary_maths values(1, 2, 'Probability', 'Second point', 0, '');");
		sql("INSERT", "insert into summary_maths values(2, 1, 'Probability', 'First point', 0, '');");
		sql("INSERT", "insert into summary_maths values(3, 1, 'Trigonometry', 'Other topic', 0, '');");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnItems.class)
				.putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, "Probability");
		ListView items = (ListView) AppRunner.start(LearnItems.class, intent).findViewById(R.id.learn_list_view);
		assertEquals(4, items.getAdapter().getCount());
		String[] names = { "Formulas", "Summary", "Tips and Tricks", "Videos" };
		Class<?>[] screens = { Formulas.class, Summary.class, TipsNTricks.class, Videos.class };
		for (int i = 0; i < 4; i++) {
			// each row opens the screen it names, for the topic
			String label = rowText(items, i, R.id.learnItemName);
			Intent opened = tap(items, i);
			// Each label is looked up in names, so the check holds whatever order the adapter
			// gives the rows.
			assertEquals(label + " row", screens[Arrays.asList(names).indexOf(label)].getName(),
					opened.getComponent().getClassName());
			assertEquals("Probability", opened.getStringExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE));
		}

		// Summary needs no wait: it lists the rows inserted above straight from the table.
		ListView summary = (ListView) AppRunner.start(Summary.class, tap(items, indexOf(items, "Summary")))
				.findViewById(R.id.summary_list_view);
		assertEquals(2, summary.getAdapter().getCount());
		assertTrue(rowHtml(summary, 0, R.id.formula_text).contains("First point"));
		assertTrue(rowHtml(summary, 1, R.id.formula_text).contains("Second point"));

		ListView tips = (ListView) AppRunner.start(TipsNTricks.class, tap(items, indexOf(items, "Tips and Tricks")))
				.findViewById(R.id.tipsntricks_list_view);
		// Tips and videos are fetched, so both lists are awaited before counting.
		AppRunner.await(() -> tips.getAdapter() != null);
		assertEquals(2, tips.getAdapter().getCount());
		assertTrue(rowHtml(tips, 1, R.id.tipsntricks_text).contains("Draw a tree diagram for events"));

		ListView videos = (ListView) AppRunner.start(Videos.class, tap(items, indexOf(items, "Videos")))
				.findViewById(R.id.videos_list_view);
		AppRunner.await(() -> videos.getAdapter() != null);
		assertEquals(2, videos.getAdapter().getCount());
		View row = videos.getAdapter().getView(0, null, videos);
		assertEquals("Counting outcomes", rowText(videos, 0, R.id.video_summary_text));
		// The start button on a video row opens the player with that video's address.
		row.findViewById(R.id.video_start_button).performClick();
		Activity player = AppRunner.next();
		assertEquals("http://content.example/videos/probability-counting.mp4",
				shadowOf((VideoView) player.findViewById(R.id.video_address)).getVideoURIString());
	}

	@Test
	public void topicWithNothingOnTheServerLeavesFormulasTipsAndVideosWithoutAdapter() {
		// List ids are held as names and resolved at run time with getIdentifier, since each
		// screen uses a different view id.
		String[] lists = { "formulas_list_view", "tipsntricks_list_view", "videos_list_view" };
		Class<?>[] screens = { Formulas.class, TipsNTricks.class, Videos.class };
		for (int i = 0; i < 3; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i])
					.putExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE, "Calculus");
			Activity screen = AppRunner.start(screens[i].asSubclass(Activity.class), intent);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertNotNull(loading);
			// The loading dialog closing marks the end of the fetch; with nothing returned for
			// "Calculus", no adapter is ever set.
			AppRunner.await(() -> !loading.isShowing());
			int id = screen.getResources().getIdentifier(lists[i], "id", screen.getPackageName());
			assertNull(lists[i], ((ListView) screen.findViewById(id)).getAdapter());
		}
	}

	@Test
	public void recycledSummaryAndTipRowsShowTextAndNamedImageAgain() {
		// Rows at position 1 have null text and a zero image flag; rows at position 2 have text,
		// flag 1 and an image file name whose base name matches the expected drawable, e.g.
		// summary.png and R.drawable.summary.
		sql("INSERT", "insert into summary_maths values(11, 1, 'Statistics', null, 0, '');");
		sql("INSERT", "insert into summary_maths values(12, 2, 'Statistics', 'Mean of x < 3 and y > 2', 1, 'summary.png');");
		sql("INSERT", "insert into tipstricks_maths values(11, 1, 'Statistics', null, 0, '');");
		sql("INSERT", "insert into tipstricks_maths values(12, 2, 'Statistics', 'Median', 1, 'videos.png');");
		Class<?>[] screens = { Summary.class, TipsNTricks.class };
		int[][] ids = { { R.id.summary_list_view, R.id.formula_text, R.id.formula_image, R.drawable.summary },
				{ R.id.tipsntricks_list_view, R.id.tipsntricks_text, R.id.tipsntricks_image, R.drawable.videos } };
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i])
					.putExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE, "Statistics");
			ListView list = (ListView) AppRunner.start(screens[i].asSubclass(Activity.class), intent).findViewById(ids[i][0]);
			// A null convertView makes the adapter build a fresh row; for the empty first item
			// both the text and the image are hidden.
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(View.INVISIBLE, row.findViewById(ids[i][1]).getVisibility());
			assertEquals(View.INVISIBLE, row.findViewById(ids[i][2]).getVisibility());
			// the list hands the hidden row back for the next item, which has text and an image
			assertSame(row, list.getAdapter().getView(1, row, list));
			assertEquals(View.VISIBLE, row.findViewById(ids[i][1]).getVisibility());
			ImageView image = (ImageView) row.findViewById(ids[i][2]);
			assertEquals(View.VISIBLE, image.getVisibility());
			// The image must come from the drawable resource named by the row, not from whatever
			// the recycled view held.
			assertEquals(ids[i][3], shadowOf(image.getDrawable()).getCreatedFromResId());
			// the formula page runs scripts: its text goes in as text, not markup
			if (i == 0)
				assertTrue(shadowOf((WebView) row.findViewById(ids[i][1])).getLastLoadDataWithBaseURL().data.contains("x &lt; 3"));
		}
	}

	/**
	 * Starts the topic screen directly with the extra TopicListAdapter puts on its intent,
	 * skipping the drawer.
	 */
	private static TopicsFragment openTopic(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsFragment.class)
				.putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, name);
		return AppRunner.start(TopicsFragment.class, intent);
	}

	private static ListView pageList(TopicsFragment topic, int position, int listId) {
		// The pager keeps each page under the tag "android:switcher:" + pager id + ":" + position,
		// so pages 0, 1 and 2 are Learn, Practice and Tests.
		Fragment page = topic.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return (ListView) page.getView().findViewById(listId);
	}

	/** Taps a row as the user would and returns the intent the app started. */
	private static Intent tap(ListView list, int position) {
		// The adapters put their click listeners on the row views, so clicking a freshly built row
		// acts as a tap on the list.
		list.getAdapter().getView(position, null, list).performClick();
		// getNextStartedActivity takes the intent off the started list, so each tap sees only what
		// it started; a tap that starts nothing fails the test.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (rowText(list, i, R.id.learnItemName).equals(name))
				return i;
		// A missing row fails the test with the name that was looked for.
		throw new AssertionError(name);
	}

	private static String rowHtml(ListView list, int position, int webViewId) {
		WebView web = (WebView) list.getAdapter().getView(position, null, list).findViewById(webViewId);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Every kind of statement goes through query; the kind in the URI tells the provider which to
	 * run, and the returned cursor is not read.
	 */
	private static void sql(String kind, String statement) {
		RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(PROVIDER + kind), null, statement, null, null);
	}

	private static List<String> column(String select) {
		List<String> values = new ArrayList<>();
		// Try-with-resources closes the cursor even if an assertion elsewhere throws; values come
		// back in row order, and an empty list means no rows.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse(PROVIDER + "SELECT"), null, select, null, null)) {
			while (c.moveToNext())
				values.add(c.getString(0));
		}
		return values;
	}
}
