/*
 * Builds an outgoing email for the single active mail account: blank, prefilled from extras, a
 * reply, reply-all or forward of a stored email, an edited draft, or content shared by another app
 * through ACTION_SEND or ACTION_SEND_MULTIPLE. onCreate turns shared intent data into attachments
 * or body text, and afterViews sets up the toolbar and the To/CC token fields and fills them for
 * the mode chosen by the boolean extras. Sending runs composeEmail, then validateEmail, then
 * sendEmailByOptions, which either starts key loading in saveRecipientKeysTask for encrypted mail
 * or hands the email to sendEmailTask. Back navigation saves a draft when something differs from
 * the starting state. The attachments list is shared by the attachment rows, draft saving and
 * sending, and numeric permission request codes send each permission result back to the action
 * that asked for it.
 */
package com.syrano.homebridge.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.components.AttachmentView;
import com.syrano.homebridge.components.AttachmentView_;
import com.syrano.homebridge.components.ContactAutoCompleteItemView;
import com.syrano.homebridge.components.ContactAutoCompleteItemView_;
import com.syrano.homebridge.components.ContactsAdapter;
import com.syrano.homebridge.components.ReportDialog;
import com.syrano.homebridge.components.SyranoWebView;
import com.syrano.homebridge.components.autocompletetoken.ContactsCompletionView;
import com.syrano.homebridge.components.autocompletetoken.TokenCompleteTextView;
import com.syrano.homebridge.components.richeditor.RichEditor;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Attachment;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.MailAccountDao;
import com.syrano.homebridge.database.Recipient;
import com.syrano.homebridge.execution.EmailActionsTask;
import com.syrano.homebridge.execution.PlaySoundTask;
import com.syrano.homebridge.execution.SaveRecipientKeysTask;
import com.syrano.homebridge.execution.SendEmailTask;
import com.syrano.homebridge.util.AndroidUtils;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.DimensionHelper;
import com.syrano.homebridge.util.EmailTextBuildHelper;
import com.syrano.homebridge.util.PermissionUtil;
import com.syrano.homebridge.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compose screen whose extras, beans, views and instance state are injected by AndroidAnnotations;
 * afterViews does the view setup once the layout is bound, and the public methods near the end are
 * the entry points for showing errors, confirming recipient problems and sending.
 */
@EActivity
public class ComposeEmailActivity extends BaseCEActivity {

    /*
     * constants (public or private)
     */
    public static final int ADD_ATTACHMENT_REQUEST = 1;
    public static final int SELECT_CONTACT = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(ComposeEmailActivity.class);

    /*
     * extras
     */

    @Extra("isReplyExtra")
    public boolean isReplyExtra;

    @Extra("isForwardExtra")
    public boolean isForwardExtra;

    /**
     * Reply-all mode: besides the To list it copies the original CC list and skips the account's
     * own address when parsing recipient lists.
     */
    @Extra("isReplayToAllExtra")
    public boolean isReplayToAllExtra;

    @Extra("isDraftExtra")
    public boolean isDraftExtra;

    @Extra("mailSubjectText")
    public String mailSubjectText;

    /**
     * Compared with the original sender and with each parsed address in reply-all so the account's
     * own address is not added back as a recipient.
     */
    @Extra("mailAccountName")
    public String mailAccountName;

    @Extra("mailBodyText")
    public String mailBodyText;

    /**
     * A single string added as one To token in a fresh compose; it is not split on commas.
     */
    @Extra("mailToAddress")
    public String mailToAddress;

    /**
     * When present, up navigation returns to MainActivity with this folder instead of the default
     * parent.
     */
    @Extra("folderCodeExtra")
    public Integer folderCodeExtra;

    @Bean
    @NonConfigurationInstance
    public SaveRecipientKeysTask saveRecipientKeysTask;

    @Bean
    @NonConfigurationInstance
    public SendEmailTask sendEmailTask;

    /*
     * ui fields
     */

    @InstanceState
    public ArrayList<String> recipients = new ArrayList<>();

    /**
     * Saved in the instance state and turned back into tokens by onRestoreInstanceState, together
     * with the To list above.
     */
    @InstanceState
    public ArrayList<String> ccRecipients = new ArrayList<>();

    /**
     * Files that go out with the email; the same list is handed to sendEmailTask for sending and
     * draft saving, and is edited by the delete button of each attachment row. It is instance
     * state, so afterViews rebuilds a row for each file after a recreation.
     */
    @InstanceState
    public ArrayList<File> attachments = new ArrayList<>();

    /**
     * Id of the stored email loaded for reply, reply-all, forward, draft editing and the delete
     * menu item.
     */
    @Extra("emailIdExtra")
    public Long emailIdExtra;

    @ViewById(R.id.compose_scroll_view)
    public ScrollView composeScrollView;

    @ViewById(R.id.accountsView)
    public Spinner accountsView;

    @ViewById(R.id.subjectView)
    public TextView subjectView;

    @ViewById(R.id.textView)
    public RichEditor textView;

    @ViewById(R.id.originalWebView)
    public SyranoWebView originalWebView;

    @ViewById(R.id.recipientsView)
    public LinearLayout recipientsView;

    @ViewById(R.id.ccRecipientsView)
    public LinearLayout ccRecipientsView;

    @ViewById(R.id.attachmentsView)
    public LinearLayout attachmentsView;

    @ViewById(R.id.originalLabelView)
    public TextView originalLabelView;

    @ViewById(R.id.originalTextView)
    public EditText originalTextView;

    @ViewById(R.id.attachmentsLabelView)
    public TextView attachmentsLabelView;

