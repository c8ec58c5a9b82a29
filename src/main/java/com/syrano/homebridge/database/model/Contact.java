/*
 * Holds a contact's numeric id, display name, lookup key and a lazily created list of email
 * addresses. Addresses keep their insertion order, and duplicates are stored as given. The lookup
 * key is set only through its setter.
 */
package com.syrano.homebridge.database.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Contact {

	private int id;
	private String lookupKey;
	private String displayName;
	private List<String> contactEmails;
	
	public Contact(int contactId, String displayName) {
		this.id = contactId;
		this.displayName = displayName;
	}
	
	/**
	 * The list is created on the first add, so a contact never given an address keeps a null list.
	 */
	public void addEmailAddress(String emailAddress) {
		if (contactEmails == null) {
			contactEmails = new ArrayList<String>();
		}
		
		contactEmails.add(emailAddress);
	}
	
	/**
	 * Returns null, not an empty collection, when no address was ever added. Otherwise it returns
	 * a read-only view that also shows addresses added later.
	 */
	public Collection<String> getContactEmailAddresses() {
		Collection<String> unmodifiableCollection = null;
		
		if (contactEmails != null) {
			unmodifiableCollection = Collections.unmodifiableCollection(contactEmails); 
		}
		
		return unmodifiableCollection;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getId() {
		return id;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	/**
	 * Checks for null first, so it can be called before getContactEmailAddresses to avoid handling
	 * a null result.
	 */
	public boolean hasEmailAddresses() {
		return (contactEmails != null && contactEmails.size() > 0);
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
}
