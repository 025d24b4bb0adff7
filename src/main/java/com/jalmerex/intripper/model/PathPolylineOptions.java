/*
 * Holds the inner and outer PolylineOptions for one floor's part of a path, with floor and
 * building, all fixed by the constructor.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * PathPolylineOptions Holder for Polyline properties
 * 
 */
public class PathPolylineOptions
{
    private PolylineOptions innerPathOptions;

    private PolylineOptions outerPathOptions;

    private int floor;

    /**
     * -99 remains when the three-argument constructor is used, as in PathPolyline.
     */
    private int building=-99;

    /**
     * Takes inner before outer, the reverse of PathPolyline's constructor, so swapping arguments
     * would swap the two path styles.
     */
    public PathPolylineOptions(PolylineOptions innerPathOptions, PolylineOptions outerPathOptions, int floor){
        this.innerPathOptions = innerPathOptions;
        this.outerPathOptions = outerPathOptions;
        this.floor = floor;
    }

    public PathPolylineOptions(PolylineOptions innerPathOptions, PolylineOptions outerPathOptions, int floor, int building){
        this.innerPathOptions = innerPathOptions;
        this.outerPathOptions = outerPathOptions;
        this.floor = floor;
        this.building = building;
    }

    public PolylineOptions getInnerPathOptions()
    {
        return innerPathOptions;
    }

    public PolylineOptions getOuterPathOptions()
    {
        return outerPathOptions;
    }

    public int getFloor()
    {
        return floor;
    }

    public int getBuilding(){
        return this.building;
    }
}
