/*
 * afterViews runs once the subclass has bound the three view fields, so the action bar setup and
 * both click handlers are attached only then.
 */
package com.syrano.homebridge.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.syrano.homebridge.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Terms of service shown at the first start. Agreeing stores PREF_TOS_AGREED and lets
 * StartingActivity route on; declining closes the app.
 */
@EActivity(R.layout.activity_tos)
public class TOSActivity extends BaseCEActivity {

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @ViewById(R.id.agree_button)
    public Button agreeButton;

    @ViewById(R.id.decline_button)
    public Button declineButton;

    @AfterViews
    public void afterViews() {
        // The toolbar must become the action bar before getSupportActionBar is called, or that
        // call has no bar to return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setSubtitle(R.string.tos_title);

        agreeButton.setOnClickListener(view -> {
            syranoPrefs.edit().PREF_TOS_AGREED().put(true).apply();
            // CLEAR_TOP removes any activities above an existing StartingActivity_ in the task,
            // and finishing this one keeps Back from returning to the terms.
            StartingActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
            finish();
        });
        declineButton.setOnClickListener(view -> finish());
    }
}
