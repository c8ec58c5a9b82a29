/*
 * Lets a user ask for a password-reset email. The send menu item checks the typed username and
 * asks the activity's service helper to send a restore request. The result later arrives in
 * onServiceCallback, which shows a success or error message. The up button goes through the
 * activity's back handling, and the report item hands off to the activity. All feedback goes
 * through showMessage, which dismisses the activity's dialog and colours the message view by type.
 */
package com.syrano.homebridge.fragment.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.AuthActivity;
import com.syrano.homebridge.activity.BaseCEActivity;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.fragment.BaseCEFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_auth_forgot_password)
public class ForgotPasswordFragment extends BaseCEFragment {

    @ViewById(R.id.username_view)
    public EditText usernameView;

    @ViewById(R.id.message_view)
    public TextView messageView;

    @Bean
    public PlaySoundTask playSoundTask;

    @AfterViews
    public void afterViews() {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked, so
        // the send and report items would not appear.
        setHasOptionsMenu(true);
        ((AuthActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AuthActivity) getActivity()).setActionBarTitle(getString(R.string.title_forgot_password));
        usernameView.requestFocus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_forgot, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow enabled in afterViews arrives with this id.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.item_send:
                sendClicked();
                return true;

            case R.id.item_send_report:
                ((AuthActivity) getActivity()).sendReport();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onServiceCallback(int receiverType, Intent callbackIntent, int resultCode, Bundle data) {

        // A result code of 0 counts as success. Any other code shows the text stored under the
        // "error" key of the data bundle.
        if (resultCode == 0) {
            showMessage("We've sent an email to you. Please, follow instructions " +
                    "described in that email to reset your password.", MessageType.SUCCESS);
            playSoundTask.playNewMsgSound();
        } else {
            String errorDescription = data.getString("error");
            showMessage(errorDescription, MessageType.ERROR);
        }

    }

    public void sendClicked() {
        // Hides the previous message so a stale result does not stay visible while a new request
        // is pending.
        messageView.setVisibility(View.GONE);
        String username = usernameView.getText().toString().trim().toLowerCase();
        if (username.trim().isEmpty()) {
            showMessage("Please enter your username.", MessageType.ERROR);
        } else {
            // A name without '@' gets the fixed default domain appended, but only for this format
            // check. For example, "j.smith" is checked as that name plus the default domain, while
            // the request below still sends the bare lowercase username.
            String email = username.contains("@") ? username : username + "@mail.example";
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showMessage("Invalid username.", MessageType.ERROR);
                return;
            }
            ((BaseCEActivity) getActivity()).getServiceHelper()
                    .sendRestorePasswordRequest((BaseCEActivity) getActivity(), username);
            ((AuthActivity) getActivity()).hideKeyboard(usernameView);
        }
    }

    @Override
    public void showMessage(String text, MessageType type) {

        // Only errors get the alert sound here; the success path in onServiceCallback plays its
        // own sound.
        if (type == MessageType.ERROR) {
            playSoundTask.playOtherSound();
        }

        ((BaseCEActivity) getActivity()).dismissDialog();
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        messageView.setTextColor(type.getForegroundColor());
        messageView.setBackgroundColor(type.getBackgroundColor());

    }

}
