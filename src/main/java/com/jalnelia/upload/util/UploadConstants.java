/*
 * Holds only constants and cannot be instantiated. The two request methods come first. The header
 * names follow: transfer headers, then names prefixed x-key-, then names prefixed x-detail-.
 */
package com.jalnelia.upload.util;

/**
 * Request methods and header names of the upload protocol. The metadata names (KEY_X_KEY_*,
 * KEY_X_DETAIL_*) are lower-case, because the SDK lower-cases the caller's header names before it
 * looks them up.
 */
public final class UploadConstants {
    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";

    /**
     * Content-Disposition and Content-Type are the only mixed-case values here, so any exact
     * comparison has to keep that spelling.
     */
    public static final String KEY_X_KEY = "x-key";
    public static final String KEY_X_TOKEN = "x-token";
    public static final String KEY_SESSION_ID = "session-id";
    public static final String KEY_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_X_CONTENT_RANGE = "x-content-range";
    /**
     * These two are listed with the transfer headers but carry the x-key- prefix of the group
     * below.
     */
    public static final String KEY_X_KEY_CLIENTTS = "x-key-clientts";
    public static final String KEY_X_KEY_FILE_MD5 = "x-key-filemd5";
    public static final String KEY_X_SDK_VERSION = "x-sdk-version";

    /**
     * Each value is the constant's suffix in lower case with underscores dropped. For example,
     * KEY_X_KEY_ORDER_ID is x-key-orderid.
     */
    public static final String KEY_X_KEY_UID = "x-key-uid";
    public static final String KEY_X_KEY_ORDER_ID = "x-key-orderid";
    public static final String KEY_X_KEY_FILE_KEY = "x-key-filekey";
    public static final String KEY_X_KEY_TELEPHONE = "x-key-telephone";
    public static final String KEY_X_KEY_NICKNAME = "x-key-nickname";
    public static final String KEY_X_KEY_FILE_TYPE = "x-key-filetype";

    /**
     * Named the same way: KEY_X_DETAIL_DIR_ID is x-detail-dirid.
     */
    public static final String KEY_X_DETAIL_FILE_NAME = "x-detail-filename";
    public static final String KEY_X_DETAIL_FILE_SIZE = "x-detail-filesize";
    public static final String KEY_X_DETAIL_DIR_ID = "x-detail-dirid";
    public static final String KEY_X_DETAIL_CREATE_TIME = "x-detail-createtime";
    public static final String KEY_X_DETAIL_PLATFORM = "x-detail-platform";
    public static final String KEY_X_DETAIL_SYSVER = "x-detail-sysver";
    public static final String KEY_X_DETAIL_VERSION = "x-detail-version";
    public static final String KEY_X_DETAIL_MODEL = "x-detail-model";

    private UploadConstants() {
    }
}
