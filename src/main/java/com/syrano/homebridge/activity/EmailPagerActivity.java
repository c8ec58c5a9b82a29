/*
 * Shows the emails of one folder, label or search as swipeable pages, one ViewEmailFragment_ per
 * email, and runs per-email actions from the options menu. afterViews loads the list once through
 * loadEmails and builds a FragmentStatePagerAdapter over it. It then opens the pager on the
 * selected or last-notified email and sets the toolbar title. Each page selection marks that email
 * read and broadcasts a list change. Delete, spam, not-spam and restore update the current email
 * through the DAO session, broadcast, and leave through handleBack with the current position.
 * Saving as PDF goes through a file picker result, then a background PDF build that reports back
 * on the UI thread.
 */
package com.syrano.homebridge.activity;

import de.greenrobot.dao.query.LazyList;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.CustomEmailViewPager;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.BlackList;
import com.syrano.homebridge.database.BlackListDao;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.filechooser.filepicker.FilePickerActivity;
import com.syrano.homebridge.fragment.ChangeLabelsDialog;
import com.syrano.homebridge.fragment.ViewEmailFragment_;
import com.syrano.homebridge.util.AndroidUtils;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.PDFCreator;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.util.ArrayList;
import java.util.Collections;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_email_pager)
public class EmailPagerActivity extends BaseCEActivity {
		
	/**
	 * Kept across configuration changes by AndroidAnnotations; here it is used only to hand a
	 * confirmed permanent delete to deleteEmail.
	 */
	@Bean
	@NonConfigurationInstance
	public EmailActionsTask emailActionsTask;
	
	@Bean
	@NonConfigurationInstance
	public ReportDialog reportDialog;
	
	@Bean
	@NonConfigurationInstance
	public PlaySoundTask playSoundTask;

	@ViewById(R.id.toolbar)
	public Toolbar mToolbar;
	@ViewById(R.id.pager)
	public CustomEmailViewPager pager;
	
	@Extra("folderCodeExtra")
	public Integer folderCodeExtra;
	@Extra("folderIdExtra")
	public Long folderIdExtra;
	@Extra("mailAccountIdExtra")
	public Long mailAccountIdExtra;
	@Extra("searchQueryExtra")
	public String searchQueryExtra;
	@Extra("isTrashExtra")
	public Boolean isTrashExtra;
	@Extra("isSpamExtra")
	public Boolean isSpamExtra;
	@Extra("isStarredExtra")
	public Boolean isStarredExtra;
	@Extra("selectedEmailIdExtra")
	public Long selectedEmailIdExtra;
	@Extra("lastNotifiedEmailId")
	public Long lastNotifiedEmailId;
	
	/**
	 * Loaded once in loadEmails and never reloaded here; its indexes are the pager positions, so
	 * every menu handler reads the current email with pager.getCurrentItem().
	 */
	private LazyList<Email> emails;
	public FragmentStatePagerAdapter pagerAdapter;
	private EmailPagerBroadcastReceiver broadcastReceiver;	
	private static final Logger LOGGER = LoggerFactory.getLogger(EmailPagerActivity.class);
	
	/**
	 * Stays -1 until afterViews finds the selected or notified email, and is then updated on each
	 * page selection; handleBack treats -1 as "no position" and navigates up instead of returning
	 * a result.
	 */
	private int currentEmailPosition = -1;
	private MailAccount mailAccount;
    /**
     * Request code for the file picker started in selectPath2SavePdf and matched in
     * onActivityResult.
     */
    private static final int SAVE_PDF_FILE_CODE = 1008;
	
	@Override
	public void onBackPressed() {
		// Passing -1 takes the navigate-up branch of handleBack, so plain back returns no selected
		// position to the caller.
		handleBack(-1);
	}
	
