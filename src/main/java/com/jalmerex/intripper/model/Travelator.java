/*
 * Holds a travelator's name, id, floor, description and outline points, and carries them across
 * Android parcels. The Parcel constructor reads the five fields in the same order writeToParcel
 * writes them, so any added field must go into both at the same position.
 */
package com.jalmerex.intripper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/*
 * Travelator path object model
 */
public class Travelator implements Parcelable {
    private String travelmodeName = "";
    /**
     * Both getAreaBoundslatlng and getCoordinates give back this same list.
     */
    private ArrayList<LatLng> areaBoundslatlng;
    private String travelId = "";
    private int floor;
    private static final String TAG = "Travelator";
    private String description = "";

    public Travelator() {
    }

    protected Travelator(Parcel in) {
        travelmodeName = in.readString();
        // Pairs with writeTypedList below; a null list is written as a negative count and read
        // back as null.
        areaBoundslatlng = in.createTypedArrayList(LatLng.CREATOR);
        travelId = in.readString();
        floor = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(travelmodeName);
        dest.writeTypedList(areaBoundslatlng);
        dest.writeString(travelId);
        dest.writeInt(floor);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Travelator from a parcel through the protected constructor, and size
     * arrays of them.
     */
    public static final Creator<Travelator> CREATOR = new Creator<Travelator>() {
        @Override
        public Travelator createFromParcel(Parcel in) {
            return new Travelator(in);
        }

        @Override
        public Travelator[] newArray(int size) {
            return new Travelator[size];
        }
    };

    public void setTravelmodeName(String travelmodeName) {
        this.travelmodeName = travelmodeName;
    }

    public void setAreaBoundslatlng(ArrayList<LatLng> areaBoundslatlng) {
        this.areaBoundslatlng = areaBoundslatlng;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<LatLng> getAreaBoundslatlng() {
        return areaBoundslatlng;
    }

    public String getDescription() {
        return  description;
    }

    public String getTravelmodeName() {
        return travelmodeName;
    }

    /**
     * Returns the same list as getAreaBoundslatlng, under the name that PathSegment and PromoZone
     * also use for their points.
     */
    public ArrayList<LatLng> getCoordinates() {
        return areaBoundslatlng;
    }

    public String getTravelId() {
        return travelId;
    }

    public int getFloor() {
        return floor;
    }


}
