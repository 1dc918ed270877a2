package com.pridelia.mb.checkwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.saas.mainpage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The expandable person tree with check boxes; every tree adapter of the app is this one over its
 * own node class. Check and expand state live on the nodes, so a new adapter over the same root
 * reads what an earlier one changed.
 */
public class CheckWorkTreeAdapter<N extends CheckWorkNode> extends BaseAdapter {
	private final LayoutInflater lif;
	protected final List<N> allNodes = new ArrayList<N>();
	private final List<N> shownNodes = new ArrayList<N>();
	private boolean hasCheckBox = false;
	private boolean checkNode = false;
	private int expandedIcon = -1, collapsedIcon = -1;

	public CheckWorkTreeAdapter(Context context, N rootNode) {
		lif = LayoutInflater.from(context);
		addNode(rootNode);
		filterNode();
	}

	@SuppressWarnings("unchecked")
	private void addNode(CheckWorkNode node) {
		allNodes.add((N) node);
		for (CheckWorkNode child : node.getChildren()) addNode(child);
	}

	/** The rows: the root and every node whose ancestors are all expanded. */
	private void filterNode() {
		shownNodes.clear();
		for (N n : allNodes) {
			if (n.isRoot() || !n.isParentCollapsed()) shownNodes.add(n);
		}
		notifyDataSetChanged();
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/** true: checked departments count as selected too. */
	public void setCheckNode(boolean checkNode) {
		this.checkNode = checkNode;
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/** Expands the nodes above level, collapses the others. */
	public void setExpandLevel(int level) {
		for (N n : allNodes) n.setExpanded(n.getLevel() < level);
		filterNode();
	}

	public void ExpandOrCollapse(int position) {
		N n = shownNodes.get(position);
		if (!n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
		}
	}

	/** The checked users (and, with setCheckNode(true), departments) of the whole tree. */
	public List<N> getSeletedNodes() {
		List<N> nodes = new ArrayList<N>();
		for (N n : allNodes) {
			if (n.isChecked() && n.hasCheckBox() && (checkNode || !n.getValue().startsWith("org_"))) nodes.add(n);
		}
		return nodes;
	}

	private void setChecked(CheckWorkNode node, boolean checked) {
		node.setChecked(checked);
		for (CheckWorkNode child : node.getChildren()) setChecked(child, checked);
	}

	public int getCount() {
		return shownNodes.size();
	}

	public Object getItem(int position) {
		return shownNodes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) view = lif.inflate(R.layout.tree_item, parent, false);
		final N n = shownNodes.get(position);
		ImageView exec = (ImageView) view.findViewById(R.id.tree_item_exec);
		ImageView icon = (ImageView) view.findViewById(R.id.tree_item_icon);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.tree_item_check);
		view.setPadding(n.getLevel() * 30, 0, 0, 0);
		int ec = n.isExpanded() ? expandedIcon : collapsedIcon;
		exec.setVisibility(n.isLeaf() || ec == -1 ? View.INVISIBLE : View.VISIBLE);
		if (ec != -1) exec.setImageResource(ec);
		icon.setVisibility(n.getIcon() == -1 ? View.GONE : View.VISIBLE);
		if (n.getIcon() != -1) icon.setImageResource(n.getIcon());
		((TextView) view.findViewById(R.id.tree_item_text)).setText(n.getText());
		cb.setVisibility(hasCheckBox && n.hasCheckBox() ? View.VISIBLE : View.GONE);
		cb.setChecked(n.isChecked());
		cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChecked(n, cb.isChecked());
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
