/*
 * Converts dp to whole pixels by display density, rounding to nearest. At density 1.5, 10dp gives
 * 15.
 */
package com.syrano.homebridge.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {

    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
