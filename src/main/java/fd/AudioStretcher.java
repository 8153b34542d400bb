/*
 * One operation that fills an output buffer from input samples for a given channel count.
 */
package fd;

import java.nio.ShortBuffer;

/**
 * Stretches the input samples to fill the output.
 */
public interface AudioStretcher {
    void insert(ShortBuffer input, ShortBuffer output, int channels);
}
