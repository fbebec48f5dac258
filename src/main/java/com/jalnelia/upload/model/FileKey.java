/*
 * All three fields default to empty strings rather than null.
 */
package com.jalnelia.upload.model;

/**
 * Names an uploaded file for a fetch: its owner (uid or order id) and its file key.
 */
public class FileKey {
    public String uid = "";
    public String orderid = "";
    public String filekey = "";
}
