/*
 * Builds one EmailMessage from the callbacks of a mime4j stream parser. startHeader opens a fresh
 * header map for each header block, and field records every header in it and copies the known ones
 * onto the message. body then uses that map to decode the part that follows it. Text parts become
 * the plain or html body, while inline, attachment or Content-ID parts are written to temporary
 * files and added as Attachment2 entries; the other callbacks do nothing. A Decoder must be set
 * before any base64 text part arrives, since none is created here.
 */
package com.mail.message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * ContentHandler parsing mail messages into EmailMessage object.
 */
public class MessageParser implements ContentHandler
{
    /**
     * Headers of the block being read, keyed by the exact name as written. It is null until the
     * first startHeader, so field and body must not run before it.
     */
    private Map<String, String> headers;

    private EmailMessage message;

    /**
     * Turns base64 text into a string; it stays null until setDecoder is called.
     */
    private Decoder decoder;

    public MessageParser()
    {
        decoder = null;
        message = new EmailMessage();
    }

    public Decoder getDecoder()
    {
        return decoder;
    }

    public void setDecoder(Decoder decoder)
    {
        this.decoder = decoder;
    }

    public EmailMessage getMessage()
    {
        return message;
    }

    @Override
    public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException
    {
        // Each header is looked up in two spellings because the map compares keys
        // case-sensitively. A missing header gives the default, so disposition is "", encoding
        // "7bit" and type "text/plain".
        ParameterizedHeader contentDisposition;
        if(headers.get("Content-Disposition") != null) contentDisposition = new ParameterizedHeader(headers.get("Content-Disposition"), "");
        else contentDisposition = new ParameterizedHeader(headers.get("Content-disposition"), "");

        ParameterizedHeader contentTransferEncoding;
        if(headers.get("Content-Transfer-Encoding") != null) contentTransferEncoding = new ParameterizedHeader(headers.get("Content-Transfer-Encoding"), "7bit");
        else contentTransferEncoding  = new ParameterizedHeader(headers.get("Content-transfer-encoding"), "7bit");

        ParameterizedHeader contentType;
        if(headers.get("Content-Type") != null) contentType = new ParameterizedHeader(headers.get("Content-Type"), "text/plain");
        else contentType = new ParameterizedHeader(headers.get("Content-type"), "text/plain");

        // A text part not marked as an attachment is a body; a later one of the same subtype
        // replaces an earlier plain or html body.
        if (bd.getMediaType().equals("text") && !contentDisposition.getValue().equals("attachment"))
        {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

            // undo dot-stuffing of lines
            while ((line = bufferedReader.readLine()) != null){
                if(line.startsWith(".."))
                    sb.append(line.replace("..","."));
                else
                    sb.append(line);
                // Each line gets CRLF back, including the last, because readLine strips the line
                // ending.
                sb.append("\r\n");
            }

            bufferedReader.close();
            String content = null;
            // Every branch takes its charset from the Content-Type charset parameter, with utf-8
            // as the default.
            if (contentTransferEncoding.getValue().equals("base64"))
            {
                // Throws NullPointerException if setDecoder was never called.
                content = getDecoder().decode(sb.toString(), contentType.getParameter("charset", "utf-8"));
            }
            else if (contentTransferEncoding.getValue().equals("quoted-printable"))
            {
                try
                {
                    // The collected text is turned back into ASCII bytes, decoded as
                    // quoted-printable by MimeUtility, and the result is read in the part's
                    // charset. On failure content stays null, and that null is stored as the body
                    // below.
                    content = new String(IOUtils.toByteArray(MimeUtility.decode(new ByteArrayInputStream(sb.toString().getBytes("US-ASCII")), contentTransferEncoding.getValue())), contentType.getParameter("charset", "utf-8"));
                }
                catch (Exception ex)
                {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
            else
            {
                // For 7bit, 8bit or any other encoding, the text is encoded and decoded with the
                // same charset, so characters that charset can hold come back unchanged. An
                // unknown charset name throws UnsupportedEncodingException out of body.
                content = new String(sb.toString().getBytes(contentType.getParameter("charset", "utf-8")), contentType.getParameter("charset", "utf-8"));
            }

            // Other text subtypes, such as calendar, are decoded but not stored.
            if (bd.getSubType().equals("plain"))
            {
                message.setPlainBody(content);
            }
            else if (bd.getSubType().equals("html"))
            {
                message.setHtmlBody(content);
            }
        }

        // get attachment info
        if (!contentDisposition.getValue().equals("inline")
                && !contentDisposition.getValue().equals("attachment")
                && !headers.containsKey("Content-ID")
                && !headers.containsKey("Content-Id"))
        {
            // A part with neither disposition nor Content-ID ends here, so an ordinary text/plain
            // body is not also saved as a file.
            return;
        }

        String contentId = "";
        if(headers.get("Content-ID") != null)
            contentId = headers.get("Content-ID");
        else if(headers.get("Content-Id") != null)
            contentId = headers.get("Content-Id");

        String filename = contentDisposition.getFilename();
        // With no filename, a random UUID is used, so each such part still gets a distinct temp
        // file prefix.
        if(filename.isEmpty()) filename = UUID.randomUUID().toString();

        try
        {
            // createTempFile needs a prefix of at least three characters, so a name like "ab"
            // throws IllegalArgumentException. The catch below reports it and the part is not
            // recorded.
            File temp = File.createTempFile(filename, ".tmp");

            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(temp));
            while ((line = bufferedReader.readLine()) != null){
                bufferedWriter.write(line);
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedReader.close();
            // Parts marked "attachment" go to the ordered list even when they carry a Content-ID,
            // and all others go to the map. In both cases the Attachment2 is named by the
            // filename, which save later uses as the output file name.
            if (contentId != null && !contentDisposition.getValue().equals("attachment"))
            {
                // bind the attachment to the content-id referenced in the body
                message.getAttachmentsByContentId().put(contentId.replace("<","").replace(">","").trim(),
                        new Attachment2(filename,temp));
            }
            else
            {
                message.getAttachments().add(new Attachment2(filename, temp));
            }

        } catch (Exception ex) {
            // Any failure while copying leaves the part out of the message, and parsing continues
            // with the next part.
            ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public void endBodyPart() throws MimeException {
    }

    @Override
    public void endHeader() throws MimeException {
    }

    @Override
    public void endMessage() throws MimeException {
    }

    @Override
    public void endMultipart() throws MimeException {
    }

    @Override
    public void epilogue(InputStream is) throws MimeException, IOException {
    }

    @Override
    public void field(Field field) throws MimeException {

        // Every header is stored, and a later header with the same name replaces an earlier one,
        // so body sees the last Content-Type of its block.
        headers.put(field.getName(), field.getBody());

        // Each address header appends to its list. If the header does not parse, none of its
        // addresses are added, because parse fails before the loop starts.
        if (field.getName().equals("From"))
        {
            try
            {
                for (InternetAddress address : InternetAddress.parse(field.getBody()))
                {
                    message.getFromAddresses().add(address);
                }
            }
            catch (AddressException ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("To"))
        {
            try
            {
                for (InternetAddress address : InternetAddress.parse(field.getBody()))
                {
                    message.getToAddresses().add(address);
                }
            }
            catch (AddressException ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("CC"))
        {
            try
            {
                for (InternetAddress address : InternetAddress.parse(field.getBody()))
                {
                    message.getCcAddresses().add(address);
                }
            }
            catch (AddressException ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        // Encoded words in the subject are decoded; on failure the subject keeps its previous
        // value.
        if (field.getName().equals("Subject"))
        {
            try
            {
                message.setSubject(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("Date"))
        {
            try
            {
                // MailDateFormat parses RFC 822 style dates; a value it cannot parse leaves the
                // sent date unchanged.
                Date sentDate = new MailDateFormat().parse(field.getBody());
                message.setSentDate(sentDate);
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        // Received may occur many times, and each one that parses overwrites the last, so the
        // received date comes from the last such header the parser reports.
        if (field.getName().equals("Received"))
        {
            try
            {
                String date;
                try{
                    date = field.getBody().split(";")[1];
                }
                catch(ArrayIndexOutOfBoundsException ce){
                    date = field.getBody().split(";")[0];
                }
                Date receivedDate = new MailDateFormat().parse(field.getBody());
                message.setReceivedDate(receivedDate);
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        // Message-ID, In-Reply-To and References are stored after encoded-word decoding, with
        // their angle brackets kept.
        if (field.getName().equals("Message-ID")){
            try
            {
                message.setMessageId(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("In-Reply-To")){
            try
            {
                message.setInReplyTo(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("References")){
            try
            {
                message.setReferences(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("X-Syrano-Uuid")){
            try
            {
                message.setUuid(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("X-Syrano-Email-Type")){
            try
            {
                // A non-numeric value such as "abc" throws NumberFormatException, which is caught
                // here, so the type keeps its previous value (0 by default).
                message.setEmailType(Integer.parseInt(MimeUtility.decodeText(field.getBody())));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("X-Syrano-Received")){
            try
            {
                Date serverReceivedDate = new MailDateFormat().parse(field.getBody());
                message.setServerReceivedDate(serverReceivedDate);
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("X-Syrano-Favorite")){
            try
            {
                // parseBoolean never throws: "TRUE" gives true, and anything else, such as "yes",
                // gives false.
                boolean favorite = Boolean.parseBoolean(field.getBody());
                message.setFavorite(favorite);
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if (field.getName().equals("X-Syrano-Label")){
            try
            {
                message.setLabel(MimeUtility.decodeText(field.getBody()));
            }
            catch (Exception ex)
            {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public void preamble(InputStream is) throws MimeException, IOException {
    }

    @Override
    public void raw(InputStream is) throws MimeException, IOException {
    }

    @Override
    public void startBodyPart() throws MimeException {
    }

    @Override
    public void startHeader() throws MimeException {
        // Each header block starts a new map, so body sees only the headers of its own part, not
        // those of the enclosing message.
        headers = new HashMap<String, String>();
    }

    @Override
    public void startMessage() throws MimeException {
    }

    @Override
    public void startMultipart(BodyDescriptor bd) throws MimeException {
    }

    /**
     * Implemented by the caller to turn base64 text into a string in the given charset. body
     * passes the Content-Type charset, utf-8 by default.
     */
    public interface Decoder
    {
        String decode(String value, String charset);
    }
}
