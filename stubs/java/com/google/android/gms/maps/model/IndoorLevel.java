/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps.model;

/** A level of an indoor building; activating it makes it the building's active level. */
public final class IndoorLevel {
    private final String name;
    IndoorBuilding building;

    public IndoorLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void activate() {
        building.activeLevelIndex = building.levels.indexOf(this);
    }
}
