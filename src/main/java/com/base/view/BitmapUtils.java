/*
 * Static helpers that turn drawables or image files into Bitmaps, measure and recycle them, and
 * write them out as JPEG. createBitmapFromResource resolves a resource and passes only vector or
 * bitmap drawables to drawableToBitmap, which paints the drawable onto a canvas of the requested
 * or intrinsic size. decodeScaledBitmap decodes a file and shrinks it so its width is at most
 * border. The class keeps no state beyond the constant border.
 */
package com.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.velnovio.proxy.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * A width or height of zero or less falls back to the drawable's intrinsic size, so passing 0,
     * 0 renders at natural size; the drawable must then report a positive intrinsic size for
     * Bitmap.createBitmap to accept it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (height <= 0) {
            height = drawable.getIntrinsicHeight();
        }
        if (width <= 0) {
            width = drawable.getIntrinsicWidth();
        }

        // Opaque drawables get the smaller RGB_565 config with no alpha channel; any translucent
        // or transparent drawable keeps alpha with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                (drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE) ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, or the drawable paints into whatever bounds it had
        // before and may not fill the bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the whole image at full size first, then scales the copy; returns null when the file
     * cannot be decoded. Example: a 1200x800 photo gets scale 600/1200 = 0.5 and comes back
     * 600x400, while a 500-wide photo keeps scale 1.
     */
    public static Bitmap decodeScaledBitmap(String photoPath) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;

        Bitmap origBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        if (origBitmap == null)
            return null;

        // These fields are filled by the full decode above, so they match the decoded bitmap's
        // size.
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;

        float scale = 1f;

        if (width > border) {

            scale = (float) ((double) border / (double) width);

        }

        Matrix matrix = new Matrix();

        matrix.preScale(scale, scale);

        return Bitmap.createBitmap(origBitmap, 0, 0, width, height, matrix,
                false);
    }

    public static Bitmap decodeFileBitmap(String photoPath) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    public static Bitmap createBitmapFromResource(Context context, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable
                || drawable instanceof VectorDrawableCompat
                || drawable instanceof BitmapDrawable) {
            return drawableToBitmap(drawable, width, height);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static final int border = 600;

    /**
     * Compresses as JPEG at quality 100, replacing any existing file, and returns false on an
     * IOException. The finally block logs the size in whole kilobytes even after a failure;
     * integer division makes a 1500-byte file log as 1KB.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        File imageFile = new File(filePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            ServiceLocator.getLogger().logDebug("FILE_LOG", "save file size is "+ (imageFile.length()/1024) +"KB");
        }
        return true;
    }
}
