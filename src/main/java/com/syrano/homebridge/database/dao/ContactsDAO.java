/*
 * Reads the device contacts provider through a ContentResolver, building Contact objects from ids,
 * display names, lookup keys and email addresses. The class holds no state: getInstance returns
 * one lazily created shared instance, and loadContactPhoto is static. getAllContacts works in two
 * passes. It first maps every contact by id, then walks all email rows and attaches each address
 * to its contact.
 */
package com.syrano.homebridge.database.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;

import com.syrano.homebridge.database.model.Contact;
import com.syrano.homebridge.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContactsDAO {

	private static ContactsDAO instance;

	private ContactsDAO() {
	}

	public static ContactsDAO getInstance() {
		if (instance == null) {
			instance = new ContactsDAO();
		}
		return instance;
	}

	/**
	 * Returns null when the contact has no photo stream; otherwise the stream is decoded and
	 * closed in the finally block, even if decoding throws.
	 */
	public static Bitmap loadContactPhoto(Context context, long contactId) {
		InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}

	public Contact findContactByEmail(String emailAddress, Context context) {
		ContentResolver cr = context.getContentResolver();
		// The address is wrapped in % wildcards with LIKE, so any email data containing it
		// matches, not only exact equality.
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY },
				ContactsContract.CommonDataKinds.Email.DATA + " like ?", new String[] { "%" + emailAddress + "%" }, null);

		Contact contact = null;
		if (cursor != null) {
			// Each matching row overwrites the previous one, so when several rows match the
			// contact from the last row read is returned.
			while (cursor.moveToNext()) {
				contact = new Contact(cursor.getInt(0), cursor.getString(1));
				contact.setLookupKey(cursor.getString(2));
			}
			cursor.close();
		}
		return contact;
	}

	public Contact findContactByUri(Uri contactData, Activity activity) {
		// The activity manages this cursor, so it is not closed here, unlike emailCur.
		Cursor cur = activity.managedQuery(contactData, null, null, null, null);
		if (cur.moveToFirst()) {
			int id = cur.getInt(cur.getColumnIndex(Contacts._ID));
			String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
			Contact contact = new Contact(id, name);
			Cursor emailCur = activity.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { Integer.toString(id) },
					null);

			// Blank addresses, as judged by StringUtil.emptyString, are skipped, so a contact may
			// end up with no email addresses.
			while (emailCur.moveToNext()) {
				String email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
				if (!StringUtil.emptyString(email)) {
					contact.addEmailAddress(email);
				}
			}
			emailCur.close();
			return contact;
		}
		return null;
	}

	public Collection<Contact> getAllContacts(Context context) {
		Map<Integer, Contact> contactsMap = new HashMap<Integer, Contact>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		// A null cursor from the provider gives an empty collection rather than an exception.
		if (cur == null) {
			return contactsMap.values();
		}
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex(Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
				Contact contact = new Contact(id, name);
				contactsMap.put(id, contact);
			}
		}
		cur.close();
		Cursor emailCur = cr.query(Email.CONTENT_URI, null, null, null, null);
		if (emailCur == null) {
			return contactsMap.values();
		}
		while (emailCur.moveToNext()) {
			String email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
			if (!StringUtil.emptyString(email)) {
				int contactId = emailCur.getInt(emailCur.getColumnIndex(Email.CONTACT_ID));
				// Email rows whose contact id was not seen in the first pass are ignored.
				if (contactsMap.containsKey(contactId)) {
					Contact contact = contactsMap.get(contactId);
					contact.addEmailAddress(email);
				}
			}
		}
		emailCur.close();
		// The result is the map's value view, so its order is not defined and each contact appears
		// once however many emails it has.
		return contactsMap.values();
	}
}
