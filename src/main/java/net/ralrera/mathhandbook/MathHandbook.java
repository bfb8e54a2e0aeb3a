/*
 * Shows a two-level expandable list of handbook nodes. The groups are either the children of a
 * root node or the nodes that match a search, and each group's children are loaded up front. The
 * launching intent's action decides which set is shown. Tapping a resource node opens
 * ResourceViewer with that node. Tapping a non-resource child starts another instance of this
 * activity rooted at that child, so moving down the tree stacks activities. The options menu
 * restarts at the default root or shows an about dialog.
 */
package net.ralrera.mathhandbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>MathHandbook</code> is the main activity of the resource manager.<br>
 * 
 * TODO:<br>
 * 2. DbHelper should be designed with singleton pattern<br>
 */
public class MathHandbook extends Activity {

    /**
     * Id of the top of the tree; DbHelper also checks for this row to decide whether the bundled
     * data must be installed.
     */
    public static final long DEFAULT_ROOT_ID = 1;
    public static final String TAG = "net.ralrera.mathhandbook";

    /**
     * childNodes.get(i) holds the children of nodes.get(i), so both lists share indexes with the
     * list view's group positions.
     */
    private ArrayList<Node> nodes;
    private ArrayList<List<Node>> childNodes;
    
    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	    
		Intent intent = getIntent();
		DbHelper db = new DbHelper(this);
		
		// A search saves the query to the recent suggestions provider and then lists every node
		// whose name contains it.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		      String query = intent.getStringExtra(SearchManager.QUERY);
		      SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
		    		  MathHandbookSearchSuggestionProvider.AUTHORITY, MathHandbookSearchSuggestionProvider.MODE);
		      suggestions.saveRecentQuery(query, null);
			  // update contents
			  nodes = (ArrayList<Node>) db.fetchAll(query);  
			  setTitle(R.string.title_search);
		     
		}
		else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// There is a rootId in the intent...
			long rootId = intent.getLongExtra("rootId", DEFAULT_ROOT_ID);
	        // update contents
	        nodes = (ArrayList<Node>) db.fetchAll(rootId);
	        // In the view case a missing rootId falls back to DEFAULT_ROOT_ID, and the title is
	        // the root node's name taken from fetch.
	        setTitle(db.fetch(rootId).getName());
		}
		else {
			// If there is no rootId in the intent, use the default one...
			// update contents
			nodes = (ArrayList<Node>) db.fetchAll(DEFAULT_ROOT_ID);
		}
		// update contents
		childNodes = new ArrayList<List<Node>>();
		// Makes one query per group, all before the helper is closed on the next step, because the
		// click listeners only read these lists.
		for (int i = 0; i < nodes.size(); i ++) {
			childNodes.add(i, db.fetchAll(nodes.get(i).getId()));
		}
		db.close();
		
	    // list of items
	    final ExpandableListView elv = (ExpandableListView) findViewById(R.id.Nodes);
	    // 分离ExpandableListAdapter与数据库，用ArrayList代替数据库
	    elv.setAdapter(new NodesAdapter(MathHandbook.this, nodes, childNodes));
	    elv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false for a non-resource group lets the list expand or collapse the
				// group as it normally would.
				boolean ret = false;
				
				if (nodes.get(groupPosition).isResource()) {
				     startActivity(new Intent(MathHandbook.this, ResourceViewer.class)
				    								.putExtra("Node", nodes.get(groupPosition)));
					ret = true;
				}
				return ret;
			}
		});
	    elv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child taps are always consumed; a non-resource child opens a new list whose
				// groups are that child's own children.
				boolean ret = true;

			    if (childNodes.get(groupPosition).get(childPosition).isResource()) {
			    	startActivity(new Intent(MathHandbook.this, ResourceViewer.class)
			    				.putExtra("Node", childNodes.get(groupPosition).get(childPosition)));
			    }
			    else {
				     startActivity(new Intent(MathHandbook.this, MathHandbook.class)
					     		   .setAction(Intent.ACTION_VIEW)
					     		   .putExtra("rootId", childNodes.get(groupPosition).get(childPosition).getId()));   
				}

				return ret;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_return_to_start:
			// The restart intent has no action, so the new instance takes the default branch and
			// lists the root's children; finish() removes the current screen.
			startActivity(new Intent(MathHandbook.this, MathHandbook.class));
			finish();
			return true;
		case R.id.menu_about:
			LayoutInflater Inflater_about = getLayoutInflater();
			View content = Inflater_about.inflate(R.layout.about,	null, false);
			// reset the credits text color to its default color
			TextView tv = (TextView) content.findViewById(R.id.about_credits);
			// Sets the credits text to the default color of its own color state list.
			int defaultColor = tv.getTextColors().getDefaultColor();
			tv.setTextColor(defaultColor);
			// add version information
			try {
				PackageManager pm = getPackageManager();
				tv = (TextView) content.findViewById(R.id.about_version);
				// The version line is the app_version text followed by versionName, "r" and
				// versionCode; for example, "1.2" and 5 give "1.2r5". If the package lookup fails,
				// the field keeps its layout text.
				tv.setText(getString(R.string.app_version) + " "
						+ pm.getPackageInfo(getPackageName(), 0).versionName
						+ "r"
						+ pm.getPackageInfo(getPackageName(), 0).versionCode);
			} catch (NameNotFoundException nnfe) {
				// do nothing
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setIcon(R.drawable.icon);
			alertDialogBuilder.setTitle(R.string.app_label);
			alertDialogBuilder.setView(content);
			alertDialogBuilder.create();
			alertDialogBuilder.show();
			return true; 
		default:
			break;
		}
		return false;
	}
}
