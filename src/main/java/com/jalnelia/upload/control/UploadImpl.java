/*
 * Uploads files to a server in resumable chunks on one background thread, and keeps upload state
 * in UploadDB so unfinished uploads continue after a restart. The public upload and cancel calls
 * do no network work themselves. They place a path in a shared field guarded by a read/write lock,
 * then wait on a Token monitor until the loop thread posts an answer. Each loop pass registers new
 * requests, applies cancellations, adds a tick to every pending record and uploads the first
 * record whose delay has run out; after a failure that record's delay doubles. initUploadSdk must
 * run first: it reloads saved records and starts the thread, and destroyUploadSdk stops and joins
 * it.
 */
package com.jalnelia.upload.control;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.upload.Upload;
import com.jalnelia.upload.model.CAData;
import com.jalnelia.upload.model.Config;
import com.jalnelia.upload.model.FetchResponse;
import com.jalnelia.upload.model.FileKey;
import com.jalnelia.upload.model.SimpleResponse;
import com.jalnelia.upload.util.HttpRequest;
import com.jalnelia.upload.util.Logger;
import com.jalnelia.upload.util.MD5;
import com.jalnelia.upload.util.UploadConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadImpl implements Upload {

    /**
     * A single HttpRequest serves every request: its headers are replaced before each send, and
     * the response body is read back from the same object afterwards.
     */
    private HttpRequest httpRequest=new HttpRequest();

    private UploadDB mUploadDB;

    private String mCAProxyUrl;

    private String mUploaderUrl;

    private String mFileServiceUrl;

    /**
     * Source of the 32 random bytes that getCA sends to the credential proxy.
     */
    private Random random=new SecureRandom();

    /**
     * Set true only at the end of a successful initUploadSdk; the public upload and cancel calls
     * return -1 while it is false.
     */
    private boolean init_sdk = false;

    private Config mConfig;

    /**
     * Outputs of getContentRange, which the chunk loop reads right after that call returns 0.
     */
    private int ret_fsize;
    private int ret_offset;

    // placeholder key, 32 bytes
    private byte[] secret_key = new byte[32];

    /**
     * Progress listener: it gets a percentage after each accepted chunk, 100 when a file completes
     * and -999 after a failed attempt.
     */
    private Callback mCb = null;

    /**
     * Monitor object that also carries an int result from the loop thread to a caller waiting on
     * it.
     */
    private class Token{

        private int mResult = 0;

        int getResult() {
            return mResult;
        }

        void setResult(int result) {
            mResult = result;
        }

    }


    /**
     * Integer.MIN_VALUE means no answer yet; checkUploadParams writes 0 or -3 and then notifies
     * the waiting uploadFile caller.
     */
    private final Token uploadToken = new Token();

    /**
     * Pending uploads keyed by file path; filled by initUploadSdk before the thread starts and by
     * checkUploadParams afterwards.
     */
    private Map<String, UploadDB.ResumeRecord> mFileRecord = new HashMap<>();

    /**
     * Holds one uploadFile request for the loop thread; an empty file_path means no request is
     * pending.
     */
    private class UploadParams {

        String file_path = "";
        Map<String, String> ext_headers;
    }

    private final UploadParams uploadParams = new UploadParams();

    /**
     * mCancelPath holds at most one pending cancellation; an empty string means none.
     */
    private ReadWriteLock mCancelLock = new ReentrantReadWriteLock();
    private String mCancelPath = "";

    private final Token cancelToken = new Token();

    private ReadWriteLock mUploadLock = new ReentrantReadWriteLock();
    /**
     * Keeps the loop running; destroyUploadSdk clears it and then joins the thread.
     */
    private boolean mUploadGo = true;

    private Thread uploadThread = new Thread("uploadImpl_loop"){

        @Override
        public void run(){
            super.run();
            while (mUploadGo) {
                try {
                    checkUploadParams();
                    checkCancelRequest("");
                    // Every pass adds one tick to each record and picks the first record, in
                    // HashMap order, whose ticks have reached its delay; with a 100 ms sleep per
                    // pass, a next_dura of 20 waits at least about two seconds.
                    Iterator iter = mFileRecord.entrySet().iterator();
                    String key_succ = "";
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        UploadDB.ResumeRecord record = (UploadDB.ResumeRecord)entry.getValue();
                        record.curr_dura++;
                        if (record.curr_dura >= record.next_dura) {
                            if (key_succ.isEmpty()) {
                                key_succ = (String)entry.getKey();
                            }
                        }
                    }
                    if (!key_succ.isEmpty()) {
                        UploadDB.ResumeRecord record = mFileRecord.get(key_succ);
                        // A null value can only come from a null stored under that key, so the
                        // entry is dropped.
                        if (record == null) {
                            mFileRecord.remove(key_succ);
                        } else {
                            int upload_result = uploadFile(record);
                            // A positive result means the transfer paused to serve a new request,
                            // a cancellation or shutdown; continue skips the sleep so the next
                            // pass handles it at once, and the record stays queued unless it was
                            // cancelled.
                            if (upload_result > 0) {
                                continue;
                            }
                            // On success uploadFile has already deleted the database row, so only
                            // the in-memory entry is removed here.
                            if (upload_result == 0) {
                                mFileRecord.remove(key_succ);
                                if (mCb != null) {
                                    mCb.reportProgress(key_succ, 100);
                                }
                            } else {
                                if (mCb != null) {
                                    mCb.reportProgress(key_succ, -999);
                                }
                                // back off: double the delay unless it would exceed the limit
                                int next_dura = record.next_dura * 2;
                                // Example: from 20 the delay goes 40, 80, … 10240; the next
                                // doubling gives 20480, which is over 18000, so the delay stays at
                                // 10240 from then on.
                                if (next_dura <= 60*60*5) {
                                    record.next_dura = next_dura;
                                }
                                // Restart the count so the next attempt waits the whole new delay.
                                record.curr_dura = 0;
                            }
                        }
                    }
                    Thread.sleep(100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    public UploadImpl(Context context) {

        // Only creates the database helper; nothing is opened until initUploadSdk calls init.
        mUploadDB = new UploadDB(context);

    }

    /**
     * Applies the pending cancellation, if any: it deletes the path's database row and map entry,
     * clears the request and wakes a cancelUpload waiter. It returns true only when the cancelled
     * path equals not_cancel_path, which lets the chunk loop learn that its own file was
     * cancelled; the loop thread passes "" and so always gets false.
     */
    private boolean checkCancelRequest(String not_cancel_path) {
        mCancelLock.readLock().lock();
        boolean ret = false;
        try {
            if (mCancelPath.isEmpty())
                return false;

            mUploadDB.deleteResume(mCancelPath);
            mFileRecord.remove(mCancelPath);

            ret = mCancelPath.equals(not_cancel_path);
            mCancelPath = "";
        } finally {
            mCancelLock.readLock().unlock();
        }

        // The notify runs only after mCancelPath has been cleared, so the woken cancelUpload sees
        // the change and leaves its wait loop; the early return on an empty path skips it.
        synchronized(cancelToken)
        {
            cancelToken.notify();
        }

        return ret;
    }

    /**
     * Returns the size in bytes for a file that opens and holds 1 to 536870911 bytes, -2 when it
     * cannot be opened and -3 when it is empty or 512 MiB or larger.
     */
    private int checkFileValid(String file_path) {
        RandomAccessFile rf = null;
        long file_size = 0;
        try {
            File file = new File(file_path);
            rf = new RandomAccessFile(file,"r");
            file_size = rf.length();
        } catch (Exception e) {
            Logger.ERROR(String.format(Locale.US, "open file %s for upload failed", file_path));
            e.printStackTrace();
            return -2;
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException ignored) {
                }
            }
        }

        int len = (int)file_size;
        if (0 ==len || len>=536870912) {
            Logger.ERROR(String.format(Locale.US, "file(%s) size=%d is not invalid", file_path, len));
            return -3;
        }

        return len;
    }

    private void checkMainThread() {
        // uploadFile blocks until the loop thread answers, so calling it on the main looper would
        // stall the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("uploadFile should not called in main looper");
        }
    }

    /**
     * Runs on the loop thread and consumes the pending uploadFile request. A valid new file is
     * hashed, its record is saved to the database and queued, and the caller gets 0. An unchanged
     * file that is already queued also gives 0, and an invalid file gives -3. The return value is
     * true only when a queued record for the same path was replaced because its MD5 changed; the
     * chunk loop uses that to drop its current transfer.
     */
    private boolean checkUploadParams() {
        mUploadLock.readLock().lock();

        boolean ret = false;

        try {
            if (uploadParams.file_path.isEmpty())
                return false;

            // check file size

            int file_len = checkFileValid(uploadParams.file_path);
            // Both -2 and -3 from checkFileValid are reported to the caller as -3, and the request
            // is cleared.
            if (file_len <= 0) {
                Logger.ERROR(String.format(Locale.US, "file=%s is invalid, return failure", uploadParams.file_path));
                uploadParams.file_path="";
                synchronized(uploadToken)
                {
                    uploadToken.setResult(-3);
                    uploadToken.notify();
                }
                return false;
            }

            String file_md5 = MD5.md5File(uploadParams.file_path);
            UploadDB.ResumeRecord record = mFileRecord.get(uploadParams.file_path);
            if (record != null) {
                // Same path and same content already queued: nothing is added, but the caller
                // still gets 0.
                if (file_md5.equals(record.md5)) {
                    uploadParams.file_path="";
                    synchronized(uploadToken)
                    {
                        uploadToken.setResult(0);
                        uploadToken.notify();
                    }
                    return false;
                }

                // file content changed, delete this record
                mUploadDB.deleteResume(uploadParams.file_path);
                mFileRecord.remove(uploadParams.file_path);
                ret = true;
            }

            // The headers are stored as JSON text so they can be rebuilt after a restart.
            JSONObject ext_headers = new JSONObject();

            for (Map.Entry<String, String> entry : uploadParams.ext_headers.entrySet()) {
                ext_headers.put(entry.getKey(), entry.getValue());
            }

            record = mUploadDB.new ResumeRecord();
            record.file_path = uploadParams.file_path;
            record.ext_headers_json =  ext_headers.toString();
            record.md5 = file_md5;
            record.file_size = file_len;

            // The row is saved before the record is queued, so the upload continues after a
            // restart even if it never starts now.
            mUploadDB.upsertResume(record);
            mFileRecord.put(uploadParams.file_path, record);

            // The request is cleared before the caller is woken, so the next uploadFile call finds
            // the field empty.
            uploadParams.file_path="";

            synchronized(uploadToken)
            {
                uploadToken.setResult(0);
                uploadToken.notify();
            }

        } finally {
            mUploadLock.readLock().unlock();
        }

        return ret;

    }

    /**
     * Fetches upload credentials. It sends a GET to the proxy with 32 random bytes in X-Key and an
     * MD5-based X-Token derived from them, and returns the msg of a SimpleResponse whose
     * status_code is 0. It returns "" on a non-200 status, an exception or a non-zero status code.
     * Callers parse the string as CAData.
     */
    private String getCA() {
        try {

            Map<String, String> http_ext_headers = new HashMap<>();

            byte[] src = new byte[32];

            for (int i=0;i<32;i++) {
                src[i] = (byte)random.nextInt(256);
            }

            // dst is the same array as src, but X-Key is encoded before the loop below changes it,
            // so the header carries the unchanged random bytes.
            byte[] dst = src;

            http_ext_headers.put(UploadConstants.KEY_X_KEY, Base64.encodeToString(dst, Base64.NO_WRAP));

            // Changes dst in place, combining it with secret_key at even indexes and applying
            // extra steps at every 4th, 8th and 16th index; the MD5 of the result becomes X-Token.
            for (int i = 0; i < 32; i++) {
                if (i%2 == 0) {
                    dst[i] = (byte)(dst[i] ^ secret_key[i]);
                }

                if (i%4 == 0) {
                    dst[i] = (byte)(dst[i] & (secret_key[i] + 3));
                }

                if (i%8 == 0) {
                    dst[i] = (byte)(dst[i] | (secret_key[i] + 7));
                }

                if (i%16 == 0) {
                    dst[i] = (byte)(~(dst[i] + 11));
                }

            }

            http_ext_headers.put(UploadConstants.KEY_X_TOKEN, Base64.encodeToString( MD5.md5Bin(dst).getBytes(), Base64.NO_WRAP ));

            httpRequest.setExt_headers(http_ext_headers);

            int status = (int)httpRequest.sendRequest(UploadConstants.REQUEST_METHOD_GET, mCAProxyUrl, null);
            if (HttpURLConnection.HTTP_OK != status) {
                Logger.ERROR(String.format(Locale.US, "get credit data failed with http status: %d", status));
                return "";
            }

        } catch (Exception e) {

            Logger.ERROR(String.format(Locale.US, "get credit data occurs exception: %s", e.getMessage()));
            return "";

        }

        Logger.INFO("get credit data response received");

        // Parsing happens outside the try, so a malformed body throws to the caller; fetchFile and
        // the chunk loop both catch it.
        SimpleResponse simpleResponse = JSON.parseObject(httpRequest.getHttp_body(), SimpleResponse.class);

        if (simpleResponse.getStatus_code()!=0) {
            Logger.ERROR(String.format(Locale.US, "get credit data with unexpected status code: %s[%d]",  simpleResponse.getMsg(), simpleResponse.getStatus_code()));
            return "";
        }

        return simpleResponse.getMsg();
    }

    /**
     * Parses the text after the first '-' up to the next '/' into ret_offset and the rest into
     * ret_fsize. For example, "bytes 0-1023/600000" sets 1023 and 600000 and returns 0. It returns
     * -1 with no dash, -2 with no slash after it and -3 for a total of zero; a part that is not a
     * number throws NumberFormatException.
     */
    private int getContentRange(String content_range) {
        int d_pos = content_range.indexOf('-');
        if (-1 == d_pos)
            return -1;
        int s_pos = content_range.indexOf('/', d_pos+1);
        if (-1 == s_pos)
            return -2;
        ret_offset = Integer.valueOf(content_range.substring(d_pos+1, s_pos));
        ret_fsize = Integer.valueOf(content_range.substring(s_pos+1));

        if (0 == ret_fsize)
            return -3;

        return 0;
    }

    /**
     * Posts the path as the pending cancellation and blocks until the loop thread has consumed it.
     * It returns 0 after waking even if the path was never queued, -1 before init and -2 for an
     * empty path.
     */
    @Override
    public int cancelUpload(String file_path) {
        if (!init_sdk)
            return -1;

        if (file_path == null || file_path.isEmpty())
            return -2;

        mCancelLock.writeLock().lock();
        try {
            mCancelPath = file_path;
        } finally {
            mCancelLock.writeLock().unlock();
        }

        try {
            synchronized(cancelToken)
            {
                // The path is checked again under the read lock on every wakeup; the loop exits
                // once mCancelPath no longer equals this path, whether it was cleared or replaced
                // by another caller.
                while (true) {
                    mCancelLock.readLock().lock();
                    try {
                        if (!file_path.equals(mCancelPath))
                            break;
                    } finally {
                        mCancelLock.readLock().unlock();
                    }
                    cancelToken.wait();
                }
            }
        } catch (Exception e) {
            Logger.ERROR(String.format(Locale.US, "wait cancel token failed: %s", e.getMessage()));
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void destroyUploadSdk() {

        // The chunk loop checks mUploadGo after each accepted chunk and returns, so the join waits
        // at most for one chunk, not for a whole file.
        if (mUploadGo) {
            mUploadGo = false;
            try {
                uploadThread.join();
            } catch (Exception e) {
                Logger.ERROR(String.format(Locale.US, "destroy sdk failed: %s", e.getMessage()));
                e.printStackTrace();
            }
        }

        mUploadDB.close();

        Logger.UnInit();

        init_sdk = false;

    }

    /**
     * Works on the caller's thread and does not use the loop. It POSTs JSON holding user_id,
     * order_id, file_key and the parsed credentials to the fetch URL, and returns the parsed
     * FetchResponse. It returns null for a missing key, when uid and orderid are both empty, or on
     * any failure. mConfig must already be set by initUploadSdk.
     */
    @Override
    public FetchResponse fetchFile(FileKey file_key) {

        if (null == file_key)
            return null;

        if (file_key.uid.isEmpty() && file_key.orderid.isEmpty())
            return null;

        String fetch_url = mConfig.getFetchUrl();

        try {

            String ca_data = getCA();
            if (ca_data.isEmpty())
                return null;

            JSONObject jsonObject = new JSONObject();

            // An empty uid or order id is sent as "0", the same default uploadFile uses.
            if (file_key.uid.isEmpty()) {
                jsonObject.put("user_id", "0");
            } else {
                jsonObject.put("user_id", file_key.uid);
            }

            if (file_key.orderid.isEmpty()) {
                jsonObject.put("order_id", "0");
            } else {
                jsonObject.put("order_id", file_key.orderid);
            }

            jsonObject.put("file_key", file_key.filekey);

            CAData caData = JSON.parseObject(ca_data, CAData.class);

            // The credentials are embedded as the parsed CAData object, not as the raw string.
            jsonObject.put("credit", caData);

            String post_body = jsonObject.toJSONString();

            Logger.INFO(String.format(Locale.US, "http request prepared, file_key=%s", file_key.filekey));


            Map<String, String> http_ext_headers = new HashMap<>();

            http_ext_headers.put("Content-Type", "application/json");

            httpRequest.setExt_headers(http_ext_headers);

            int status = (int)httpRequest.sendRequest(UploadConstants.REQUEST_METHOD_POST, fetch_url, post_body.getBytes());
            if (HttpURLConnection.HTTP_OK != status) {
                Logger.ERROR(String.format(Locale.US, "get invalid http response, status=%d", status));
                return null;
            }

            Logger.INFO(String.format(Locale.US, "get filemetas: %s", httpRequest.getHttp_body()));
            return JSON.parseObject(httpRequest.getHttp_body(), FetchResponse.class);

        } catch (Exception e) {
            Logger.ERROR(String.format(Locale.US, "fetch meta failed: %s, url=%s", e.getMessage(), fetch_url));
            return null;
        }

    }

    /**
     * Reloads saved records before the loop starts. It drops records whose file is now invalid or
     * whose stored headers contain CR or LF, and it clears session, token and URL when the file's
     * MD5 changed, so that file restarts with a new session. Rows are deleted only after the scan.
     * uploadThread is one Thread object, and Java allows a thread to be started only once.
     */
    @Override
    public boolean initUploadSdk(File files_dir, Config config) {

        Logger.Init(files_dir, config.getWrite_log());

        mCAProxyUrl = config.getCaproxy_url();
        mUploaderUrl = config.getUploader_url();
        mFileServiceUrl = config.getFileservice_url();
        mConfig = config;

        boolean init_db = mUploadDB.init();
        if (!init_db) {
            Logger.ERROR("init sqlite3 db failed.");
            return false;
        }

        mFileRecord.clear();

        List<String> temp = new ArrayList<>();

        List<UploadDB.ResumeRecord> resumeRecord=mUploadDB.queryResumes();

        for (UploadDB.ResumeRecord item : resumeRecord) {

            int chk_size = checkFileValid(item.file_path);
            if (chk_size <=0) {
                Logger.ERROR(String.format(Locale.US, "file=%s is invalid, delete this record", item.file_path));
                temp.add(item.file_path);
                continue;
            }

            boolean is_forbidden_char = false;
            for (char ch : item.ext_headers_json.toCharArray()) {
                if ('\r' == ch || '\n' == ch){
                    is_forbidden_char = true;
                    break;
                }
            }
            // The escaped forms are checked as well, because JSON serialization writes a real CR
            // or LF as a backslash sequence.
            if (item.ext_headers_json.contains("\\r"))
                is_forbidden_char = true;
            if (item.ext_headers_json.contains("\\n"))
                is_forbidden_char = true;
            if (is_forbidden_char) {
                Logger.ERROR(String.format(Locale.US, "ext_headers=%s has illegal chars, delete this record.", item.ext_headers_json));
                temp.add(item.file_path);
                continue;
            }

            String file_md5 = MD5.md5File(item.file_path);
            if (!file_md5.equals(item.md5)){
                item.url = "";
                item.token = "";
                item.session_id = "";
                item.md5 = file_md5;
                mUploadDB.upsertResume(item);
            }
            // The size comes from the file on disk at every start, not from the stored row.
            item.file_size = chk_size;

            mFileRecord.put(item.file_path, item);

            // The token is masked so it never reaches the log file.
            String masked_token = (item.token == null || item.token.isEmpty()) ? "" : "***";

            Logger.INFO(String.format(Locale.US, "continue to upload, file_path=%s, session_id=%s, token=%s, upload_url=%s, ext_headers=%s, md5=%s",
                    item.file_path, item.session_id, masked_token, item.url, item.ext_headers_json, item.md5));

        }

        for (String del_item : temp) {
            mUploadDB.deleteResume(del_item);
        }

        mUploadGo = true;
        uploadThread.start();

        init_sdk = true;

        return true;
    }

    @Override
    public void registerProgress(Callback cb) {
        mCb = cb;
    }

    /**
     * Checks the arguments, lowercases the header names, fills in defaults, posts the request to
     * the loop thread and blocks until it is registered. It returns 0 once the file is queued; the
     * transfer finishes later and is reported through the callback. Other results are -3 for an
     * invalid file, -1 before init and -2 for a bad path or bad headers.
     */
    @Override
    public int uploadFile(String file_path, Map<String, String> ext_headers) {

        ServiceLocator.getLogger().logInfo("UploadImpl", "uploadFile" + file_path);

        // The main-thread guard runs only when ServiceLocator.isFeatureOff() returns true.
        if (ServiceLocator.isFeatureOff()) {
            checkMainThread();
        }

        if (!init_sdk)
            return -1;

        if (file_path == null || file_path.isEmpty())
            return -2;

        // The path must contain '/'; for "/sdcard/a.log" the default file key becomes "a.log".
        int pos = file_path.lastIndexOf('/');

        if (-1 == pos)
            return -2;

        Map<String, String> real_ext_headers = new HashMap<>();

        Iterator<Map.Entry<String, String>> iter = ext_headers.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry<String, String> entry = iter.next();

            // A CR or LF in any header name or value rejects the whole call, because it would
            // break the HTTP header lines built from these entries.
            boolean is_forbidden_char = false;
            for (char ch : entry.getKey().toCharArray()) {
                if ('\r' == ch || '\n' == ch) {
                    is_forbidden_char = true;
                    break;
                }
            }

            if (is_forbidden_char)
                return -2;

            is_forbidden_char = false;
            for (char ch : entry.getValue().toCharArray()) {
                if ('\r' == ch || '\n' == ch) {
                    is_forbidden_char = true;
                    break;
                }
            }

            if (is_forbidden_char)
                return -2;

            // Names are lowercased before they are stored, so a later entry that differs only in
            // case overwrites an earlier one.
            real_ext_headers.put(entry.getKey().toLowerCase(), entry.getValue());
        }

        // At least one of uid and order id must be given; the missing one then defaults to "0".
        if (null == real_ext_headers.get(UploadConstants.KEY_X_KEY_UID)
                && null == real_ext_headers.get(UploadConstants.KEY_X_KEY_ORDER_ID))
            return -2;

        if (null == real_ext_headers.get(UploadConstants.KEY_X_KEY_FILE_KEY))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_KEY, file_path.substring(pos+1));

        if (null == real_ext_headers.get(UploadConstants.KEY_X_KEY_UID))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_UID, "0");

        if (null == real_ext_headers.get(UploadConstants.KEY_X_KEY_ORDER_ID))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_ORDER_ID, "0");

        if(null==real_ext_headers.get(UploadConstants.KEY_X_KEY_TELEPHONE))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_TELEPHONE, "0");

        if(null==real_ext_headers.get(UploadConstants.KEY_X_KEY_NICKNAME))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_NICKNAME, "0");

        if(null==real_ext_headers.get(UploadConstants.KEY_X_KEY_FILE_TYPE))
            real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_TYPE, "0");

        // The result is reset to MIN_VALUE under the same write lock that publishes the request,
        // so the wait below cannot pick up an answer left over from an earlier call.
        mUploadLock.writeLock().lock();
        try
        {
            uploadParams.file_path = file_path;
           uploadParams.ext_headers = real_ext_headers;
            uploadToken.setResult(Integer.MIN_VALUE);
        } finally {
            mUploadLock.writeLock().unlock();
        };

        // Stays -2 if the wait is interrupted before the loop thread answers.
        int upload_result = -2;

        try {
            synchronized(uploadToken)
            {
                // The loop guards against spurious wakeups and covers an answer posted before this
                // thread started waiting.
                while (uploadToken.getResult() == Integer.MIN_VALUE) {
                    uploadToken.wait();
                }
                upload_result = uploadToken.getResult();
            }
        } catch (Exception e) {
            Logger.ERROR(String.format(Locale.US, "wait upload token failed: %s", e.getMessage()));
            e.printStackTrace();
        }

        return upload_result;
    }

    @Override
    public int uploadLogFile(String file_path, String uid, String orderId, String file_key, String telephone, String platform, String versionname, String versioncode, String model, String nickname) {

        // Tags the file as type 5, adds the device detail headers and hands everything to
        // uploadFile, which applies the same checks and defaults.
        Map<String, String> real_ext_headers = new HashMap<>();

        real_ext_headers.put(UploadConstants.KEY_X_KEY_UID, uid);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_ORDER_ID, orderId);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_KEY, file_key);
        //日志文件==file-type:5
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_TYPE, "5");
        real_ext_headers.put(UploadConstants.KEY_X_KEY_TELEPHONE ,telephone);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_NICKNAME,nickname);


        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_CREATE_TIME,platform);
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_PLATFORM,String.valueOf(5));
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_SYSVER,versionname);
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_VERSION,versioncode);
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_MODEL,model);

        return uploadFile(file_path, real_ext_headers);
    }

    @Override
    public int uploadCloudDiskFile(String file_path, String uid, String file_key, String telephone, String file_name, String file_size, String dir_id, String nickname) {

        // Tags the file as type 7 with name, size and directory detail headers; no order id is
        // set, so uploadFile fills in "0".
        Map<String, String> real_ext_headers = new HashMap<>();

        real_ext_headers.put(UploadConstants.KEY_X_KEY_UID, uid);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_KEY, file_key);
        //网盘文件==file-type:7
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_TYPE, "7");
        real_ext_headers.put(UploadConstants.KEY_X_KEY_TELEPHONE,telephone);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_NICKNAME,nickname);

        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_FILE_NAME, file_name);
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_FILE_SIZE,file_size);

        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_DIR_ID,dir_id);

        return uploadFile(file_path, real_ext_headers);
    }

    @Override
    public int uploadTakePicturesFile(String file_path, String uid, String file_key, String telephone, String file_name, String file_size, String nickname) {

        // Tags the file as type 17 with name and size detail headers and hands it to uploadFile.
        Map<String, String> real_ext_headers = new HashMap<>();

        real_ext_headers.put(UploadConstants.KEY_X_KEY_UID, uid);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_KEY, file_key);
        //拍照文件==file-type:17
        real_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_TYPE, "17");
        real_ext_headers.put(UploadConstants.KEY_X_KEY_TELEPHONE,telephone);
        real_ext_headers.put(UploadConstants.KEY_X_KEY_NICKNAME,nickname);

        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_FILE_NAME, file_name);
        real_ext_headers.put(UploadConstants.KEY_X_DETAIL_FILE_SIZE,file_size);

        return uploadFile(file_path, real_ext_headers);
    }

    /**
     * Transfers one queued record. With no session it fetches credentials, then probes the
     * try-upload URL, which may report the file as already complete. It then sends POST chunks
     * carrying X-Content-Range: 201 means a chunk was accepted and more is expected, 200 means the
     * upload is complete, and any other status resets the record. It returns 0 when done, 1 when
     * paused for a new request, a cancellation or shutdown, and -1 on failure.
     */
    private int uploadFile(UploadDB.ResumeRecord item) {

        RandomAccessFile file = null;

        try {

            JSONObject ext_headers = JSON.parseObject(item.ext_headers_json);

            if (ext_headers.containsKey(UploadConstants.KEY_X_KEY_UID)) {
                ext_headers.getString(UploadConstants.KEY_X_KEY_UID);
            } else {
                ext_headers.put(UploadConstants.KEY_X_KEY_UID, "0");
            }

            if (ext_headers.containsKey(UploadConstants.KEY_X_KEY_ORDER_ID)) {
                ext_headers.getString(UploadConstants.KEY_X_DETAIL_DIR_ID);
            } else {
                ext_headers.put(UploadConstants.KEY_X_KEY_ORDER_ID, "0");
            }

            String file_name = "";
            if (ext_headers.containsKey(UploadConstants.KEY_X_DETAIL_FILE_NAME)) {
                file_name = ext_headers.getString(UploadConstants.KEY_X_DETAIL_FILE_NAME);
            } else {
                // The default file name is the last path segment, which also becomes the default
                // file key.
                file_name = item.file_path.substring(item.file_path.lastIndexOf('/')+1);
            }

            if (ext_headers.containsKey(UploadConstants.KEY_X_KEY_FILE_KEY)) {
                ext_headers.getString(UploadConstants.KEY_X_KEY_FILE_KEY);
            } else {
                ext_headers.put(UploadConstants.KEY_X_KEY_FILE_KEY, file_name);
            }


            int status;
            boolean first_time = false;

            // A fresh session is requested only when none is stored; a stored session continues
            // from item.offset without the probe.
            if (item.session_id == null || item.session_id.isEmpty()) {
                first_time = true;
                String ca_data = getCA();
                if (ca_data.isEmpty()) {
                    return -1;
                }
                CAData caData = JSON.parseObject(ca_data, CAData.class);
                item.session_id = caData.getSession_id();
                item.token = caData.getToken();
            }

            if (null == item.url || item.url.isEmpty()) {
                item.url = mUploaderUrl;
            }

            Map<String, String> http_ext_headers = new HashMap<>();

            // The cast holds because every stored header value was written as a string.
            for (Map.Entry<String, Object> entry : ext_headers.entrySet()) {
                http_ext_headers.put(entry.getKey(), (String)entry.getValue());
            }

            http_ext_headers.put(UploadConstants.KEY_SESSION_ID, item.session_id);
            http_ext_headers.put(UploadConstants.KEY_X_TOKEN, item.token);
            http_ext_headers.put(UploadConstants.KEY_CONTENT_DISPOSITION, "attachment; filename=\""+file_name+"\"");
            http_ext_headers.put(UploadConstants.KEY_X_KEY_CLIENTTS, Long.toString(System.currentTimeMillis()));
            http_ext_headers.put(UploadConstants.KEY_X_KEY_FILE_MD5, item.md5);
            http_ext_headers.put(UploadConstants.KEY_X_SDK_VERSION, UploadDB.MAJOR_VER+"_"+UploadDB.MINOR_VER+"_"+UploadDB.REVIS_VER);
            http_ext_headers.put(UploadConstants.KEY_CONTENT_TYPE, "application/octet-stream");

            int file_size;

            long start_time = System.currentTimeMillis();

            file = new RandomAccessFile(new File(item.file_path), "r");

            while (true) {

                // Until the server has answered one chunk (recv_resp), a 1 KiB probe chunk is
                // sent; after that chunks are 256 KiB. Example for 600000 bytes: 0-1023, then
                // 1024-263167 and 263168-525311, and the last chunk is cut to 74688 bytes,
                // 525312-599999.
                int read_size = 256 * 1024;
                if (!item.recv_resp) {
                    read_size = 1024;
                }

                // files up to 256 KiB are sent in a single chunk
                if (item.file_size <= 256 * 1024) {
                    read_size = item.file_size;
                }

                file_size = read_size;

                int end_pos = item.offset + file_size;
                if (end_pos > item.file_size) {
                    file_size = item.file_size - item.offset;
                    end_pos = item.file_size;
                }

                http_ext_headers.put(UploadConstants.KEY_X_CONTENT_RANGE, "bytes " + String.format(Locale.US, "%d-%d/%d", item.offset, end_pos-1, item.file_size));

                httpRequest.setExt_headers(http_ext_headers);

                // The probe runs only on the first pass after new credentials. A failure clears
                // session_id so the next attempt requests new credentials, and the method returns
                // -1.
                if (first_time) {

                    String try_upload_url = mConfig.getTryUploadUrl();
                    status = (int)httpRequest.sendRequest(UploadConstants.REQUEST_METHOD_GET, try_upload_url, null);
                    if (HttpURLConnection.HTTP_OK != status) {
                        item.session_id = "";
                        Logger.ERROR(String.format(Locale.US, "try upload failed with http status: %d", status));
                        break;
                    }

                    Logger.INFO(String.format(Locale.US, "get response : %s\n", httpRequest.getHttp_body()));
                    SimpleResponse simpleResponse = JSON.parseObject(httpRequest.getHttp_body(), SimpleResponse.class);

                    int ret_status = simpleResponse.getStatus_code();
                    String ret_msg  = simpleResponse.getMsg();

                    // negative status: drop the session so a new one is requested next time
                    if (ret_status < 0) {
                        item.session_id = "";
                        Logger.ERROR(String.format(Locale.US, "try upload failed, status: %d, msg: %s\n", ret_status, ret_msg));
                        break;
                    }

                    // status 0: nothing left to upload
                    if (ret_status == 0) {
                        mUploadDB.deleteResume(item.file_path);
                        Logger.INFO(String.format(Locale.US, "try upload file=%s succ.\n", item.file_path));
                        return 0;
                    }

                }

                // The buffer is sized to exactly this chunk and filled from the current offset.
                byte[] read_buff = new byte[file_size];
                file.seek(item.offset);
                file.read(read_buff, 0, file_size);

                long before_time = System.currentTimeMillis();

                status = (int)httpRequest.sendRequest(UploadConstants.REQUEST_METHOD_POST, item.url, read_buff);
                if (HttpURLConnection.HTTP_OK != status) {

                    // The part of the body before the first comma holds the range the server has
                    // stored; for example "0-1023/600000" moves the next offset to 1024.
                    if (HttpURLConnection.HTTP_CREATED == status) {

                        item.recv_resp = true;

                        String rsp_text = httpRequest.getHttp_body();
                        int pos = rsp_text.indexOf(',');
                        if (-1 != pos) {
                            rsp_text = rsp_text.substring(0, pos);
                        }

                        // A total that differs from the local size ends this attempt with -1 and
                        // leaves the record unchanged for the next attempt.
                        if (getContentRange(rsp_text) != 0 || ret_fsize != item.file_size) {

                            Logger.ERROR(String.format(Locale.US, "get content range failed, body: %s, ret_size=%d, file_size=%d", rsp_text, ret_fsize, item.file_size));

                            break;

                        }

                        long speed = file_size * 1000 / (System.currentTimeMillis() - before_time + 10);

                        if (null!=mCb){
                            // Example: after range 1024-263167 the percentage is 263168*100/600000
                            // = 43.
                            mCb.reportProgress(item.file_path, (int)(((long)ret_offset+1)*100/item.file_size));
                        }

                        item.offset = ret_offset + 1;

                        // Session, token and URL are saved after the first accepted chunk; later
                        // offsets are kept only in memory by this method.
                        if (first_time) {
                            first_time = false;
                            mUploadDB.upsertResume(item);
                        }

                        // Progress resets the backoff, so a failure after this point waits 20
                        // ticks again.
                        item.next_dura = 20;
                        item.curr_dura = 20;

                        // Between chunks a new request or a cancellation takes priority; returning
                        // 1 sends the loop straight to the next pass, and a later attempt
                        // continues from item.offset.
                        if (checkUploadParams()) {

                            return 1;

                        }

                        if (checkCancelRequest(item.file_path) || !mUploadGo) {

                            return 1;

                        }


                        continue;

                    } else {

                        // Any other status drops session, token, URL and offset and saves the
                        // record, so the next attempt starts over from byte 0 with new
                        // credentials.
                        Logger.ERROR(String.format(Locale.US, "http response status=%d while uploading", status));
                        item.session_id = "";
                        item.token = "";
                        item.url = "";
                        item.offset = 0;

                        mUploadDB.upsertResume(item);
                        break;

                    }

                }

                // 200 means the server holds the whole file, so the row is deleted; the loop then
                // removes the map entry and reports 100.
                mUploadDB.deleteResume(item.file_path);

                long end_time = System.currentTimeMillis();
                long spend_bytes = (long)file_size;
                long spend_time = end_time - before_time + 10;
                long speed = spend_bytes * 1000 / spend_time;

                Logger.INFO(String.format(Locale.US, "upload file succeed for %s, spend time: %d, upload size: %d", item.file_path, (end_time - start_time)/1000, file_size));

                return 0;
            }

        } catch (IOException io_exception) {
            // Exceptions end the attempt with -1, which the loop handles with backoff; the file is
            // closed in the finally block either way.
            Logger.ERROR(String.format(Locale.US, "catch i/o exception while uploading file: %s", io_exception.getMessage()));
            io_exception.printStackTrace();
        } catch (Exception e) {

            Logger.ERROR(String.format(Locale.US, "catch exception while uploading file: %s", e.getMessage()));
            e.printStackTrace();

        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }

        return -1;

    }

}
