/*
 * Judges one source's samples for FusionFilter: the accuracy gate, speed plausibility and the
 * variance a sample contributes.
 */
package filter;

/**
 * What one source's samples may be: SignalFilter(maxAccuracy, topSpeed, accuracyFloor) — a sample
 * whose accuracy (m) is above maxAccuracy is rejected, so is one that would need more than
 * topSpeed (m/s) to reach from the estimate, and a sample's variance is its accuracy floored at
 * accuracyFloor (m), squared.
 */
public class SignalFilter {
    final double maxAccuracy;
    final double topSpeed;
    final double accuracyFloor;

    public SignalFilter(double maxAccuracy, double topSpeed, double accuracyFloor) {
        this.maxAccuracy = maxAccuracy;
        this.topSpeed = topSpeed;
        this.accuracyFloor = accuracyFloor;
    }

    boolean tooInaccurate(double accuracy) {
        return accuracy > maxAccuracy;
    }

    boolean tooFast(double metres, double seconds) {
        // With topSpeed 30, moving 100 m in 2 s exceeds the 60 m allowed, so the sample is too
        // fast.
        return metres > topSpeed * seconds;
    }

    double variance(double accuracy) {
        // A sample cannot claim more precision than the floor allows: accuracy 3 with a floor of 5
        // gives variance 25, not 9.
        double deviation = Math.max(accuracy, accuracyFloor);
        return deviation * deviation;
    }
}
