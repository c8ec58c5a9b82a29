/*
 * All the work happens in onCreate. It renders welcome_body as HTML and queries greenDAO for the
 * account marked active. That account is then used for the welcome mail and for the username
 * passed on by the continue button.
 */
package com.syrano.homebridge.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.execution.SendEmailTask_;

/**
 * Shown after the first login or a registration. The welcome email is sent once, and continuing
 * leads to the starting settings.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ((TextView) findViewById(R.id.welcome_text)).setText(Html.fromHtml(getString(R.string.welcome_body)));

        // unique() yields null when no account is active and throws if several are; the same
        // object feeds both the mail and the username extra.
        final MailAccount account = SyranoMobileApplication.getApplication(this).getDaoSession()
                .getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).unique();
        // A saved state means the activity is being recreated, for example after rotation, so the
        // mail is sent only on the first creation.
        if (savedInstanceState == null) {
            SendEmailTask_.getInstance_(this).sendWelcomeEmail(getApplicationContext(), account);
        }

        findViewById(R.id.welcome_continue).setOnClickListener(view -> {
            StartingSettingsActivity_.intent(this).usernameExtra(account.getInServerUsername()).start();
            finish();
        });
    }
}
