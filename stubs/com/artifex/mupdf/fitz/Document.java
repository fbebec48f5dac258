// Stand-in for MuPDF fitz (com.artifex.mupdf.fitz, not served here): only the members the app calls. Page counts and sizes come from the real file through pdfbox-android; drawing is a plain blank page.
package com.artifex.mupdf.fitz;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;

import java.io.File;
import java.io.IOException;

/** An opened document. Only PDF files can be opened. */
public class Document {
    private PDDocument pdf;

    private Document(PDDocument pdf) {
        this.pdf = pdf;
    }

    /** Opens the file at path; a file that is missing or not a readable PDF raises a RuntimeException. */
    public static Document openDocument(String path) {
        if (path == null) {
            throw new RuntimeException("cannot open document: no path");
        }
        try {
            return new Document(PDDocument.load(new File(path)));
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("cannot open document: " + path, e);
        }
    }

    public int countPages() {
        return open().getNumberOfPages();
    }

    public Page loadPage(int number) {
        if (number < 0 || number >= countPages()) {
            throw new RuntimeException("invalid page number: " + number);
        }
        return new Page(open().getPage(number));
    }

    public boolean isPDF() {
        // Fixed true: this stub opens only PDFs, whereas MuPDF also opens other formats and
        // answers false for them.
        return true;
    }

    /**
     * Reads a metadata entry: "format" gives "PDF x.y", "info:Name" an entry of the document
     * information dictionary; anything else, or an entry that is absent, gives null.
     */
    public String getMetaData(String key) {
        if (key == null) {
            return null;
        }
        if ("format".equals(key)) {
            return "PDF " + open().getVersion();
        }
        if (key.startsWith("info:")) {
            PDDocumentInformation info = open().getDocumentInformation();
            return info == null ? null : info.getCustomMetadataValue(key.substring(5));
        }
        return null;
    }

    public void destroy() {
        if (pdf != null) {
            try {
                pdf.close();
            } catch (IOException ignored) {
                // closing a read-only document; nothing is lost
            }
            pdf = null;
        }
    }

    private PDDocument open() {
        if (pdf == null) {
            throw new IllegalStateException("document destroyed");
        }
        return pdf;
    }
}
