package com.velnovio.data_module.enitiy

/**
 * Data of /resource/netdisk/file/upload; callers act on the code only.
 */
class UploadCloudFileResponse : BaseEntity()
