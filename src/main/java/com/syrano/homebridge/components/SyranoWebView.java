package com.syrano.homebridge.components;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrano.homebridge.activity.ComposeEmailActivity_;
import com.syrano.homebridge.util.AttachmentHelper;

public class SyranoWebView extends WebView {

    private Context context;
    private String mailAccountName;

    public SyranoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIt();

    }

    public SyranoWebView(Context context) {
        super(context);
        this.context = context;
        initIt();
    }

    public SyranoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initIt();
    }

    private void initIt() {

        // Pages loaded under the file base URL may not read other file URLs or content from any
        // origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        setWebViewClient(new WebViewClient() {

            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Scheme checks use the lowercased URL; parsing uses the original URL, so the
                // address, subject and body keep their case.
                String lowerUrl = url.toLowerCase();
                Log.i("CHECKING", "THIS IS URL LOADING!");
                final Intent intent;

                if (lowerUrl.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse("mailto:" + url.substring("mailto:".length()));
                    Log.i("CHECKING", "Url: " + lowerUrl);
                    intent = new Intent(SyranoWebView.this.getContext(), ComposeEmailActivity_.class);
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.putExtra("mailToAddress", mt.getTo());
                    // No account name set is passed as an empty string.
                    String mailAccount = mailAccountName != null && !mailAccountName.isEmpty() ? mailAccountName : "";
                    intent.putExtra("mailAccountName", mailAccount);
                    intent.putExtra("mailSubjectText", mt.getSubject());
                    intent.putExtra("mailBodyText", mt.getBody());
                } else if (Uri.parse(url).getScheme() == null) {
                    url = "http://" + url;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                // A link no app can open is only logged.
                try {
                    SyranoWebView.this.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("CHECKING", "No app opens " + url);
                }

                // Returning true for every URL means the WebView never loads a link itself.
                return true;
            }


        });

    }

    /**
     * range is the content width minus the visible width; 0 means everything fits. With scroll
     * range 1000 and extent 400, range is 600, and scrolling right is possible while offset < 599,
     * so an offset one short of the end counts as the end.
     */
    public boolean canScrollHor(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * The trailing slash makes relative names resolve inside the directory; no history URL is
     * kept.
     */
    public void setEmailHtml(String emailHtml) {
        loadDataWithBaseURL("file://" + AttachmentHelper.getAttachmentsBaseDirectory(getContext()).getAbsolutePath() + "/",
                emailHtml, "text/html", "UTF-8", null);
    }


    public void setMailAccountName(String mailAccountName) {
        this.mailAccountName = mailAccountName;
    }


}
