/*
 * Screen that explains one of two network errors, chosen by an int extra, cancels the related
 * notification, and offers a menu item for sending a report. afterViews sets up the toolbar, fills
 * the title and description from the error code, and then clears notifications. The back key and
 * the home button both go through handleBack, which navigates to the parent activity and finishes
 * this one.
 */
package com.syrano.homebridge.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.util.NetworkStateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_error_state)
@OptionsMenu(R.menu.menu_activity_error)
public class ErrorStateActivity extends BaseCEActivity {

	/**
	 * Values accepted in errorCodeExtra; any other value, including 0 when the extra is missing,
	 * falls to the default branches below.
	 */
	public static final int NO_INTERNET_CONNECTION_CODE = 1;
	public static final int BACKGROUND_DATA_RESTRICTION_ON = 2;

	@NonConfigurationInstance
	@Bean
	public ReportDialog reportDialog;

	@Extra("errorCodeExtra")
	public int errorCodeExtra;

	@ViewById(R.id.toolbar)
	public Toolbar mToolbar;

	@SystemService
	public NotificationManager notificationManager;

	@ViewById(R.id.titleView)
	public TextView titleView;

	@ViewById(R.id.descriptionView)
	public TextView descriptionView;

	@AfterViews
	public void afterViews() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setSubtitle(R.string.title_error);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleView.setText(getErrorMessage(errorCodeExtra));
		descriptionView.setText(getErrorDescription(errorCodeExtra, this));

		// 5 and 6 are the ids of the no-connection and background-restriction notifications
		switch (errorCodeExtra) {
		// Code 1 cancels only the connection notification and code 2 only the background-data one.
		case NO_INTERNET_CONNECTION_CODE:
			notificationManager
					.cancel(NotificationConstants.INTERNET_CONNECTION_ERROR);
			break;
		case BACKGROUND_DATA_RESTRICTION_ON:
			notificationManager
					.cancel(NotificationConstants.ERROR_BG_DATA_RESTRICT);
			break;

		// For an unknown code, such as 0 from a missing extra, both notifications are cancelled
		// and the title reads "Unknown exception".
		default:
			notificationManager
					.cancel(NotificationConstants.INTERNET_CONNECTION_ERROR);
			notificationManager
					.cancel(NotificationConstants.ERROR_BG_DATA_RESTRICT);
			break;
		}
	}

	/**
	 * The default text is a fixed English string, not a string resource.
	 */
	private String getErrorMessage(int type) {
		switch (type) {
		case NO_INTERNET_CONNECTION_CODE:
			return getString(R.string.no_internet_connection);
		case BACKGROUND_DATA_RESTRICTION_ON:
			return getString(R.string.bg_data_restriction_on);

		default:
			return "Unknown exception";
		}
	}

	/**
	 * Static, so it needs only a Context. For code 1 the network checks run in the order none,
	 * Wi-Fi, mobile; if none of them matches, the result is an empty string.
	 */
	public static String getErrorDescription(int type, Context context) {
		NetworkStateUtil mNetworkStateUtil = new NetworkStateUtil();
		switch (type) {
		case NO_INTERNET_CONNECTION_CODE:
			if (mNetworkStateUtil.isNone(context)) {
				return "Please, connect to the network.";
			} else if (mNetworkStateUtil.isWIFI(context)) {
				return "Please, try to switch to 3G connection.";
			} else if (mNetworkStateUtil.isMobile(context)) {
				return "Please, try to switch to WI-FI connection.";
			}
			return "";
		case BACKGROUND_DATA_RESTRICTION_ON:
			return "In order to switch off background data restriction, Open your device's main Settings menu."
					+ "Under \"Wireless & networks\", select Data usage."
					+ "Touch the Menu menu icon (depending on your device, your Menu icon may look different)"
					+ "Make sure \"Restrict background data\" is  unchecked. \n"
					+ "Note: On some devices, your background data options may be under Settings > Battery & Data Manager > Delivery > Background data.";

		default:
			return "";
		}

	}

	@OptionsItem(R.id.item_send_report)
	public void itemSendReportClicked() {
		// Looks up the active mail account. greenDAO's unique() returns null when no account is
		// active and throws when more than one matches.
		MailAccount mailAccount = SyranoMobileApplication
				.getApplication(this)
				.getDaoSession()
				.getMailAccountDao()
				.queryBuilder()
				.where(MailAccountDao.Properties.Active.eq(true)).unique();
		reportDialog.showReportDialog("", mailAccount);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home (up) is routed through onBackPressed, so it takes the same path as the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void handleBack() {
		// When the parent belongs to another task, the parent stack is rebuilt before going up;
		// otherwise the existing parent is brought forward. In both cases this activity then
		// finishes.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

}
