/*
 * Records every callback, for each listener interface the tests use. Each callback appends an
 * event string and sets last to its value; a few also keep the venue, the segments or the error.
 * Callbacks can come on other threads while the test thread polls, so access to the list is
 * synchronized and the single-value fields are volatile. Queries return fresh lists, so callers
 * can iterate while new events arrive.
 */
package com.jalmerex.intripper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalmerex.intripper.ads.AdsInfo;
import com.jalmerex.intripper.listeners.IntripperAdListener;
import com.jalmerex.intripper.listeners.IntripperError;
import com.jalmerex.intripper.listeners.IntripperMapListener;
import com.jalmerex.intripper.listeners.IntripperRawSearchListener;
import com.jalmerex.intripper.listeners.PathRenderingListener;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.PathSegment;
import com.jalmerex.intripper.model.PathSegments;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.model.VenueInfo;

import java.util.ArrayList;
import java.util.List;

/** Records every callback the library makes, as "name" or "name:argument", with its last value. */
class Recorder implements IntripperMapListener, PathRenderingListener, IntripperError, IntripperRawSearchListener,
        IntripperAdListener {
    /**
     * Read and written only inside synchronized methods.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Overwritten by whichever callback comes next, so it reliably holds an event's value only
     * when nothing else fires after it.
     */
    volatile Object last;
    volatile VenueInfo venue;
    volatile PathSegments segments;
    volatile Exception error;

    synchronized void add(String event, Object value) {
        // The event and its value are set under the same lock, so a reader that takes the lock
        // never sees a new event with the old value.
        events.add(event);
        last = value;
    }

    synchronized boolean has(String event) {
        // Matches the bare name and "name:argument" alike, so has("onPathFindingFailed") finds
        // "onPathFindingFailed:path not found".
        return !events(event).isEmpty();
    }

    synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    synchronized List<String> events(String name) {
        List<String> named = new ArrayList<>();
        // The colon check keeps one name from matching a longer one: "onFloorChanged" matches
        // "onFloorChanged:1" but not "onFloorChangeRegionEntered".
        for (String e : events) if (e.equals(name) || e.startsWith(name + ":")) named.add(e);
        return named;
    }

    static String name(MapArea area) {
        // Gives event text for callbacks that pass no area.
        return area == null ? "null" : area.getName();
    }

    @Override public void onFloorChanged(int floor) { add("onFloorChanged:" + floor, floor); }
    @Override public void onMapReady(GoogleMap map) { add("onMapReady", map); }
    @Override public void onVenueInfoReady(VenueInfo venue) { this.venue = venue; add("onVenueInfoReady", venue); }
    @Override public void onFloorListItemClick(int floor) { add("onFloorListItemClick:" + floor, floor); }
    @Override public void onMapClick(LatLng latlng, MapArea area) { add("onMapClick:" + name(area), area); }
    /**
     * Unlike onMapClick, this keeps the touched position as last rather than the area.
     */
    @Override public void onMapLongClick(LatLng latlng, MapArea area) { add("onMapLongClick:" + name(area), latlng); }
    @Override public void onCameraChanged(CameraPosition position) { add("onCameraChanged", position); }
    @Override public void onMarkerClicked(Marker marker, MapArea area) { add("onMarkerClicked:" + name(area), marker); }
    @Override public void onFloorChangeRegionEntered() { add("onFloorChangeRegionEntered", null); }
    @Override public void onFloorChangeRegionExited() { add("onFloorChangeRegionExited", null); }
    @Override public void onFloorListItemLongClick(int floor) { add("onFloorListItemLongClick:" + floor, floor); }
    @Override public void onPromoZoneEntered(PromoZone zone) { add("onPromoZoneEntered:" + zone.getZoneId(), zone); }
    /**
     * On exit the zone can be null, which is recorded as "null".
     */
    @Override public void onPromoZoneExited(PromoZone zone) { add("onPromoZoneExited:" + (zone == null ? "null" : zone.getZoneId()), zone); }
    @Override public void onLocateStore(MapArea area) { add("onLocateStore:" + name(area), area); }
    @Override public void onFocusBuildingChanged(int building) { add("onFocusBuildingChanged:" + building, building); }

    @Override public void onPathFindingStarted() { add("onPathFindingStarted", null); }
    /**
     * The segments are stored before the event is added, so a test that has waited for the event
     * finds them already set.
     */
    @Override public void onPathFindingCompleted(PathSegments segments) { this.segments = segments; add("onPathFindingCompleted", segments); }
    @Override public void onPathFindingFailed(String message) { add("onPathFindingFailed:" + message, message); }
    @Override public void onPathRenderingStarted() { add("onPathRenderingStarted", null); }
    @Override public void onPathRenderingComplete() { add("onPathRenderingComplete", null); }
    @Override public void onPathRenderingFailed(String message) { add("onPathRenderingFailed:" + message, message); }
    @Override public void onDestinationReached() { add("onDestinationReached", null); }
    @Override public void onIndexChanged(int index, PathSegment segment) { add("onIndexChanged:" + index, segment); }
    @Override public void onUserPositionDeviatedFromPath() { add("onUserPositionDeviatedFromPath", null); }
    @Override public void onNavigationInterrupted() { add("onNavigationInterrupted", null); }

    /**
     * The event carries the exception's simple class name; the exception itself is kept in error.
     */
    @Override public void OnError(Exception ex) { error = ex; add("OnError:" + ex.getClass().getSimpleName(), ex); }

    @Override public void onRawSearchStarted() { add("onRawSearchStarted", null); }
    @Override public void onRawSearchError() { add("onRawSearchError", null); }
    @Override public void onRawSearchCompleted(String result) { add("onRawSearchCompleted", result); }

    /**
     * The event carries the ad id, e.g. "OnAdReceived:501", which has("OnAdReceived") still
     * matches.
     */
    @Override public void OnAdReceived(AdsInfo ad) { add("OnAdReceived:" + ad.getAdID(), ad); }
}
