/*
 * Plain holder for one parsed mail: MessageParser fills its fields through the setters as headers
 * and parts arrive, and callers read them afterwards. The address lists and attachment collections
 * are created empty with the object. Their getters hand out the live collections, so items are
 * added to them in place rather than through setters.
 */
package com.mail.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.mail.internet.InternetAddress;

/**
 * Memory representation of email object.
 */
public class EmailMessage
{
    /** Email subject */
    private String subject;

    /**
     * Taken from the Date header; stays null when that header is absent or does not parse.
     */
    private Date sentDate;

    /**
     * Set from each Received header in turn, so the last one the parser handles wins.
     */
    private Date receivedDate;

    /**
     * Holds the text of the last plain text part not marked as an attachment. It is null if that
     * part's quoted-printable decoding failed.
     */
    private String plainBody;

    private String htmlBody;

    private String messageId;

    private String inReplyTo;

    private String references;

    private String uuid;

    /**
     * Numeric type from X-Syrano-Email-Type; stays 0 when that header is absent or is not a whole
     * number.
     */
    private int emailType;

    private Date serverReceivedDate;

    /**
     * True only when X-Syrano-Favorite reads "true", in any letter case.
     */
    private boolean favorite;

    private String label;

    public String getSubject()
    {
        return subject;
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setSentDate(Date sentDate)
    {
        this.sentDate = sentDate;
    }

    public void setFavorite(boolean favorite){
        this.favorite = favorite;
    }

    public Date getSentDate()
    {
        return sentDate;
    }

    public void setPlainBody(String plainBody)
    {
        this.plainBody = plainBody;
    }

    public void setReceivedDate(Date receivedDate)
    {
        this.receivedDate = receivedDate;
    }

    public Date getReceivedDate()
    {
        return receivedDate;
    }

    public void setHtmlBody(String htmlBody)
    {
        this.htmlBody = htmlBody;
    }

    public void setServerReceivedDate(Date serverReceivedDate){
        this.serverReceivedDate = serverReceivedDate;
    }

    public String getPlainBody()
    {
        return plainBody;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getHtmlBody()
    {
        return htmlBody;
    }

    public void setInReplyTo(String inReplyTo)
    {
        this.inReplyTo = inReplyTo;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setReferences(String references){
        this.references = references;
    }

    public String getInReplyTo()
    {
        return inReplyTo;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public String getReferences(){
        return references;
    }

    public void setLabel(String label){
        this.label = label;
    }

    private ArrayList<InternetAddress> fromAddresses = new ArrayList<InternetAddress>();

    private ArrayList<InternetAddress> toAddresses = new ArrayList<InternetAddress>();

    private ArrayList<InternetAddress> ccAddresses = new ArrayList<InternetAddress>();

    /**
     * Holds inline parts keyed by Content-ID with angle brackets and outer spaces removed, so
     * "<img1@host>" becomes "img1@host".
     */
    private HashMap<String, Attachment2> attachmentsByContentId = new HashMap<String, Attachment2>();

    /**
     * Holds parts marked "attachment", in arrival order, even when they also carry a Content-ID.
     */
    private ArrayList<Attachment2> attachments = new ArrayList<Attachment2>();

    public ArrayList<InternetAddress> getFromAddresses()
    {
        return fromAddresses;
    }

    public ArrayList<InternetAddress> getToAddresses()
    {
        return toAddresses;
    }

    public ArrayList<InternetAddress> getCcAddresses()
    {
        return ccAddresses;
    }

    public HashMap<String, Attachment2> getAttachmentsByContentId(){
        return attachmentsByContentId;
    }

    public ArrayList<Attachment2> getAttachments(){
        return attachments;
    }

    public boolean isFavorite(){
        return favorite;
    }

    public int getEmailType(){
        return emailType;
    }

    public String getUuid(){
        return uuid;
    }

    public String getLabel(){
        return label;
    }
}
