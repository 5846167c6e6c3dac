/*
 * Computes retry delays that grow by a multiplier with optional random jitter. It gives up with
 * nextDelay -1 and attempts 0 once a delay reaches maxDelay or the time since reset passes
 * maxElapsed. reset restarts both the base delay and the elapsed-time clock.
 */
package com.evdedex.internal;

public class RetryBackoff {
    private static final String TAG = "cuo"; // for logging

    public int attempts;

    public long nextDelay;

    private final int initialDelay;

    private final int maxDelay;

    private final double multiplier;

    private final double jitter;

    private final int maxElapsed; // in milliseconds

    /**
     * Base delay for the next computation, before jitter.
     */
    private int currentDelay;

    /**
     * Start of the elapsed-time window, set by reset.
     */
    private long startNanos;

    // The extra argument is unused.
    public RetryBackoff(BackoffConfig config, byte unused) {
        this(config);
    }

    private RetryBackoff(BackoffConfig config) {
        this.initialDelay = config.initialDelay;
        this.jitter = config.jitter;
        this.multiplier = config.multiplier;
        this.maxDelay = config.maxDelay;
        this.maxElapsed = config.maxElapsed;
        this.attempts = 0;
        reset();
    }

    public final void reset() {
        this.currentDelay = this.initialDelay;
        this.startNanos = System.nanoTime();
        this.attempts = 0;
        this.nextDelay = 0;
    }

    public final void computeNextDelay() {
        // Dividing elapsed nanoseconds by 1,000,000 gives milliseconds; once that passes
        // maxElapsed, the sequence ends.
        if ((System.nanoTime() - this.startNanos) / 1000000 > this.maxElapsed) {
            this.attempts = 0;
            this.nextDelay = -1;
            return;
        }

        double minRange = this.currentDelay - this.jitter * this.currentDelay;
        double maxRange = this.currentDelay + this.jitter * this.currentDelay;

        // Picks a value in [minRange, maxRange + 1), truncates it to int and multiplies by 1000.
        // For example, currentDelay 10 with jitter 0.2 gives a range of 8 to 12, so nextDelay is
        // one of 8000 through 12000.
        this.nextDelay = (int) (minRange + ((maxRange - minRange + 1) * Math.random())) * 1000;

        if (this.nextDelay >= this.maxDelay) {
            // delay exceeded max cap
            this.attempts = 0;
            this.nextDelay = -1;
            return;
        }

        this.attempts++;
        // The base grows until one more step would pass maxDelay, then it is pinned to maxDelay.
        // *= truncates into the int field, so 5 times 1.5 gives 7.
        if (this.currentDelay < (this.maxDelay / this.multiplier)) {
            this.currentDelay *= this.multiplier;
        } else {
            this.currentDelay = this.maxDelay;
        }
    }

    public static final class BackoffConfig {
        public BackoffConfig() {

        }

        public int initialDelay = 500;

        public int maxDelay = 60000;

        public double multiplier = 1.5;

        /**
         * Package-private, so only code in this package can set it; a value of 0 gives no
         * randomness.
         */
        double jitter = 0;

        public int maxElapsed = 900000; // 15 minutes default time-out.
    }
}
