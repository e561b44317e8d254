/*
 * Holds one fleet aircraft type read from a JSON object of the aircraft list, with all its figures
 * kept as strings. getFromJSONObject builds it from the service data, and the Parcel constructor
 * with writeToParcel carry it between Android components. The Parcel read and write have to list
 * the fields in the same order: id, title, index, then the eleven aircraft fields. title and index
 * are inherited from BaseObject, and getName reads title.
 */
package com.weltatix.investor.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.investor.utils.Constants;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An aircraft type of the fleet ("aircraft" list). Its title is its name.
 */
public class Aircraft extends BaseObject implements Parcelable, Serializable {

    /**
     * Fixes the serialized form's version, so a change to the fields here has to keep old
     * serialized objects in mind.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as "", so an Aircraft made by the no-argument constructor returns "" from
     * its getters rather than null.
     */
    private String id = "";
    private String numberOfAircrafts = "";
    private String seatingCapacity = "";
    private String maximumTakeoffWeight = "";
    private String wingspan = "";
    private String length = "";
    private String height = "";
    private String maximumAltitude = "";
    private String maximumCargoCapacity = "";
    private String seatingPlanImageUrl = "";
    private String flightImageUrl = "";

    public Aircraft() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
     * both methods in step, or values land in the wrong fields.
     */
    protected Aircraft(Parcel in) {
        id = in.readString();
        title = in.readString();
        // The only int in the parcel, written third; it has to be read with readInt at the same
        // spot.
        index = in.readInt();
        numberOfAircrafts = in.readString();
        seatingCapacity = in.readString();
        maximumTakeoffWeight = in.readString();
        wingspan = in.readString();
        length = in.readString();
        height = in.readString();
        maximumAltitude = in.readString();
        maximumCargoCapacity = in.readString();
        seatingPlanImageUrl = in.readString();
        flightImageUrl = in.readString();
    }

    /**
     * Reads an Aircraft; fields the JSON lacks read as "" (index 0).
     */
    public static Aircraft getFromJSONObject(JSONObject json) {
        Aircraft aircraft = new Aircraft();
        // id is kept and parcelled, though no getter here returns it.
        aircraft.id = optString(json, Constants.AIRCRAFT_ID);
        aircraft.title = optString(json, Constants.AIRCRAFT_NAME);
        // A missing or non-numeric index reads as 0, since optInt falls back to the given default.
        aircraft.index = json.optInt(Constants.AIRCRAFT_INDEX, 0);
        aircraft.numberOfAircrafts = optString(json, Constants.AIRCRAFT_NUMBER);
        aircraft.seatingCapacity = optString(json, Constants.AIRCRAFT_SEATING_CAPACITY);
        aircraft.maximumTakeoffWeight = optString(json, Constants.AIRCRAFT_MAX_TAKEOFF_WEIGHT);
        aircraft.wingspan = optString(json, Constants.AIRCRAFT_WINGSPAN);
        aircraft.length = optString(json, Constants.AIRCRAFT_LENGTH);
        aircraft.height = optString(json, Constants.AIRCRAFT_HEIGHT);
        aircraft.maximumAltitude = optString(json, Constants.AIRCRAFT_MAX_ALTITUDE);
        aircraft.maximumCargoCapacity = optString(json, Constants.AIRCRAFT_MAX_CARGO_CAP);
        aircraft.seatingPlanImageUrl = optString(json, Constants.AIRCRAFT_SEATING_PLAN_URL);
        aircraft.flightImageUrl = optString(json, Constants.AIRCRAFT_FLIGHT_IMAGE_URL);
        return aircraft;
    }

    /**
     * The aircraft name is stored in the inherited title, filled from AIRCRAFT_NAME.
     */
    public String getName() {
        return title;
    }

    public String getNumberOfAircrafts() {
        return numberOfAircrafts;
    }

    public String getSeatingCapacity() {
        return seatingCapacity;
    }

    public String getMaximumTakeoffWeight() {
        return maximumTakeoffWeight;
    }

    public String getWingspan() {
        return wingspan;
    }

    public String getLength() {
        return length;
    }

    public String getHeight() {
        return height;
    }

    public String getMaximumAltitude() {
        return maximumAltitude;
    }

    public String getMaximumCargoCapacity() {
        return maximumCargoCapacity;
    }

    public String getSeatingPlanImageUrl() {
        return seatingPlanImageUrl;
    }

    public String getFlightImageUrl() {
        return flightImageUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeString(numberOfAircrafts);
        dest.writeString(seatingCapacity);
        dest.writeString(maximumTakeoffWeight);
        dest.writeString(wingspan);
        dest.writeString(length);
        dest.writeString(height);
        dest.writeString(maximumAltitude);
        dest.writeString(maximumCargoCapacity);
        dest.writeString(seatingPlanImageUrl);
        dest.writeString(flightImageUrl);
    }

    /**
     * Android looks up this static field by name to recreate an Aircraft from a Parcel, so it has
     * to stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Aircraft> CREATOR = new Parcelable.Creator<Aircraft>() {
        @Override
        public Aircraft createFromParcel(Parcel in) {
            return new Aircraft(in);
        }

        @Override
        public Aircraft[] newArray(int size) {
            return new Aircraft[size];
        }
    };
}
