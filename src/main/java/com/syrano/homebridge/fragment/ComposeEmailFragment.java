/*
 * Fills the compose screen's account spinner with every stored mail account once the views are
 * bound; showMessage does nothing here.
 */
package com.syrano.homebridge.fragment;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_email_compose)
public class ComposeEmailFragment extends BaseCEFragment {
    @ViewById(R.id.accountsView)
    public Spinner accountsView;
    
    @AfterViews
    public void afterViews() {
        // Loads all accounts each time the views are bound; the spinner shows each account's
        // toString text through the item layout.
        List mailAccount = SyranoMobileApplication
                .getApplication(getActivity()).getDaoSession().getMailAccountDao().loadAll();
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
                R.layout.account_spinner_item, mailAccount);
        accountsView.setAdapter(dataAdapter);
    }

    @Override
    public void showMessage(String message, MessageType messageType) {
        
    }
}
