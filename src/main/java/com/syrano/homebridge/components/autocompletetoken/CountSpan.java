/*
 * Inline span that shows a count as text, such as "+5", in a TextView with the given color and
 * pixel text size.
 */
package com.syrano.homebridge.components.autocompletetoken;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/** Span that displays a plain text count, [+5] for example */
public class CountSpan extends ViewSpan {
	public String text = "";

	public CountSpan(int count, Context context, int color, int textSize, int minHeight) {
		super(new TextView(context), minHeight);

		TextView view = (TextView) this.view;
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		setCount(count);
	}

	public void setCount(int count) {
		// A count of 5 gives "+5"; the same string is kept in text and shown in the view.
		text = "+" + count;
		((TextView) view).setText(text);
	}

}
