package io.takers.android.radar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading for the radar. Listens to the rotation vector sensor, or to the accelerometer and
 * the magnetometer when there is none, and hands each reading on as OrientationData. One source
 * runs at a time, from start until stop.
 */
public class RadarSource implements SensorEventListener
{
    /**
     * Bits of the value start returns, as MapRadarHelper.updateScanFlags reads them: the heading
     * is available unless the accelerometer is missing, or both the rotation vector and the
     * magnetometer are.
     */
    public static final int NO_MAGNETOMETER = 2;
    public static final int NO_ACCELEROMETER = 4;
    public static final int NO_ROTATION_VECTOR = 8;

    /**
     * Receives each reading on the main thread. Not java.util.function.Consumer, which needs API 24.
     */
    public interface Consumer
    {
        void accept(OrientationData data);
    }

    private static RadarSource current;

    private final SensorManager sensorManager;
    private final Consumer consumer;
    private final float[] rotation = new float[9];
    private float[] gravity;
    private float[] geomagnetic;

    private RadarSource(SensorManager sensorManager, Consumer consumer)
    {
        this.sensorManager = sensorManager;
        this.consumer = consumer;
    }

    /**
     * delay is a SensorManager.SENSOR_DELAY_* value. Returns the missing-sensor bits above.
     */
    public static int start(Context context, int delay, Consumer consumer)
    {
        SensorManager manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        current = new RadarSource(manager, consumer);
        if (rotationVector != null)
        {
            manager.registerListener(current, rotationVector, delay);
        }
        else if (accelerometer != null && magnetometer != null)
        {
            manager.registerListener(current, accelerometer, delay);
            manager.registerListener(current, magnetometer, delay);
        }
        return (magnetometer == null ? NO_MAGNETOMETER : 0)
                | (accelerometer == null ? NO_ACCELEROMETER : 0)
                | (rotationVector == null ? NO_ROTATION_VECTOR : 0);
    }

    public static void stop()
    {
        if (current != null)
        {
            current.sensorManager.unregisterListener(current);
            current = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
        {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
        }
        else
        {
            // The two readings arrive separately; a matrix needs the latest of each.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                gravity = event.values.clone();
            else
                geomagnetic = event.values.clone();
            if (gravity == null || geomagnetic == null
                    || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
                return;
        }
        consumer.accept(new OrientationData(SensorManager.getOrientation(rotation, new float[3])));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
