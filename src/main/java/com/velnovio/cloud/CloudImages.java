/*
 * Holds the drive's empty-folder picture id.
 */
package com.velnovio.cloud;

public final class CloudImages {

    public static final int emptyFolder = R.drawable.cloud_image_empty_folder;
}
