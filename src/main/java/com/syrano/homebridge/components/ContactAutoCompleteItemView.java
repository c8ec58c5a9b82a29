/*
 * Pair of contact token fields, a main one and a cc one, that receive picked recipients through
 * the EventBus. Once the views are bound, afterViews registers for events and gives both fields
 * the same token settings. onCallbackEvent routes each RecipientResultEvent to one field by its
 * view id, and detaching from the window unregisters.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrano.homebridge.R;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;
import com.syrano.homebridge.components.autocompletetoken.TokenCompleteTextView;
import com.syrano.homebridge.receiver.events.RecipientResultEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(value = R.layout.component_contact_auto_item)
public class ContactAutoCompleteItemView extends LinearLayout
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ContactAutoCompleteItemView.class);

	@ViewById(R.id.searchView)
	public ContactsCompletionView searchView;

	@ViewById(R.id.ccSearchView)
	public ContactsCompletionView ccSearchView;

	@ViewById(R.id.right_nav_expand)
	public ImageView rightNavExpandView;

	private Context context;

	public ContactAutoCompleteItemView(Context context)
	{
		super(context);
		this.context = context;
	}

	public ContactAutoCompleteItemView(Context context, AttributeSet attribSet)
	{
		super(context, attribSet);
		this.context = context;
	}

	public void setText(String text)
	{
	}

	public void setHint(String hint)
	{
		searchView.setHint(hint);
	}

	@AfterViews
	public void afterViews() 
	{
		// This registration pairs with the unregister in onDetachedFromWindow; without it, the bus
		// would keep a reference to this view after it leaves the screen.
		EventBus.getDefault().register(this);
		configureTokenClicks(searchView);
		configureTokenClicks(ccSearchView);
	}
	
	/**
	 * The parameter shadows the field, so only the view passed in is changed: select-style token
	 * clicks, no duplicate tokens and no best-guess completion.
	 */
	private void configureTokenClicks(ContactsCompletionView searchView)
	{
		searchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		searchView.allowDuplicates(false);
		searchView.performBestGuess(false);
	}
	
	/**
	 * ThreadMode.MAIN makes EventBus deliver on the main thread, so the views can be changed
	 * directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallbackEvent(RecipientResultEvent event)
	{
		ContactsCompletionView theView = searchView;
		// Only an event tagged with the cc field's id goes to ccSearchView; any other id,
		// including an unknown one, falls back to searchView.
		if (R.id.ccSearchView == event.getViewId())
		{
			theView = ccSearchView;
		}
		LOGGER.info("onCallbackEvent : " + event.isLocal());
		// The local flag picks the token kind: a local recipient is added as an internal token,
		// any other recipient as an external one.
		if (!event.isLocal())
			theView.putExternalRecipient(event.getRecipient());
		else
			theView.putInternalRecipient(event.getRecipient());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
}
