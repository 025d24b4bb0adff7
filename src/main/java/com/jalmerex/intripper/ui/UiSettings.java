/*
 * Holds a map's display options. It has toggles for the floor selector, accuracy circle, recenter
 * option, anchor-area highlight, area marker and label logos, plus colors, a stroke width and
 * drawable ids for the location dot and facility icons. The constructor loads the colors and the
 * dot image from app resources, while the icon ids and toggles start from field initializers.
 * Values are changed through the setters and read back through the getters. Of all the setters,
 * only setLabelHighlightStrokeWidth checks its input.
 */
package com.jalmerex.intripper.ui;

import android.content.Context;
import android.util.Log;

import com.jalmerex.intripper.R;

public class UiSettings {

    /**
     * Used only by initDefaultSettings to resolve color resources.
     */
    private Context context;

    /**
     * These two toggles start on; all the toggles declared below start off.
     */
    private boolean enableFloorSelector = true;
    private boolean showBlueDotAccuracy = true;

    /**
     * These hold resolved color ints returned by getColor, not resource ids.
     */
    private int accuracyRadiusColor;
    private int anchorAreaColor;
    private int anchorAreaStrokeColor;

    /**
     * Unlike the color fields, this holds a drawable resource id.
     */
    private int blueDotImageResource;

    private int labelColor;
    private int labelHighlightColor;
    /**
     * Defaults to 10, and the setter rejects negative values.
     */
    private int labelHighlightStrokeWidth;
    private boolean loadLabelLogo = false;

    private boolean enableRecenterOption = false;
    private boolean enableAnchorArea = false;
    private boolean showAreaHighlightMarker = false;

    /**
     * The icon defaults come from field initializers, not from initDefaultSettings, so they are
     * set even if that method fails.
     */
    private int elevatorIconDrawable = R.drawable.elevator;
    private int escalatorIconDrawable = R.drawable.escalator;
    private int mensRestroomIconDrawable = R.drawable.male_restroom;
    private int womensRestroomIconDrawable = R.drawable.female_restroom;
    private int familyRestroomIconDrawable = R.drawable.family_restroom;
    private int infoCenterIconDrawable = R.drawable.info_desk;
    private int handicapRestroomIconDrawable = R.drawable.handicap;
    private int restroomIconDrawable = R.drawable.ic_restroom;

    private static final String TAG = "UiSettings";

    public boolean isBlueDotAccuracyShown() {
        return showBlueDotAccuracy;
    }

    public void setShowBlueDotAccuracy(boolean showBlueDotAccuracy) {
        this.showBlueDotAccuracy = showBlueDotAccuracy;
    }

    public int getBlueDotImageResource() {
        return blueDotImageResource;
    }

    public void setBlueDotImageResource(int blueDotImageResource) {
        this.blueDotImageResource = blueDotImageResource;
    }

    /**
     * Defaults are loaded during construction, so any setter called afterwards overrides them.
     */
    public UiSettings(Context context) {
        this.context = context;
        initDefaultSettings();
    }

    public boolean isFloorSelectorEnabled() {
        return enableFloorSelector;
    }

    public void setEnableFloorSelector(boolean enableFloorSelector) {
        this.enableFloorSelector = enableFloorSelector;
    }

    public int getAccuracyRadiusColor() {
        return accuracyRadiusColor;
    }

    public void setAccuracyRadiusColor(int accuracyRadiusColor) {
        this.accuracyRadiusColor = accuracyRadiusColor;
    }

    public boolean isEnableRecenterOption() {
        return enableRecenterOption;
    }

    public void setEnableRecenterOption(boolean enableRecentreOption) {
        this.enableRecenterOption = enableRecentreOption;
    }

    public boolean isLoadLabelLogo() {
        return loadLabelLogo;
    }

    public void setLoadLabelLogo(boolean loadLabelLogo) {
        this.loadLabelLogo = loadLabelLogo;
    }

