/*
 * Backs an expandable list with two parallel lists given at construction: nodes holds the groups,
 * and childNodes holds, at the same index, the children of each group. Every count, item and id
 * the list view asks for is read straight from these lists, so childNodes needs an entry for every
 * group or getChildrenCount throws. Ids are the nodes' own ids, declared stable. Each row is a
 * TextView with the node's name, built or reused by nameView.
 */
package net.ralrera.mathhandbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the nodes as groups and their children, from lists only, not from the database.
 */
public class NodesAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<Node> nodes;
	/**
	 * Entry i holds the children of nodes.get(i); an empty inner list gives a group with no
	 * children.
	 */
	private final List<List<Node>> childNodes;

	public NodesAdapter(Context context, List<Node> nodes, List<List<Node>> childNodes) {
		this.inflater = LayoutInflater.from(context);
		this.nodes = nodes;
		this.childNodes = childNodes;
	}

	@Override
	public int getGroupCount() {
		return nodes.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return childNodes.get(groupPosition).size();
	}
	@Override
	public Node getGroup(int groupPosition) {
		return nodes.get(groupPosition);
	}
	@Override
	public Node getChild(int groupPosition, int childPosition) {
		return childNodes.get(groupPosition).get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getId();
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getId();
	}
	@Override
	public boolean hasStableIds() {
		// The list view may match rows by these node ids across data changes, so this relies on
		// ids being distinct within the lists.
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return nameView(getGroup(groupPosition), android.R.layout.simple_expandable_list_item_1, convertView, parent);
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return nameView(getChild(groupPosition, childPosition), android.R.layout.simple_list_item_1, convertView, parent);
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A row showing the node's name, made from the given framework layout or reused.
	 */
	private View nameView(Node node, int layout, View convertView, ViewGroup parent) {
		// The cast assumes the framework layout's root is a TextView; a recycled convertView is
		// reused as is, and only its text is replaced.
		TextView tv = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		tv.setText(node.getName());
		return tv;
	}
}
