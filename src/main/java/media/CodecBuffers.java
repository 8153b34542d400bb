/*
 * Hides the MediaCodec buffer API split at Lollipop. Below it, the input and output arrays are
 * fetched once and indexed. From Lollipop on, each index is fetched from the codec on demand and
 * the arrays stay null.
 */
package media;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CodecBuffers {

    private final MediaCodec codec;
    private final ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    public CodecBuffers(MediaCodec codec) {

        this.codec = codec;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } else {
            outputBuffers = null;
            inputBuffers = null;
        }

    }

    public ByteBuffer getInputBuffer(int index) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            // Clearing resets position to 0 and limit to capacity, so the caller writes from the
            // start of the cached buffer.
            ByteBuffer in = inputBuffers[index];
            ((Buffer) in).clear();
            return in;
        }

    }

    public ByteBuffer getOutputBuffer(int index) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return outputBuffers[index];
        }

    }


    /**
     * Only matters below Lollipop, where the cached output array goes stale if the codec replaces
     * its output buffers; the input array is never refreshed.
     */
    public void refreshOutputBuffers() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            outputBuffers = codec.getOutputBuffers();
        }

    }


}
