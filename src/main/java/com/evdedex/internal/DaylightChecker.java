package com.evdedex.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateUtils;

import androidx.core.content.PermissionChecker;

import java.util.Calendar;

/**
 * This class uses Android location data and internal caching to check whether the current 
 * point in time is during daytime or nighttime.
 */
final class DaylightChecker {

    /**
     * The application context is kept rather than the caller's, so the shared instance never holds
     * on to an Activity.
     */
    private final DaylightCache cache = new DaylightCache();
    private final Context context;
    private final LocationManager locationManager;
    
    private static DaylightChecker instance = null;

    /**
     * Returns the shared instance, created on first use with the application context.
     */
    static DaylightChecker getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new DaylightChecker(context, (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }
        return instance;
    }

    private DaylightChecker(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    /**
     * Check whether it's nighttime or not.
     * @return true if it's nighttime; false if it's daytime
     */
    final boolean isNight() {
        DaylightCache cache = this.cache;
        // While the cache is valid, the stored flag is returned without reading any location.
        if (isCacheValid()) {
            return cache.night;
        }
        Location location = getBestLocation();
        if (location != null) {
            updateCache(location);
            return cache.night;
        }
        // With no usable location, a fixed local-time window is used: hours 22 to 23 and 0 to 5
        // count as night. For example, 5 is night, 6 is day and 22 is night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 22;
    }

    /**
     * Get the most recent last known location to estimate the sun hours
     */
    @SuppressLint("MissingPermission")
    private Location getBestLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;
        Location resLocation = null;

        // Verify if the permissions were granted
        int permission = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each provider is read only if its permission is granted. The network provider needs
        // coarse permission and gps needs fine permission.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            networkLocation = getLastLocation("network");
        }

        // Verify if the permissions were granted
        permission = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            gpsLocation = getLastLocation("gps");
        }

        // Prefer the most recent location
        if (gpsLocation != null && networkLocation != null) {
            // The comparison is strict, so on equal timestamps the network fix wins.
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                resLocation = gpsLocation;
            } else {
                resLocation = networkLocation;
            }
        } else if (gpsLocation != null) {
            resLocation = gpsLocation;
        } else {
            resLocation = networkLocation;
        }
        return resLocation;
    }

    /**
     * Get the last know location of a selected provider
     */
    private Location getLastLocation(final String provider) {
        try {
            // A disabled provider yields null. Any exception, such as a permission revoked between
            // the check and the call, is swallowed and also yields null.
            if (locationManager.isProviderEnabled(provider)) {
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception e) {}
        return null;
    }

    private boolean isCacheValid() {
        // The comparison is strict, so at exactly validUntil the cache counts as stale and is
        // recomputed.
        return (cache.validUntil > System.currentTimeMillis());
    }

    /**
     * Calculates the sun times for the location and stores them in the cache
     */
    private void updateCache(Location location) {
        DaylightCache cache = this.cache;
        long millis;
        long sunset;
        boolean night;

        millis = System.currentTimeMillis();
        SunCalculator calculator = SunCalculator.getInstance();

        // The calculator is called for yesterday, today and tomorrow, each 24 hours apart. Each
        // result is read before the next call because the calculator keeps its results in fields.
        calculator.calculate(millis - DateUtils.DAY_IN_MILLIS, location.getLatitude(), location.getLongitude());
        long prevSunrise = calculator.sunrise;

        calculator.calculate(millis, location.getLatitude(), location.getLongitude());
        night = calculator.dayState == 1;
        sunset = calculator.sunset;

        long sunrise = calculator.sunrise;

        calculator.calculate(DateUtils.DAY_IN_MILLIS + millis, location.getLatitude(), location.getLongitude());
        long nextSunset = calculator.sunset;
        long nextSunrise = calculator.sunrise;

        // A value of -1 marks a missing sunrise or sunset. In that case the cache is kept for a
        // flat 12 hours.
        if (sunrise != -1L && sunset != -1L) {
            if (millis > sunset)
                millis = nextSunrise;
            else if (millis > sunrise)
                millis = sunset;
            else
                millis = sunrise;
            // One extra minute makes the next recomputation land just after the chosen sun event
            // rather than right on it.
            millis = DateUtils.MINUTE_IN_MILLIS + millis;
        } else {
            millis = 43200000L/*12 hours*/ + millis;
        }
        
        cache.night = night;
        cache.prevSunrise = prevSunrise;
        cache.prevSunset = sunset;
        cache.nextSunrise = sunrise;
        cache.nextSunset = nextSunset;
        cache.validUntil = millis;
    }
    
    /**
     * The cache represents the sun windows
     */
    static final class DaylightCache {
        long validUntil;
        long prevSunrise;
        long prevSunset;
        long nextSunrise;
        long nextSunset;
        boolean night;
    }

}
