/*
 * Extends Android's Location with track data taken from an EventContext: confidence, track id,
 * address, main, sub and current place, tags, nearby places and source. Instances are built from a
 * Bundle holding the serialized EventContext bytes, from an EventContext directly, or from a plain
 * Location. The first two use the provider "WZ". Nearby places are turned into Geofence entries at
 * construction, while getFirstPoint and getLastPoint build Geofence values from the main and sub
 * place on each call.
 */
package location.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.SerializationUtils;

import locationreport.AddressInfo;
import locationreport.EventContext;
import locationreport.NearbyPlace;
import locationreport.Place;
import locationreport.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcels carry only Location's own fields. writeToParcel adds nothing, so confidence, track id,
 * address, places, tags and nearby places do not survive a Parcel.
 */
public final class TrackLocation extends Location implements Serializable, Cloneable {

    /**
     * Parcelable creator that Android looks up by this field name when rebuilding instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<TrackLocation> CREATOR = new TrackLocationCreator();
    /**
     * Stays 0 when no confidence was supplied; the EventContext constructor copies it only when it
     * is nonzero.
     */
    private float confidence = 0;
    private List<TrackTag> tags;
    private List<Geofence> nearbyPlaces;
    private String trackId = "";
    /**
     * Starts as a fresh AddressInfo, and constructors replace it only with a non-null address.
     */
    private AddressInfo address = new AddressInfo();
    private Place mainPlace;
    private Place subPlace;
    /**
     * Only the Bundle constructor sets place and subPlace, so both stay null for the other
     * construction paths.
     */
    private Place place;
    private String source;



    @Override
    public TrackLocation clone(){
        // The copy keeps only Location's fields. Track id, address, places, tags and nearby places
        // go back to their defaults.
        Location loc=null;
        try {
            loc= (Location)super.clone();
        } catch (Throwable ignore) {
        }
        return new TrackLocation(loc);
    }


    /**
     * 获取当前位置标识对象名称
     */
    public String getEntityName() {
        // The name comes from the supplied address, or from the default AddressInfo when none was
        // given.
        if (address != null) {
            return address.name;
        }

        return "";
    }

    /**
     * Returns null when there is no main place or when building the Geofence throws. A missing
     * category gives id 0 and name "". Each call returns a new Geofence.
     */
    public Geofence getFirstPoint() {
        try {
            if (mainPlace != null) {

                return new Geofence(mainPlace.id, mainPlace.name, mainPlace.category == null ? 0 : mainPlace.category.id, mainPlace.category == null ? "" : mainPlace.category.name, mainPlace.type);
            }
        }catch(Throwable t){
            return null;
        }

        return null;
    }

    /**
     * Works the same way as getFirstPoint, but uses subPlace, which only the Bundle constructor
     * fills.
     */
    public Geofence getLastPoint() {
        try {
            if (subPlace != null) {
                return new Geofence(subPlace.id, subPlace.name, subPlace.category == null ? 0 : subPlace.category.id, subPlace.category == null ? "" : subPlace.category.name, subPlace.type);
            }
        }catch (Throwable t){
            return null;
        }
        return null;
    }

    /**
     * These getters only delegate to Location.
     */
    @Override
    public float getAccuracy() {
        return super.getAccuracy();
    }

    @Override
    public double getAltitude() {
        return super.getAltitude();
    }

