/*
 * Keeps the last classified device orientation, starting as portrait, from the sensor chosen in
 * the constructor. start registers the listener and stop unregisters it. Between those calls,
 * onSensorChanged handles an orientation-type sensor or an accelerometer. getRotationDegrees turns
 * the stored orientation into 0, 90, 180 or 270. Readings too close to level leave the previous
 * orientation in place.
 */
package com.jalnelia.aclass.view.smartcamera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drariza.rtc.pellemex.RecorderLog;

/*
 * 方向传感器
 * 取得手机的朝向
 */
public class OrientationSensor implements SensorEventListener {
    private final String LOG_TAG = "OrientationSensorEvent";
    private Sensor sensor = null;
    private SensorManager sensorManager = null;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationSensor(Context context) {
        super();
        sensorManager = (SensorManager) context.getSystemService("sensor");
        // The second lookup is used only when the first finds no sensor. If both are null, start,
        // stop and onSensorChanged do nothing.
        sensor = sensorManager.getDefaultSensor(3);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(1);
        }
    }

    public int getRotationDegrees() {
        // Any value outside these four falls through to 0.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:          return 0;       // ROTATION_0
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:         return 270;     // ROTATION_270
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return 90;      // ROTATION_90
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:  return 180;     // ROTATION_180
        }
        return 0;
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensor != null) {
            // Passing only the listener removes it from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    // 当传感器监测到的数值发生变化时就会调用该方法
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (sensor == null) return;
        try {
            // 方向传感器
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // 判断屏幕方向
                if (Math.abs(event.values[2]) > Math.abs(event.values[1])) {
                    if (event.values[2] > 10) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else if (event.values[2] < -10) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                } else {
                    if (event.values[1] > 10) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if (event.values[1] < -10) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
            } else if ((sensor.getType() == Sensor.TYPE_ACCELEROMETER)) { // 加速度传感器
                float[] values = event.values;
                // The x axis is checked first, so a tilt past 3 on x beats y. Example: x = 1, y =
                // 9.8 gives PORTRAIT; both within ±3 keeps the previous value.
                if (values[0] > 3) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (values[0] < -3) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (values[1] > 3) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (values[1] < -3) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            RecorderLog.logWarn(LOG_TAG, "onSensorChanged(), found a error is " + ex.getMessage());
        }
    }

    // 当传感器的精度发生变化时，就会调用该方法
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
