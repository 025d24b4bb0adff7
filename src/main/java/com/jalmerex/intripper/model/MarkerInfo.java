/*
 * Holds a Marker together with an alpha value and a removal flag, all fixed by the constructor and
 * read through getters.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.Marker;

/**
 * Holder for Marker properties
 *
 */
public class MarkerInfo
{
    Marker marker;

    float alpha;

    /**
     * Package-private fields, so classes in this package can read them directly.
     */
    boolean removeMarker;

    public MarkerInfo(Marker marker, float alpha,boolean removeMarker)
    {
        this.marker = marker;
        this.alpha = alpha;
        this.removeMarker = removeMarker;
    }

    public Marker getMarker()
    {

        return marker;
    }

    public boolean isRemoveMarker()
    {
        return removeMarker;
    }

    public float getAlpha()
    {
        return alpha;
    }
    
}