    @Override
    public float getBearing() {
        return super.getBearing();
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public String getProvider() {
        return super.getProvider();
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * The EventContext is deserialized from the byte array under "BUNDLE_TRACK_BYTE_ARRAY". If
     * that yields null, only the provider is set. Unlike the EventContext constructor, nothing
     * here catches exceptions.
     */
    public TrackLocation(Bundle bundle) {
        super("WZ");
        EventContext track = SerializationUtils.deserialize(bundle.getByteArray("BUNDLE_TRACK_BYTE_ARRAY"), EventContext.class);
        if (track != null) {
            this.trackId = track.id;
            if (track.location != null) {

                if (track.location.position != null) {
                    // Position values, including bearing from heading, speed from velocity,
                    // accuracy and confidence, are copied only when coordinates are present.
                    if (track.location.position.coordinates != null) {
                        setLatitude(track.location.position.coordinates.latitude);
                        setLongitude(track.location.position.coordinates.longitude);
                        setAltitude(track.location.position.coordinates.altitude);
                        setBearing((float) track.location.position.heading);
                        setSpeed((float) track.location.position.velocity);
                        // A zero position timestamp falls back to the location timestamp: position
                        // 0 and location 5000 gives time 5000, while position 7000 gives 7000.
                        setTime(track.location.position.timestamp == 0 ? (track.location.timestamp) : track.location.position.timestamp);
                        setAccuracy((float) track.location.position.accuracy);
                        this.confidence = (float) track.location.position.confidence;
                    }
                }


                if (track.location.address != null) {
                    this.address = track.location.address;
                }

                if (track.location.mainPlace != null) {
                    this.mainPlace = track.location.mainPlace;
                }
                if (track.location.subPlace != null) {
                    this.subPlace = track.location.subPlace;
                }

                if (track.location.place != null) {
                    this.place = track.location.place;
                }

                // Tags belong to the track but are read inside the location check, so a track
                // without a location yields no tags.
                if (track.tags != null && track.tags.size() > 0) {
                    this.tags=new ArrayList<>();
                    for (Tag t : track.tags) {
                        tags.add(new TrackTag(t.id,t.name));
                    }
                }


                if (track.location.nearbyPlaces != null && track.location.nearbyPlaces.size() > 0) {

                    this.nearbyPlaces = new ArrayList<>();

                    for (NearbyPlace p : track.location.nearbyPlaces) {
                        // Nearby places get an empty id and take the first category's id and name,
                        // or 0 and "" when there are no categories.
                        this.nearbyPlaces.add(new Geofence("", p.name, p.categories!=null&&p.categories.size()>0?p.categories.get(0).id:0, p.categories!=null&&p.categories.size()>0?p.categories.get(0).name:"", p.type));
                    }
                }
                this.source=track.source;
            }
        }

    }


    /**
     * Copies only Location's fields, so every track field keeps its default; clone relies on this.
     */
    public TrackLocation(Location location) {
        super(location);
    }

    /**
     * A null context or a null location leaves only the provider set. Any exception stops the
     * copy, keeping the fields set so far and defaults for the rest. Bearing, speed, tags,
     * subPlace and place are not copied on this path.
     */
    public TrackLocation(EventContext loc) {
        super("WZ");
        if (loc == null) return;
        try {

            if (loc.location == null) return;
            if (loc.location.address!= null) {
                this.address = loc.location.address;
            }

            if (loc.location.mainPlace != null) {

                this.mainPlace = loc.location.mainPlace;
            }

            if (loc.location.position != null) {
                // Confidence and accuracy are copied when nonzero, even without coordinates,
                // unlike the Bundle path.
                if (loc.location.position.confidence != 0)
                    this.confidence = (float) loc.location.position.confidence;

                if (loc.location.position.accuracy != 0)
                    this.setAccuracy((float)loc.location.position.accuracy);

                if (loc.location.position.coordinates != null) {
                    this.setLongitude(loc.location.position.coordinates.longitude);
                    this.setLatitude(loc.location.position.coordinates.latitude);
                    this.setAltitude(loc.location.position.coordinates.altitude);
                }

                // Time is set whenever a position exists, even if it has no coordinates, and uses
                // the same fallback as the Bundle constructor.
                this.setTime(loc.location.position.timestamp == 0 ? loc.location.timestamp : loc.location.position.timestamp);

                }
            // An empty id keeps trackId as "".
            if (!TextUtils.isEmpty(loc.id)) {
                this.trackId = loc.id;
            }
            if (loc.location.nearbyPlaces != null && loc.location.nearbyPlaces.size() > 0) {
                this.nearbyPlaces = new ArrayList<>();
                for (int i = 0; i < loc.location.nearbyPlaces.size(); i++) {
                    NearbyPlace place = loc.location.nearbyPlaces.get(i);
                    // Mapping matches the Bundle constructor: empty id, and the first category or
                    // 0 and "".
                    Geofence g = new Geofence("", place.name, place.categories!=null&&place.categories.size()>0?place.categories.get(0).id:0,place.categories!=null&&place.categories.size()>0?place.categories.get(0).name:"", place.type);
                    nearbyPlaces.add(g);
                }
            }

            // source is copied as given, including null.
            this.source=loc.source;

        } catch (Throwable ignored) {
        }
    }
}
