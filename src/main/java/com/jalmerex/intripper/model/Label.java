/*
 * Immutable pairing of a map Marker with the zoom, label text, centroid and rotation given when it
 * was made. It has no setters, so changing any value means building a new Label.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Label Class 
 */

public class Label
{
    private float zoom;
    /**
     * The Marker is stored under the name label, and getLabel returns that Marker itself.
     */
    private Marker label;
    private String labelName;
    private LatLng centroid;
    private float markerRotation;

    public Label(Marker label, float zoom, String labelName,LatLng centroid,float markerRotation)
    {
        this.zoom = zoom;
        this.label = label;
        this.labelName = labelName;
        this.centroid = centroid;
        this.markerRotation=markerRotation;
       
    }

    public float getZoom()
    {
        return zoom;
    }

    public Marker getLabel()
    {
        return label;
    }

    public String getLabelName()
    {
        return labelName;
    }

    public LatLng getCentroid(){
    	return centroid;
    }

    public float getMarkerRotation()
    {
        return this.markerRotation;
    }
    
}
