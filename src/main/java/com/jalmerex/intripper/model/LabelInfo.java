/*
 * Immutable description of one label: its text, integer level, starting zoom, visibility flag,
 * centroid, rotation and text size. All of these are fixed by the constructor and read back
 * through getters.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * LabelInfo Class
 * 
 */

public class LabelInfo
{
    private String name;
    private int level;
    private float startZoom;
    private boolean showLabel;
    private LatLng Centroid;
    private float rotate;
    private int textSize;

    /**
     * Arguments are stored as given with no range checks; a null Centroid is kept and returned as
     * null.
     */
    public LabelInfo(String name,int level,float startZoom,boolean showLabel, LatLng Centroid,float rotate,int textSize){
    	this.name=name;
    	this.level=level;
    	this.startZoom=startZoom;
    	this.showLabel=showLabel;
    	this.Centroid=Centroid;
    	this.rotate=rotate;
    	this.textSize=textSize;
    }
	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public float getStartZoom() {
		return startZoom;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public LatLng getCentroid() {
		return Centroid;
	}

	public float getRotate() {
		return rotate;
	}
	public int getTextSize() {
		return textSize;
	}

	
    
}
