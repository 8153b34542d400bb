package filter;

import locationreport.MotionSample;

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
    public synchronized MotionSample filter(MotionSample sample) {
        if (sample == null) {
            return null;
        }
        SignalFilter signal = model.signal(sample.sampleCount);
        NoiseModel noise = model.noise(sample.sampleCount);
        double accuracy = model.accuracy(sample.pitch);
        if (signal.tooInaccurate(accuracy)) {
            return rejected(sample);
        }
        double elapsed = sample.magnitude - time;
        double predicted = hasEstimate ? noise.grow(variance, elapsed) : 0;
        if (!hasEstimate || noise.expired(elapsed) || Math.sqrt(predicted) > maxDeviation) {
            return start(sample, signal.variance(accuracy));
        }
        if (signal.tooFast(distance(sample), noise.interval(elapsed))) {
            if (++rejections >= maxRejections) {
                return start(sample, signal.variance(accuracy));
            }
            return rejected(sample);
        }
        double gain = Math.max(predicted / (predicted + signal.variance(accuracy)), model.minGain);
        longitude += gain * (sample.axisX - longitude);
        latitude += gain * (sample.axisY - latitude);
        variance = (1 - gain) * predicted;
        time = Math.max(time, sample.magnitude);
        rejections = 0;
        return estimate(sample);
    }

    private MotionSample start(MotionSample sample, double sampleVariance) {
        hasEstimate = true;
        longitude = sample.axisX;
        latitude = sample.axisY;
        variance = sampleVariance;
        time = sample.magnitude;
        rejections = 0;
        return estimate(sample);
    }

    private double distance(MotionSample sample) {
        double dx = (sample.axisX - longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude));
        double dy = (sample.axisY - latitude) * METRES_PER_DEGREE;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private MotionSample estimate(MotionSample sample) {
        MotionSample result = copy(sample);
        result.axisX = longitude;
        result.axisY = latitude;
        result.pitch = (float) Math.sqrt(variance);
        result.accuracyLevel = 0;
        return result;
    }

    private static MotionSample rejected(MotionSample sample) {
        MotionSample result = copy(sample);
        result.accuracyLevel = 1;
        return result;
    }

    private static MotionSample copy(MotionSample sample) {
        MotionSample result = new MotionSample();
        result.flags = sample.flags;
        result.axisX = sample.axisX;
        result.axisY = sample.axisY;
        result.axisZ = sample.axisZ;
        result.sampleCount = sample.sampleCount;
        result.bearing = sample.bearing;
        result.pitch = sample.pitch;
        result.roll = sample.roll;
        result.accuracyLevel = sample.accuracyLevel;
        result.magnitude = sample.magnitude;
        result.stale = sample.stale;
        return result;
    }
}
