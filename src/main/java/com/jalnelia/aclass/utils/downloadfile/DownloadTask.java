/*
 * Holds the three fixed values that describe one download: the source URL, the file name and the
 * target folder. The download code reads them back through the getters, and none of them can
 * change after construction.
 */
package com.jalnelia.aclass.utils.downloadfile;

/**
 * One file to download: its URL, the file name and the folder it is saved in.
 */
public class DownloadTask {

    private final String url;
    private final String fileName;
    private final String dir;

    public DownloadTask(String url, String fileName, String dir) {
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The name the finished file is given; the file keeps the name it was downloaded under.
     */
    public String getNewFileName() {
        return fileName;
    }

    public String getDir() {
        return dir;
    }
}
