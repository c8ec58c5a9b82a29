package com.syrano.homebridge.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.syrano.homebridge.R;
import com.syrano.homebridge.fragment.InviteContactsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts InviteContactsFragment and sends the chosen addresses through SendInviteActivity. The
 * menu holds the search and select-all items the fragment looks up.
 */
@EActivity(R.layout.activity_contacts)
public class InviteMailContactsActivity extends BaseCEActivity {

    private static final int SEND_INVITE_REQUEST = 1;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @AfterViews
    public void afterViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.invite_to_syrano);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment = createFragment();
        fragment.setHasOptionsMenu(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameView, fragment)
                .commit();
    }

    protected Fragment createFragment() {
        return InviteContactsFragment_.builder().build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_contacts, menu);
        return true;
    }

    @OptionsItem(android.R.id.home)
    public void homeClicked() {
        finish();
    }

    /**
     * contacts are the addresses joined by ';'. This screen closes once the invites are sent.
     */
    public void startSendActivity(String contacts) {
        SendInviteActivity_.intent(this).selectedEmails(contacts).startForResult(SEND_INVITE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_INVITE_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }
}
