/*
 * Lengthens a block of 16-bit mono or stereo audio by interleaving random noise frames among the
 * input frames, up to the space left in the output buffer.
 */
package fd;

import java.nio.ShortBuffer;
import java.util.Random;

public class AudioInsertStretcher implements AudioStretcher {
    private static final Random random = new Random();

    @Override
    public void insert(ShortBuffer input, ShortBuffer output, int channels) {
        if(input.remaining()>=output.remaining()) throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT");
        if(channels!=1 && channels!=2) throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT. Channels:"+channels);
        int numInput = input.remaining()/channels;
        int numOutput = (int)Math.floor((output.remaining()-input.remaining())/ (double)channels);
        final int numNoise = numOutput;
        // Each ratio is the fraction of its stream still left to emit, and whichever has more left
        // emits the next frame, with input winning ties, so the noise is spread evenly. For
        // example, mono with 4 input and 6 output samples gives input, noise, input, input, noise,
        // input.
        float inputRatio = ratio(numInput,numInput), targetRatio = ratio(numOutput, numNoise);
        int n= numInput;
        while(n>0 || numOutput>0) {
            if(inputRatio>=targetRatio) {
                output.put(input.get());
                if(channels==2) output.put(input.get());
                n--;
                inputRatio = ratio(n, numInput);
            } else {
                // fill the gap with low-level random noise
                output.put(randomSample());
                if(channels==2) output.put(randomSample());
                numOutput--;
                targetRatio = ratio(numOutput,numNoise);
            }
        }
    }

    private static short randomSample() {
        return (short)random.nextInt(300);
    }

    private static float ratio(int a, int b) {
        return (a) / (float) b;
    }

}
