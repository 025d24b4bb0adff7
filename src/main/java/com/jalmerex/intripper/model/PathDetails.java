/*
 * Holds one path coordinate with its floor and, optionally, its building.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Property holder for path coordinates and uses in rending map path
 * 
 */
public class PathDetails
{
    private LatLng pathLatlng;

    private int floor;

    private int building;

    /**
     * Leaves building at the int default of 0, whereas PathPolyline and PathPolylineOptions
     * default it to -99.
     */
    public PathDetails(LatLng pathLatlng, int floor)
    {
        this.pathLatlng = pathLatlng;
        this.floor = floor;
    }

    public PathDetails(LatLng pathLatlng, int floor,int building)
    {
        this.pathLatlng = pathLatlng;
        this.floor = floor;
        this.building=building;
    }

    public LatLng getPathLatlng()
    {
        return pathLatlng;
    }

    public int getFloor()
    {
        return floor;
    }
    
    public int getBuilding(){
        return building;
    }
}
