/*
 * Plain holder for a fetch answer: a list of file metadata entries, each giving one file url; the
 * list stays null until set.
 */
package com.jalnelia.upload.model;

import java.util.List;

/**
 * {"filemetas": [{"fileurl": ...}]} answer of the fetch url.
 */
public class FetchResponse {
    private List<FileMeta> filemetas;

    public List<FileMeta> getFilemetas() {
        return filemetas;
    }

    public void setFilemetas(List<FileMeta> filemetas) {
        this.filemetas = filemetas;
    }

    /**
     * Static, so entries can be built without a FetchResponse.
     */
    public static class FileMeta {
        private String fileurl;

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }
    }
}
