/*
 * Adds a birthday mark to the generic tree rows: the base adapter builds the row, then this sets
 * the right-hand drawable of the row text from the node's cake image.
 */
package com.pridelia.mb.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelia.mb.checkwork.CheckWorkTreeAdapter;
import com.saas.mainpage.R;

/** The contacts tree; a user's row carries the birthday cake when the node has one. */
public class ContactsTreeAdapter extends CheckWorkTreeAdapter<TreeNode> {
	public ContactsTreeAdapter(Context context, TreeNode rootNode) {
		super(context, rootNode);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The base class inflates or reuses the row and fills its padding, icons, text and check
		// box first.
		view = super.getView(position, view, parent);
		// A cake of -1 becomes resource 0, which removes the drawable; this reset matters because
		// a recycled row may still show an earlier node's cake.
		int cake = ((TreeNode) getItem(position)).getBirthImage();
		((TextView) view.findViewById(R.id.tree_item_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, cake == -1 ? 0 : cake, 0);
		return view;
	}
}
