/*
 * Holds one stretch of a route: its points, floor, length, text, turn direction, position index,
 * anchor and landmark strings and building id, all set and read through plain setters and getters
 * with no checks between them.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/*
 * Path Segment
 */
public class PathSegment {

    private ArrayList<LatLng> coordinates;
    private int floor;
    private double distance;
    private String instructions;
    private int walkingDirection;
    private int index;

    private String anchorPoint;
    private String landMark;

    /**
     * Starts at -99 and keeps that value until setBuildingID is called.
     */
    private int buildingID = -99;

    /**
     * The five direction codes run from 0 to 4; setWalkingDirection stores any int without
     * checking it against them, so code comparing getWalkingDirection with these relies on callers
     * having set one of them.
     */
    public static int DIRECTION_STRAIGHT = 0;
    public static int DIRECTION_LEFT = 1;
    public static int DIRECTION_RIGHT = 2;
    public static int DIRECTION_SLIGHT_LEFT = 3;
    public static int DIRECTION_SLIGHT_RIGHT = 4;


    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    public int getFloor() {
        return floor;
    }

    public double getDistance() {
        return distance;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getWalkingDirection() {
        return walkingDirection;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getCoordinates.
     */
    public void setCoordinates(ArrayList<LatLng> coordinates) {
        this.coordinates = coordinates;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setWalkingDirection(int walkingDirection) {
        this.walkingDirection = walkingDirection;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnchorPoint(String anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public String getAnchorPoint() {
        return anchorPoint;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }

    public String getLandMark() {
        return landMark;
    }

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }
}
