/*
 * Renders HTML into a Letter-size PDF file. JTidy first rewrites the HTML as XHTML, then iText's
 * XMLWorker lays it into the document with every font request mapped to one system font. Returns
 * true on success. On any exception it closes the output stream, deletes the partial file, logs
 * the error and returns false.
 */
package com.syrano.homebridge.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.tidy.Tidy;

public class PDFCreator {
    private final static Logger LOGGER = LoggerFactory.getLogger(PDFCreator.class);

    public boolean create(String html, String pdfFilePath) {
        FileOutputStream fos = null;
        try {
            Document document = new Document(PageSize.LETTER);
            fos = new FileOutputStream(pdfFilePath);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.open();
            // Blank or null input becomes an empty string and an empty chunk is added, so the
            // document still has content when it is closed.
            if (html == null || html.trim().isEmpty()) {
                html = "";
                document.add(new Chunk(""));
            }

            // XMLWorker needs well-formed markup, so Tidy is set to emit XHTML and to treat its
            // input and output as UTF-8.
            Tidy tidy = new Tidy();
            tidy.setXHTML(true);
            tidy.setInputEncoding("UTF-8");
            tidy.setOutputEncoding("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tidy.parse(new ByteArrayInputStream(html.getBytes()), out);

            String tidyResult = out.toString("UTF-8");

            InputStream is = new ByteArrayInputStream(tidyResult.getBytes());
            // Passing MyFont routes every font lookup during parsing to the single registered
            // font.
            XMLWorkerHelper.getInstance().parseXHtml(writer, document, is, null, Charset.defaultCharset(), new MyFont());
            document.close();
            return true;
        } catch (Exception e) {
            // The stream is closed before deletion so that the partially written file can be
            // removed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            File pdf = new File(pdfFilePath);
            if (pdf.exists()) {
                boolean idDeleted = pdf.delete();
                LOGGER.info("PDF isDeleted: " + idDeleted);
            }
            LOGGER.error("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Registers the system DroidSans file under an alias when constructed. It answers every font
     * request with that alias in Identity-H encoding, embedded, keeping only the requested size,
     * style and color.
     */
    public class MyFont implements FontProvider {
        private static final String FONT_PATH = "/system/fonts/DroidSans.ttf";
        private static final String FONT_ALIAS = "my_font";

        public MyFont() {
            FontFactory.register(FONT_PATH, FONT_ALIAS);
        }

        public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
            // The requested name and encoding are ignored; Identity-H with embedding lets glyphs
            // outside Latin-1 be written.
            return FontFactory.getFont(FONT_ALIAS, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, size, style, color);
        }

        public boolean isRegistered(String fontname) {
            return fontname.equals(FONT_ALIAS);
        }
    }
}
