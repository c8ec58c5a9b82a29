/*
 * Offers invite channels in a list dialog and routes the choice. The first two entries record the
 * position and, once READ_CONTACTS is granted, open the mail or message contacts screen; without
 * the grant the permission is requested instead. The last two entries ask the MainActivity to show
 * its social dialog with 1 or 2. The activity field is filled by InviteContactsDialog_.
 */
package com.syrano.homebridge.components;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.activity.InviteMailContactsActivity_;
import com.syrano.homebridge.activity.InviteMessageContactsActivity_;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.constants.ContextConstants;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class InviteContactsDialog extends DialogFragment {
    @RootContext
    public MainActivity activity;

    /**
     * Static, so it is shared by all instances and outlives the dialog, letting showContactDetails
     * act on a choice made before a permission request. It starts at -1, which matches no case.
     */
    private static int mSelectedItem = -1;

    /**
     * Saves the choice first so showContactDetails can use it whether it runs now or after
     * permission is granted.
     */
    private void hasPermission2Contacts(int selected) {
        mSelectedItem = selected;
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermissions();
        } else {
            showContactDetails();
        }
    }

    private void requestContactsPermissions() {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
        // Requests the contact permissions with request code 255; the result is delivered to the
        // activity's permission callback, not to this class.
        ActivityCompat.requestPermissions(activity, ContextConstants.PERMISSIONS_CONTACT, 255);
    }

    /**
     * Public so it can be called after a permission grant; any value other than 0 or 1 starts
     * nothing.
     */
    public void showContactDetails() {
        switch (mSelectedItem) {
            case 0:
                InviteMailContactsActivity_.intent(activity).start();
                break;
            case 1:
                InviteMessageContactsActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    // Shows the list of invite types in a dialog with a close button
    public void showInviteDialog() {
        // New view
        ListView choiceView = new ListView(activity);

        // Resource helper - used to fetch strings
        Resources resource = activity.getResources();

        // Pick up the labels from the strings file
        String[] listItems = resource.getStringArray(R.array.invite_types);

        // Set the adapter for the ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                activity, R.layout.simple_list_item_1, listItems);
        // Each row is one entry of the invite_types array, and a row's position selects the action
        // below.
        choiceView.setAdapter(adapter);

        // Use a AlertDialogue.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Create a dialogue with the required view
        final AlertDialog dialog = builder.create();
        // Places the list with zero spacing around it.
        dialog.setView(choiceView, 0, 0, 0, 0);

        dialog.setTitle(resource.getString(R.string.invite_dialog_title));

        // The close button closes the dialogue
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, resource.getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss dialogue
                        dialog.dismiss();
                    }
                });

        dialog.show();

        // Choosing a row leaves the dialog open; only the close button dismisses it. Positions
        // past 3 do nothing.
        choiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Email
                    case 0:
                    // Sms
                    case 1:
                        hasPermission2Contacts(position);
                        break;

                    case 2:
                        activity.showSocialDialog(1);
                        break;

                    case 3:
                        activity.showSocialDialog(2);
                        break;
                }
            }
        });
    }
}
