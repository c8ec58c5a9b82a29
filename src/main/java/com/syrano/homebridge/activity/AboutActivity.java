/*
 * Shows the About screen: a toolbar with an "About" subtitle and an up arrow, a text view with the
 * installed package's version name, and a menu action that opens a report dialog.
 * AndroidAnnotations injects the views and the report dialog. afterViews runs once both views are
 * bound, and the dialog instance is kept across configuration changes instead of being rebuilt.
 */
package com.syrano.homebridge.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseCEActivity {

    /**
     * Used only to log a failed package lookup.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AboutActivity.class);

    @ViewById(R.id.textViewAbout)
    public TextView textView;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Kept across configuration changes, so a rotated activity gets the same dialog object back
     * rather than a new one.
     */
    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    /**
     * Both injected views are dereferenced directly, so they must already be bound when this runs.
     */
    @AfterViews
    public void afterViews() {
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setSubtitle("About");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Flag 0 asks for no extra package details, since only versionName is read; if the
            // lookup throws, the text view keeps whatever the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            textView.setText("Version: " + version);

        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("NameNotFOundException: " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_about, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_send_report) {
            // Finds the one mail account marked active; greenDAO's unique() returns null when no
            // row matches, and that null is passed on as the sender.
            MailAccount senderMailAccount = SyranoMobileApplication.getApplication(this).getDaoSession().getMailAccountDao().queryBuilder().where(MailAccountDao.Properties.Active.eq(true)).unique();
            reportDialog.showReportDialog("", senderMailAccount);
            return true;
        }
        
        // Every other item, including home/up, is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