	/**
	 * With a position of zero or more, the position is put into the parent intent and set as the
	 * RESULT_OK result for the caller. Otherwise it navigates up, rebuilding the parent task stack
	 * when NavUtils says so, and broadcasts ACTION_EMAIL_ITEMS_CHANGED. Both branches then finish
	 * this activity.
	 */
	private void handleBack(int emailPosition){
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		
		if(emailPosition >= 0){
			upIntent.putExtra(ExtrasNames.SELECTED_EMAIL_POSITION, emailPosition);
			setResult(RESULT_OK,upIntent);
		}else{
			if (NavUtils.shouldUpRecreateTask(this, upIntent)){
			    TaskStackBuilder.create(this)
			    .addNextIntentWithParentStack(upIntent)
			    .startActivities();
			}else{
				NavUtils.navigateUpTo(this, upIntent);
			}
			sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_ITEMS_CHANGED));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that registered itself in its constructor at the end of
		// afterViews.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@AfterViews
	public void afterViews(){
	    setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Must run before the adapter and the position search below, since both read emails.
		loadEmails();
		
		// Loaded before the adapter so getItem and the subtitle can use the account name.
		mailAccount = SyranoMobileApplication.getApplication(this).getDaoSession().getMailAccountDao().load(mailAccountIdExtra);
		pagerAdapter  = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				LOGGER.info("getItem position = " + position);

				ViewEmailFragment_ fragment = new ViewEmailFragment_();
        		Bundle bundle = new Bundle();
        		bundle.putLong(ExtrasNames.EMAIL_ID, emails.get(position).getId());
        		bundle.putString(ExtrasNames.MAIL_ACCOUNT_NAME, mailAccount.toString());
        		bundle.putLong(ExtrasNames.MAIL_ACCOUNT_ID, mailAccountIdExtra);
       			// The MAIL_FOLDER_ID key carries a boolean, true when a folder id extra was given
       			// rather than a folder code.
       			bundle.putBoolean(ExtrasNames.MAIL_FOLDER_ID, folderIdExtra != null);

        		fragment.setArguments(bundle);
        		fragment.setHasOptionsMenu(true);
				return fragment;
			}

			@Override
			public int getCount() {
				LOGGER.info("getCount emailSize = " + emails.size() );
				return emails.size();
			}
			
