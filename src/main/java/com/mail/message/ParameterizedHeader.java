/*
 * Splits a MIME header such as Content-Disposition into its main value and its name=value
 * parameters, and rebuilds a filename from them. The constructor does all the parsing once, and
 * the getters only read the stored results. For example, "attachment; filename=\"a.pdf\"" gives
 * value "attachment" and filename "a.pdf".
 */
package com.mail.message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.mail.internet.MimeUtility;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Representation of parameterized header.
 */
public class ParameterizedHeader
{
    private String value;

    private HashMap<String, String> parameters = new HashMap<String, String>();

    public ParameterizedHeader(String header, String defaultValue)
    {
        // A null header gives the caller's default, such as "text/plain" for Content-Type in
        // MessageParser.
        if(header == null){
            value = defaultValue;
            return;
        }
        String[] frags = header.split(";");
        // split drops trailing empty strings, so only a header made entirely of semicolons ends
        // here; an empty header gives value "".
        if(frags.length == 0){
            value = defaultValue;
            return;
        }
        value = frags[0].trim();
        String[] values;
        for(int i=1;i<frags.length;i++){
            String param = frags[i].trim();
            // encoded-word values may contain '=' themselves, so split at the first one only
            if(param.contains("?=")){
                values = new String[2];
                // Since "?=" itself contains '=', indexOf always finds a position here and never
                // returns -1.
                int pos = param.indexOf("=");
                values[0] = param.substring(0, pos);
                values[1] = param.substring(pos+1, param.length());
            }
            else values = param.split("=");
            // Without "?=", a parameter is kept only when splitting on '=' gives exactly two
            // pieces, so "name" and "a=b=c" are dropped.
            if(values.length == 2) {
                String parameterValue = values[1].trim();
                if(parameterValue.startsWith("\"") && parameterValue.endsWith("\"")){
                    // replaceAll removes every double quote, inner ones included, so "\"a.pdf\""
                    // becomes a.pdf.
                    parameterValue = parameterValue.replaceAll("\"","");
                }
                // Names are trimmed and stored case-sensitively, and a repeated name keeps its
                // last value.
                parameters.put(values[0].trim(), parameterValue);
            }
        }
    }

    public String getValue()
    {
        return value;
    }

    public String getParameter(String name, String def)
    {
        String value = getParameters().get(name);
        if (value != null)
        {
            return value;
        }
        return def;
    }

    public HashMap<String,String> getParameters()
    {
        return parameters;
    }

    /**
     * Tries the filename forms in a fixed order and returns the first one present. It returns ""
     * when none is found or decoding fails.
     */
    public String getFilename()
    {
        // plain or RFC 2047 encoded filename
        if(parameters.get("filename") != null){
            try
            {
                return MimeUtility.decodeText(parameters.get("filename"));
            }
            catch (UnsupportedEncodingException ex)
            {
                ThrowableExtension.printStackTrace(ex);
                return "";
            }
        }

        // RFC 2231 encoded filename
        if(parameters.get("filename*") != null){
            String fname = parameters.get("filename*");
            try{
                // Takes the charset before "''", so "utf-8''a%20b.pdf" gives utf-8 and then "a
                // b.pdf". A value without "''" throws, and the method returns "".
                String encoding = fname.substring(0, fname.indexOf("''"));
                return MimeUtility.decodeText(URLDecoder.decode(fname.substring(fname.indexOf("''")+2, fname.length()),encoding));
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return "";
        }

        // RFC 2231 continuation parts
        if(parameters.get("filename*0") != null){
            try{
                StringBuilder builder = new StringBuilder("");
                String enc = "utf-8";
                // Parts are joined from index 0 upward, and the loop stops at the first missing
                // index; filename*0="ab" with filename*1="cd" gives "abcd".
                for(int i=0;parameters.get("filename*"+i) != null;i++){
                    if(i == 0) {
                        if (parameters.get("filename*"+i).contains("''")) {
                            enc = parameters.get("filename*"+i).substring(0, parameters.get("filename*"+i).indexOf("''")); // encoding
                        }
                        // Only part 0 may carry the charset prefix, and that prefix is cut off
                        // before appending.
                        builder.append(parameters.get("filename*0").substring(parameters.get("filename*"+i).contains("''") ? parameters.get("filename*"+i).indexOf("''")+2 : 0, parameters.get("filename*"+i).length()));
                    }
                    else {
                        builder.append(parameters.get("filename*"+i));
                    }
                }
                return MimeUtility.decodeText(URLDecoder.decode(builder.toString(),enc));
            }
            catch(Exception e){
                ThrowableExtension.printStackTrace(e);
            }
            return "";
        }

        // RFC 2231 encoded continuation parts
        try{
            StringBuilder builder = new StringBuilder("");
            String enc = "utf-8";
            // When no filename*0* exists the loop never runs, and the empty builder decodes to "",
            // which is the result for a header without any filename.
            for(int i=0;parameters.get("filename*"+i+"*") != null;i++){
                if(i == 0) {
                    enc = parameters.get("filename*"+i+"*").substring(0, parameters.get("filename*"+i+"*").indexOf("''")); // encoding
                    builder.append(parameters.get("filename*0*").substring(parameters.get("filename*"+i+"*").indexOf("''")+2, parameters.get("filename*"+i+"*").length()));
                }
                else {
                    builder.append(parameters.get("filename*"+i+"*"));
                }
            }
            return MimeUtility.decodeText(URLDecoder.decode(builder.toString(),enc));
        }
        catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }
}
