/*
 * Turns rotation vector sensor events into a compass bearing for one optional listener. start
 * registers this object with the sensor manager if the sensor exists, and stop unregisters it.
 * Between the two, each event becomes a rotation matrix, then orientation angles, and the azimuth
 * is passed on in degrees.
 */
package com.jalmerex.intripper.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's bearing to north, in degrees from 0 to 360, from the rotation vector
 * sensor while started.
 */
public class BearingToNorthProvider implements SensorEventListener {

    public interface ChangeEventListener {
        void onBearingChanged(double bearing);
    }

    private final SensorManager sensorManager;
    private ChangeEventListener changeEventListener;
    /**
     * Buffers reused by every event: a 3x3 rotation matrix and the azimuth, pitch and roll angles.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public BearingToNorthProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setChangeEventListener(ChangeEventListener changeEventListener) {
        this.changeEventListener = changeEventListener;
    }

    /**
     * Does nothing on a device without a rotation vector sensor.
     */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // The azimuth arrives in radians from -π to π. Adding 360 and taking the remainder wraps
        // it, so -90° becomes 270 and 90° stays 90.
        double bearing = (Math.toDegrees(orientation[0]) + 360) % 360;
        if (changeEventListener != null) {
            changeEventListener.onBearingChanged(bearing);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
