/*
 * Computes sunrise and sunset as epoch milliseconds for a given moment and location, and sets
 * dayState from where that moment falls between them. A single lazily created instance holds the
 * results in three public fields, and every calculate call overwrites all three.
 */
package com.evdedex.internal;

final class SunCalculator {

    private static SunCalculator instance;

    public long sunrise;

    public long sunset;

    public int dayState;

    SunCalculator() {
    }

    static SunCalculator getInstance() {
        if (instance == null)
            instance = new SunCalculator();
        return instance;
    }

    public final void calculate(long newtime, double latitude, double longitude) {

        // 2000-01-01 12:00 UTC in milliseconds
        long base = 946728000000L;

        // x is the number of days since base as a float. For example, newtime equal to base gives
        // 0, and 86400000 ms later gives 1.
        float x = (newtime - base) / (1000 * 60 * 60 * 24f);

        float m = 6.24006f + 0.01720197f * x;
        double l = m + 0.03341960161924362 *
                Math.sin(m) + 0.00034906598739326 *
                Math.sin(2 * m) + 0.000005236000106378924 *
                Math.sin(3 * m) + 1.796593063 + Math.PI;

        double n = Math.round(x - 0.0009f + longitude / 360.0) + 0.0009f;
        double js = n - longitude / 360.0 + 0.0053 * Math.sin(m) + -0.0069 * Math.sin(2 * l);
        double d = Math.asin(Math.sin(0.4092797040939331) * Math.sin(l));

        double latitudeRadians = (0.01745329238474369 * latitude);
        double A = (Math.sin(-0.10471975803375244) - Math.sin(latitudeRadians) * Math.sin(d)) / (Math.cos(latitudeRadians) * Math.cos(d));

        // acos is defined only for A between -1 and 1. Outside that range no sunrise or sunset is
        // computed, both are set to -1, and dayState depends only on which side A falls.
        if (A >= 1) {
            dayState = 1;
            sunrise = -1;
            sunset = -1;
        } else if (A <= -1) {
            dayState = 0;
            sunrise = -1;
            sunset = -1;
        } else {
            // half the day length, in days
            double a = (float) (Math.acos(A) / (Math.PI * 2));
            // js minus and plus the half day, converted from days to milliseconds and offset by
            // base, give the two instants. A half day of 0.25 places them six hours either side of
            // js.
            sunrise = Math.round((js - a) * (24 * 3600 * 1000)) + base;
            sunset = Math.round((js + a) * (24 * 3600 * 1000)) + base;

            // dayState is 0 only when newtime lies after the computed sunrise and before the
            // computed sunset.
            if (sunrise < newtime && sunset > newtime) {
                dayState = 0;
            } else {
                dayState = 1;
            }
        }
    }
}
