/*
 * Asks for the external-email privacy choice before the main screen opens. afterViews sets up the
 * toolbar and a radio listener that keeps isSwitched in step with the selected button. Save in the
 * menu writes that value to Settings, marks privacy as agreed in the prefs, starts the home bridge
 * service if it is not running and opens MainActivity. The report item opens a report dialog for
 * the username passed in as an extra.
 */
package com.syrano.homebridge.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.service.HomeBridgeService;
import com.syrano.homebridge.util.ServiceDetector;
import com.syrano.homebridge.util.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_starting_settings)
public class StartingSettingsActivity extends BaseCEActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartingSettingsActivity.class);

    @ViewById(R.id.radioOffExternalEmailPrivacy)
    public RadioButton radioOffExternalEmailPrivacy;

    @ViewById(R.id.externalEmailRadioGroup)
    public RadioGroup radiogroup;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @Pref
    protected SyranoMobilePrefsFile_ syranoPrefs;

    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    @Extra
    public String usernameExtra;

    /**
     * True when the "on" privacy button is checked and false for "off". afterViews makes "off" the
     * starting choice.
     */
    public boolean isSwitched;

    private void continueToMain() {
        startHomeBridgeService();
        MainActivity_
                .intent(StartingSettingsActivity.this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
        finish();
    }


    /**
     * Unlike StartingActivity, this checks only whether the service runs and not the stored
     * service flag, and it starts the service on the calling thread.
     */
    private void startHomeBridgeService() {
        if (!ServiceDetector.isHBServiceRunning(this)) {
            LOGGER.info("starting: {}", HomeBridgeService.class.getSimpleName());
            Intent intent = new Intent(this, HomeBridgeService.class);
            startService(intent);
        } else {
            LOGGER.info("homebridge service is already running or stopped");
        }
    }

    @AfterViews
    public void afterViews() {
        setSupportActionBar(mToolbar);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 means the group was cleared. Any other id leaves isSwitched
                // unchanged.
                if (checkedId != -1) {
                    switch (checkedId) {
                        case R.id.radioOffExternalEmailPrivacy:
                            StartingSettingsActivity.this.isSwitched = false;
                            break;
                        case R.id.radioOnExternalEmailPrivacy:
                            StartingSettingsActivity.this.isSwitched = true;
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No choice", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Checked after the listener is attached, so the listener fires and sets isSwitched to
        // false from this default.
        radioOffExternalEmailPrivacy.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_starting_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.saveSettings) {
            // Settings is stored before the pref flag is applied. With the flag true,
            // StartingActivity no longer sends this user here on later launches.
            Settings.INSTANCE.putObject("Main", "external_emails_privacy", isSwitched);
            Settings.INSTANCE.store();
            syranoPrefs.edit().isPrivacyAgreed().put(true).apply();
            continueToMain();
            return true;
        } else if (id == R.id.mSendReport) {
            reportDialog.showReportDialog(usernameExtra, null);
            return true;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

}
