/*
 * Mutable holder for one floor's name, number, plan and map ids, Google sequence value, building
 * id and a buildings JSON array. Every field is set and read only through its own setter and
 * getter, with no validation.
 */
package com.jalmerex.intripper.model;

import org.json.JSONArray;

public class FloorInfo {


    private String name;
    /**
     * The int fields read as 0 and the String fields as null until their setters are called.
     */
    private int floorNumber;
    private String floorPlanId;
    private String mapId;
    private int googleSeq;
    private int buildingId;

    /**
     * Null until setBuildings is called; getBuildings hands back the stored array itself, so edits
     * to it change this object's state.
     */
    private JSONArray buildings = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(String floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public JSONArray getBuildings() {
        return buildings;
    }

    public void setBuildings(JSONArray buildings) {
        this.buildings = buildings;
    }

    public int getGoogleSeq() {
        return googleSeq;
    }

    public void setGoogleSeq(int googleSeq) {
        this.googleSeq = googleSeq;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public int getBuildingId() {
        return buildingId;
    }
}
