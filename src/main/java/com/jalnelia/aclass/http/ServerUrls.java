/*
 * Builds every server address from one stored setting chosen by serverType: serverSetting reads
 * the per-type key first, then the shared one, and getApiUrl, getBaseUrl and getWebsocketHost each
 * shape the result depending on whether it holds a full origin. resolveUrl and resolvePageMeta put
 * course file paths onto the web base, and getUploadConfig reads the upload addresses from keys of
 * their own. serverType is the only shared state; every call reads the preferences again, so a
 * changed setting applies at once.
 */
package com.jalnelia.aclass.http;

import android.net.Uri;
import android.text.TextUtils;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.upload.model.Config;
import com.velnovio.proxy.PreferenceStore;
import com.velnovio.proxy.ServiceLocator;

/**
 * Addresses of the servers for the selected server type (the server_id setting: 0, 1 or 2). The server is named by a
 * setting: preference "server_host_<type>", else "server_host". Its value is either a host name, which gets the
 * production schemes and ports (API https :9667, web http), or a full origin such as "http://host:port", which then
 * serves the API and the web pages alike. The long link connects to the same host.
 */
public class ServerUrls {

    public static final String KEY_SERVER_HOST = "server_host";

    /**
     * volatile, so a type set on one thread is seen by URL building on others; it starts at 1.
     */
    private static volatile int serverType = 1;

    public static void setServerType(int type) {
        serverType = type;
        // AppEnvironment's selected index is kept equal to serverType.
        AppEnvironment.peekInstance().setSelectedIndex(type);
    }

    /**
     * The selected server's name as the environment list shows it (index 0 test, 1 pd, 2 rd).
     */
    public static String getEnvName(boolean withSuffix) {
        String[] names = {"test", "pd", "rd"};
        // A type outside 0..2 is shown as its number; for example, 5 gives "5".
        String name = serverType >= 0 && serverType < names.length ? names[serverType] : String.valueOf(serverType);
        return withSuffix ? name + " 环境" : name;
    }

    /**
     * The setting for the selected server, "" when none is set.
     */
    private static String serverSetting() {
        PreferenceStore store = ServiceLocator.getPreferenceStore();
        if (store == null) {
            return "";
        }
        // For type 1 the key is "server_host_1"; an empty or missing value there falls back to
        // "server_host".
        String value = store.getString(KEY_SERVER_HOST + "_" + serverType);
        if (TextUtils.isEmpty(value)) {
            value = store.getString(KEY_SERVER_HOST);
        }
        return value == null ? "" : value.trim();
    }

    private static boolean isOrigin(String setting) {
        return setting.contains("://");
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Base of the HTTP API (Retrofit base URL), ending in "/".
     */
    public static String getApiUrl() {
        String setting = serverSetting();
        if (isOrigin(setting)) {
            return trimSlash(setting) + "/";
        }
        return "https://" + setting + ":9667/";
    }

    /**
     * Base of the web pages (agreements, H5); a path starting with "/" is appended to it.
     */
    public static String getBaseUrl() {
        String setting = serverSetting();
        if (isOrigin(setting)) {
            return trimSlash(setting);
        }
        return "http://" + setting;
    }

    /**
     * Address of the sensitive-word list (sensi_words.txt) on the web server.
     */
    public static String getSensiWordsUrl() {
        return getBaseUrl() + "/sensi_words.txt";
    }

    /**
     * Host name of the long-link server.
     */
    public static String getWebsocketHost() {
        String setting = serverSetting();
        if (isOrigin(setting)) {
            // Only the host part of the origin is used, so its scheme and port are dropped; when
            // no host can be parsed the result is "".
            String host = Uri.parse(setting).getHost();
            return host == null ? "" : host;
        }
        return setting;
    }

    /**
     * Addresses of the upload service: credit proxy, chunk uploader, file service, fetch and try-upload, each read
     * from its own setting ("upload_caproxy_url", "upload_uploader_url", "upload_fileservice_url", "upload_fetch_url",
     * "upload_try_url"), "" when not set. The upload SDK writes no log file of its own.
     */
    public static Config getUploadConfig() {
        return new Config(setting("upload_caproxy_url"), setting("upload_uploader_url"),
                setting("upload_fileservice_url"), setting("upload_fetch_url"), setting("upload_try_url"), false);
    }

    /**
     * A file address from the course: full addresses stay as they are, a path is put on the web server
     * (getBaseUrl()).
     */
    public static String resolveUrl(String url) {
        // Null, empty and full addresses come back unchanged.
        if (TextUtils.isEmpty(url) || isOrigin(url)) {
            return url;
        }
        // Both "img/a.png" and "/img/a.png" become the web base plus "/img/a.png".
        return getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * Resolves the page's file addresses (original, converted, package) in place and returns the page.
     */
    public static CwPageMetaMsg resolvePageMeta(CwPageMetaMsg meta) {
        // meta must not be null; its fields are overwritten, and resolving twice leaves addresses
        // that are already full as they are.
        meta.cw_ori_url = resolveUrl(meta.cw_ori_url);
        meta.cw_conv_url = resolveUrl(meta.cw_conv_url);
        meta.cw_package_url = resolveUrl(meta.cw_package_url);
        return meta;
    }

    private static String setting(String key) {
        PreferenceStore store = ServiceLocator.getPreferenceStore();
        // Unlike serverSetting, this has no fallback key.
        String value = store == null ? null : store.getString(key);
        return value == null ? "" : value.trim();
    }
}
