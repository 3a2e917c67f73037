/*
 * Stand-in for the ActionBar of the android-actionbar widget library, which no registry
 * reached here serves: a bar that shows a title, followed by its action views, with only
 * the members this project calls.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a title view followed by action views, all held as this layout's children.
 */
public class ActionBar extends LinearLayout {

	private final TextView title;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = new TextView(context);
		addView(title);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	// The actions follow the title, so action i is child i + 1.
	public void removeActionAt(int index) {
		if (index >= 0 && index + 1 < getChildCount())
			removeViewAt(index + 1);
	}
}
