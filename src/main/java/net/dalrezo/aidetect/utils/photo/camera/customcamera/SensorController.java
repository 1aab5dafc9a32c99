/*
 * Turns accelerometer events into signals for one listener. On every event it reports whether the
 * device barely moved and whether it is also upright. It reports the quarter-turn the device is
 * held in only when that turn changes. start registers at UI rate and stop removes the
 * registration.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer: whether the phone is held still and upright, and which way it is
 * turned (0, 90, 180 or 270 degrees).
 */
public class SensorController implements SensorEventListener {

    public interface CameraStableListener {
        void onStable(boolean isStatic, boolean isVerticalStatic);

        void onScreenOrientationListener(int orientation);
    }

    private final SensorManager sensorManager;
    private final CameraStableListener listener;
    private float lastX, lastY, lastZ;
    /**
     * -1 matches no turn, so the first event always reports one.
     */
    private int orientation = -1;

    public SensorController(Context context, CameraStableListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Movement is the summed change over the three axes. The first event is compared with
        // zeros, so under gravity it reads as moving.
        boolean still = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ) < 1.5f;
        lastX = x;
        lastY = y;
        lastZ = z;
        // |z| under 3 means little gravity falls along the screen's normal, so the phone stands
        // rather than lies flat.
        listener.onStable(still, still && Math.abs(z) < 3f);
        // The axis with the larger share of gravity decides. A tie goes to y, so x = y = 4.9
        // reports 0.
        int turned = Math.abs(x) > Math.abs(y) ? (x > 0 ? 270 : 90) : (y > 0 ? 0 : 180);
        if (turned != orientation) {
            orientation = turned;
            listener.onScreenOrientationListener(turned);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
