/*
 * Declares the upload SDK's entry points. initUploadSdk prepares the SDK with a working folder and
 * the server Config, registerProgress sets the listener, and the upload calls queue files.
 * destroyUploadSdk ends the SDK, and fetchFile looks up an uploaded file's urls by its FileKey.
 */
package com.jalnelia.upload;

import com.jalnelia.upload.model.Config;
import com.jalnelia.upload.model.FetchResponse;
import com.jalnelia.upload.model.FileKey;

import java.io.File;
import java.util.Map;

/**
 * The upload SDK: files are queued with their metadata headers and sent in chunks by a worker
 * thread; progress (0..100, -999 for a failure) goes to the registered Callback.
 */
public interface Upload {

    interface Callback {
        void reportProgress(String path, int status);
    }

    boolean initUploadSdk(File files_dir, Config config);

    void destroyUploadSdk();

    void registerProgress(Callback cb);

    /** Returns 0 when queued, negative on a bad call. */
    int uploadFile(String file_path, Map<String, String> ext_headers);

    /**
     * The log, cloud-disk and picture variants take their metadata as separate arguments instead
     * of a header map.
     */
    int uploadLogFile(String file_path, String uid, String orderId, String file_key, String telephone,
                      String platform, String versionname, String versioncode, String model, String nickname);

    int uploadCloudDiskFile(String file_path, String uid, String file_key, String telephone, String file_name,
                            String file_size, String dir_id, String nickname);

    int uploadTakePicturesFile(String file_path, String uid, String file_key, String telephone, String file_name,
                               String file_size, String nickname);

    int cancelUpload(String file_path);

    FetchResponse fetchFile(FileKey file_key);
}
