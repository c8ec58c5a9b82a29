/*
 * Full-window screen for answering an email straight from its notification. onCreate clears the
 * incoming-email notification, loads the email named in the intent and marks it read, and the send
 * button builds a reply from the typed text. Plain replies go to sendEmailTask at once, while
 * encrypted ones go to saveRecipientKeysTask first; either way the activity then closes.
 */
package com.syrano.homebridge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.execution.SaveRecipientKeysTask;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.service.NotificationService;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;

@EActivity
public class ReplyActivity
		extends BaseCEActivity
{

	/**
	 * Intent extra holding the id of the email being answered.
	 */
	private static final String KEY_EMAIL_ID = "key_email_id";

	/**
	 * The ReplyActivity_ subclass creates these tasks and keeps them across configuration changes.
	 */
	@Bean @NonConfigurationInstance
	public SaveRecipientKeysTask saveRecipientKeysTask;
	@Bean @NonConfigurationInstance
	public SendEmailTask sendEmailTask;

	private long mEmailId;
	private Email       mEmail;
	private EditText mEditReply;

	public static Intent getReplyMessageIntent(Context context, long emailId)
	{
		// Targets ReplyActivity_ and sets REPLY_ACTION, which onCreate requires before it reads
		// the email id.
		Intent intent = new Intent(context, ReplyActivity_.class);
		intent.setAction(NotificationService.REPLY_ACTION);
		intent.putExtra(KEY_EMAIL_ID, emailId);
		return intent;
	}

	private void sendEmailByOptions(final Email email)
	{
		// Encrypted replies wait for recipient keys: a loading dialog is shown and
		// saveRecipientKeysTask gets the reply instead of sendEmailTask.
		if (email.getIsEncrypted())
		{
			showCustomDialog(getResources().getString(R.string.loading_keys));
			saveRecipientKeysTask.startTask(email);
		}
		else
		{
			// empty attachments
			ArrayList<File> attachmentFiles = new ArrayList<>(1);
			sendEmailTask.sendEmail(this, email, mEmail, attachmentFiles);
		}
	}

	private void sendMessage()
	{
		String replyTxt = mEditReply.getText().toString().trim();
		// Blank or whitespace-only text is ignored and the screen stays open.
		if (replyTxt.isEmpty())
		{
			return;
		}

		final Email email = MimeUtil.getDirectReplyEmail(this, replyTxt, mEmail);

		sendEmailByOptions(email);

		// Closes right after handing the reply off, without waiting for the send to finish.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_reply);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		NotificationManagerCompat.from(this).cancel(NotificationConstants.INCOMING_EMAIL);

		SyranoMobileApplication.resetNewEmailsCount();

		Intent intent = getIntent();
		if (NotificationService.REPLY_ACTION.equals(intent.getAction()))
		{
			// A missing extra gives -1; without REPLY_ACTION the id keeps its default of 0.
			mEmailId = intent.getLongExtra(KEY_EMAIL_ID, -1);
		}

		Toolbar    toolbar = (Toolbar) findViewById(R.id.toolbar);
		mEditReply = (EditText) findViewById(R.id.edit_reply);
		ImageButton send   = (ImageButton) findViewById(R.id.button_send);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);

			SyranoMobileApplication sApp = SyranoMobileApplication.getApplication(this);
			mEmail = sApp.getDaoSession().getEmailDao().load(mEmailId);
			// An id with no stored email closes the screen before the send button gets a listener.
			if (mEmail == null)
			{
				finish();
				return;
			}
			// Opening the reply screen counts as reading the email, and the change is written back
			// through the DAO.
			mEmail.setRead(true);
			sApp.getDaoSession().getEmailDao().update(mEmail);

			actionBar.setTitle(getString(R.string.reply_with_address, mEmail.getSmartFromAddress()));
		}
		mEditReply.requestFocus();
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMessage();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen discards the draft, since the activity finishes whenever it stops.
		finish();
	}
}
