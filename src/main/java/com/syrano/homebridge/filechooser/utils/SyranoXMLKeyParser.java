package com.syrano.homebridge.filechooser.utils;

import com.syrano.homebridge.constants.ContextConstants;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NodeList;

/**
 * Reads an account's private keys from its key file, KEYS_PATH + "<email>.xml", which holds one
 * &lt;key&gt; element per key. The keys come back each followed by CUSTOM_SYMBOL, as in keys.txt.
 */
public class SyranoXMLKeyParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyranoXMLKeyParser.class);

    /**
     * Returns null when the file is missing or cannot be parsed.
     */
    public String parse(String emailAddress) {
        File keyFile = new File(ContextConstants.KEYS_PATH + emailAddress + ".xml");
        try {
            NodeList keys = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(keyFile)
                    .getElementsByTagName("key");
            StringBuilder allKeys = new StringBuilder();
            for (int i = 0; i < keys.getLength(); i++) {
                allKeys.append(keys.item(i).getTextContent().trim()).append(ContextConstants.CUSTOM_SYMBOL);
            }
            return allKeys.toString();
        } catch (Exception e) {
            LOGGER.error("Cannot read key file " + keyFile + ": " + e.getMessage());
            return null;
        }
    }
}
