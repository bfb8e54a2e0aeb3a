/*
 * Robolectric tests drive the MathHandbook and ResourceViewer screens through intents, menu clicks
 * and clicks on the expandable list R.id.Nodes. start builds an activity through its lifecycle,
 * list flattens the adapter to text such as "Algebra[Quadratic equations, Polynomials]", and click
 * presses a row and returns the intent it started. The assertions rest on the handbook content
 * installed on first start, such as the names, their order and the root id passed for Polynomials.
 */
package net.ralrera.mathhandbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MathHandbookTest {

	private static MathHandbook start(Intent intent) {
		// setup carries the activity through create, start and resume, so the list is filled
		// before it is returned.
		return Robolectric.buildActivity(MathHandbook.class, intent).setup().get();
	}

	/**
	 * The list as text: each group's name with its children's names in brackets.
	 */
	private static String list(MathHandbook activity) {
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.Nodes)).getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i ++) {
			sb.append(((Node) adapter.getGroup(i)).getName()).append('[');
			for (int j = 0; j < adapter.getChildrenCount(i); j ++) {
				sb.append(j > 0 ? ", " : "").append(((Node) adapter.getChild(i, j)).getName());
			}
			sb.append("] ");
		}
		// Every group ends with "] ", so a childless group reads "Constants[]" and trim drops the
		// final space.
		return sb.toString().trim();
	}

	/**
	 * Clicks a group (child < 0) or one of its children, and returns what the screen started.
	 */
	private static Intent click(MathHandbook activity, int group, int child) {
		ExpandableListView elv = activity.findViewById(R.id.Nodes);
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded before the child's packed position is converted; otherwise the lookup would not
		// reach the child.
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		if (child >= 0) {
			elv.expandGroup(group);
			packed = ExpandableListView.getPackedPositionForChild(group, child);
		}
		elv.performItemClick(null, elv.getFlatListPosition(packed), 0);
		// Null when the click started nothing, as when a category group only expands.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartInstallsTheHandbookAndListsTheRootsChildren() {
		MathHandbook activity = start(new Intent());
		assertEquals("Algebra[Quadratic equations, Polynomials] Geometry[Pythagorean theorem] Constants[]", list(activity));
	}

	@Test
	public void openingACategoryListsItsChildrenUnderItsName() {
		// Child 1 of group 0 is Polynomials, a category, so the screen relaunches itself rooted at
		// that node.
		Intent intent = click(start(new Intent()), 0, 1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MathHandbook.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getLongExtra("rootId", 0));
		MathHandbook category = start(intent);
		assertEquals("Polynomials", category.getTitle());
		assertEquals("Binomial theorem[]", list(category));
	}

	@Test
	public void groupAndChildPagesOpenInTheViewerButACategoryGroupOnlyExpands() {
		MathHandbook activity = start(new Intent());
		// Group 2, Constants, has no children and is a page, so clicking the group itself opens
		// the viewer.
		Intent page = click(activity, 2, -1);
		ResourceViewer viewer = Robolectric.buildActivity(ResourceViewer.class, page).setup().get();
		WebView content = viewer.findViewById(R.id.WebViewContent);
		assertEquals("file:///android_asset/book/constants.html", shadowOf(content).getLastLoadedUrl());
		assertEquals("Constants", viewer.getTitle());
		assertEquals("Quadratic equations", ((Node) click(activity, 0, 0).getSerializableExtra("Node")).getName());
		// Group 1, Geometry, is a category: the click starts nothing and expands the group
		// instead.
		assertNull(click(activity, 1, -1));
		assertTrue(((ExpandableListView) activity.findViewById(R.id.Nodes)).isGroupExpanded(1));
	}

	@Test
	public void viewerFinishesWithoutANode() {
		assertTrue(Robolectric.buildActivity(ResourceViewer.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void searchListsMatchingNodesAndSavesTheQuery() throws InterruptedException {
		MathHandbook activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "theorem"));
		assertEquals(activity.getString(R.string.title_search), activity.getTitle());
		assertEquals("Binomial theorem[] Pythagorean theorem[]", list(activity));

		Uri suggestions = Uri.parse("content://" + MathHandbookSearchSuggestionProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		String saved = null;
		// the query is saved on a thread of its own
		for (int i = 0; i < 100 && saved == null; i ++) {
			// The prefix "theo" is passed as the selection argument, and the first suggestion's
			// query column should hold the full saved query.
			Cursor c = activity.getContentResolver().query(suggestions, null, " ?", new String[]{"theo"}, null);
			if (c.moveToFirst()) {
				saved = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY));
			}
			c.close();
			Thread.sleep(50);
		}
		assertEquals("theorem", saved);
	}

	@Test
	public void returnToStartRestartsTheMainScreen() {
		// Starts below the root, with rootId 3, so that returning to start has somewhere to return
		// from.
		MathHandbook activity = start(new Intent(Intent.ACTION_VIEW).putExtra("rootId", 3L));
		shadowOf(activity).clickMenuItem(R.id.menu_return_to_start);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MathHandbook.class.getName(), intent.getComponent().getClassName());
		// No action means a plain start at the root, and the current screen finishes rather than
		// stacking.
		assertNull(intent.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		MathHandbook activity = start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_label), shadowOf(dialog).getTitle());
		// The version line joins the app_version string and the version name with a space.
		assertEquals(activity.getString(R.string.app_version) + " 1.0r1",
				((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
	}
}
