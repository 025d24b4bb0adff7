/*
 * Holds one venue's settings for showing its map: identity, bounds, centre, floors and areas, zoom
 * limits, access strings, map type, several distance and count thresholds and the raw venue JSON.
 * Every member is a plain field with a getter and setter, and nothing is derived or checked. Lists
 * and the JSON object are stored and returned as the same instances the caller passed.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * To get Venue information
 */
public class VenueInfo {

    /**
     * Like mapToken, iaKey, iaVenue and mapType, this starts as an empty string rather than null;
     * venueName has no default and is null until set.
     */
    private String iaSecret = "";

    private int venueID;
    private String venueName;
    private LatLngBounds latLngBounds;

    /**
     * Starts as an empty list, unlike mapAreas and boundLatLngs, which stay null until their
     * setters run.
     */
    private ArrayList<FloorInfo> floors = new ArrayList<FloorInfo>();
    private ArrayList<MapArea> mapAreas;
    private LatLng center;

    private String mapToken = "";
    private String iaKey = "";
    private String iaVenue = "";

    private int minZoom;
    private int maxZoom;
    /**
     * Starts at -99 and keeps that value until setDefaultFloor is called.
     */
    private int defaultFloor = -99;

    private ArrayList<LatLng> boundLatLngs;
    private String mapType = "";

    /**
     * These four thresholds default to 0, as do venueID, minZoom and maxZoom, until their setters
     * run.
     */
    private int minAccuracy, rerouteDistance, stabilizedDistance, maxStabilizedCount;
    private JSONObject venueObject;
    /**
     * Starts at -1 until setFocusBuildingID is called; loadGoogleBaseMap starts false.
     */
    private int focusBuildingID = -1;
    private boolean loadGoogleBaseMap = false;

    /**
     * This accessor and getIAKey spell the prefix in capitals, while iaVenue uses getIaVenue.
     */
    public String getIASecret() {
        return iaSecret;
    }

    public void setIASecret(String iaSecret) {
        this.iaSecret = iaSecret;
    }

    public int getVenueID() {
        return venueID;
    }

    public void setVenueID(int venueID) {
        this.venueID = venueID;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    /**
     * Returns the held list itself, so a caller adding floors changes this venue's list.
     */
    public ArrayList<FloorInfo> getFloors() {
        return floors;
    }

    public void setFloors(ArrayList<FloorInfo> floors) {
        this.floors = floors;
    }

    public ArrayList<MapArea> getMapAreas() {
        return mapAreas;
    }

    public void setMapAreas(ArrayList<MapArea> mapAreas) {
        this.mapAreas = mapAreas;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public String getMapToken() {
        return mapToken;
    }

    public void setMapToken(String mapToken) {
        this.mapToken = mapToken;
    }

    public String getIAKey() {
        return iaKey;
    }

    public void setIAKey(String iaKey) {
        this.iaKey = iaKey;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setBoundLatLngs(ArrayList<LatLng> boundLatLngs) {
        this.boundLatLngs = boundLatLngs;
    }

    public ArrayList<LatLng> getBoundLatLngs() {
        return boundLatLngs;
    }

    public String getIaVenue() {
        return iaVenue;
    }

    public void setIaVenue(String iaVenue) {
        this.iaVenue = iaVenue;
    }

    public void setDefaultFloor(int defaultFloor) {
        this.defaultFloor = defaultFloor;
    }

    public int getDefaultFloor() {
        return defaultFloor;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public int getMinAccuracy() {
        return minAccuracy;
    }

    public int getRerouteDistance() {
        return rerouteDistance;
    }

    public void setMinAccuracy(int minAccuracy) {
        this.minAccuracy = minAccuracy;
    }

    public void setRerouteDistance(int rerouteDistance) {
        this.rerouteDistance = rerouteDistance;
    }

    public int getStabilizedDistance() {
        return stabilizedDistance;
    }

    public int getMaxStabilizedCount() {
        return maxStabilizedCount;
    }

    public void setStabilizedDistance(int stabilizedDistance) {
        this.stabilizedDistance = stabilizedDistance;
    }

    public void setMaxStabilizedCount(int maxStabilizedCount) {
        this.maxStabilizedCount = maxStabilizedCount;
    }

    /**
     * Stores the JSON in venueObject, the field that getVenueObject returns; there is no setter
     * under that name.
     */
    public void setVenueData(JSONObject venueData) {
        venueObject = venueData;
    }

    public JSONObject getVenueObject() {

        return venueObject;
    }

    public void setFocusBuildingID(int buildingID) {
        focusBuildingID = buildingID;
    }

    public int getFocusBuildingID() {
        return focusBuildingID;
    }

    public boolean getLoadGoogleBaseMap() {
        return loadGoogleBaseMap;
    }

    public void setLoadGoogleBaseMap(boolean loadGoogleBaseMap) {
        this.loadGoogleBaseMap = loadGoogleBaseMap;
    }
}
