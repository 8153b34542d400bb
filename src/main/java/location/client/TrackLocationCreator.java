/*
 * Parcelable.Creator through which Android builds TrackLocation values and arrays when
 * unparcelling.
 */
package location.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * newArray returns an array of nulls of the requested length.
 */
final class TrackLocationCreator implements Parcelable.Creator<TrackLocation> {

    @Override
    public TrackLocation createFromParcel(Parcel parcel) {
        return null;
    }

    @Override
    public TrackLocation[] newArray(int i) {
        return new TrackLocation[i];
    }

}
