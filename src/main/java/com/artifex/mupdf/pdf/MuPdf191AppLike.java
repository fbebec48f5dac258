/*
 * Plugs the MuPDF core into app start: onCreate registers a factory under
 * MuPdfCore.libraryNameLatest that opens each requested path as a MuPdfContext.
 */
package com.artifex.mupdf.pdf;

import android.content.Context;

import com.velnovio.lifecycle.api.AppLifecycle;
import com.velnovio.proxy.MuPdfCore;

public class MuPdf191AppLike implements AppLifecycle {
    @Override
    public void onCreate(Context app) {
        MuPdfCore.registerFactory(MuPdfCore.libraryNameLatest, new MuPdfCore.CoreFactory() {
            @Override
            public MuPdfCore create(Context context, String path) {
                try {
                    return new MuPdfContext(path);
                } catch (Exception e) {
                    // If opening throws, the error is printed and the factory returns null, so
                    // callers must handle a missing core.
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