			@Override
			public int getItemPosition(Object object) {
				LOGGER.info("getItemPos position = " + object);

				// Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every live
				// fragment, so the receiver's refresh rebuilds the visible pages.
				return POSITION_NONE;
			}
		};
		
		// The selected email id takes precedence over the last notified id. The search compares
		// long values rather than Long references. Example: id 42 in a list with ids [10, 42, 7]
		// gives position 1.
		if(selectedEmailIdExtra != null){
			for(int i  = 0; i < emails.size(); i++){
				if(emails.get(i).getId().longValue() == selectedEmailIdExtra.longValue()){
					currentEmailPosition = i;
					break;
				}
			}
		}else if(lastNotifiedEmailId != null){
			for(int i  = 0; i < emails.size(); i++){
				if(emails.get(i).getId().longValue() == lastNotifiedEmailId.longValue()){
					currentEmailPosition = i;
					break;
				}
			}
		}


		// The adapter must be set before setCurrentItem. The page listener is added only
		// afterwards, so the first page shown is not marked read by it.
		pager.setAdapter(pagerAdapter);
		LOGGER.info("currentEmailPosition = " + currentEmailPosition);
		pager.setCurrentItem(currentEmailPosition);
	

		
		// Mark the selected email as read.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		    @Override
		    public void onPageSelected(int newPosition) {
		    	LOGGER.info("onPageSelected position = " + newPosition);
		        currentEmailPosition = newPosition;
		        // Persists the read flag through the email DAO, then broadcasts so email lists can
		        // refresh.
		        Email email = emails.get(newPosition);
		        email.setRead(true);
		        SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email);
		        Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
		        sendBroadcast(intent);
		    }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		    @Override
		    public void onPageScrollStateChanged(int state) { }
		});
		
		String title;
		// A folder id means a stored Folder whose name is the title; otherwise the title is mapped
		// from the folder code.
		if(folderIdExtra != null){
			Folder folder = SyranoMobileApplication.getApplication(this).getDaoSession().getFolderDao().load(folderIdExtra);
			title = folder.getName();
			getSupportActionBar().setTitle(title);
		}else{
			title = MimeUtil.getFolderName(folderCodeExtra);
			getSupportActionBar().setTitle(title);
		}
		
		getSupportActionBar().setSubtitle(mailAccount.toString());
		
		// The constructor registers the receiver with this activity, so creating it here is also
		// the registration that onDestroy undoes.
		broadcastReceiver = new EmailPagerBroadcastReceiver(this);
	}
	
	private void loadEmails(){
		if(folderIdExtra != null){
			// The folder's full count is passed as the limit, with offset 0, so the whole folder
			// loads into one lazy list.
			int emailsFolderCount = (int) Email.countFolder(mailAccountIdExtra,folderIdExtra);
			emails = Email.list(mailAccountIdExtra, folderIdExtra, 
					searchQueryExtra,  emailsFolderCount, 0);	
		}else{
			// Folder codes 6 and 7 are passed as the two boolean flags of the count, and a missing
			// starred extra counts as false. The same count then bounds the list query, where a
			// missing folder code becomes -1.
			int emailsFolderCount = (int) Email.countAllByFolder(mailAccountIdExtra, folderCodeExtra, 
					folderCodeExtra == 6? true: false, folderCodeExtra == 7? true : false, isStarredExtra == null? false: isStarredExtra);
			emails = Email.list(mailAccountIdExtra, 
					folderCodeExtra == null? -1: folderCodeExtra,
					searchQueryExtra,
					isTrashExtra,
					isSpamExtra,
					isStarredExtra != null? isStarredExtra: false,
					emailsFolderCount,
					0);	
		}
		LOGGER.info("loadEmails = " + emails.size());
	}


	/**
	 * Refreshes the pager when a viewed email fragment broadcasts
	 * ACTION_VIEW_EMAIL_FRAGMENT_CHANGED.
	 */
	public class EmailPagerBroadcastReceiver extends BroadcastReceiver {
		public EmailPagerBroadcastReceiver(Context context) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ActionNames.ACTION_VIEW_EMAIL_FRAGMENT_CHANGED);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context contextArg, Intent intent) {
			if (intent.getAction().equals(ActionNames.ACTION_VIEW_EMAIL_FRAGMENT_CHANGED)) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fragment_email_view, menu);
		// A missing folder code is treated as -1, which matches none of the codes below.
		int folderCodeExtra = this.folderCodeExtra == null ? -1 : this.folderCodeExtra;
		// Codes 2 to 6 hide reply, reply all and spam; code 7 swaps spam for not-spam. Example:
		// code 6 also shows restore and hides forward, so only actions such as delete and restore
		// stay.
		if(6 == folderCodeExtra || 2 == folderCodeExtra || 3 == folderCodeExtra || 5 == folderCodeExtra
				|| 4 == folderCodeExtra){
			menu.findItem(R.id.item_reply).setVisible(false);
			menu.findItem(R.id.item_reply_all).setVisible(false);
			menu.findItem(R.id.item_spam).setVisible(false);

		}else if(7 == folderCodeExtra ){
			menu.findItem(R.id.item_spam).setVisible(false);
			menu.findItem(R.id.item_not_spam).setVisible(true);

		}

		if(6 == folderCodeExtra){
			menu.findItem(R.id.item_restore).setVisible(true);
			menu.findItem(R.id.item_forward).setVisible(false);

		}
		
		if(5 == folderCodeExtra ){
			menu.findItem(R.id.item_forward).setVisible(false);
		}
		
		if(1 == folderCodeExtra)
			menu.findItem(R.id.item_label).setVisible(true);
		// A folder id only retitles the label item; its visibility is still set by the code-1
		// check above.
		if(folderIdExtra != null)
			menu.findItem(R.id.item_label).setTitle(getString(R.string.menu_change_label));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			onBackPressed();
			return true;
		case R.id.item_delete:
			final Email email = emails.get(pager.getCurrentItem());
			// As && binds tighter than ||, an email already flagged deleted, or any email of an
			// account that bypasses trash, goes through a confirmed permanent delete. Other emails
			// are moved to trash at once.
			if(email.getDeleted() != null && email.getDeleted() || email.getMailAccount().getBypassTrash()){
				playSoundTask.playOtherSound();
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.delete_header))                 
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						playSoundTask.playDeleteEmailSound();
						showDialog();
						emailActionsTask.deleteEmail(email.getId());
						
						try {
							Thread.currentThread();
							// Blocks the UI thread for 100 ms after the delete is handed to
							// emailActionsTask and before the activity finishes.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
						
						handleBack(currentEmailPosition);
					}
				}).setNegativeButton(R.string.no, null).show();
				return true;
			}else{
				playSoundTask.playDeleteEmailSound();
				
				// Moving to trash is only the deleted flag plus clearing the folder id; the row
				// stays in the database.
				email.setDeleted(true);
				email.setFolderId(null);
				SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email);
				Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
				sendBroadcast(intent); 
				// The quantity 1 selects the singular form of the plural string.
				Toast.makeText(this, getResources().getQuantityString(R.plurals.notif_sent_to_trash, 1), Toast.LENGTH_LONG).show();
				handleBack(currentEmailPosition);
				return true;
			}
		case R.id.item_send_report:
			reportDialog.showReportDialog("", mailAccount);
			return true;
		case R.id.item_reply:
			playSoundTask.playNewMsgSound();
			Email email1 = emails.get(pager.getCurrentItem());
			ComposeEmailActivity_.intent(this).emailIdExtra(email1.getId()).isReplyExtra(true).mailAccountName(mailAccount.toString()).start();
			return true;
		case R.id.item_reply_all:
			playSoundTask.playNewMsgSound();
			email1 = emails.get(pager.getCurrentItem());
			ComposeEmailActivity_.intent(this).emailIdExtra(email1.getId()).isReplayToAllExtra(true).mailAccountName(mailAccount.toString()).start();
			return true;
		case R.id.item_forward:
			playSoundTask.playNewMsgSound();
			email1 = emails.get(pager.getCurrentItem());
			ComposeEmailActivity_.intent(this).emailIdExtra(email1.getId()).isForwardExtra(true).mailAccountName(mailAccount.toString()).start();
			return true;
		case R.id.item_spam:
			playSoundTask.playMarkSpamSound();
			email1 = emails.get(pager.getCurrentItem());
			// The spam flag and cleared folder id are saved before the sender is parsed, so a
			// malformed From header still leaves the email marked spam.
			email1.setSpam(true);
			email1.setFolderId(null);

			SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email1);
			try {
				// Only the first address of the From header is blacklisted; on AddressException no
				// black list row is added and the error is only logged.
				InternetAddress address = InternetAddress.parse(email1.getFrom())[0];
				
				BlackList blackList = new BlackList(null, address.getAddress());
				SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getBlackListDao().insert(blackList);
			} catch (AddressException e) {
				LOGGER.error("AddressException: " + e.getMessage());
				ThrowableExtension.printStackTrace(e);
			} 
			Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
			sendBroadcast(intent); 
			Toast.makeText(this, getResources().getQuantityString(R.plurals.notif_marked_spam, 1), Toast.LENGTH_LONG).show();

			handleBack(currentEmailPosition);
			return true;
		case R.id.item_not_spam:
			playSoundTask.playOtherSound();
			email1 = emails.get(pager.getCurrentItem());
			email1.setSpam(false);
			SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email1);
			try {
				// Deletes every black list row with this sender address, so duplicates from
				// repeated spam marks are all removed.
				String address = InternetAddress.parse(email1.getFrom())[0].getAddress();
				// Remove the sender from the black list
				SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getBlackListDao().queryBuilder().where(
						BlackListDao.Properties.Address.eq(address)
						).buildDelete().executeDeleteWithoutDetachingEntities();
			} catch (AddressException e) {
				LOGGER.error("AddressException: " + e.getMessage());
				ThrowableExtension.printStackTrace(e);
			} 
			intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
			sendBroadcast(intent); 
			Toast.makeText(this, getResources().getQuantityString(R.plurals.notif_not_spam_anymore, 1), Toast.LENGTH_LONG).show();

			handleBack(currentEmailPosition);
			return true;
		case R.id.item_label:
			Email email2 = emails.get(pager.getCurrentItem());
			// Wraps the single current email in a mutable list for the dialog, which handles whole
			// email lists.
			new ChangeLabelsDialog().showDialog(this, new ArrayList<>(Collections.singletonList(email2)), mailAccountIdExtra, null);
			return true;
		case R.id.item_restore:
			playSoundTask.playOtherSound();
			email1 = emails.get(pager.getCurrentItem());
			// Only the deleted flag is cleared; the folder id cleared when the email was trashed
			// stays null.
			email1.setDeleted(false);
			SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email1);
			intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
			sendBroadcast(intent); 
			Toast.makeText(this, getResources().getQuantityString(R.plurals.notif_restored, 1), Toast.LENGTH_LONG).show();
			handleBack(currentEmailPosition);
			return true;
		case R.id.item_save_as_pdf:
			selectPath2SavePdf();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Points Up at MainActivity_ with the same folder code and id, so the parent reopens on
		// the folder this pager came from.
		return MainActivity_.intent(getApplicationContext()).folderCodeExtra(folderCodeExtra).folderIdExtra(folderIdExtra).get();
	}

	@Background
	public void createPdf(Email email, String savePath) {
		// The HTML is built with the local attachments base directory, so attachment references
		// resolve to files on disk.
		final boolean isSuccess = new PDFCreator().create(
				email.buildLocalHtmlWithFullAttachPath(AttachmentHelper.getAttachmentsBaseDirectory(this).getAbsolutePath()),
				savePath);
		AndroidUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				String message = getResources().getString(R.string.saved_pdf);
						if (!isSuccess)
							message = getResources().getString(R.string.save_pdf_error);
						
						Snackbar.make(pager, message,Snackbar.LENGTH_LONG).show();
	            
			}
		});
	}

	/**
	 * Create pdf file from email and save it at path
	 * @param savePath the path to file
	 */
	private void saveEmailAsPdf(final String savePath) {
		// The progress dialog is posted to the UI thread before createPdf is started in the
		// background.
		AndroidUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				showCustomDialog(getString(R.string.saving_pdf));
			}
		});
		// The email is the page current at the time the picker result arrives, not necessarily the
		// one shown when the picker opened.
		createPdf(emails.get(pager.getCurrentItem()), savePath);
	}
	
	/**
	 * Show dialog to select place for save pdf by current email
	 */
	private void selectPath2SavePdf() {
		// Opens FilePickerActivity for one selection with directory creation disabled, starting at
		// the external storage root.
		Intent i = new Intent(this, FilePickerActivity.class);
		i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
		i.putExtra("nononsense.intent.MODE", 3);

		// Configure initial directory by specifying a String.
		i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
		// Suggests the current email's subject as the file name, with a .pdf extension.
		i.putExtra("nononsense.intent.FILE_NAME", emails.get(pager.getCurrentItem()).getSubject());
		i.putExtra("nononsense.intent.FILE_EXTENSION", ".pdf");
		startActivityForResult(i, SAVE_PDF_FILE_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SAVE_PDF_FILE_CODE) {
			if (resultCode == RESULT_OK) {
				// The picked path gets ".pdf" appended here before the save starts.
				String path = data.getData().getPath();
				saveEmailAsPdf(path + ".pdf");
			}
		}
	}

	/**
	 * Check permission for reading external storage
	 * @param requestCode  request code for intent
	 * @return true if has permission and false if hasn't
	 */
	public boolean hasPermission2Storage(final int requestCode) {
		// Check if the Storage permission is already available.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			
			// Storage permission has not been granted.
			requestStoragePermission(requestCode);
			// False means the permission request is now under way, and its answer comes back under
			// requestCode.
			return false;
			
		} else {
			// Storage permission has been granted.
			return true;
		}
	}

	/**
	 * Requests the {@link android.Manifest.permission#READ_EXTERNAL_STORAGE} permission.
	 *
	 */
	private void requestStoragePermission(final int resultCode) {
		// If the "read storage" permission has NOT been
        // granted to your app.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
        	
            // If we should give explanation of requested permissions

            // Show a snackbar here with a confirmation for the
            // user to let your app access the storage
            Snackbar.make(pager, R.string.permission_storage_rationale,
    				Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The resultCode parameter is used as the request code for the
							// permission request.
							ActivityCompat.requestPermissions(EmailPagerActivity.this, ContextConstants.PERMISSIONS_STORAGE, resultCode);
						}
					}).show();
        }
        else{
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, ContextConstants.PERMISSIONS_STORAGE, resultCode);
        }	
	}
}
