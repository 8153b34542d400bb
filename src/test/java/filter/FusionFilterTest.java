/*
 * Builds FusionFilter with the parameters the class comment attributes to LocationTracker and
 * feeds it Wi-Fi samples along longitude 116.4, placed a given number of metres north of latitude
 * 39.9. The tests trace how a sample is blended with the estimate, how too fast or too inaccurate
 * samples are marked and left out of the estimate, and how reset, a long gap or a run of
 * rejections makes the filter take the next sample as is.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import locationreport.LocationSample;

import org.junit.Test;

/**
 * The filter as LocationTracker builds it: gain, rejection and restart.
 */
public class FusionFilterTest {
    /**
     * Degrees of latitude per metre at 111320 m per degree; 40 m is about 3.59e-4 degrees.
     */
    private static final double METRE = 1 / 111320.0;

    private static FusionFilter trackerFilter() {
        FusionModel model = new FusionModel(new SignalFilter(500.0, 35.0, 8.0), new SignalFilter(50.0, 35.0, 4.0),
                new NoiseModel(2.0, 5.0, 600.0), new NoiseModel(0.1, 5.0, 600.0), 0.3, 5.0);
        FusionFilter filter = new FusionFilter(model, 500.0, 8);
        filter.configure(500.0, 8, 0.3, 5.0);
        return filter;
    }

    /**
     * Only the north offset, time in seconds and accuracy vary; longitude, source and flags stay
     * the same for every sample.
     */
    private static LocationSample wifi(double northMetres, double seconds, float accuracy) {
        LocationSample sample = new LocationSample();
        sample.longitude = 116.4;
        sample.latitude = 39.9 + northMetres * METRE;
        sample.time = seconds;
        sample.accuracy = accuracy;
        sample.source = 2;
        sample.flags = 315;
        return sample;
    }

    @Test
    public void sampleIsPulledTowardTheEstimateByTheGain() {
        FusionFilter filter = trackerFilter();
        LocationSample first = filter.filter(wifi(0, 1000, 30));
        // The first sample passes through unchanged, accuracy included.
        assertEquals(39.9, first.latitude, 1e-12);
        assertEquals(30f, first.accuracy, 1e-3f);
        // 40 m in 5 s is 8 m/s, and accuracyLevel 0 marks the sample as accepted.
        LocationSample second = filter.filter(wifi(40, 1005, 30));
        assertEquals(0, second.accuracyLevel);
        // Both variances near 900 m²: the gain is about one half.
        assertEquals(20.0, (second.latitude - 39.9) / METRE, 0.1);
        assertTrue(second.accuracy < 30f);
    }

    @Test
    public void implausibleSamplesAreRejectedAndLeaveTheEstimate() {
        FusionFilter filter = trackerFilter();
        filter.filter(wifi(0, 1000, 30));
        // 1000 m in 5 s is 200 m/s: it must come back with accuracyLevel 1 and flag 256.
        LocationSample tooFast = filter.filter(wifi(1000, 1005, 30));
        assertEquals(1, tooFast.accuracyLevel);
        assertTrue(tooFast.hasFlag(256));
        // An 80 m accuracy must be rejected even at the estimate's own position.
        LocationSample tooInaccurate = filter.filter(wifi(0, 1010, 80));
        assertEquals(1, tooInaccurate.accuracyLevel);
        LocationSample next = filter.filter(wifi(0, 1015, 30));
        assertEquals(0, next.accuracyLevel);
        // The estimate stays exactly at 39.9, so neither rejected sample moved it.
        assertEquals(39.9, next.latitude, 1e-12);
    }

    @Test
    public void filterStartsAfreshAfterResetLongGapOrRepeatedRejections() {
        FusionFilter filter = trackerFilter();
        filter.filter(wifi(0, 1000, 30));
        filter.reset();
        // After reset, the next sample comes back exactly as given.
        assertEquals(39.9 + 40 * METRE, filter.filter(wifi(40, 1005, 30)).latitude, 1e-12);
        // 695 s after the last sample, a point 500 m away is taken as is, not blended.
        assertEquals(39.9 + 500 * METRE, filter.filter(wifi(500, 1700, 30)).latitude, 1e-12);
        for (int i = 1; i < 8; i++) {
            // Seven samples 5000 m off, one second apart, must each be rejected.
            assertEquals(1, filter.filter(wifi(5000, 1700 + i, 30)).accuracyLevel);
        }
        LocationSample eighth = filter.filter(wifi(5000, 1708, 30));
        assertEquals(0, eighth.accuracyLevel);
        // The eighth in a row must be accepted at its raw position, so the filter starts again
        // from it.
        assertEquals(39.9 + 5000 * METRE, eighth.latitude, 1e-12);
    }
}
