/*
 * Shows e-mail recipients as token views inside the text field. Typed text becomes a Recipient
 * through defaultObject, and getViewForObject reduces it to one address before drawing the token,
 * with a contact photo loaded once per contact id and kept in a cache. Addresses added through
 * putInternalRecipient or putExternalRecipient are remembered in two lists: new token views read
 * these lists to pick a background, and tokens already shown are recolored at once by
 * highlightToken.
 */
package com.syrano.homebridge.components.autocompletetoken;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.R;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.database.dao.ContactsDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsCompletionView extends TokenCompleteTextView<Recipient> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContactsCompletionView.class);

    private LayoutInflater inflater;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Addresses whose tokens get the internal or the external background.
     */
    private List<String> internalRecipientList = new ArrayList<>();
    private List<String> externalRecipientList = new ArrayList<>();

    /**
     * Also stores null for contacts without a photo, so the photo lookup runs at most once per
     * contact id.
     */
    private Map<Integer, Bitmap> contactPhotosCache = new HashMap<>();

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        this.inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected Recipient defaultObject(String autoCompleteText) {
		// The typed text becomes the address, with the current time as the date.
		return new Recipient(null, null, autoCompleteText, new Date(), null);
	}

	@Override
	protected View getViewForObject(Recipient recipient) {
        // Changes the address on the given recipient itself, not on a copy.
        recipient = extractProperAddress(recipient);

		TokenLayout holder = (TokenLayout) inflater.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);

		((TextView) holder.findViewById(R.id.name)).setText(recipient.getAddress());

        // Only ids above 0 are looked up; others get no photo.
        if (recipient.getContactId() > 0) {
            Bitmap contactPhoto = null;
            if (contactPhotosCache.containsKey(recipient.getContactId())) {
                contactPhoto = contactPhotosCache.get(recipient.getContactId());
            } else {
                contactPhoto = ContactsDAO.loadContactPhoto(context, recipient.getContactId());
                contactPhotosCache.put(recipient.getContactId(), contactPhoto);
            }
		    if (contactPhoto != null) {
			    ((ImageView) holder.findViewById(R.id.contactPhoto)).setImageBitmap(contactPhoto);
		    }
        }

        for (String recipientAddress : internalRecipientList) {
            if (recipientAddress.equals(recipient.getAddress())) {
                holder.setBackground(ContextCompat.getDrawable(context, R.drawable.token_internal_recipient));
            }
        }

        // Checked after the internal list, so an address in both lists ends with the external
        // background.
        for (String recipientAddress : externalRecipientList) {
            if (recipientAddress.equals(recipient.getAddress())) {
                holder.setBackground(ContextCompat.getDrawable(context, R.drawable.token_external_recipient));
            }
        }

		return holder;
	}

    public void putInternalRecipient(String recipientAddress) {
        internalRecipientList.add(recipientAddress);
        // Recolors a token already on screen; tokens made later get the color from the list in
        // getViewForObject.
        highlightToken(recipientAddress, R.drawable.token_internal_recipient);
    }

    public void putExternalRecipient(String recipientAddress) {
        externalRecipientList.add(recipientAddress);
        highlightToken(recipientAddress, R.drawable.token_external_recipient);
    }

    /**
     * Affects only token views built after this call; a token already shown keeps its background.
     */
    public void removeInternalRecipient(String recipientAddress) {
        internalRecipientList.remove(recipientAddress);
    }

    public void removeExternalRecipient(String recipientAddress) {
        externalRecipientList.remove(recipientAddress);
    }

    /**
     * Reduces the recipient's text to a single e-mail address. An address without a domain
     * gets the default domain; text that cannot be parsed falls back to the last e-mail-like match.
     *
     * @param recipient - one address or multiple address separated with , or ;
     * @return the recipient with one email address set
     */
    @NonNull
    private Recipient extractProperAddress(Recipient recipient) {
        String address = recipient.toString();
        try {
            InternetAddress internetAddress = InternetAddress.parse(address)[0];
            address = internetAddress.getAddress();
            int atIndex = address.indexOf('@');
            recipient.setAddress(address);
            if (atIndex == -1) {
                recipient.setAddress(address + "@mailservice.example");
            }
        } catch (AddressException ex) {
            LOGGER.error("Invalid Recipient address = " + address);
            ThrowableExtension.printStackTrace(ex);
            // On unparsable text the loop keeps the last e-mail-like match; with no match the
            // address keeps the text passed to parse.
            Matcher m = Patterns.EMAIL_ADDRESS.matcher(address);
            while (m.find()) {
                address = m.group();
            }
            LOGGER.error("Extract address result = " + address);
            recipient.setAddress(address);
        }
        return recipient;
    }

    /**
     * Recolors only the first token span whose address matches, then invalidates the view so the
     * new background is drawn.
     */
    private void highlightToken(String recipientAddress, int drawableForegroundId) {
        Editable text = getText();
        int end = text.length();
        Object[] spans = text.getSpans(0, end, TokenImageSpan.class);
        for (Object spanObj : spans) {
            TokenImageSpan span = (TokenImageSpan) spanObj;
            if (((Recipient) span.getToken()).getAddress().equals(recipientAddress)) {
                span.view.setBackground(ContextCompat.getDrawable(context, drawableForegroundId));
                ContactsCompletionView.this.invalidate();
                break;
            }
        }
    }
}