    // Initializes the Theme Settings with default values
    private void initDefaultSettings() {
        // The assignments run in order inside one try block. If, for example, the anchor area
        // color lookup throws, blueDotImageResource and accuracyRadiusColor are already set, but
        // anchorAreaStrokeColor, labelColor, labelHighlightColor and labelHighlightStrokeWidth
        // stay 0.
        try {

            this.blueDotImageResource = R.drawable.it__user_location;
            this.accuracyRadiusColor = context.getResources().getColor(R.color.it__accuracy_radius_color);
            this.anchorAreaColor = context.getResources().getColor(R.color.intripper_anchor_area_color);
            this.anchorAreaStrokeColor = context.getResources().getColor(R.color.intripper_anchor_area_stroke_color);
            this.labelColor = context.getResources().getColor(R.color.intripper_label_color);
            // The label highlight takes its default from the path arrow color resource, not from a
            // label-specific one.
            this.labelHighlightColor = context.getResources().getColor(R.color.intripper_path_arrow_color);
            // A fixed default that is not read from resources.
            this.labelHighlightStrokeWidth = 10;

        }
        catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * The getter and setter names differ from the backing field enableAnchorArea.
     */
    public boolean isEnableHighlightAnchorArea() {
        return enableAnchorArea;
    }

    public void setEnableHighlightAnchorArea(boolean enableAnchorArea) {
        this.enableAnchorArea = enableAnchorArea;
    }

    public int getAnchorAreaColor() {
        return anchorAreaColor;
    }

    public void setAnchorAreaColor(int anchorAreaColor) {
        this.anchorAreaColor = anchorAreaColor;
    }

    public void setAnchorAreaStrokeColor(int anchorAreaStrokeColor) {
        this.anchorAreaStrokeColor = anchorAreaStrokeColor;
    }

    public int getAnchorAreaStrokeColor() {
        return this.anchorAreaStrokeColor;
    }

    /**
     * Independent of enableAnchorArea; setting one leaves the other unchanged.
     */
    public void setShowAreaHighlightMarker(boolean showAreaHighlightMarker) {
        this.showAreaHighlightMarker = showAreaHighlightMarker;
    }

    public boolean isShowAreaHighlightMarker() {
        return this.showAreaHighlightMarker;
    }

    // Icon drawables
    public void setElevatorIconDrawable(int elevatorDrawableID) {
        this.elevatorIconDrawable = elevatorDrawableID;
    }

    public int getElevatorIconDrawable() {
        return this.elevatorIconDrawable;
    }

    public void setEscalatorIconDrawable(int escalatorDrawableID) {
        this.escalatorIconDrawable = escalatorDrawableID;
    }

    public int getEscalatorIconDrawable() {
        return this.escalatorIconDrawable;
    }

    public void setMensRestroomIconDrawable(int mensRestroomIconDrawableID) {
        this.mensRestroomIconDrawable = mensRestroomIconDrawableID;
    }

    public int getMensRestroomIconDrawable() {
        return this.mensRestroomIconDrawable;
    }

    public void setWomensRestroomIconDrawable(int womensRestroomIconDrawableID) {
        this.womensRestroomIconDrawable = womensRestroomIconDrawableID;
    }

    public int getWomensRestroomIconDrawable() {
        return this.womensRestroomIconDrawable;
    }

    public void setFamilyRestroomIconDrawable(int familyRestroomIconDrawableID) {
        this.familyRestroomIconDrawable = familyRestroomIconDrawableID;
    }

    public int getFamilyRestroomIconDrawable() {
        return this.familyRestroomIconDrawable;
    }

    public void setInfoCenterIconDrawable(int infoCenterIconDrawableID) {
        this.infoCenterIconDrawable = infoCenterIconDrawableID;
    }

    public int getInfoCenterIconDrawable() {
        return this.infoCenterIconDrawable;
    }

    public int getHandicapRestroomIconDrawable() {
        return this.handicapRestroomIconDrawable;
    }

    public void setHandicapRestroomIconDrawable(int handicapRestroomIconDrawable) {
        this.handicapRestroomIconDrawable = handicapRestroomIconDrawable;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public int getLabelHighlightColor() {
        return this.labelHighlightColor;
    }

    public void setLabelHighlightColor(int labelHighlightColor) {
        this.labelHighlightColor = labelHighlightColor;
    }

    /**
     * Defaults to ic_restroom, separate from the men's, women's, family and handicap restroom
     * icons.
     */
    public int getRestroomIconDrawable() {
        return restroomIconDrawable;
    }

    public void setRestroomIconDrawable(int restroomIconDrawable) {
        this.restroomIconDrawable = restroomIconDrawable;
    }

    public int getLabelHighlightStrokeWidth() {
        return this.labelHighlightStrokeWidth;
    }

    public void setLabelHighlightStrokeWidth(int labelHighlightStrokeWidth) {
        // Zero is accepted. A value such as -1 throws IllegalStateException and leaves the
        // previous width in place.
        if(labelHighlightStrokeWidth < 0){
            throw new IllegalStateException("Stroke width cannot be less than zero.");
        }
        this.labelHighlightStrokeWidth = labelHighlightStrokeWidth;
    }
}
