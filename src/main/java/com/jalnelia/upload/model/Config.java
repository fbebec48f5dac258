/*
 * Holds the upload SDK's settings as plain fields. They are filled either by the six-argument
 * constructor, or field by field through the setters after the empty constructor. Nothing is
 * checked, so unset urls stay null and write_log defaults to false.
 */
package com.jalnelia.upload.model;

/**
 * Server addresses of the upload SDK: credit proxy, chunk uploader, file service, fetch and
 * try-upload urls, and whether the SDK writes its own log file.
 */
public class Config {
    private String caproxy_url;
    private String uploader_url;
    private String fileservice_url;
    private String fetchUrl;
    private String tryUploadUrl;
    private boolean write_log;

    public Config() {
    }

    /**
     * The arguments come in the same order as the fields.
     */
    public Config(String caproxy_url, String uploader_url, String fileservice_url, String fetchUrl,
                  String tryUploadUrl, boolean write_log) {
        this.caproxy_url = caproxy_url;
        this.uploader_url = uploader_url;
        this.fileservice_url = fileservice_url;
        this.fetchUrl = fetchUrl;
        this.tryUploadUrl = tryUploadUrl;
        this.write_log = write_log;
    }

    public String getCaproxy_url() {
        return caproxy_url;
    }

    public void setCaproxy_url(String caproxy_url) {
        this.caproxy_url = caproxy_url;
    }

    public String getUploader_url() {
        return uploader_url;
    }

    public void setUploader_url(String uploader_url) {
        this.uploader_url = uploader_url;
    }

    public String getFileservice_url() {
        return fileservice_url;
    }

    public void setFileservice_url(String fileservice_url) {
        this.fileservice_url = fileservice_url;
    }

    public String getFetchUrl() {
        return fetchUrl;
    }

    public void setFetchUrl(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    public String getTryUploadUrl() {
        return tryUploadUrl;
    }

    public void setTryUploadUrl(String tryUploadUrl) {
        this.tryUploadUrl = tryUploadUrl;
    }

    /**
     * The boolean getter uses get rather than is, like the other accessors here.
     */
    public boolean getWrite_log() {
        return write_log;
    }

    public void setWrite_log(boolean write_log) {
        this.write_log = write_log;
    }
}
