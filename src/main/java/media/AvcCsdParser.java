/*
 * Pulls the H.264 sequence parameter set out of a MediaFormat's csd-0: the buffer is copied, its
 * Annex B start code is skipped, and the NAL header byte is checked before the rest is returned as
 * a slice.
 */
package media;

import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvcCsdParser {

    private static final byte[] LONG_START_CODE = new byte[] { 0,0,0,1 };
    private static final byte[] SHORT_START_CODE = new byte[] { 0,0,1 };

    public static ByteBuffer getSpsBuffer(MediaFormat format) {

        // SPS must start with the start code followed by a NAL type byte.
        ByteBuffer csd0 = format.getByteBuffer("csd-0").asReadOnlyBuffer();
        // The copy is read through a read-only view, so the format's own buffer keeps its
        // position.
        ByteBuffer csd0dup = ByteBuffer.allocate(csd0.limit()).order(csd0.order());
        csd0dup.put(csd0);
        ((Buffer) csd0dup).flip();

        skipStartCode(csd0dup);

        byte type = csd0dup.get();
        // Each accepted byte has NAL type 7 (SPS) in its low five bits, with nal_ref_idc 3, 1 or
        // 2.
        if(type != (byte) 0x67 &&
                type != (byte) 0x27 &&
                type != (byte) 0x47) {
            throw new IllegalStateException("Got non SPS NAL data.");
        }

        // Example: csd-0 of 00 00 00 01 67 42 ... returns a buffer starting at 42; the header byte
        // is not included.
        return csd0dup.slice();
    }

    /**
     * Leaves data positioned after a 3-byte 00 00 01 or a 4-byte 00 00 00 01 code. Example: 00 00
     * 00 01 fails the 3-byte check on 00 00 00, then matches once the fourth byte is read. Too few
     * bytes raise BufferUnderflowException.
     */
    private static void skipStartCode(ByteBuffer data) {
        byte[] shortCode = new byte[3];
        data.get(shortCode);
        if(Arrays.equals(shortCode, SHORT_START_CODE)) {
            return;
        }

        byte[] longCode = Arrays.copyOf(shortCode, 4);
        longCode[3] = data.get();
        if(Arrays.equals(longCode, LONG_START_CODE)) {
            return;
        }

        throw new IllegalStateException("AVC NAL start code not found in csd.");
    }

}
