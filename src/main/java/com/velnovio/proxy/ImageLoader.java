/*
 * Contract for loading an image from a URL or source, either straight into an ImageView or, at a
 * given width and height, into a Bitmap passed to a Consumer callback.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.util.Consumer;

public interface ImageLoader {
    void loadInto(Context mContext, String imgUrl, ImageView ivIcon);

    void loadBitmap(Context ctx, String url, int w, int h, Consumer<Bitmap> callback);

    void loadScaledBitmap(Context ctx, String src, int w, int h, ImageView.ScaleType scaleType, Consumer<Bitmap> callback);
}
