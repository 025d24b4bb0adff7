/*
 * Holds a zone's id, floor, outline points and offers, all fixed by the constructor and only read
 * afterwards.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/*
 * PromoZone
 */
public class PromoZone {

    private int floor;
    private ArrayList<LatLng> coordinates;
    private ArrayList<Offer> offers;
    private String id;

    /**
     * Takes the id first, and getZoneId is its only reader; the two lists are kept as passed
     * rather than copied.
     */
    public PromoZone(String id, int floor, ArrayList<LatLng> coordinates, ArrayList<Offer> offers) {
        this.floor = floor;
        this.coordinates = coordinates;
        this.offers = offers;
        this.id = id;
    }

    public String getZoneId() {
        return id;
    }

    public int getFloor() {
        return floor;
    }

    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }
}
