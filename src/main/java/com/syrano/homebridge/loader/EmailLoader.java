/*
 * Loads a page of emails for one mail account off the main thread and keeps the delivered lazy
 * list cached between deliveries. The constructor chosen fixes the query: either a folder id, or a
 * folder code with filter, star flag, limit and offset. loadInBackground runs that query.
 * deliverResult swaps in the new list and closes the one it replaces. The reset and cancel
 * callbacks close lists that will not be used.
 */
package com.syrano.homebridge.loader;

import de.greenrobot.dao.query.LazyList;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.syrano.homebridge.database.Email;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailLoader extends AsyncTaskLoader<LazyList<Email>> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EmailLoader.class);
	
	/**
	 * Stays -1 unless a folder-code constructor sets it, and is only read when folderId is null.
	 */
	private int folderCode = -1;
	private long mailAccountId;
	private Long folderId;
	/**
	 * Last delivered list. It is null until the first delivery and again after reset, and that
	 * null makes onStartLoading force a load.
	 */
	private LazyList<Email> emails;
	private String currentFilter;
	private boolean isStarred;
	private int limit;
	private int offset;

	public EmailLoader(Context context, long mailAccountId, int folderCode) {
		super(context);
		this.folderCode = folderCode;
		this.mailAccountId = mailAccountId;
	}
	
	public EmailLoader(Context context, long mailAccountId, int folderCode, String filter, Boolean starred, int limitInt, int offsetInt) {
		super(context);
		this.folderCode = folderCode;
		this.mailAccountId = mailAccountId;
		// Wraps the filter in percent signs, so "inbox" becomes "%inbox%" and null becomes "%%".
		// The two- and three-argument constructors leave this field null and limit and offset at
		// 0.
		currentFilter = "%" + (filter == null ? "" : filter) + "%";
		isStarred = starred == null ? false : starred;
		limit = limitInt;
		offset = offsetInt;
	}
	
	public EmailLoader(Context context, long mailAccountId, Long folderId, String filter, int limitInt, int offsetInt) {
		super(context);
		this.folderId = folderId;
		this.mailAccountId = mailAccountId;
		currentFilter = "%" + (filter == null ? "" : filter) + "%";
		limit = limitInt;
		offset = offsetInt;
	}
	
	public EmailLoader(Context context, long mailAccountId) {
		super(context);
		this.mailAccountId = mailAccountId;
	}
	
	@Override
	public void deliverResult(LazyList<Email> data) {
		LOGGER.info("deliverResult started");
		
		// After reset nothing will consume this list, so it is closed instead of cached.
		if(isReset()) {
			releaseResources(data);
			return;
		}
		
		LazyList<Email> oldData = emails;
		emails = data;
		
		if(isStarted()) {
			super.deliverResult(data);
		}
		
		// The old list is closed only after the new one has been handed on. A list delivered twice
		// is skipped, because closing it would close the list just delivered.
		if(oldData != null && oldData != data) {
			releaseResources(oldData);
		}
	}
	
	@Override
	public LazyList<Email> loadInBackground() {
		LOGGER.info("loadInBackground started");
		// A non-null folderId selects the folder-id query. Otherwise the folder code drives the
		// query, and two extra flags are set when the code is 6 or 7 respectively.
		return folderId != null ? Email.list(mailAccountId, folderId, currentFilter, limit, offset) : Email.list(mailAccountId, folderCode, currentFilter,
				folderCode == 6, 
				folderCode == 7, isStarred, limit, offset);
	}
	
	@Override
	public void onCanceled(LazyList<Email> data) {
		LOGGER.info("onCanceled started");
		super.onCanceled(data);
		// Results of a cancelled load are never delivered, so their list is closed here.
		releaseResources(data);
	}
	
	@Override
	protected void onReset() {
		LOGGER.info("onReset started");
		onStopLoading();
		if(emails != null) {
			releaseResources(emails);
			// Cleared so the next onStartLoading sees null and forces a fresh load.
			emails = null;
		}
	}
	
	@Override
	protected void onStartLoading() {
		LOGGER.info("onStartLoading started");
		// The list already holds the delivered emails (MailboxFragment appends each delivery), so
		// they are not delivered again when the screen comes back.
		
		if(takeContentChanged() || emails == null) {
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		LOGGER.info("onStopLoading started");
		cancelLoad();
	}
	
	private void releaseResources(LazyList<Email> data) {
		LOGGER.info("releaseResources started");
		if(data == null) return;
		LOGGER.info("releaseResources data size = "+data.size());
		// Closing a greenDAO lazy list releases the cursor behind it.
		data.close();
	}

}
