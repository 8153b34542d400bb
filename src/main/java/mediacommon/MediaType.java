/*
 * Distinguishes audio media from video media.
 */
package mediacommon;

public enum MediaType {
    AUDIO,
    VIDEO
}
