/*
 * Uses CheckWorkTreeAdapter for the journal tree of JourNode items and adds nothing beyond the
 * generic type.
 */
package com.pridelia.mb.attendance;

import android.content.Context;

import com.pridelia.mb.checkwork.CheckWorkTreeAdapter;

public class JourTreeAdapter extends CheckWorkTreeAdapter<JourNode> {
	public JourTreeAdapter(Context context, JourNode rootNode) {
		super(context, rootNode);
	}
}
