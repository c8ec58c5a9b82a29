/*
 * Filterable adapter that suggests one mail account's recipients for an auto-complete field.
 * getFilter builds a Filter whose performFiltering matches the stored recipients by name or
 * address and adds suggested addresses for popular domains. publishResults stores the matches and
 * the trimmed lowercase constraint, which getView then uses to bold the matched part of each name
 * and email. getView also shows cached contact photos and wires a delete button that either opens
 * the system contact editor or deletes a stored recipient and re-runs the filter.
 */
package com.syrano.homebridge.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.activity.AutoCompleteRecipientsManager;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.dao.ContactsDAO;
import com.syrano.homebridge.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsAdapter extends BaseAdapter implements Filterable 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ContactsAdapter.class);
	/**
	 * Request code passed to startActivityForResult when a recipient with a device contact id is
	 * opened for editing.
	 */
	public static final int EDIT_CONTACT_REQUEST = 105; // The request code

	private LayoutInflater mInflater;
	private List<Recipient> filteredContactEntries;
	/**
	 * Last constraint that produced results, in trimmed lowercase; getView highlights it and the
	 * delete action filters with it again.
	 */
	private String lowerConstraint = "";
	/**
	 * Photo per contact id, including null when no photo was loaded, so each id is looked up in
	 * ContactsDAO at most once per adapter.
	 */
	private Map<Integer,Bitmap> contactPhotosCache;
	private Context context;
	private EditText owner;
	private MailAccount mailAccount;
	/**
	 * Overwritten by every getView call; each click listener uses the entry it captured, not this
	 * field.
	 */
	private ImageButton deleteContactButton;

	public ContactsAdapter(Context context, EditText parentView, MailAccount mailAccount)
	{ 
		this.context = context;
		this.owner = parentView;
		this.mailAccount = mailAccount;

		mInflater = LayoutInflater.from(context);

		filteredContactEntries = new ArrayList<Recipient>();
		contactPhotosCache = new HashMap<Integer,Bitmap>();
	}

	/**
	 * Appends the entry and returns the same list, so callers can reassign it without copying.
	 */
	private ArrayList<Recipient> autocomplete(Recipient entry, ArrayList<Recipient> filteredAddresses)
	{
		filteredAddresses.add(entry);
		return filteredAddresses;
	}

	private void highlightConstraint(TextView textView, String text)
	{
		if (StringUtil.emptyString(text))
		{
			textView.setText("No Name");
			return;
		}

		String lowerText = text.toLowerCase();

		// Only the first match is highlighted, in the text's original casing. Example: 'Alice
		// Smith' with constraint 'smi' gives index 6 and endIndex 9, so 'Smi' is bold blue between
		// 'Alice ' and 'th'. Each piece is HTML-encoded so a character such as < in a name shows
		// literally. An empty constraint matches at 0 and leaves nothing bold.
		if (lowerText.contains(lowerConstraint))
		{
			int index = lowerText.indexOf(lowerConstraint);
			int endIndex = lowerConstraint.length() + index;

			String html = TextUtils.htmlEncode(text.substring(0, index)) + "<b><font color='blue'>"
					+ TextUtils.htmlEncode(text.substring(index, endIndex)) + "</font></b>"
					+ TextUtils.htmlEncode(text.substring(endIndex, text.length()));

			textView.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
		}
		else
			textView.setText(text);
	}


	@Override
	public int getCount() 
	{
		if (filteredContactEntries != null)
			return filteredContactEntries.size();
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// An empty list yields null; a non-empty list with an out-of-range position throws from
		// List.get.
		if (filteredContactEntries.isEmpty())
		{
			return null;
		}
		return filteredContactEntries.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		try
		{
			// With no entries the incoming view is returned as is, possibly null.
			if (filteredContactEntries.size() > 0)
			{
				final Recipient contactEntry = filteredContactEntries.get(position);

				// A new row is inflated on every call; the recycled view passed in is not reused.
				view = mInflater.inflate(R.layout.contact_list_item, null);
				TextView nameView = (TextView)view.findViewById(R.id.name_entry);
				TextView emailView = (TextView)view.findViewById(R.id.email_entry);
				ImageView contactPhotoView = (ImageView)view.findViewById(R.id.contactPhoto);
				deleteContactButton = (ImageButton)view.findViewById(R.id.deleteContactButton);

				highlightConstraint(nameView,  contactEntry == null ? "" : contactEntry.getPersonal());				
				highlightConstraint(emailView, contactEntry == null ? "" : contactEntry.getAddress());

				Bitmap contactPhoto = null;
				if (contactEntry != null && contactEntry.getContactId() > 0)
				{
					// Uses containsKey rather than a null check, so a contact whose photo load
					// returned null is not loaded again.
					if (contactPhotosCache.containsKey(contactEntry.getContactId()))
					{
						contactPhoto = contactPhotosCache.get(contactEntry.getContactId());
					}
					else
					{
						contactPhoto = ContactsDAO.loadContactPhoto(context, contactEntry.getContactId());
						contactPhotosCache.put(contactEntry.getContactId(), contactPhoto);
					}
					if (contactPhoto != null)
					{
						contactPhotoView.setImageBitmap(contactPhoto);
					}
				}

				// Fantom suggestions exist only in the filter results, so their rows hide the
				// delete button; real entries get a listener.
				if (contactEntry == null || !contactEntry.isFantom())
				{
					deleteContactButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if (contactEntry != null)
							{
								// A positive contact id means a device contact, so the system
								// editor is opened for it, and context must be an Activity for the
								// cast. Otherwise the recipient is deleted through the DAO, the
								// manager's recipient list is rebuilt, and the last constraint is
								// filtered again so the row disappears.
								if (contactEntry.getContactId() > 0)
								{
									LOGGER.info("SyranoMobile: {}", "Openinng address book for the email: " + contactEntry.getAddress());									
									
									Intent contactIntent = new Intent(Intent.ACTION_EDIT);
									contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactEntry.getContactId())));
									((Activity) ContactsAdapter.this.context).startActivityForResult(contactIntent, EDIT_CONTACT_REQUEST);
									
									Toast.makeText(context, "You may remove the email address from the address book", Toast.LENGTH_SHORT).show();
								}
								else
								{
									LOGGER.info("SyranoMobile: {}", "Removing the saved autocomplete email address " + contactEntry.getAddress());
									SyranoMobileApplication.getApplication(context).getDaoSession().getRecipientDao().delete(contactEntry);
									AutoCompleteRecipientsManager.instance().updateAutoCompleteRecipients(context, mailAccount.getId());
									getFilter().filter(lowerConstraint);
									Toast.makeText(context, "The email address has been successfully removed from the list", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								LOGGER.warn("ContactsAdapter: {}", "ContactEntry equals null...");
							}
						}
					});
				}
				else
				{
					deleteContactButton.setVisibility(View.GONE); 
				}
			}
		}
		catch (IllegalStateException e)
		{
			// Only IllegalStateException is caught; the row is returned as far as it was filled
			// in.
			LOGGER.error("ContactsAdapter Illegal State Exception : " + e.getMessage());
		}
		return view;
	}

	@Override
	public Filter getFilter() 
	{
		return new Filter() 
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				ArrayList<Recipient> filteredAddresses = new ArrayList<Recipient>();

				FilterResults result = new FilterResults();

				// A null constraint leaves values null and count 0, which publishResults treats as
				// no results.
				if (constraint != null) 
				{
					// This local copy shadows the field, which is updated only in publishResults.
					final String lowerConstraint = constraint.toString().trim().toLowerCase();
					// Blank input lists every stored recipient.
					if (lowerConstraint.equals(""))
					{
						for(Recipient contactEntry : AutoCompleteRecipientsManager.instance(context, mailAccount.getId()).getRecipients())
						{
							filteredAddresses = autocomplete(contactEntry, filteredAddresses);
						}
					}
					else
					{
						for(Recipient contactEntry : AutoCompleteRecipientsManager.instance(context, mailAccount.getId()).getRecipients())
						{
							// Case-insensitive substring match on name or address; the name may be
							// null, but the address is used without a null check.
							if ((contactEntry.getPersonal() != null && contactEntry.getPersonal().toLowerCase().contains(lowerConstraint))
									|| contactEntry.getAddress().toLowerCase().contains(lowerConstraint))
							{
								filteredAddresses = autocomplete(contactEntry, filteredAddresses);
							}
						}

						// Fantom popular domains
						int atSignPosition = lowerConstraint.indexOf('@');						
						// Example: 'bob@gm' gives prefixPart 'bob' and postfixPart 'gm', and each
						// domain returned for 'gm' becomes a fantom address 'bob@' plus that
						// domain. Input ending in '@', such as 'bob@', adds none.
						if (atSignPosition != -1)
						{
							if (atSignPosition < (lowerConstraint.length() - 1))
							{
								String prefixPart = lowerConstraint.substring(0, atSignPosition);

								String postfixPart = lowerConstraint.substring(atSignPosition + 1);

								List<String> domains = PopularDomains.getDomainsByPrefix(postfixPart);

								List<Recipient> fantomRecipients = new ArrayList<Recipient>(0);
								for(String domain : domains)
								{
									Recipient iiar = new Recipient();
									iiar.setAddress(prefixPart + "@" + domain);
									iiar.setFantom(true);
									fantomRecipients.add(iiar);
								}
								if (fantomRecipients.size() > 0)
								{									
									for(Recipient iiar : fantomRecipients)
									{
										// contains uses Recipient.equals, so a fantom equal to an
										// entry already in the list is not added twice.
										if (!filteredAddresses.contains(iiar))
											filteredAddresses.add(iiar);
									}
								}
							}
						}

					}

					result.values = filteredAddresses;
					result.count = filteredAddresses.size();
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) 
			{
				// On zero results the previous list and constraint stay and the views are
				// invalidated; otherwise the list is replaced, the constraint is stored and
				// observers are notified.
				if (results.count > 0) 
				{
					filteredContactEntries = (ArrayList<Recipient>) results.values;
					lowerConstraint = contraint.toString().trim().toLowerCase();
					notifyDataSetChanged();
				} 
				else 
				{
					notifyDataSetInvalidated();					
				}
			}
		};
	}
}
