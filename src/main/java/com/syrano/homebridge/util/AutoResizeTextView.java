/*
 * Shrinks the text size inside onMeasure before the normal measuring runs, so the size it sets is
 * the one this layout pass uses.
 */
package com.syrano.homebridge.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView whose text size shrinks, down to 8sp, until the text fits the width its
 * parent allows.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With UNSPECIFIED the width size carries no limit, so no shrinking is done.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                    getResources().getDisplayMetrics());
            TextPaint paint = new TextPaint(getPaint());
            float size = getTextSize();
            String text = getText().toString();
            // Steps down one pixel at a time on a copy of the paint, leaving the view's own paint
            // alone. For example, 40px text measuring 360px in 300px drops until it fits or
            // reaches 8sp.
            while (size > minSize && paint.measureText(text) > available) {
                size -= 1f;
                paint.setTextSize(size);
            }
            // setTextSize requests a new layout, so it is called only when the size actually
            // changed.
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
