/*
 * Shows statistics by placing a new StatisticsFragment into frameView, with an up button and the
 * subtitle "Sessions" in the action bar.
 */
package com.syrano.homebridge.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.fragment.StatisticsFragment;
import com.syrano.homebridge.fragment.StatisticsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_statistics)
public class StatisticsActivity extends AppCompatActivity {

    @ViewById(R.id.frameView)
    public FrameLayout frameView;

    @AfterViews
    public void afterView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle("Sessions");
        // A new fragment is built on each call. replace() removes any fragment already in
        // frameView, so rerunning afterView leaves a single statistics fragment rather than a
        // stack.
        StatisticsFragment fragment = StatisticsFragment_.builder().build();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameView, fragment).commit();
    }
}
