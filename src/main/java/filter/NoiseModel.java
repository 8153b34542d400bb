/*
 * Ages an estimate for FusionFilter: grow adds process noise for the elapsed time, interval floors
 * that time, and expired flags gaps too long to bridge.
 */
package filter;

/**
 * How one source's estimate ages: NoiseModel(processNoise, minInterval, maxAge) — the variance
 * grows by processNoise (m²/s) for each second since the last sample, a time step is counted as
 * at least minInterval (s), and a gap longer than maxAge (s) starts afresh.
 */
public class NoiseModel {
    final double processNoise;
    final double minInterval;
    final double maxAge;

    public NoiseModel(double processNoise, double minInterval, double maxAge) {
        this.processNoise = processNoise;
        this.minInterval = minInterval;
        this.maxAge = maxAge;
    }

    double interval(double seconds) {
        return Math.max(seconds, minInterval);
    }

    double grow(double variance, double seconds) {
        // With processNoise 2, minInterval 1 and 5 s elapsed, a variance of 100 becomes 110; 0.2 s
        // elapsed counts as 1 s and gives 102.
        return variance + processNoise * interval(seconds);
    }

    boolean expired(double seconds) {
        return seconds > maxAge;
    }
}
