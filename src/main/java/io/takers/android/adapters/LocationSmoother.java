package io.takers.android.adapters;

import android.location.Location;

/**
 * This class estimates the actual position given a "noisy" Android Location,
 * using a simple Kalman filter on latitude and longitude, which makes the
 * position changes smoother.
 *
 * Calling "initialize" resets the filtered position to the location you pass.
 */
public class LocationSmoother {

    /**
     * This floor keeps the measurement variance at 1 or more, so the gain's denominator is never
     * zero.
     */
    private final float minAccuracy = 1;

    private float processNoise;

    public LocationSmoother(float processNoise)
    {
        // Only initialize sets this flag; update alone leaves isInitialized false.
        initialized = false;
        this.processNoise = processNoise;
        // -1 marks "no estimate yet", so the first update seeds the filter from its measurement.
        variance = -1;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void initialize(Location location, long timeInMills)
    {
        initialized = true;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Accuracy in meters, squared, gives the starting variance, e.g. 5 m gives 25.
        variance = location.getAccuracy() * location.getAccuracy();
        lastUpdateTime = timeInMills;
    }

    public void update(Location location, long timeInMills)
    {
        double trueValueLat = location.getLatitude(); // measurement
        double trueValueLong = location.getLongitude(); // measurement
        float mea = location.getAccuracy();
        if(mea < minAccuracy)
            mea = minAccuracy;

        // A seeding call leaves the passed Location unchanged.
        if (variance < 0)
        {
            // if variance < 0, object is unitialised, so initialise with current values
            lastUpdateTime = timeInMills;
            latitude = trueValueLat;
            longitude = trueValueLong;
            variance = (mea * mea);
        }
        else
        {
            // else update using measurement
            long duration = timeInMills - lastUpdateTime;
            // Equal or earlier timestamps add no process noise. With processNoise 3, 2000 ms adds
            // 2000*9/1000 = 18 to the variance.
            if (duration > 0)
            {
                // time has moved on, so the uncertainty in the current position increases
                variance += duration * processNoise * processNoise / 1000;
                lastUpdateTime = timeInMills;
            }

            // Kalman gain matrix K = Covarariance * Inverse(Covariance + MeasurementVariance)
            // NB: because K is dimensionless, it doesn't matter that variance has different units to mea
            float K = variance / (variance + (mea * mea));

            // apply K
            latitude = latitude + (K * (trueValueLat - latitude));
            // Both axes use the same gain, e.g. variance 16 and accuracy 4 give K = 16/32 = 0.5,
            // moving the estimate halfway to the measurement.
            longitude = longitude + (K * (trueValueLong - longitude));
            // new Covarariance matrix is (IdentityMatrix - K) * Covarariance
            variance = (1 - K) * variance;

            // This writes the smoothed position back into the caller's Location; accuracy becomes
            // the floored measurement accuracy, not the filtered variance.
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(mea);
        }
    }

    private long lastUpdateTime;
    private double latitude;
    private double longitude;
    private float variance; // P matrix.  Negative means object uninitialised.  NB: units irrelevant, as long as same units used throughout
    private boolean initialized;
}
