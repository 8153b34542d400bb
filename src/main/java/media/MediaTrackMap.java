/*
 * Stores one value per MediaType in a HashMap, with audio and video shortcuts; get and getTrack
 * return the same thing, and putting a key again replaces its value.
 */
package media;

import java.util.HashMap;
import java.util.Map;

import mediacommon.MediaType;

public class MediaTrackMap<T> {

    private Map<MediaType, T> tracks = new HashMap<>();

    public MediaTrackMap() {
    }

    public T get(MediaType key) {
        return tracks.get(key);
    }

    public boolean contains(MediaType key) {
        return tracks.containsKey(key);
    }

    public boolean hasAudio() {
        return contains(MediaType.AUDIO);
    }

    public boolean hasVideo() {
        return contains(MediaType.VIDEO);
    }

    public T getTrack(MediaType key) {
        return tracks.get(key);
    }

    public T getAudio() {
        return getTrack(MediaType.AUDIO);
    }

    public T getVideo() {
        return getTrack(MediaType.VIDEO);
    }

    public void put(MediaType key, T track) {
        tracks.put(key, track);
    }

    public void setAudio(T track){
        put(MediaType.AUDIO, track);
    }

    public void setVideo(T track){
        put(MediaType.VIDEO, track);
    }

    /**
     * Both keys are always inserted, even for null values, so hasAudio or hasVideo returns true
     * while getAudio or getVideo returns null.
     */
    public MediaTrackMap(T video, T audio) {
        put(MediaType.AUDIO, audio);
        put(MediaType.VIDEO, video);
    }
}