    @ViewById(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Set once the initial subject, body and recipients are written, so a recreated activity does
     * not write them again over the restored user input.
     */
    @InstanceState
    public boolean isExist;

    /**
     * Same guard for forward mode: the forward subject and the attachment prompt are applied only
     * on the first pass through afterViews.
     */
    @InstanceState
    public boolean isAttached;

    /**
     * Shared-content results parsed in onCreate; they live only until they are applied at the end
     * of onCreate and are then set back to null.
     */
    private String videoPath;
    private String sendingText;
    /**
     * Set when an ACTION_SEND carries empty text, or carries neither usable text nor a stream; it
     * triggers the unsupported-content toast.
     */
    private boolean error;
    private ArrayList<Uri> imagePathArray;
    private ArrayList<String> documentsPathsArray;
    private ArrayList<Uri> documentsUrisArray;

    /**
     * The email being replied to, forwarded or edited as a draft; null in a plain compose, which
     * isDraftEmailChanged treats as changed.
     */
    Email originalEmail;

    @Bean
    @NonConfigurationInstance
    public EmailActionsTask emailActionsTask;

    @Bean
    @NonConfigurationInstance
    public ReportDialog reportDialog;

    @Bean
    @NonConfigurationInstance
    public PlaySoundTask playSoundTask;

    /**
     * The one row added to recipientsView that holds both token fields, searchView for To and
     * ccSearchView for CC; expandOrCollapse and the focus listeners reach the same row as child 0
     * of recipientsView.
     */
    private ContactAutoCompleteItemView itemView;
    /**
     * Whichever token field last gained focus; a contact picked in ContactsActivity is added to
     * this field.
     */
    private View currentFocusedToField;
    /**
     * Set by the subject and body text watchers and read by isDraftEmailChanged.
     */
    private boolean isDraftChanged = false;
    /**
     * True while the CC field is expanded; expandOrCollapse receives the current value and stores
     * its negation.
     */
    private boolean expOrCollapse = false;
    /**
     * To value of the loaded draft, kept so isRecipientsChanged can tell whether the user edited
     * it.
     */
    private String originalDraftRecipients;

    /*
     * ui handlers (onCreate, ...) etc
     */

    @AfterViews
    public void afterViews() {
        // unique() expects at most one active account and yields null when there is none.
        MailAccount mailAccount = SyranoMobileApplication.getApplication(this).getDaoSession()
                .getMailAccountDao().queryBuilder()
                .where(MailAccountDao.Properties.Active.eq(true)).unique();

        // Without an active account nothing below can be set up, so the screen hands over to
        // account setup and returns before touching any view.
        if (mailAccount == null) {
            // No active mail account, go to the Activity to add mail account
            AuthActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
            finish();
            return;
        }

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setSubtitle("New Email");

        // The spinner holds exactly one item, the active account, so getSelectedItem() and
        // getItem(0) elsewhere both return that account.
        accountsView.setAdapter(new ArrayAdapter<>(this,
                R.layout.account_spinner_item,
                Collections.singletonList(mailAccount)));
        accountsView.setSelection(0);

        // Rebuilds rows for attachments restored from instance state before the draft and forward
        // code below add any more.
        for (File file : attachments) {
            addAttachmentRow(file);
        }

        // Null extras become empty strings so the isEmpty checks here and in the signature-body
        // check further down need no null tests.
        if (mailBodyText == null) {
            mailBodyText = "";
        }
        if (mailSubjectText == null) {
            mailSubjectText = "";
        }

        // Both token fields live in this one built view, and each gets its own ContactsAdapter
        // bound to the selected account.
        itemView = ContactAutoCompleteItemView_.build(this);
        ContactsAdapter adapter = new ContactsAdapter(this, itemView.searchView, (MailAccount) accountsView.getSelectedItem());
        itemView.searchView.setAdapter(adapter);
        // For pro accounts each added token starts a recipient status check, tagged with the id of
        // the field it came from so the result can be matched to To or CC.
        if (mailAccount.isProAccount()) {
            itemView.searchView.setTokenListener(new TokenCompleteTextView.TokenListener<Recipient>() {
                @Override
                public void onTokenAdded(Recipient recipient) {
                    saveRecipientKeysTask.checkRecipientStatus(recipient.getAddress(), R.id.searchView);
                }

                @Override
                public void onTokenRemoved(Recipient recipient) {
                }
            });

            itemView.ccSearchView.setTokenListener(new TokenCompleteTextView.TokenListener<Recipient>() {
                @Override
                public void onTokenAdded(Recipient recipient) {
                    saveRecipientKeysTask.checkRecipientStatus(recipient.getAddress(), R.id.ccSearchView);
                }

                @Override
                public void onTokenRemoved(Recipient recipient) {
                }
            });
        }

        ContactsAdapter ccAdapter = new ContactsAdapter(this, itemView.ccSearchView, (MailAccount) accountsView.getSelectedItem());
        itemView.ccSearchView.setAdapter(ccAdapter);
        // The expand arrow passes the current state, so each tap toggles the CC field.
        itemView.rightNavExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(expOrCollapse);
            }
        });
        // Focus tracking for the contact picker: only gaining focus updates currentFocusedToField,
        // so losing focus keeps the last field.
        itemView.searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusedToField = v;
                }
            }
        });
        itemView.ccSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentFocusedToField = v;
                }
            }
        });
        recipientsView.addView(itemView);

        // Prefill from extras happens only in a fresh compose: not reply, reply-all or draft, and
        // no original with recipients. Forward mode still passes this test. Plus signs become
        // spaces, so a subject of "Hello+there" shows as "Hello there".
        if (!isReplayToAllExtra && !isReplyExtra && !isDraftExtra && (originalEmail == null || originalEmail.getRecipients().isEmpty())) {
            if (!isExist) {
                if (!mailSubjectText.isEmpty()) {
                    subjectView.setText(mailSubjectText.replace("+", " "));
                }
                if (!mailBodyText.isEmpty()) {
                    textView.setText(mailBodyText.replace("+", " "));
                }
                if (mailToAddress != null && !mailToAddress.isEmpty()) {
                    addRecipientsToRow(recipientsView, mailToAddress);
                }
                isExist = true;
            }
        }

        // Reset before loading, so only the current mode's original is used below.
        originalEmail = null;
        if (isReplyExtra || isReplayToAllExtra || isForwardExtra) {
            originalEmail = SyranoMobileApplication.getApplication(this).getDaoSession().getEmailDao().load(emailIdExtra);

            originalLabelView.setVisibility(View.VISIBLE);
            // An original with text but no HTML gets HTML built from its text, so the web view and
            // the quoted-header builder have markup to show.
            if ((originalEmail.getHtml() == null || originalEmail.getHtml().isEmpty())
                    && originalEmail.getText() != null) {
                String html = StringUtil.createHtmlText(originalEmail.getText());
                originalEmail.setHtml(html);
            }
            setHtml2WebView(getOriginalEmailWHeaders());
        }
        if (isReplyExtra) {
            if (!isExist) {
                // Reply: subject from the reply format string and the original sender as the only
                // To token.
                subjectView.setText(getString(R.string.reply_subject, originalEmail.getSubject()));
                addRecipientsToRow(recipientsView, originalEmail.getFrom());
                isExist = true;
            }
        } else if (isReplayToAllExtra) {
            if (!isExist) {
                subjectView.setText(getString(R.string.reply_subject, originalEmail.getSubject()));
                isExist = true;

                // A parse failure stops at the failing list; tokens added before it stay and the
                // exception is only logged.
                try {
                    String recipients = originalEmail.getRecipients();
                    String ccRecipients = originalEmail.getCcRecipients();
                    // The sender is skipped when its From string contains the account name, which
                    // stops a reply-all to your own message from addressing yourself.
                    if (!originalEmail.getFrom().contains(mailAccountName)) {
                        addRecipientsToRow(recipientsView, originalEmail.getFrom());
                    }
                    if (recipients != null) {
                        InternetAddress[] recipientsArray = InternetAddress.parse(recipients);
                        addRecipientsToRow(recipientsView, recipientsArray);
                    }
                    if (ccRecipients != null) {
                        InternetAddress[] recipientsArray = InternetAddress.parse(ccRecipients);
                        addRecipientsToRow(ccRecipientsView, recipientsArray);
                    }
                } catch (AddressException e) {
                    LOGGER.error("ComposeEmailActivity: {}", "AddressException: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (isForwardExtra) {
            Log.i("CHECKING", "Original Attach: " + originalEmail.getAttachmentList().size());
            // Forward: sets the subject once and, when at least one original attachment is both
            // fetched and dispositional, asks whether to include them; Yes appends each such file
            // to attachments and adds its row, and No leaves the list unchanged.
            if (!isAttached) {
                subjectView.setText(getString(R.string.forward_subject, originalEmail.getSubject()));
                final List<Attachment> attachmentList = originalEmail.getAttachmentList();
                boolean containsAttachment = containsAttachment(attachmentList);
                if (!attachmentList.isEmpty() && containsAttachment) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.attachments))
                            .setMessage(getResources().getString(R.string.insert_attachment))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (Attachment attachment : attachmentList) {
                                        if (attachment.getFetched() && attachment.getDispositional()) {
                                            File attachmentFile = AttachmentHelper.getAttachmentFile(ComposeEmailActivity.this, attachment.getUuid(),
                                                    attachment.getFileName());
                                            attachments.add(attachmentFile);
                                            addAttachmentRow(attachmentFile);
                                        }
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
                // Set whether or not the dialog was shown, so a rotation does not ask again.
                isAttached = true;
            }
        }

        // Draft editing: reloads the stored draft and restores quoted HTML, subject, body, To, CC
        // and attachments from it.
        if (isDraftExtra) {
            originalEmail = SyranoMobileApplication.getApplication(this).getDaoSession().getEmailDao().load(emailIdExtra);
            String originalEmailWHeaders = getOriginalEmailWHeaders();
            originalDraftRecipients = originalEmail.getRecipients();
            if (!originalEmailWHeaders.isEmpty()) {
                setHtml2WebView(originalEmailWHeaders);
            }
            subjectView.setText(originalEmail.getSubject() == null ? "" : originalEmail.getSubject());
            textView.setText(originalEmail.getText());
            // The catch takes any exception, parse errors included, and leaves the remaining
            // recipient lists unfilled.
            try {
                if (!originalEmail.getRecipients().trim().isEmpty()) {
                    addRecipientsToRow(recipientsView, InternetAddress.parse(originalEmail.getRecipients()));
                }
                if (!originalEmail.getCcRecipients().trim().isEmpty()) {
                    addRecipientsToRow(ccRecipientsView, InternetAddress.parse(originalEmail.getCcRecipients()));
                }
            } catch (Exception e) {
                LOGGER.error("ComposeEmailActivity AddressException: " + e.getMessage());
                e.printStackTrace();
            }
            // Every stored attachment is added to the send list, but only dispositional ones get a
            // visible row, so inline parts go out with the email without being removable here.
            for (Attachment attachment : originalEmail.getAttachmentList()) {
                File attachmentFile = AttachmentHelper.getAttachmentFile(this, attachment.getUuid(), attachment.getFileName());
                attachments.add(attachmentFile);

                if (attachment.getDispositional()) {
                    addAttachmentRow(attachmentFile);
                }
            }
        }

        // Any non-draft whose body extra is empty gets the compose template with an empty text and
        // the account signature; for replies this replaces the body set above.
        if (!isDraftExtra && mailBodyText.isEmpty()) {
            textView.setText(getString(R.string.compose_body, "",
                    ((MailAccount) accountsView.getSelectedItem()).getSignature()));
        }
        // Replies put the cursor at the start of the body, ahead of the template and signature.
        if (isReplyExtra || isReplayToAllExtra) {
            textView.requestFocus();
            textView.setSelection(0);
        }

        // The watchers are added after all setText calls above, so prefilling does not count as a
        // user change.
        subjectView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDraftChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDraftChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the subject gains focus while CC is open and the CC field's adapter reports no
        // items, the CC field collapses again.
        subjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && expOrCollapse) {
                    ContactsCompletionView ccSearch = (ContactsCompletionView) recipientsView.getChildAt(0).findViewById(R.id.ccSearchView);
                    if (ccSearch.getAdapter().getCount() == 0) {
                        expandOrCollapse(expOrCollapse);
                    }
                }
            }
        });
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change on the body, gained or lost, moves the cursor back to the
                // start.
                textView.setSelection(0);
                if (hasFocus && expOrCollapse) {
                    ContactsCompletionView ccSearch = (ContactsCompletionView) recipientsView.getChildAt(0).findViewById(R.id.ccSearchView);
                    if (ccSearch.getAdapter().getCount() == 0) {
                        expandOrCollapse(expOrCollapse);
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-content handling below reads accountsView and writes textView, so it runs
        // after the layout and its injected views are in place.
        setContentView(R.layout.activity_email_compose);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // ACTION_SEND text is accepted for text/plain, or for message/rfc822 carrying EXTRA_TEXT
        // as a String or as a CharSequence.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain") || (type.equals("message/rfc822") && (intent.getStringExtra(Intent.EXTRA_TEXT) != null || intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null))) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text == null && intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) {
                    text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
                }
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                if (text == null) {
                    // Without text only the stream, if any, is used.
                } else if (text.length() == 0) {
                    error = true;
                } else if (!(text.startsWith("http://") || text.startsWith("https://")) || subject == null || subject.length() == 0) {
                    sendingText = text;
                } else {
                    sendingText = subject + "\n" + text;
                }
            }
            // A single stream goes to imagePathArray for image types or .jpg URIs; otherwise the
            // URI is resolved to a path, with video paths going to videoPath and other paths to
            // documentsPathsArray, and unresolvable URIs are kept in documentsUrisArray.
            Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (parcelable != null) {
                Uri uri;
                // Parcelables that are not Uri instances are parsed from their string form.
                if (!(parcelable instanceof Uri)) {
                    uri = Uri.parse(parcelable.toString());
                } else {
                    uri = (Uri) parcelable;
                }
                if (uri != null && (type.startsWith("image/") || uri.toString().toLowerCase().endsWith(".jpg"))) {
                    if (imagePathArray == null) {
                        imagePathArray = new ArrayList<>();
                    }
                    imagePathArray.add(uri);
                } else {
                    String path = AndroidUtils.getPath(uri);
                    if (path != null) {
                        if (path.startsWith("file:")) {
                            path = path.replace("file://", "");
                        }
                        if (type.startsWith("video/")) {
                            videoPath = path;
                        } else {

                            if (documentsPathsArray == null) {
                                documentsPathsArray = new ArrayList<>();
                            }
                            documentsPathsArray.add(path);

                        }
                    } else {
                        if (documentsUrisArray == null) {
                            documentsUrisArray = new ArrayList<>();
                        }
                        documentsUrisArray.add(uri);
                    }
                }
            } else if (sendingText == null) {
                error = true;
            }
            if (error) {
                String errorMessage = getString(R.string.unsupport_content);
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // A local flag shadows the field here; ACTION_SEND_MULTIPLE splits items into images
            // or document paths, and non-image items whose path cannot be resolved are left out.
            boolean error = false;
            try {
                ArrayList<Parcelable> parcelableArrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (parcelableArrayList != null) {
                    if (type.startsWith("image/")) {
                        for (Parcelable parcelable : parcelableArrayList) {
                            Uri uri;
                            if (!(parcelable instanceof Uri)) {
                                uri = Uri.parse(parcelable.toString());
                            } else {
                                uri = (Uri) parcelable;
                            }
                            if (imagePathArray == null) {
                                imagePathArray = new ArrayList<>();
                            }
                            imagePathArray.add(uri);
                        }
                    } else {
                        for (Parcelable parcelable : parcelableArrayList) {
                            Uri uri;
                            if (!(parcelable instanceof Uri)) {
                                uri = Uri.parse(parcelable.toString());
                            } else {
                                uri = (Uri) parcelable;
                            }
                            String path = AndroidUtils.getPath(uri);
                            String urlString = uri.toString();
                            if (path != null) {
                                if (path.startsWith("file:")) {
                                    path = path.replace("file://", "");
                                }
                                if (documentsPathsArray == null) {
                                    documentsPathsArray = new ArrayList<>();
                                }
                                documentsPathsArray.add(path);
                            }
                        }
                    }
                } else {
                    error = true;
                }
            } catch (Exception e) {
                LOGGER.error("CHECKING:: " + e.getMessage());
                e.printStackTrace();
                // Any failure while reading the stream list shows the fixed unsupported-content
                // toast.
                error = true;
            }
            if (error) {
                String errorMessage = "Unsupported content";
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
        // A shared video wins over everything else: when videoPath is set, text, images and
        // documents from the same intent are not applied. Shared text goes into the compose
        // template with the signature, replacing the body afterViews wrote.
        if (videoPath != null || imagePathArray != null || sendingText != null || documentsPathsArray != null || documentsUrisArray != null) {
            if (videoPath != null) {
                addSharedAttachment(videoPath);
            } else {
                if (sendingText != null) {
                    textView.setText(getString(R.string.compose_body, sendingText,
                            ((MailAccount) accountsView.getSelectedItem()).getSignature()));
                }
                if (imagePathArray != null) {
                    handleSharedFileUri(imagePathArray);
                }
                if (documentsPathsArray != null) {
                    handleSharedFile(documentsPathsArray);
                }
                if (documentsUrisArray != null) {
                    handleSharedFileUri(documentsUrisArray);
                }
            }
            // The parsed share data is cleared once it has been applied.
            imagePathArray = null;
            videoPath = null;
            sendingText = null;
            documentsPathsArray = null;
            documentsUrisArray = null;
        }

        // Contact permission is asked on every creation under code 255, whose result only shows a
        // message.
        hasContactPermission(255);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // With a folder extra, up goes back to that folder in MainActivity; otherwise the manifest
        // parent is used.
        if (folderCodeExtra != null) {
            return MainActivity_.intent(getApplicationContext()).folderCodeExtra(folderCodeExtra).get();
        }
        return super.getSupportParentActivityIntent();
    }

    void handleSharedFile(ArrayList<String> arrayList) {
        for (String path : arrayList) {
            addSharedAttachment(path);
        }
    }

    /**
     * Each URI is resolved on its own; an unresolvable one shows a toast and the rest are still
     * attached.
     */
    void handleSharedFileUri(ArrayList<Uri> arrayList) {
        for (Uri uri : arrayList) {
            String path = AndroidUtils.getPath(uri);
            if (path != null) {
                addSharedAttachment(path);
            } else {
                Toast.makeText(this, getString(R.string.unsupport_content), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rejects any file inside the app's own data directory, so a share intent cannot attach the
     * app's private files; accepted files join attachments and get a row.
     */
    private void addSharedAttach(String path) {
        File file = new File(path);
        if (isInAppDataDir(file)) {
            LOGGER.error("Shared file is located in the application data directory");
            Toast.makeText(this, getString(R.string.unsupport_content), Toast.LENGTH_SHORT).show();
            return;
        }
        attachments.add(file);
        addAttachmentRow(file);
    }

    /**
     * Canonical paths resolve symlinks and ".." segments before comparing, and the separator
     * suffix keeps a sibling directory such as the data directory name followed by "2" from
     * matching. An IOException counts as inside, so the file is rejected.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            LOGGER.error("IOException: " + e.getMessage());
            return true;
        }
    }

    /**
     * Without storage permission the request goes out under code 252, whose result handler only
     * shows a message and does not retry this path.
     */
    private void addSharedAttachment(String path) {
        if (hasPermission2Storage(252)) {
            addSharedAttach(path);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_email_compose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu action returns true once handled; unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.item_attach:
                if (hasPermission2Storage(253)) {
                    showSelectAttachView();
                }
                return true;

            case R.id.item_send:
                // Sending reads the current field values into an Email, hides the keyboard, then
                // validates before any sending starts.
                Email composedEmail = composeEmail();
                hideKeyboard((EditText) subjectView);
                sendValidEmail(composedEmail);
                return true;

            case R.id.item_delete:
                // Delete loads the stored email by emailIdExtra; && binds before ||, so permanent
                // deletion is chosen when the email is already flagged deleted or the account
                // bypasses trash, and a null deleted flag counts as not deleted.
                final Email email = SyranoMobileApplication.getApplication(this).getDaoSession().getEmailDao().load(emailIdExtra);
                if (email.getDeleted() != null && email.getDeleted() || email.getMailAccount().getBypassTrash()) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.delete_header))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showDialog();
                                    emailActionsTask.deleteEmail(email.getId());
                                    finish();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                } else {
                    // Otherwise the email moves to trash by flag: the folder is cleared, the row
                    // updated and email lists told to refresh.
                    email.setDeleted(true);
                    email.setFolderId(null);
                    SyranoMobileApplication.getApplication(getApplicationContext()).getDaoSession().getEmailDao().update(email);
                    sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
                    Toast.makeText(
                            ComposeEmailActivity.this,
                            getResources().getQuantityString(R.plurals.notif_sent_to_trash, 1),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                return true;

            case R.id.item_send_report:
                // Reports are tied to the account at spinner position 0, the only entry.
                reportDialog.showReportDialog("", (MailAccount) accountsView.getAdapter().getItem(0));
                return true;

            case R.id.item_cancel:
                playSoundTask.playOtherSound();
                // Cancelling a draft deletes the stored draft and returns RESULT_OK; any other
                // cancel behaves like back, which can save a new draft.
                if (isDraftExtra) {
                    showDialog();
                    emailActionsTask.deleteEmail(emailIdExtra);
                    Toast.makeText(ComposeEmailActivity.this,
                            getString(R.string.notify_email_canceled), Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onBackPressed();
                }
                return true;

            case R.id.contact_view:
                // Code 254 lets the permission result open the contact picker once granted.
                if (hasContactPermission(254)) {
                    showContactsView();
                }
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the request
     * and the caller's action resumes, if at all, from onRequestPermissionsResult by the given
     * code.
     */
    private boolean hasPermission2Storage(int permissionsStorageCode) {
        // Check if the permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission(permissionsStorageCode);
            return false;
        }
        return true;
    }

    private boolean hasContactPermission(int requestCode) {
        // Check if the permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermission(requestCode);
            return false;
        }
        return true;
    }

    /**
     * Requests the {@link Manifest.permission#READ_CONTACTS} permission.
     */
    private void requestContactsPermission(int requestCode) {
        // The contacts permission is requested directly, with no rationale shown.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
        // Request the permission.
        ActivityCompat.requestPermissions(this, ContextConstants.PERMISSIONS_CONTACT,
                requestCode);
    }

    /**
     * Requests the {@link Manifest.permission#READ_EXTERNAL_STORAGE} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestStoragePermission(final int resultCode) {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(composeScrollView, R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                // Tapping the snackbar action starts the same request with the caller's code, so
                // the result still reaches the right branch.
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(ComposeEmailActivity.this, ContextConstants.PERMISSIONS_STORAGE,
                            resultCode);
                }
            }).show();

        } else {
            // Storage permission has not been granted. Request it directly.
            // Request the permission.
            ActivityCompat.requestPermissions(this, ContextConstants.PERMISSIONS_STORAGE,
                    resultCode);
        }
    }

    @OnActivityResult(ADD_ATTACHMENT_REQUEST)
    public void onAddAttachmentResult(Intent data) {
        // The file picker returns its chosen path in an extra; handleAttachmentAdded handles a
        // null result.
        handleAttachmentAdded(data);
    }

    @OnActivityResult(SELECT_CONTACT)
    public void onSelectContactResult(Intent data) {
        // Both contact extras must be present, though only the mail address is used; it goes into
        // the field that last had focus.
        if (data != null && data.hasExtra(ExtrasNames.SELECTED_CONTACT_NAME) && data.hasExtra(ExtrasNames.SELECTED_CONTACT_MAIL)) {
            addContactFromList((ContactsCompletionView) currentFocusedToField,
                    data.getStringExtra(ExtrasNames.SELECTED_CONTACT_MAIL));
        }
    }

    @Override
    public void onBackPressed() {
        // A draft is considered only when something goes past the defaults: any To or CC address,
        // a subject, a body whose trimmed text differs from the bare signature, or an attachment.
        // A fresh compose with only the signature body saves nothing.
        Email email = composeEmail();
        if (!email.getRecipients().replaceAll(" ", "").isEmpty() ||
                !email.getCcRecipients().replace(" ", "").isEmpty() ||
                !email.getSubject().isEmpty() ||
                !email.getText().trim().equals(((MailAccount) accountsView.getSelectedItem()).getSignature()) ||
                !attachments.isEmpty()) {
            // Saving happens in the background, and the list-changed broadcast lets email lists
            // refresh.
            if (isDraftEmailChanged(email)) {
                playSoundTask.playOtherSound();
                saveEmailToDrafts(email);
                Toast.makeText(ComposeEmailActivity.this,
                        getString(R.string.save_draft_msg),
                        Toast.LENGTH_LONG).show();
                sendBroadcast(new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED));
            }
        }
        // The superclass call runs in every case, so back always leaves the screen after the
        // optional save.
        super.onBackPressed();
    }

    private boolean isDraftEmailChanged(Email email) {
        // With no original, anything worth saving counts as a change.
        if (originalEmail == null) {
            return true;
        }
        if (isDraftChanged || isRecipientsChanged(email)) {
            return true;
        }
        return isAttachmentsChanged(email);
    }

    private boolean isAttachmentsChanged(Email email) {
        boolean attachHasChanges = false;
        // Two empty lists mean no change; different counts mean a change; with equal counts, file
        // names are compared position by position with the stored attachment list, and positions
        // past its end are skipped. For example, two files against two stored entries with the
        // second name different gives true.
        if (!(attachments.size() == 0 && email.getTempAttachmentList().size() == 0)) {
            if (attachments.size() != email.getTempAttachmentList().size()) {
                attachHasChanges = true;
            } else {
                for (int i = 0; i < attachments.size(); i++) {
                    File file = attachments.get(i);
                    String name = file.getName();
                    if (i < email.getAttachmentList().size() && !name.equals(email.getAttachmentList().get(i).getFileName())) {
                        attachHasChanges = true;
                        break;
                    }
                }
            }
        }
        return attachHasChanges;
    }

    private boolean isRecipientsChanged(Email email) {
        String recipients = email.getRecipients();
        String ccRecipients = email.getCcRecipients();
        boolean recipientsHasChanges = false;
        // A reply starts with the original sender as its only To entry. Any other To value,
        // compared with spaces removed on both sides, counts as a change.
        if (!recipients.replaceAll(" ", "").equals(originalEmail.getFrom().replaceAll(" ", ""))) {
            recipientsHasChanges = true;
        }
        // Reply: only the To list matters.
        if (isReplyExtra) {
            return recipientsHasChanges;
        } else if (isReplayToAllExtra) {
            // Reply-all: a blank CC ignores CC; otherwise CC must equal the original CC string
            // exactly, spaces included.
            if (ccRecipients.trim().isEmpty()) {
                return recipientsHasChanges;
            } else {
                return recipientsHasChanges || !ccRecipients.equals(originalEmail.getCcRecipients());
            }
        } else if (isForwardExtra) {
            // Forward: any To address counts as a change.
            return !recipients.trim().isEmpty();
        } else {
            // Draft editing: a change needs a To value different from the loaded draft that is
            // also not blank.
            return !recipients.equals(originalDraftRecipients) && !recipients.trim().isEmpty();
        }
    }

    @Override
    protected void onPause() {
        Log.i("CHECKING", "onPause ComposeEmail...");
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Tokens are added again from the saved lists after the superclass restores view state.
        for (int i = 0; i < recipients.size(); i++) {
            addRecipientsToRow(recipientsView, recipients.get(i));
        }
        for (int i = 0; i < ccRecipients.size(); i++) {
            addRecipientsToRow(ccRecipientsView, ccRecipients.get(i));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code map: 255 is the startup contacts check, 254 the contacts menu, 253 the attach menu
        // and 252 a shared attachment; other codes go to the superclass. Denials for 252 to 254
        // fall through to the not-granted message at the end.
        if (requestCode == 255) {

            if (PermissionUtil.verifyPermissions(grantResults)) {
                LOGGER.info("Contact permission is granted by user.");
                showMessage(getString(R.string.permission_available_contacts));
            } else {
                LOGGER.info("Contact permission is not granted by user. :( ");
                showMessage(getString(R.string.permissions_not_granted));
            }
        } else {
            if (requestCode == 254) {
                // Code 254 checks every grant result through PermissionUtil, while 253 and 252
                // accept only a single granted result.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    showMessage(getString(R.string.permission_available_contacts));
                    showContactsView();
                    return;
                }
            } else if (requestCode == 253) {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMessage(getString(R.string.permission_available_storage));
                    showSelectAttachView();
                    return;
                }
            } else if (requestCode == 252) {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMessage(getString(R.string.permission_available_storage));
                    return;
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            LOGGER.info("Read Storage permission is not granted by user. :( ");
            showMessage(getString(R.string.permissions_not_granted));
        }
    }

    /*
     * public callbacks
     */

    public void showError(String errorMessage) {
        // The error sound plays before the message appears in a snackbar over the compose view.
        playSoundTask.playOtherSound();
        showMessage(errorMessage);
    }

    public void sendEmailByTask(Email email) {
        // Public route to sendEmail, which also finishes the activity.
        sendEmail(email);
    }

    public void showEditRecipientDialog(final Email email, String message, final boolean isKeyNoExist) {
        playSoundTask.playOtherSound();
        // Send with isKeyNoExist true drops encryption and sends at once; otherwise the key task
        // splits the mail in two via send2EmailsInsteadOne. Edit only closes the dialog and leaves
        // the compose screen open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_confirmation)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setMessage(message)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isKeyNoExist) {
                            email.setIsEncrypted(false);
                            sendEmail(email);
                        } else {
                            saveRecipientKeysTask.send2EmailsInsteadOne(email);
                        }
                    }
                })
                .setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showKeyFailDialog(final Email email) {
        playSoundTask.playOtherSound();
        // Yes sends the same email unencrypted; No keeps the user on the compose screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_confirmation)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setMessage(R.string.key_failed)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        email.setIsEncrypted(false);
                        sendEmail(email);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /*
     * helpers
     */

    private void addRecipientsToRow(LinearLayout recipientsView, String mailToAddress) {
        // The whole string becomes one token with no personal name, so a comma-separated list
        // turns into a single token here.
        Recipient recipient = new Recipient();
        recipient.setAddress(mailToAddress);
        setRecipient2Fields(recipientsView.getId(), recipient);
    }

    private void addRecipientsToRow(LinearLayout recipientsView, InternetAddress[] recipientsArray) {
        for (InternetAddress recipientItem : recipientsArray) {
            String recipient = recipientItem.getAddress();
            // In reply-all the account's own address is skipped only when the list has more than
            // one entry; a single-entry list keeps it.
            if (recipientsArray.length > 1 && mailAccountName.equals(recipient) && isReplayToAllExtra) {
                continue;
            }
            Recipient recipientObj = new Recipient();
            recipientObj.setAddress(recipient);
            recipientObj.setPersonal(recipientItem.getPersonal());
            switch (recipientsView.getId()) {
                case R.id.recipientsView:
                    itemView.searchView.addObject(recipientObj);
                    break;
                case R.id.ccRecipientsView:
                    // CC addresses expand the CC field first so the added tokens are visible.
                    if (!expOrCollapse) {
                        expandOrCollapse(expOrCollapse);
                    }
                    itemView.ccSearchView.addObject(recipientObj);
                    break;
            }
            setRecipient2Fields(recipientsView.getId(), recipientObj);

        }
    }

    private void setRecipient2Fields(int id, Recipient recipientObj) {
        // Routing is by layout id; ids other than the To and CC layouts add nothing. Passing false
        // always expands, the same as passing the current state when it is collapsed.
        switch (id) {
            case R.id.recipientsView:
                itemView.searchView.addObject(recipientObj);
                break;
            case R.id.ccRecipientsView:
                if (!expOrCollapse) {
                    expandOrCollapse(false);
                }
                itemView.ccSearchView.addObject(recipientObj);
                break;
        }
    }

    private void handleAttachmentAdded(Intent data) {
        // A null result or missing extras means the picker was left without a choice and nothing
        // happens; a missing or empty path is reported with the attachment size message.
        if (data == null || data.getExtras() == null) {
            return;
        }
        String filePath = (String) data.getExtras().get(ExtrasNames.SELECTED_FILE_PATH);
        if (filePath == null || filePath.isEmpty()) {
            showError(getResources().getString(R.string.max_send_attach_size));
            return;
        }
        File file = new File(filePath);
        attachments.add(file);
        addAttachmentRow(file);
    }

    private void addAttachmentRow(final File file) {
        // The label becomes visible with the first row, and each row gets a 5 dp bottom margin and
        // 1 dp padding.
        attachmentsLabelView.setVisibility(View.VISIBLE);
        final AttachmentView attachmentView = AttachmentView_.build(this);
        attachmentView.setBackgroundResource(R.drawable.fragment_email_view_attachment);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DimensionHelper.dpToPixels(this, 0), DimensionHelper.dpToPixels(this, 0),
                DimensionHelper.dpToPixels(this, 0), DimensionHelper.dpToPixels(this, 5));
        attachmentView.setLayoutParams(params);
        attachmentView.setPadding(DimensionHelper.dpToPixels(this, 1), DimensionHelper.dpToPixels(this, 1),
                DimensionHelper.dpToPixels(this, 1), DimensionHelper.dpToPixels(this, 1));

        // The row shows the name, a readable size and the upper-cased extension plus " File", so
        // "report.pdf" shows "PDF File".
        attachmentView.setTexts(file.getName(),
                FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(file)),
                FilenameUtils.getExtension(file.getName()).toUpperCase() + " File");
        attachmentView.showDeleteView();
        attachmentView.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the file from the send list and its row, and hides the label once
                // no rows remain.
                attachments.remove(file);
                attachmentsView.removeView(attachmentView);
                if (attachmentsView.getChildCount() == 0) {
                    attachmentsLabelView.setVisibility(View.GONE);
                }
            }
        });
        attachmentsView.addView(attachmentView);
    }

    private void addContactFromList(ContactsCompletionView currentItemView, final String contEmail) {
        // Posted to the UI thread because token fields must be changed there; with no field
        // focused yet the contact is logged and dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentItemView == null) {
                    LOGGER.error("To or CC field is not selected on add from contacts");
                    return;
                }
                Recipient recipientObj = new Recipient();
                recipientObj.setAddress(contEmail);
                currentItemView.addObject(recipientObj);
            }
        });
    }

    private void expandOrCollapse(boolean expandOrcollapse) {
        // The argument is the state before the call, so passing expOrCollapse toggles and passing
        // false always expands.
        expOrCollapse = !expandOrcollapse;
        View search_layout = recipientsView.getChildAt(0);
        final ImageView rightNavExpandView = (ImageView) search_layout.findViewById(R.id.right_nav_expand);

        final View ccView = search_layout.findViewById(R.id.ccSearchView);
        TranslateAnimation animation = null;

        // Expanding shows CC at once and slides it down from minus its height, hiding the arrow.
        if (expOrCollapse) {
            animation = new TranslateAnimation(0.0f, 0.0f, -ccView.getHeight(), 0.0f);
            ccView.setVisibility(View.VISIBLE);
            rightNavExpandView.setVisibility(View.GONE);
        } else {
            // Collapsing slides CC up and only hides it, and shows the arrow again, when the
            // animation ends.
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -ccView.getHeight());

            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ccView.setVisibility(View.GONE);
                    rightNavExpandView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Both directions take 300 ms with an accelerate factor of 0.5.
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        ccView.startAnimation(animation);

    }

    private Email composeEmail() {
        Email email;
        // A draft reuses the loaded entity, so field values written below land on that object; a
        // new email gets folder code 2 and a fresh random Message-ID.
        if (isDraftExtra) {
            // We're recreating an existing email in draft.
            email = originalEmail;
        } else {
            email = new Email();

            /*
             * Default values
             */
            email.setFolderCode(2);
            email.setMessageId("<" + UUID.randomUUID().toString() + "@mailhost.example>");
        }
        // Threading headers for replies: In-Reply-To is the original Message-ID, and References is
        // the original References plus a comma plus that id, so references "<a>" and id "<b>" give
        // "<a>,<b>"; without references it is the id alone.
        if (isReplyExtra || isReplayToAllExtra) {
            email.setInReplyTo(originalEmail.getMessageId());
            StringBuilder sb = new StringBuilder(1024);
            if (originalEmail.getReferences() != null
                    && !originalEmail.getReferences().isEmpty()) {
                sb.append(originalEmail.getReferences());
                sb.append(",");
            }
            sb.append(originalEmail.getMessageId());
            email.setReferences(sb.toString());
        }
        email.setSubject(subjectView.getText().toString());
        email.setFrom(((MailAccount) accountsView.getSelectedItem()).toInetAddress().toString());
        email.setText(textView.getText().toString());

        // Non-drafts get HTML rebuilt from the plain text; drafts keep their stored HTML.
        if (!isDraftExtra)
            email.setHtml(StringUtil.createHtmlText(email.getText()));

        // Joins To addresses with commas and removes the trailing one, so tokens A and B give
        // "A,B,", then "A,B"; with no tokens the value is an empty string.
        StringBuilder sb = new StringBuilder(50);

        for (Recipient recipientItem : itemView.searchView.getObjects()) {
            sb.append(recipientItem.getAddress()).append(',');
        }
        if (!sb.toString().isEmpty()) {
            int toIdx = sb.lastIndexOf(",") + 1;
            sb.replace(sb.lastIndexOf(","), toIdx, "");
        }
        email.setRecipients(sb.toString());

        // CC addresses are joined the same way into their own string.
        sb = new StringBuilder(50);
        for (Recipient ccRecipientItem : itemView.ccSearchView.getObjects()) {
            sb.append(ccRecipientItem.getAddress()).append(',');
        }
        if (!sb.toString().isEmpty()) {
            int ccToIdx = sb.lastIndexOf(",") + 1;
            sb.replace(sb.lastIndexOf(","), ccToIdx, "");
        }
        email.setCcRecipients(sb.toString());
        email.setMailAccount((MailAccount) accountsView.getSelectedItem());
        // Both timestamps are set to the moment of composing.
        email.setReceivedAt(new Date());
        email.setSentAt(new Date());
        // Pro accounts encrypt by default; the key dialogs can later turn encryption off before
        // sending.
        email.setIsEncrypted(email.getMailAccount().isProAccount());

        return email;
    }

    private boolean validateEmail(Email email) {
        /*
         *  Do validation on the email
         */
        LOGGER.info("CHECKING Recipients: " + email.getRecipients() + " CCRecipients: " + email.getCcRecipients());
        // At least one of To or CC must be non-blank after spaces are removed.
        if (email.getRecipients().replaceAll(" ", "").isEmpty()
                && email.getCcRecipients().replaceAll(" ", "").isEmpty()) {
            showError("No recipients is set");
            return false;
        }
        if (email.getRecipients() != null) {
            try {
                // Each address from a lenient parse must have a local part of allowed characters,
                // an @ and a domain of two or more dot-separated labels, each starting and ending
                // with a letter or digit; a domain with no dot fails.
                for (InternetAddress recipientItem : InternetAddress.parse(email.getRecipients(), false)) {
                    if (!recipientItem.getAddress().matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?")) {
                        showError("Recipient email " + recipientItem.getAddress() + " is not valid");
                        return false;
                    }
                }
            } catch (AddressException e) {
                LOGGER.error("AddressException: " + e.getMessage());
                showError("Recipient email is not valid");
                return false;
            }
        }
        if (email.getCcRecipients() != null) {
            try {
                for (InternetAddress ccRecipientItem : InternetAddress.parse(email.getCcRecipients(), false)) {
                    if (!ccRecipientItem.getAddress().matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?")) {
                        showError("CCRecipient email " + ccRecipientItem.getAddress() + " is not valid");
                        return false;
                    }
                }
            } catch (AddressException e) {
                LOGGER.error("AddressException: " + e.getMessage());
                showError("CCRecipient email is not valid");
                return false;
            }
        }

        // An empty body, or one equal to the bare signature, opens a confirmation dialog and
        // returns false; the dialog's Yes sends without validating again.
        String mailText = email.getText().trim();
        if (mailText.equals(email.getMailAccount().getSignature()) || (mailText.isEmpty())) {
            showSendEmailWarningDialog(getString(R.string.notif_send_without_body), email);
            return false;
        }

        return true;
    }

    @Background
    public void saveEmailToDrafts(Email email) {
        //save email in drafts
        email.setFolderCode(5);
        if (isDraftExtra) {
            sendEmailTask.updateEmailInDrafts(this, email, originalEmail, attachments);
        } else {
            sendEmailTask.saveEmailToDrafts(this, email, originalEmail, attachments);
        }
    }

    /**
     * Validation failures have already shown an error or dialog, so nothing more happens here.
     */
    private void sendValidEmail(Email email) {
        if (validateEmail(email)) {
            sendEmailByOptions(email);
        }
    }

    /**
     * Encrypted emails first load the recipients' keys; other emails are sent directly.
     */
    private void sendEmailByOptions(final Email email) {
        LOGGER.info("sendEmailByOptions isEmailEncrypted: " + email.getIsEncrypted());
        if (email.getIsEncrypted()) {
            // Encrypted mail only starts key loading behind a progress dialog; this method returns
            // without sending.
            showCustomDialog(getResources().getString(R.string.loading_keys));
            saveRecipientKeysTask.startTask(email);
        } else {
            sendEmail(email);
        }
    }

    private void showSendEmailWarningDialog(final String message, final Email email) {
        playSoundTask.playOtherSound();
        // Yes skips validation and continues with sendEmailByOptions; No closes the dialog and
        // puts focus back on the body.
        new AlertDialog.Builder(ComposeEmailActivity.this)
                .setTitle(R.string.title_confirmation)
                .setIcon(R.drawable.ic_alerts_and_states_warning)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendEmailByOptions(email);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        textView.requestFocus();
                    }
                })
                .show();
    }

    private void sendEmail(final Email email) {
        // The toast and sound go through runOnUiThread so the method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ComposeEmailActivity.this,
                        getResources().getString(R.string.sending),
                        Toast.LENGTH_SHORT).show();
                playSoundTask.playSendEmailSound();
                LOGGER.info("sendEmail: attachments size in sendemail: " + attachments.size());
            }
        });

        // Drafts are sent through the draft path with the original entity; the activity finishes
        // right after handing over, without waiting for the result.
        if (isDraftExtra) {
            sendEmailTask.sendDraftEmail(this, email, originalEmail, attachments);
        } else {
            sendEmailTask.sendEmail(this, email, originalEmail, attachments);
        }
        finish();
    }

    private void setHtml2WebView(String htmlText) {
        // The web view renders the quoted original with overview mode on and the built-in zoom
        // controls off.
        originalWebView.setEmailHtml(htmlText);
        originalWebView.setVisibility(View.VISIBLE);
        originalWebView.getSettings().setLoadWithOverviewMode(true);
        originalWebView.getSettings().setBuiltInZoomControls(false);
    }

    /*
     * getting the original e-mail as a html text with old header inclusions
     *
     * @returns Returns string
     */
    private String getOriginalEmailWHeaders() {
        // Returns an empty string when there is no original or it has no HTML, which the draft
        // code uses to skip the web view; otherwise the built HTML is cut just before the
        // custom_webview marker when that marker is present.
        String html = "";
        if (originalEmail != null && originalEmail.getHtml() != null &&
                !originalEmail.getHtml().isEmpty()) {
            html = EmailTextBuildHelper.buildOriginalHtmlWithHeaders(originalEmail, true);
            if (html.contains("<html data=\"custom_webview\">")) {
                html = html.substring(0, html.indexOf("<html data=\"custom_webview\">"));
            }
        }
        return html;
    }

    private void showSelectAttachView() {
        // The picker's result arrives in onAddAttachmentResult under ADD_ATTACHMENT_REQUEST.
        Intent intent = new Intent(this, SelectAttachmentActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivityForResult(intent, ADD_ATTACHMENT_REQUEST);
    }

    private void showContactsView() {
        // The picked contact comes back to onSelectContactResult.
        ContactsActivity_.intent(this).startForResult(SELECT_CONTACT);
    }

    private void showMessage(String message) {
        // Messages appear as a long snackbar anchored to the compose scroll view.
        Snackbar.make(composeScrollView, message, Snackbar.LENGTH_LONG).show();
    }

    private boolean containsAttachment(List<Attachment> originalAttachList) {
        // True as soon as one attachment is both fetched and dispositional, the same test the
        // forward dialog uses to pick files.
        if (originalAttachList.isEmpty()) {
            return false;
        }
        for (Attachment attachmentItem : originalAttachList) {
            if (attachmentItem.getFetched() && attachmentItem.getDispositional()) {
                return true;
            }
        }
        return false;
    }
}
