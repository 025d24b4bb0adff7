/*
 * Hosts the map fragment and logs every callback it receives, acting on only three of them.
 * onCreate creates the fragment, registers this activity as its map and error listener, and adds
 * it to the content view. onVenueInfoReady keeps the venue and places the user marker at
 * USER_POSITION on floor 0. A later tap on a store asks the fragment to plot a path from that same
 * point, with this activity as the path listener. onPathRenderingComplete sets routeDrawn, which
 * ExampleRun polls through the package-private getters, along with the venue.
 */
package com.jalmerex.intripper.example;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalmerex.intripper.listeners.IntripperError;
import com.jalmerex.intripper.listeners.IntripperMapListener;
import com.jalmerex.intripper.listeners.PathRenderingListener;
import com.jalmerex.intripper.model.FloorInfo;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.PathSegment;
import com.jalmerex.intripper.model.PathSegments;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.model.VenueInfo;
import com.jalmerex.intripper.ui.IntripperMapFragment;
import com.jalmerex.intripper.ui.PathOptions;

/**
 * The shortest host app: it shows the venue map and prints each callback. Once the venue is ready
 * it places the user at the west end of the ground floor's corridor; a tapped store gets a route
 * from there.
 */
public class ExampleActivity extends Activity implements IntripperMapListener, PathRenderingListener, IntripperError {
    /**
     * Used both as the user marker's position and as the start of every plotted path, so each
     * route begins where the marker was placed.
     */
    static final LatLng USER_POSITION = new LatLng(19.1, 72.8496);
    private IntripperMapFragment map;
    /**
     * Null until onVenueInfoReady runs, so getVenue returns null before then; ExampleRun waits for
     * it to become non-null.
     */
    private VenueInfo venue;
    /**
     * Set only by onPathRenderingComplete and never cleared, so it stays true once the first route
     * is drawn.
     */
    private boolean routeDrawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new IntripperMapFragment();
        // The listeners are attached before the fragment is added, so they are in place before it
        // starts reporting.
        map.setMapListener(this);
        map.setErrorListener(this);
        // android.R.id.content is the activity's root view, so no layout resource is needed.
        getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
    }

    IntripperMapFragment getMap() {
        return map;
    }

    VenueInfo getVenue() {
        return venue;
    }

    boolean isRouteDrawn() {
        return routeDrawn;
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        print("map ready");
    }

    @Override
    public void onVenueInfoReady(VenueInfo venue) {
        this.venue = venue;
        print("venue " + venue.getVenueID() + ": " + venue.getVenueName() + ", " + venue.getMapAreas().size() + " areas");
        for (FloorInfo floor : venue.getFloors()) {
            print("  floor " + floor.getFloorNumber() + ": " + floor.getName());
        }
        // Floor 0 here matches the start floor that onMapClick passes to plotPath.
        map.setUserPosition(USER_POSITION, 0, 3);
        print("user at " + USER_POSITION.latitude + "," + USER_POSITION.longitude + " on floor 0");
    }

    @Override
    public void onMapClick(LatLng latLng, MapArea area) {
        print("tap on " + (area == null ? "no store" : area.getName() + " (floor " + area.getFloor() + ")"));
        // A null area means the tap hit no store. Only store taps start a route, which ends at the
        // store's centre on the store's floor.
        if (area != null) {
            map.plotPath(USER_POSITION, area.getCenter(), 0, area.getFloor(), new PathOptions(this), this, false);
        }
    }

    @Override
    public void onPathFindingCompleted(PathSegments pathSegments) {
        print("route found:");
        // Each segment prints its index, floor, instructions and distance in metres.
        for (PathSegment segment : pathSegments.getPathSegmentList()) {
            print("  " + segment.getIndex() + ". floor " + segment.getFloor() + ": " + segment.getInstructions()
                    + " (" + segment.getDistance() + " m)");
        }
    }

    @Override public void onFloorChanged(int floor) { print("floor changed to " + floor); }
    @Override public void onFloorListItemClick(int floor) { print("floor list click: " + floor); }
    @Override public void onFloorListItemLongClick(int floor) { print("floor list long click: " + floor); }
    @Override public void onMapLongClick(LatLng latLng, MapArea area) { print("long tap at " + latLng); }
    @Override public void onCameraChanged(CameraPosition position) { print("camera at zoom " + position.zoom); }
    @Override public void onMarkerClicked(Marker marker, MapArea area) { print("marker tapped"); }
    @Override public void onFloorChangeRegionEntered() { print("entered a lift or escalator"); }
    @Override public void onFloorChangeRegionExited() { print("left a lift or escalator"); }
    @Override public void onPromoZoneEntered(PromoZone zone) { print("entered promo zone " + zone.getZoneId() + " with " + zone.getOffers().size() + " offers"); }
    @Override public void onPromoZoneExited(PromoZone zone) { print("left promo zone " + zone.getZoneId()); }
    @Override public void onLocateStore(MapArea area) { print("located " + area.getName()); }
    @Override public void onFocusBuildingChanged(int building) { print("focused building " + building); }
    @Override public void onPathFindingStarted() { print("route search started"); }
    @Override public void onPathFindingFailed(String message) { print("route search failed: " + message); }
    @Override public void onPathRenderingStarted() { print("route drawing started"); }
    /**
     * Only this callback sets the flag; a rendering or path-finding failure only prints, so
     * routeDrawn stays false.
     */
    @Override public void onPathRenderingComplete() { routeDrawn = true; print("route drawn"); }
    @Override public void onPathRenderingFailed(String message) { print("route drawing failed: " + message); }
    @Override public void onDestinationReached() { print("destination reached"); }
    @Override public void onIndexChanged(int index, PathSegment segment) { print("now on segment " + index); }
    @Override public void onUserPositionDeviatedFromPath() { print("off the route"); }
    @Override public void onNavigationInterrupted() { print("navigation interrupted"); }
    @Override public void OnError(Exception ex) { print("error: " + ex.getMessage()); }
}
