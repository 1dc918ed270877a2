package com.pridelia.mb.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.pridelia.mb.view.circularimage.CircularImage;

/** The round head photo of the contact and settings screens: the same view as CircularImage. */
public class RoundImageView extends CircularImage {
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
