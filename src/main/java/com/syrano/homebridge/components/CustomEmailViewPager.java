/*
 * A ViewPager subclass whose constructors and canScroll override pass straight to ViewPager, so
 * paging and the check for scrollable children behave exactly as in ViewPager.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomEmailViewPager extends ViewPager {
    public CustomEmailViewPager(Context context) {
        super(context);
    }

    public CustomEmailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }
}
