/*
 * Shows the contacts screen: a toolbar with the contacts subtitle and an up button, and a
 * ContactsFragment placed in the frame container. Leaving by up or by back finishes with result
 * code 2 and an empty Intent.
 */
package com.syrano.homebridge.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.syrano.homebridge.R;
import com.syrano.homebridge.fragment.ContactsFragment;
import com.syrano.homebridge.fragment.ContactsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contacts)
public class ContactsActivity
    extends BaseCEActivity
{

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    @AfterViews
    public void afterViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setSubtitle(R.string.contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ContactsFragment fragment = ContactsFragment_.builder().build();
        // Lets the fragment add its own items to this activity's options menu.
        fragment.setHasOptionsMenu(true);

        // replace removes whatever the container already holds, so each afterViews run leaves one
        // fresh fragment there.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameView, fragment)
                .commit();
    }

    @OptionsItem(android.R.id.home)
    public void homeClicked(){
        // Sets the same result as onBackPressed, so the caller sees one outcome whichever way the
        // user leaves.
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(2, new Intent());
        finish();
    }

}
