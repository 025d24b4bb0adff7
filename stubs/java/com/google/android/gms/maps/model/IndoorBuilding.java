/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An indoor building as Google's own indoor data gives it. Its hash code is Google's building
 * number, and getLevels lists the levels from the top down in a new list each call.
 */
public final class IndoorBuilding {
    private final int buildingNumber;
    final List<IndoorLevel> levels;
    int activeLevelIndex = -1;

    public IndoorBuilding(int buildingNumber, List<IndoorLevel> levels) {
        this.buildingNumber = buildingNumber;
        this.levels = new ArrayList<>(levels);
        for (IndoorLevel level : levels) level.building = this;
    }

    public List<IndoorLevel> getLevels() {
        return new ArrayList<>(levels);
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndoorBuilding && ((IndoorBuilding) o).buildingNumber == buildingNumber;
    }

    @Override
    public int hashCode() {
        return buildingNumber;
    }
}
