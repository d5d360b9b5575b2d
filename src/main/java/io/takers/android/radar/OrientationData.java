package io.takers.android.radar;

/**
 * One reading of the device orientation, as SensorManager.getOrientation gives it: values[0] is
 * the azimuth, values[1] the pitch and values[2] the roll, all in radians.
 */
public class OrientationData
{
    public final float[] values;

    public OrientationData(float[] values)
    {
        this.values = values;
    }
}
