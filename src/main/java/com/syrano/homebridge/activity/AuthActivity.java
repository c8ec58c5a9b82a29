/*
 * Hosts the sign-in flow. After the views are bound it sets up the toolbar, puts a login fragment
 * in the container when the layout has one, and asks the update task for the latest app version
 * code. checkAccount shows a non-cancelable progress dialog and passes the account to the save
 * task, and closeDialogs later dismisses that dialog. Service results go to the first visible
 * fragment, and showError reaches the login fragment only while it is visible.
 */
package com.syrano.homebridge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.SaveProAccountTask;
import com.syrano.homebridge.execution.UpdateAppTask;
import com.syrano.homebridge.fragment.BaseCEFragment;
import com.syrano.homebridge.fragment.auth.LoginFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_auth)
public class AuthActivity extends BaseCEActivity {
    /**
     * The three injected beans are kept across configuration changes and are not recreated.
     */
    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    @Bean
    @NonConfigurationInstance
    public UpdateAppTask updateAppTask;

    @Bean
    @NonConfigurationInstance
    public SaveProAccountTask saveProAccountTask;

    @ViewById(R.id.pager)
    public ViewPager pager;

    @ViewById(R.id.fragment_container)
    public FrameLayout fragmentContainer;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    private ProgressDialog progressDialog;

    @AfterViews
    public void afterViews() {
        setSupportActionBar(mToolbar);

        // When the layout has no fragment_container, no login fragment is added and loginFragment
        // stays null, so showError does nothing.
        if (fragmentContainer != null) {
            loginFragment = new LoginFragment_();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, loginFragment)
                    .commit();
        }

        // Runs on every afterViews call, which means once each time setContentView notifies the
        // listener.
        updateAppTask.getAppLastVersionCode(null);
    }


    /**
     * Each call creates a new dialog, and closeDialogs dismisses only the one most recently
     * assigned. Because the dialog is not cancelable, it stays on screen until closeDialogs runs.
     */
    public void checkAccount(MailAccount mailAccount) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.checking_account));
        progressDialog.setCancelable(false);
        progressDialog.show();
        saveProAccountTask.save(mailAccount);
    }

    @Override
    public void onServiceCallback(int operationCode, Intent intent, int resultCode, Bundle results) {
        // getFragments can hold null entries, hence the null check. Only the first visible
        // fragment gets the callback, and it is cast to BaseCEFragment, so every fragment added
        // here must be of that type.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                ((BaseCEFragment) fragment).onServiceCallback(operationCode, intent, resultCode, results);
                break;
            }
        }
    }

    /**
     * Assigned only in afterViews, and only when the fragment container exists.
     */
    private LoginFragment_ loginFragment;

    public void showError(String message) {
        if (loginFragment != null && loginFragment.isVisible()) {
            loginFragment.showMessage(message, BaseCEFragment.MessageType.ERROR);
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void sendReport() {
        // Opens the report under the "Auth" label with no sender account.
        reportDialog.showReportDialog("Auth", null);
    }


    public void closeDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The base class's dismissDialog runs even when no progress dialog was ever shown.
        dismissDialog();
    }
}
