package standin.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in (a Robolectric shadow) for the device's camera: Robolectric's camera, whose shutter hands an empty picture to the JPEG
 * callback, here takes a real JPEG of the picture size set in the camera's parameters. The scene is a red left half
 * and a blue right half, so a turned picture shows which way it was turned. Registered for every Robolectric run in
 * robolectric.properties (shadows=).
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Here the callbacks run at once on the calling thread with no preview needed; Android's
        // camera needs an active preview, delivers them later and stops the preview.
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(jpeg(getParameters().getPictureSize()), camera);
    }

    private static byte[] jpeg(Camera.Size size) {
        Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, size.width / 2f, size.height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(size.width / 2f, 0, size.width, size.height, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
        scene.recycle();
        return out.toByteArray();
    }
}
