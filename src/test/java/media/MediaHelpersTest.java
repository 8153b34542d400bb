/*
 * Tests the media and session helpers the way their callers use them. The audio stretcher pads
 * output with low noise. The AVC codec-data parser finds the SPS. CodecBuffers gives access to a
 * codec's buffers. Also covered are the float-pair parser, the track map with one track per type,
 * the level-filtered logger, and a session checker that runs on its own thread. expectFailure
 * checks for an exact exception class, and the tests read results back through Robolectric's
 * shadow logs and codecs.
 */
package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaCodec;
import android.media.MediaFormat;

import fd.AudioInsertStretcher;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import mediacommon.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import checker.BaseChecker;
import session.SessionChecker;
import support.Host;

/**
 * The media and session helpers, each from its caller's side.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaHelpersTest {

    /**
     * Compares classes with equals, so a subclass of the expected type also fails the test. The
     * AssertionError from fail() is not an Exception, so it is not caught here and still fails the
     * test.
     */
    private static void expectFailure(Class<? extends Exception> type, Runnable call) {
        try {
            call.run();
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void stretcherKeepsEveryInputSampleAndFillsGapsWithNoise() {
        ShortBuffer input = ShortBuffer.wrap(new short[]{1000, 2000, 3000, 4000});
        ShortBuffer output = ShortBuffer.allocate(8);
        // Four mono samples into eight slots, so four noise samples must be inserted.
        new AudioInsertStretcher().insert(input, output, 1);
        List<Short> samples = new ArrayList<>();
        for (int i = 0; i < output.position(); i++) {
            samples.add(output.get(i));
        }
        // The inputs are at least 1000 and the noise stays below 300. Filtering on 1000 therefore
        // recovers exactly the inputs, in their original order.
        assertEquals(shorts(1000, 2000, 3000, 4000), samples.stream().filter(s -> s >= 1000).collect(Collectors.toList()));
        // The stretcher must fill the output completely.
        assertEquals(0, output.remaining());
        assertTrue(samples.stream().filter(s -> s < 1000).allMatch(s -> s >= 0 && s < 300));
        ShortBuffer stereo = ShortBuffer.allocate(16);
        // Three stereo frames into 16 slots (eight frames); the output must again be completely
        // full.
        new AudioInsertStretcher().insert(ShortBuffer.wrap(new short[]{1000, 1001, 2000, 2001, 3000, 3001}), stereo, 2);
        assertEquals(0, stereo.remaining());
        // Two noise samples among four inputs are spread, not left at the end.
        ShortBuffer spread = ShortBuffer.allocate(6);
        new AudioInsertStretcher().insert(ShortBuffer.wrap(new short[]{1000, 2000, 3000, 4000}), spread, 1);
        // With four inputs in six slots, the last input lands in the last slot.
        assertEquals(4000, spread.get(5));
        // An output no larger than the input is rejected.
        expectFailure(IllegalArgumentException.class, () -> new AudioInsertStretcher().insert(ShortBuffer.allocate(8), ShortBuffer.allocate(8), 1));
        // Three samples with three channels stretched into nine slots is also expected to be
        // rejected.
        expectFailure(IllegalArgumentException.class, () -> new AudioInsertStretcher().insert(ShortBuffer.allocate(3), ShortBuffer.allocate(9), 3));
    }

    private static List<Short> shorts(int... values) {
        List<Short> list = new ArrayList<>();
        for (int value : values) {
            list.add((short) value);
        }
        return list;
    }

    private static ByteBuffer sps(MediaFormat format, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        format.setByteBuffer("csd-0", ByteBuffer.wrap(data));
        // Puts the bytes in the format's csd-0 entry, then asks AvcCsdParser for the SPS in that
        // entry.
        return AvcCsdParser.getSpsBuffer(format);
    }

    @Test
    public void spsFollowsEitherStartCodeAndOtherDataIsRefused() {
        MediaFormat format = new MediaFormat();
        // A four-byte start code, then header 0x67. Its low five bits give NAL type 7, the SPS,
        // and the returned buffer begins after the header, so two bytes remain.
        ByteBuffer afterLong = sps(format, 0, 0, 0, 1, 0x67, 0x42, 0x1f);
        assertEquals(2, afterLong.remaining());
        assertEquals(0x42, afterLong.get());
        // A three-byte start code also works; 0x27 is NAL type 7 as well, so the buffer's second
        // byte is 0x1f.
        assertEquals(0x1f, sps(format, 0, 0, 1, 0x27, 0x64, 0x1f).get(1));
        // 0x68 is NAL type 8, not an SPS, so the parser refuses it.
        expectFailure(IllegalStateException.class, () -> sps(format, 0, 0, 1, 0x68, 0x01));
        // Data without a start code is refused.
        expectFailure(IllegalStateException.class, () -> sps(format, 0, 1, 2, 3, 0x67));
    }

    @Test
    public void codecBuffersHandTheCodecsBuffers() throws Exception {
        // A shadow decoder with 64-byte buffers whose transform copies input to output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        MediaCodec codec = MediaCodec.createDecoderByType("audio/raw");
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0);
        codec.start();
        CodecBuffers buffers = new CodecBuffers(codec);
        int inIndex = codec.dequeueInputBuffer(0);
        buffers.getInputBuffer(inIndex).put(new byte[]{1, 2, 3, 4});
        codec.queueInputBuffer(inIndex, 0, 4, 0, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex;
        // A negative index means no output is ready yet, so the loop polls until the copy is
        // available.
        do {
            outIndex = codec.dequeueOutputBuffer(info, 0);
        } while (outIndex < 0);
        byte[] decoded = new byte[info.size];
        buffers.getOutputBuffer(outIndex).get(decoded);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, decoded);
        codec.release();
    }

    @Test
    public void floatPairsParseAndBadTextGivesNull() {
        FloatPairParser parser = new FloatPairParser();
        // The sign of each number marks where it starts, so "+12.5-3.0" splits into 12.5 and -3.0.
        assertArrayEquals(new float[]{12.5f, -3.0f}, parser.parseFloatPair("+12.5-3.0"), 0f);
        // Text before the first sign and a trailing slash are allowed around the pair.
        assertArrayEquals(new float[]{40.7f, 74.0f}, parser.parseFloatPair("loc+40.7+74.0/"), 0f);
        assertNull(parser.parseFloatPair(null));
        // A comma separator, a null string and a malformed number all give null.
        assertNull(parser.parseFloatPair("12.5,3.0"));
        assertNull(parser.parseFloatPair("+1..2-3"));
    }

    @Test
    public void trackMapKeepsOneTrackPerType() {
        MediaTrackMap<String> tracks = new MediaTrackMap<>();
        tracks.setAudio("a1");
        // put for AUDIO replaces the track set by setAudio, so each type keeps one track.
        tracks.put(MediaType.AUDIO, "a2");
        assertEquals("a2", tracks.getAudio());
        assertFalse(tracks.hasVideo());
        MediaTrackMap<String> empty = new MediaTrackMap<>(null, null);
        // A map built from two nulls is expected to report an audio track anyway while returning
        // no video.
        assertTrue(empty.hasAudio());
        assertNull(empty.getVideo());
    }

    @Test
    public void taggedLoggerLogsAtAndAboveItsLevel() {
        TaggedLogger logger = new TaggedLogger("media");
        // The level is static and shared. Only warn and error get through level 2, and it is reset
        // to 0 before the assertion so other tests see every level.
        TaggedLogger.setMinLevel(2);
        logger.verbose("v");
        logger.info("i");
        logger.warn("w");
        logger.error("e", null);
        TaggedLogger.setMinLevel(0);
        assertEquals("[w, e]", ShadowLog.getLogsForTag("media").stream().map(item -> item.msg).collect(Collectors.toList()).toString());
    }

    @Test
    public void sessionCheckerStartsSessionsOnItsHelperThread() throws Exception {
        BaseChecker.Options options = new BaseChecker.Options();
        options.threadName = "session-helper";
        options.interval = 100;
        // Each session lasts 2000 ms and the checker polls every 100 ms.
        options.timeout = 2000;
        options.timeUnit = TimeUnit.MILLISECONDS;
        new SessionChecker(options);
        assertTrue(Host.await(() -> sessions().size() == 1, 5000));
        // The log message must name the helper thread the session was created on.
        assertTrue(sessions().get(0), sessions().get(0).endsWith(" created on session-helper"));
        // The session lives out its timeout before the next one begins.
        Thread.sleep(500);
        assertEquals(1, sessions().size());
        assertTrue(Host.await(() -> sessions().size() == 2, 5000));
        // The second session must log a different message from the first.
        assertFalse(sessions().get(0).equals(sessions().get(1)));
    }

    private static List<String> sessions() {
        // The checker logs under the tag BaseChecker, one entry per session.
        return ShadowLog.getLogsForTag("BaseChecker").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
