package com.pridelia.mb.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.  
 */
public class ActionItem {
	public String mTitle;
	public Drawable mDrawable;
	
	/**
	 * Constructor
	 * @param drawable {@link Drawable} action icon
	 * @param title Action title
	 */	
	public ActionItem(Drawable drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}
	
	
	/**
	 * Constructor
	 * @param context Context
	 * @param titleId Action string id
	 * @param iconId Action icon id
	 */
	public ActionItem(Context context, int titleId, int iconId) {
		// getText returns a CharSequence; the cast works only for plain string resources, since a
		// styled one comes back as a non-String CharSequence and throws ClassCastException.
		mTitle 		= (String) context.getResources().getText(titleId);
		mDrawable 	= context.getResources().getDrawable(iconId);
	}
	
	/**
	 * Constructor
	 * @param context Context
	 * @param title Action title
	 * @param iconId Action icon id
	 */
	public ActionItem(Context context, String title, int iconId) {
		mTitle 		= title;
		mDrawable 	= context.getResources().getDrawable(iconId);
	}
}
