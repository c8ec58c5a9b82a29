package com.syrano.homebridge.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.fragment.InviteMsgContactsFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * Hosts InviteMsgContactsFragment; the chosen numbers get the invite text in the SMS app.
 */
@EActivity(R.layout.activity_contacts)
public class InviteMessageContactsActivity extends InviteMailContactsActivity {

    @Override
    protected Fragment createFragment() {
        return InviteMsgContactsFragment_.builder().build();
    }

    /**
     * selectedContacts are the phone numbers joined by ';'.
     */
    @Override
    public void startSendActivity(String selectedContacts) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(selectedContacts)));
        intent.putExtra("sms_body", getString(R.string.invite_share_text));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No SMS app found", Toast.LENGTH_LONG).show();
            return;
        }
        finish();
    }
}
