/*
 * Declares the callbacks a map host implements to hear about map events. They cover floor and
 * building focus changes, map and venue readiness, clicks and long clicks on the map, markers and
 * the floor list (with the MapArea involved where one applies), camera moves, store location
 * requests, and entry into or exit from floor-change regions and promo zones.
 */
package com.jalmerex.intripper.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.model.VenueInfo;

/**
 * Intripper Map Listener Interface
 * 
 */
public interface IntripperMapListener {

    public void onFloorChanged(int floor);

    public void onMapReady(GoogleMap map);

    public void onVenueInfoReady(VenueInfo venue);

    public void onFloorListItemClick(int floor);

    public void onMapClick(LatLng latlng, MapArea mapArea);

    public void onMapLongClick(LatLng latlng, MapArea mapArea);

    public void onCameraChanged(CameraPosition cameraPosition);

    public void onMarkerClicked(Marker marker, MapArea mapArea);

    /**
     * Floor-change regions and promo zones each have a paired entered and exited callback, so an
     * implementation can track presence by matching the two.
     */
    public void onFloorChangeRegionEntered();

    public void onFloorChangeRegionExited();

    public void onFloorListItemLongClick(int floor);

    public void onPromoZoneEntered(PromoZone promoZone);

    public void onPromoZoneExited(PromoZone promoZone);

    public void onLocateStore(MapArea mapArea);

    public void onFocusBuildingChanged(int newBuildingId);

}
