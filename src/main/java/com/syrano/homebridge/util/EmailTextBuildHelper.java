/*
 * Builds an HTML quote of a stored email: a bordered blockquote with an "Original message:" line,
 * then From, Sent, To, an optional Cc and Subject, then the body. Header values have their angle
 * brackets escaped. The body is the email's HTML when it has any, otherwise its plain text with
 * brackets escaped.
 */
package com.syrano.homebridge.util;

import com.syrano.homebridge.database.Email;

import java.text.DateFormat;

public class EmailTextBuildHelper {
    public static String buildOriginalHtmlWithHeaders(Email email, boolean isLocalHTML) {
        String text = null;
        // HTML bodies are inserted unescaped, either the locally built variant or the stored one
        // depending on isLocalHTML; only the plain-text fallback goes through escaping.
        if(email.getHtml() != null) {
            if(isLocalHTML) {
                text = email.buildLocalHtml();
            } else {
                text = email.getHtml();
            }
        } else {
            text = email.getText() == null ? null : convertHtmlSymbolIfExist(email.getText());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<blockquote style = \"border-left: 3px solid #215EC5; padding-left: 5px;\">");

        sb.append("<p>Original message:</p>");

        sb.append("<strong>From: </strong>");
        sb.append(convertHtmlSymbolIfExist(email.getFrom()));
        sb.append("<br/>");

        sb.append("<strong>Sent: </strong>");
        // Uses the default locale's date and time style.
        sb.append(DateFormat.getDateTimeInstance().format(email.getSentAt()));
        sb.append("<br/>");

        sb.append("<strong>To: </strong>");
        sb.append(StringUtil.emptyString(email.getRecipients()) ? "" : convertHtmlSymbolIfExist(email.getRecipients()));
        sb.append("<br/>");

        // To is always written, left blank when empty, while the Cc line appears only when Cc
        // recipients are non-empty.
        if(!StringUtil.emptyString(email.getCcRecipients())) {
            sb.append("<strong>Cc: </strong>");
            sb.append(convertHtmlSymbolIfExist(email.getCcRecipients()));
            sb.append("<br/>");
        }

        sb.append("<strong>Subject: </strong>");
        String subject = email.getSubject();
        sb.append(subject == null ? "" : convertHtmlSymbolIfExist(subject));
        sb.append("<br/>");
        sb.append("<br/>");

        sb.append(text);
        sb.append("<br/>");
        sb.append("</blockquote>");

        return sb.toString();
    }

    /**
     * Replaces only '<' and '>' with entities, so "a <b> c" becomes "a &lt;b&gt; c" and the
     * bracketed part shows as text rather than being read as a tag.
     */
    private static String convertHtmlSymbolIfExist(String emails) {
        if(emails.contains("<")) {
            emails = emails.replace("<", "&lt;");
        }
        if(emails.contains(">")) {
            emails = emails.replace(">", "&gt;");
        }
        return emails;
    }
}
