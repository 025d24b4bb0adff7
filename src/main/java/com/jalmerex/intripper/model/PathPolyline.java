/*
 * Keeps the outer and inner Polylines drawn for one floor's part of a path, with their floor and
 * building, fixed by the constructor.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.Polyline;

/**
 * PathPolyline Holder for Polyline properties
 * 
 */
public class PathPolyline
{

    private Polyline outerPathPolyline;
    private Polyline innerPathPolyline;

    private int floor;
    
    /**
     * -99 stays when the three-argument constructor is used, marking that no building was given.
     */
    private int building=-99;

    /**
     * Argument order is outer, then inner; PathPolylineOptions takes its two options in the
     * reverse order.
     */
    public PathPolyline(Polyline outerPathPolyline, Polyline innerPathPolyline, int floor)
    {
        this.outerPathPolyline = outerPathPolyline;
        this.innerPathPolyline = innerPathPolyline;
        this.floor = floor;
    }

    public PathPolyline(Polyline outerPathPolyline, Polyline innerPathPolyline, int floor,int building)
    {
        this.outerPathPolyline = outerPathPolyline;
        this.innerPathPolyline = innerPathPolyline;
        this.floor = floor;
        this.building = building;
    }

    public Polyline getOuterPathPolyline()
    {
        return outerPathPolyline;
    }

    public int getFloor()
    {
        return floor;
    }
    
    public int getBuilding(){
        return building;
    }

    public Polyline getInnerPathPolyline()
    {
        return innerPathPolyline;
    }



   
}
