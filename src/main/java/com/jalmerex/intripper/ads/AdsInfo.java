/*
 * Holds the data for one advertisement: title, texts, image URL, ids, section, expiry, floor, x
 * and y location, and a map area. Getters are public, while setters are protected, so only classes
 * in this package or subclasses fill it. Strings start empty and numeric fields start at zero, so
 * an unset field reads as an empty string or 0 rather than null. mapArea stays null until it is
 * set.
 */
package com.jalmerex.intripper.ads;

import com.jalmerex.intripper.model.MapArea;

public class AdsInfo {
    private String adTitle = "";
    private long adID = 0;
    private String adText = "";
    private String adDesc = "";
    private String adImageURL = "";
    private long sectionID = 0;
    private String sectionName = "";
    private String adClaim = "";
    /**
     * Written by setAdExpiary and read by getAdExpiry.
     */
    private long adExpiry = 0;
    /**
     * Held as a long, not a boolean; nothing here interprets its value.
     */
    private long isTimeBound = 0;
    private long adCategoryID = 0;
    private String adGroupName = "";
    private int floor;
    /**
     * adXLocation and adYLocation are stored as given; nothing in this class relates them to floor
     * or mapArea.
     */
    private long adXLocation = 0;
    private long adYLocation = 0;
    private long adNumber = 0;
    private String adTerm = "";
    /**
     * The only object field without a default, so getMapArea returns null until setMapArea has
     * been called.
     */
    private MapArea mapArea;

    public int getFloor() {
        return floor;
    }
    public String getAdTitle() {
        return adTitle;
    }
    public long getAdID() {
        return adID;
    }
    public long getIsTimeBound() {
        return isTimeBound;
    }
    public long getAdCategoryID() {
        return adCategoryID;
    }
    public long getAdExpiry() {
        return adExpiry;
    }
    public long getAdNumber() {
        return adNumber;
    }
    public long getAdXLocation() {
        return adXLocation;
    }
    public long getAdYLocation() {
        return adYLocation;
    }
    public long getSectionID() {
        return sectionID;
    }
    public MapArea getMapArea() {
        return mapArea;
    }
    public String getAdClaim() {
        return adClaim;
    }
    public String getAdDesc() {
        return adDesc;
    }
    public String getAdGroupName() {
        return adGroupName;
    }
    public String getAdImageURL() {
        return adImageURL;
    }
    public String getAdTerm() {
        return adTerm;
    }
    public String getAdText() {
        return adText;
    }
    public String getSectionName() {
        return sectionName;
    }

    /**
     * Each setter stores its argument as given, with no validation or copying.
     */
    protected void setFloor(int floor) {this.floor = floor;}
    protected void setAdTitle(String adTitle) { this.adTitle = adTitle;  }
    protected void setIsTimeBound(long isTimeBound) {this.isTimeBound = isTimeBound;  }
    protected void setMapArea(MapArea mapArea) {this.mapArea = mapArea; }
    protected void setAdCategoryID( long adCategoryID) {this.adCategoryID = adCategoryID; }
    protected void setAdClaim( String adClaim) {this.adClaim = adClaim; }
    protected void setAdDesc(String adDesc) { this.adDesc = adDesc;}
    /**
     * The parameter name differs from the field, but this setter writes adExpiry.
     */
    protected void setAdExpiary(long adExpiary) {this.adExpiry = adExpiary;  }
    protected void setAdGroupName(String adGroupName) { this.adGroupName = adGroupName;}
    protected void setAdID(long AdID) {this.adID = AdID; }
    protected void setAdImageURL(String adImageURL) { this.adImageURL = adImageURL;}
    protected void setAdNumber(long adNumber) {this.adNumber = adNumber;}
    protected void setAdTerm(String adTerm) {this.adTerm = adTerm; }
    protected void setAdText(String adText) {this.adText = adText;}
    protected void setAdXLocation(long adXLocation) {this.adXLocation = adXLocation;    }
    protected void setAdYLocation(long adYLocation) {this.adYLocation = adYLocation;}
    protected void setSectionID(long sectionID) { this.sectionID = sectionID;}
    protected void setSectionName(String sectionName) { this.sectionName = sectionName;}

}
