/*
 * Wraps an opened fitz Document as a MuPdfCore that answers page count, page size and page
 * rendering until destroy is called. The closed flag guards countPages, getPageSize and
 * renderPage, so after destroy they return 0, an empty size or null instead of touching the
 * released document.
 */
package com.artifex.mupdf.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.velnovio.proxy.MuPdfCore;

public class MuPdfContext extends MuPdfCore {

    Document document;
    //是否已经destroyed过
    boolean closed = false;
    public MuPdfContext(String path) {
        // An exception from openDocument leaves the constructor, and the registering factory's
        // catch turns it into a null core.
        document = Document.openDocument(path);
        closed = false;
    }

    @Override
    public int countPages() {
        return document != null && !closed ? document.countPages() : 0;
    }

    @Override
    public Bitmap drawPage(int pageNumber, int minX, int minY, int scrollX, int scrollY, int scrollWidth, int scrollHeight, RenderCookie cookie) {
        // Only pageNumber, minX, minY, scrollY and scrollHeight are forwarded; scrollX,
        // scrollWidth and the cookie are not used.
        return renderPage(pageNumber, minX, minY, scrollY, scrollHeight);
    }

    @Override
    public PointF getPageSize(int pageNumber) {
        if (document != null && !closed) {
            // Each call loads a new Page, and the size is taken from the x1 and y1 corner of its
            // bounds.
            Page page = document.loadPage(pageNumber);
            return new PointF(page.getBounds().x1, page.getBounds().y1);
        }
        return new PointF();
    }

    @Override
    public boolean needsPassword() {
        // With no document this is false; otherwise it returns the document's isPDF result,
        // whether or not closed is set.
        return document == null ? false: document.isPDF();
    }

    @Override
    public RenderCookie newCookie() {
        // The cookie does nothing: abort and progress are empty and getValue always returns 0.
        return new RenderCookie() {
            @Override
            public void abort() {

            }

            @Override
            public void progress() {

            }

            @Override
            public long getValue() {
                return 0;
            }
        };
    }

    @Override
    public void destroy() {
        if (document != null) {
            document.destroy();
        }
        // closed is set even when there is no document; the document field is kept, so this flag
        // is what stops later calls.
        closed = true;
    }


    public Bitmap renderPage(int pageNumber, int minX, int minY, int scrollWidth, int scrollHeight) {
        // After destroy no page is loaded and null is returned.
        if (closed) {
            return null;
        }
        Log.e("MuPDFContext" ,document.getMetaData("") + " page: " + document.countPages());
        return AndroidDrawDevice.drawPage(document.loadPage(pageNumber), new Matrix(), minX, minY, scrollWidth, scrollWidth + scrollHeight);
    }
}
