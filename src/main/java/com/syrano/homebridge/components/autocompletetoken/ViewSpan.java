package com.syrano.homebridge.components.autocompletetoken;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

/** Span that handles a View for display inline within the text of the TokenCompleteTextView */
public class ViewSpan extends ReplacementSpan {
	protected View view;
	private int maxWidth;

	/**
	 * The view is measured no wider than maxWidth; its height is unbounded.
	 */
	public ViewSpan(View view, int maxWidth) {
		this.maxWidth = maxWidth;
		this.view = view;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT);
		this.view.setLayoutParams(params);
	}

	/**
	 * Measured again on every call so changed view content, such as a new count, is sized
	 * correctly. Laying out at (0,0) makes getRight and getBottom equal the measured size.
	 */
	private void prepView() {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
					 int top, int y, int bottom, Paint paint) {
		prepView();

		canvas.save();
		// Centers the view in the line. For top 0, bottom 60 and a 40px view, the adjustment is 10
		// and the view is drawn at y 10.
		int verticalAdjustment = (bottom - top - view.getBottom()) / 2;
		canvas.translate(x, bottom - view.getBottom() - verticalAdjustment);
		view.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
					   Paint.FontMetricsInt fm) {
		prepView();

		// Update descent and ascent to accommodate our view if larger than current text line
		// Top and bottom grow by the same amounts so the baseline stays in place
		if (fm != null) {
			int requiredHeight = view.getMeasuredHeight();
			int currentHeight = fm.descent - fm.ascent;
			int extra = requiredHeight - currentHeight;
			if (extra > 0) {
				// For a 30px line and a 41px view, the extra 11 is split as 5 above and 6 below.
				int ascent = extra/2;
				int descent = extra - ascent;
				fm.descent += descent;
				fm.ascent -= ascent;
				fm.bottom += descent;
				fm.top -= ascent;
			}
		}

		return view.getRight();
	}
}
