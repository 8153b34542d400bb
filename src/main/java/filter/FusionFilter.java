/*
 * Fuses GPS and network position samples into one estimate with a scalar Kalman filter, and
 * FusionModel picks the SignalFilter and NoiseModel for each sample's source. filter first rejects
 * samples that are too inaccurate and grows the variance for the elapsed time. It restarts on a
 * first sample, an expired gap or too large a deviation, rejects implausible jumps, and otherwise
 * blends the sample in. configure and reset change the settings and the state between calls, all
 * under the same lock.
 */
package filter;

import locationreport.LocationSample;

/**
 * A Kalman estimate of the position: FusionFilter(model, maxDeviation, maxRejections) — an
 * estimate whose standard deviation grows past maxDeviation (m) starts afresh, and so does the
 * sample after maxRejections rejected ones in a row. A rejected sample comes back with
 * accuracyLevel 1 and leaves the estimate as it was.
 */
public class FusionFilter {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final FusionModel model;
    private double maxDeviation;
    private int maxRejections;
    private boolean hasEstimate = false;
    private double longitude;
    private double latitude;
    private double variance;
    private double time;
    private int rejections = 0;

    public FusionFilter(FusionModel model, double maxDeviation, int maxRejections) {
        this.model = model;
        this.maxDeviation = maxDeviation;
        this.maxRejections = maxRejections;
    }

    public synchronized void configure(double maxDeviation, int maxRejections, double minGain, double defaultAccuracy) {
        this.maxDeviation = maxDeviation;
        this.maxRejections = maxRejections;
        model.minGain = minGain;
        model.defaultAccuracy = defaultAccuracy;
    }

    public synchronized void reset() {
        hasEstimate = false;
        rejections = 0;
    }

    /**
     * Null for a null sample; otherwise a new sample holding the estimate, or the rejected one.
     */
    public synchronized LocationSample filter(LocationSample sample) {
        if (sample == null) {
            return null;
        }
        SignalFilter signal = model.signal(sample.source);
        NoiseModel noise = model.noise(sample.source);
        double accuracy = model.accuracy(sample.accuracy);
        if (signal.tooInaccurate(accuracy)) {
            return rejected(sample);
        }
        // A sample older than the estimate gives a negative elapsed time, which
        // NoiseModel.interval raises to its minInterval.
        double elapsed = sample.time - time;
        double predicted = hasEstimate ? noise.grow(variance, elapsed) : 0;
        if (!hasEstimate || noise.expired(elapsed) || Math.sqrt(predicted) > maxDeviation) {
            return start(sample, signal.variance(accuracy));
        }
        if (signal.tooFast(distance(sample), noise.interval(elapsed))) {
            // Only jumps count toward rejections: with maxRejections 3, the third jump in a row
            // restarts the estimate at that sample, and an inaccurate sample neither adds to the
            // count nor clears it.
            if (++rejections >= maxRejections) {
                return start(sample, signal.variance(accuracy));
            }
            return rejected(sample);
        }
        // Worked example: a predicted variance of 100 m² and a sample accuracy of 10 m (variance
        // 100) give a gain of 0.5. The estimate moves halfway and the variance drops to 50, about
        // 7.1 m. minGain keeps a very confident estimate from ignoring samples altogether.
        double gain = Math.max(predicted / (predicted + signal.variance(accuracy)), model.minGain);
        longitude += gain * (sample.longitude - longitude);
        latitude += gain * (sample.latitude - latitude);
        variance = (1 - gain) * predicted;
        // max keeps time from going back when an older sample is blended in.
        time = Math.max(time, sample.time);
        rejections = 0;
        return estimate(sample);
    }

    private LocationSample start(LocationSample sample, double sampleVariance) {
        hasEstimate = true;
        longitude = sample.longitude;
        latitude = sample.latitude;
        variance = sampleVariance;
        time = sample.time;
        rejections = 0;
        return estimate(sample);
    }

    private double distance(LocationSample sample) {
        // A flat-earth approximation in which a degree of longitude shrinks with the cosine of the
        // estimate's latitude; at 60°, 0.001° east is about 56 m.
        double dx = (sample.longitude - longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude));
        double dy = (sample.latitude - latitude) * METRES_PER_DEGREE;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private LocationSample estimate(LocationSample sample) {
        LocationSample result = copy(sample);
        result.longitude = longitude;
        result.latitude = latitude;
        result.accuracy = (float) Math.sqrt(variance);
        result.accuracyLevel = 0;
        return result;
    }

    private static LocationSample rejected(LocationSample sample) {
        LocationSample result = copy(sample);
        // A rejected sample keeps its own position and accuracy and leaves the estimate and its
        // time untouched.
        result.accuracyLevel = 1;
        return result;
    }

    private static LocationSample copy(LocationSample sample) {
        LocationSample result = new LocationSample();
        result.flags = sample.flags;
        result.longitude = sample.longitude;
        result.latitude = sample.latitude;
        result.altitude = sample.altitude;
        result.source = sample.source;
        result.bearing = sample.bearing;
        result.accuracy = sample.accuracy;
        result.speed = sample.speed;
        result.accuracyLevel = sample.accuracyLevel;
        result.time = sample.time;
        result.stale = sample.stale;
        return result;
    }
}
