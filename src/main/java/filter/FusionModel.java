/*
 * Holds the per-source signal and noise settings, plus the shared gain floor and default accuracy
 * that FusionFilter reads for each sample; configure on the filter changes the last two in place.
 */
package filter;

/**
 * The sources joined: FusionModel(gpsSignal, networkSignal, gpsNoise, networkNoise, minGain,
 * defaultAccuracy) — source 1 is GPS and any other source network; every accepted sample
 * pulls the estimate by at least minGain, and a sample that carries no accuracy counts as
 * defaultAccuracy (m).
 */
public class FusionModel {
    final SignalFilter gpsSignal;
    final SignalFilter networkSignal;
    final NoiseModel gpsNoise;
    final NoiseModel networkNoise;
    double minGain;
    double defaultAccuracy;

    public FusionModel(SignalFilter gpsSignal, SignalFilter networkSignal, NoiseModel gpsNoise, NoiseModel networkNoise, double minGain, double defaultAccuracy) {
        this.gpsSignal = gpsSignal;
        this.networkSignal = networkSignal;
        this.gpsNoise = gpsNoise;
        this.networkNoise = networkNoise;
        this.minGain = minGain;
        this.defaultAccuracy = defaultAccuracy;
    }

    SignalFilter signal(int source) {
        return source == 1 ? gpsSignal : networkSignal;
    }

    NoiseModel noise(int source) {
        return source == 1 ? gpsNoise : networkNoise;
    }

    double accuracy(double accuracy) {
        // NaN, zero or negative accuracy means none was given, so defaultAccuracy stands in; with
        // defaultAccuracy 50, a sample with accuracy 0 counts as 50 m.
        return Double.isNaN(accuracy) || accuracy <= 0 ? defaultAccuracy : accuracy;
    }
}
