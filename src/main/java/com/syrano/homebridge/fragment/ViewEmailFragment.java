/*
 * Shows one stored email in a fragment. afterViews loads the email named by the fragment arguments
 * and marks it read when it is the last notified email. It then fills the header with subject,
 * sender, date and label chips, turns a plain-text body into HTML when there is no HTML body,
 * configures the web view and hands it the built page. The star checkbox and the attachment
 * callbacks act on the same loaded email: starring writes the flag back to the database, and
 * attachments are either opened through a content URI or copied to external storage.
 */
package com.syrano.homebridge.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannedString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.EmailPagerActivity;
import com.syrano.homebridge.components.EmailDetailsView;
import com.syrano.homebridge.components.SyranoWebView;
import com.syrano.homebridge.constants.ActionNames;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.constants.NotificationConstants;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailLabelJoin;
import com.syrano.homebridge.database.EmailLabelJoinDao;
import com.syrano.homebridge.database.Folder;
import com.syrano.homebridge.execution.listener.AttachmentClickListener;
import com.syrano.homebridge.util.AttachmentHelper;
import com.syrano.homebridge.util.AutoResizeTextView;
import com.syrano.homebridge.util.DateUtil;
import com.syrano.homebridge.util.HtmlLinkWrapper;
import com.syrano.homebridge.util.WebAppInterface;
import com.syrano.homebridge.util.mail.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_email_view)
public class ViewEmailFragment extends BaseCEFragment implements AttachmentClickListener {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ViewEmailFragment.class);

    @ViewById
    public RelativeLayout headerView;
    @ViewById
    public TextView textView;
    @ViewById
    public SyranoWebView webView;
    @ViewById
    public EmailDetailsView detailsView;

    @Pref
    protected SyranoMobilePrefsFile_ syranoPrefs;
    @SystemService
    public NotificationManager notificationManager;

    /**
     * Loaded once in afterViews and then shared with the star listener, which writes changes to
     * this same instance back through the DAO.
     */
    Email email;

    @AfterViews
    public void afterViews() {
        // Bundle.getLong returns 0 when EMAIL_ID is absent, so the caller must always put the id
        // in the arguments; loadDeep also loads related data, such as the attachment list used
        // further down.
        email = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailDao().loadDeep(getArguments().getLong(ExtrasNames.EMAIL_ID));
        Log.i("CHECKING", "Email: " + email + " id: " + (email.getId() != null ? email.getId() : "null"));
        long noteId = syranoPrefs.lastNotifiedEmailId().get();
        // A null read flag counts as read, so the incoming-email notification is cancelled for it
        // too.
        boolean isRead = email.getRead() == null ? true : email.getRead();
        if (isRead)
            notificationManager.cancel(NotificationConstants.INCOMING_EMAIL);

        // Only the email behind the last notification is marked read here. That also resets the
        // application's new-email count and broadcasts ACTION_EMAIL_LIST_CHANGED so any list
        // listening for it can refresh.
        if (email.getId() == noteId) {
            SyranoMobileApplication.resetNewEmailsCount();
            email.setRead(true);
            SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailDao().update(email);
            Intent intent = new Intent(ActionNames.ACTION_EMAIL_LIST_CHANGED);
            getActivity().sendBroadcast(intent);
        }

        // The header children are looked up by hand inside headerView because only headerView
        // itself is injected.
        final TextView subjectView = (TextView) headerView.findViewById(R.id.subjectView);
        final TextView fromView = (TextView) headerView.findViewById(R.id.fromView);
        final TextView dateView = (TextView) headerView.findViewById(R.id.dateView);
        final CheckBox starView = (CheckBox) headerView.findViewById(R.id.starView);
        final LinearLayout labelsView = (LinearLayout) headerView.findViewById(R.id.label_layout);

        // folder code 4 marks sent mail
        detailsView.setData(email.getFolderCode() == 4, email.getFrom(), email.getRecipients(), email.getCcRecipients(), email.getReceivedAt());

        // A null, empty or whitespace-only subject such as "   " shows the no-subject string
        // instead.
        subjectView.setText(email.getSubject() == null || email.getSubject().trim().isEmpty() ? getString(R.string.no_subject) : email.getSubject());
        try {
            String selectedText = null;
            // The display name of the first parsed address is preferred, with the bare address as
            // fallback. An empty parse result shows the unknown string. A parse failure is only
            // printed, which leaves fromView with its layout text.
            InternetAddress[] addresses = InternetAddress.parse(email.getFrom());

            if (addresses.length > 0) {
                String name = addresses[0].getPersonal();
                String address = addresses[0].getAddress();

                if (name == null || name.isEmpty())
                    fromView.setText(address);
                else
                    fromView.setText(name);
            } else {
                selectedText = getResources().getString(R.string.unknown);
                fromView.setText(selectedText);
            }

        } catch (AddressException e) {
            e.printStackTrace();
        }

        String formattedEmailDate = null;

        // Today gives a short time only, yesterday gives the localized label, and anything older
        // gives a short date plus time, all formatted in the device locale.
        if (DateUtils.isToday(email.getReceivedAt().getTime())) {
            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            formattedEmailDate = dateFormat.format(email.getReceivedAt());
        } else if (DateUtil.isYesterday(email.getReceivedAt())) {
            formattedEmailDate = getString(R.string.labels_yesterday);
        } else {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            formattedEmailDate = dateFormat.format(email.getReceivedAt());
        }

        dateView.setText(formattedEmailDate);

        // The boolean stored under MAIL_FOLDER_ID picks the chip source. When it is true, one gray
        // chip shows the name MimeUtil gives the email's folder code. Otherwise each label joined
        // to the email becomes a chip.
        if (getArguments().getBoolean(ExtrasNames.MAIL_FOLDER_ID)) {
            AutoResizeTextView txt = new AutoResizeTextView(getActivity());
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            prms.setMargins(0, 0, 5, 0);
            txt.setLayoutParams(prms);
            String text = MimeUtil.getFolderName(email.getFolderCode());
            txt.setText(text);
            txt.setLines(1);
            txt.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
            labelsView.addView(txt);
        } else {

            // Each row links this email to one folder id. An email with no rows gets no chips.
            List<EmailLabelJoin> emails = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailLabelJoinDao().queryBuilder()
                    .where(EmailLabelJoinDao.Properties.EmailId.eq(email.getId()))
                    .build().list();

            for (EmailLabelJoin firEm : emails) {
                // The account's folder list is reloaded for every join row. Each row adds at most
                // one chip because the loop breaks on the first folder whose id matches, and a row
                // matching no folder adds nothing.
                List<Folder> firstLevelFolders = SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getFolderDao()._queryMailAccount_FolderList(getArguments().getLong(ExtrasNames.MAIL_ACCOUNT_ID));
                for (Folder out : firstLevelFolders) {
                    if (firEm.getFolderId().equals(out.getId())) {
                        AutoResizeTextView txt = new AutoResizeTextView(getActivity());
                        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        prms.setMargins(0, 0, 5, 0);
                        txt.setLayoutParams(prms);

                        String text = out.getName();
                        txt.setText(text);
                        txt.setLines(1);
                        // The chip takes the folder's own color, unlike the fixed gray used for
                        // the single folder chip.
                        txt.setBackgroundColor(out.getColor());
                        txt.setVisibility(View.VISIBLE);
                        labelsView.addView(txt);
                        break;
                    }
                }
            }
        }
        // Without an HTML body, the plain text is escaped into HTML by Html.toHtml and its links
        // are then wrapped. If the text is null as well, the HTML is left as it was.
        if (email.getHtml() == null || email.getHtml().isEmpty()
        ) {
            if (email.getText() != null) {
                email.setHtml(Html.toHtml(SpannedString.valueOf(email.getText())));
                HtmlLinkWrapper wrapper = new HtmlLinkWrapper();
                String formattedEmail = wrapper.wrapLinks(email.getHtml());
                email.setHtml(formattedEmail);
            }
        }

        // All body content goes through the web view, so the plain text view is hidden.
        textView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setMailAccountName(getArguments().getString(ExtrasNames.MAIL_ACCOUNT_NAME));
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollContainer(true);
        // The WebAppInterface built with this fragment is exposed to page scripts under the name
        // ScriptToAndroid. This only matters because JavaScript is enabled further down.
        webView.addJavascriptInterface(new WebAppInterface(this), "ScriptToAndroid");
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        // From KitKat on, text autosizing, a wide viewport and overview mode are used, and the
        // default font size is raised to 30 only for emails whose attachment list is empty. Older
        // versions keep the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            if (email.getAttachmentList().size() == 0)
                settings.setDefaultFontSize(30);
        } else
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // The setting exists only from Jelly Bean, so it is turned off behind that version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setEmailHtml(email.buildLocalHtml());

        // Null flags count as false. A deleted or spam email hides the star, but the star still
        // shows its stored state.
        boolean isDeleted = email.getDeleted() == null ? false : email.getDeleted();
        boolean isSpam = email.getSpam() == null ? false : email.getSpam();
        boolean isFlagged = email.getStarred() == null ? false : email.getStarred();
        if (isDeleted || isSpam)
            starView.setVisibility(View.GONE);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger a database update.
        starView.setChecked(isFlagged);
        starView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                email.setStarred(isChecked);
                SyranoMobileApplication.getApplication(getActivity()).getDaoSession().getEmailDao().update(email);
            }
        });
    }

    @Override
    public void onAttachmentClick(String p) {
        // p is a local file path. A missing file, or one AttachmentHelper does not accept, gets a
        // not-fetched toast instead of a viewer.
        File file = new File(p);
        if (!file.exists() || !AttachmentHelper.isAttachmentFile(getActivity(), file)) {
            Toast.makeText(getActivity(), R.string.notif_attach_not_fetched, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = FilenameUtils.getExtension(file.getName());
        if (ext != null)
            ext = ext.toLowerCase();
        String type = mime.getMimeTypeFromExtension(ext);

        if (type == null)
            type = "*/*";

        // The file is shared as a FileProvider content URI under this authority, and the
        // read-permission flag lets the receiving app open it.
        Uri fileUri = FileProvider.getUriForFile(
                getActivity(),
                "com.syrano.homebridge.custom_provider",
                file);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, type);
        // resolveActivity avoids starting an intent that no installed app handles; in that case a
        // toast reports an unknown format instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.notif_unknown_file_format), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.item_save_as_pdf:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveAttachmentClick(String p) {
        // The cast requires the host to be EmailPagerActivity. When storage permission is not yet
        // held, the method returns without copying.
        if (!((EmailPagerActivity) getActivity()).hasPermission2Storage(252))
            return;

        File file = new File(p);
        if (!file.exists() || !AttachmentHelper.isAttachmentFile(getActivity(), file)) {
            Toast.makeText(getActivity(), R.string.notif_attach_not_fetched, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // The copy goes to the root of external storage under the same file name, and
            // commons-io copyFile replaces any file already there with that name.
            FileUtils.copyFile(file, new File(Environment.getExternalStorageDirectory().getPath() + "/" + file.getName()));
            Toast.makeText(getActivity(), R.string.notif_saved_to_sd, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.notif_cant_save_to_sd, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showMessage(String string, MessageType type) {

    }
}
