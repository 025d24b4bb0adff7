/*
 * Shows an indoor venue on a Google map, adding venue floor overlays, labels, a floor selector, a
 * blue user dot and route navigation. onCreate reads the venue id and auth token from manifest
 * metadata, starts two background fetches (venue plus labels, and promo zones plus travelators)
 * and requests the map. The venue fetch and onMapReady can finish in either order, so each checks
 * whether the other has already run before it draws the overlay and picks the base map type.
 * displayedFloor (the floor on screen) and userFloor (the floor of the dot) drive what
 * changeFloor, renderSelectedFloor and setUserPositionMarkerVisibility show. Position updates flow
 * through setUserPosition into update, which runs navigation progress, rerouting, zone checks and
 * a location broadcast; routes come from plotPath through getPath.
 */
package com.jalmerex.intripper.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.jalmerex.intripper.R;
import com.jalmerex.intripper.addapter.IntripperFloorListAddapter;
import com.jalmerex.intripper.common.BearingToNorthProvider;
import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.listeners.IntripperError;
import com.jalmerex.intripper.listeners.IntripperMapListener;
import com.jalmerex.intripper.listeners.PathRenderingListener;
import com.jalmerex.intripper.model.CustomServerLog;
import com.jalmerex.intripper.model.FloorInfo;
import com.jalmerex.intripper.model.LabelInfo;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.model.Travelator;
import com.jalmerex.intripper.model.VenueInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In onMapReady the fragment registers itself as the map's click, long-click, camera, load and
 * marker listener. In initializeMetadataValues it registers as the change listener of its
 * BearingToNorthProvider.
 */
public class IntripperMapFragment extends SupportMapFragment implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener, BearingToNorthProvider.ChangeEventListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = "IntripperMapFragment";
    /**
     * Minimum number of milliseconds between animated moves of the user marker in setUserPosition.
     * The field is static and not final, so changing it affects every instance of the fragment.
     */
    protected static int USER_POSITION_UPDATE_INTERVAL = 750;
    private GoogleMap googleMap = null;
    private int venueId;
    private String authToken;
    private VenueInfo venueInfo;
    /**
     * displayedFloor and userFloor both start at -99 and keep that value until the venue fetch or
     * a cached location sets them. setUserPositionMarkerVisibility shows the dot only while the
     * two are equal.
     */
    private int displayedFloor = -99;
    private int userFloor = -99;
    private View mapView;
    private View customMapView;
    private IntripperMapListener mapListener;
    private TileOverlay floorOverlay;
    private ListView floorList;
    /**
     * Written on a background thread by the venue fetch and read on the main thread. Each label
     * render is skipped while it is still null.
     */
    private HashMap<String, LabelInfo> labelInfoHashMap;
    /**
     * Zoom last handled by onCameraChange; it starts at 0. Labels are rendered again only when a
     * camera change brings a different zoom.
     */
    private float currentZoom;
    private BearingToNorthProvider mBearingProvider;
    private Marker userPositionMarker;
    private Circle userPositionAccuracyCircle;
    private PathRenderingListener pathRenderingListener;
    /**
     * Set by plotPath and set back to null by exitNavigation. Every path step in changeFloor,
     * update and the navigation methods is guarded by a null check on it.
     */
    private PathOptions pathOptions;
    private JSONArray pathFeatures;
    private boolean isNavigationStarted;
    private IntripperMapFragment intripperMapFragment;
    private boolean isNavigationInterrupted;
    private boolean isRoutePreview = false;
    /**
     * Starts as true. When setReRouteEnable turns it off, update skips checkIsRerouteNeeded but
     * still highlights progress.
     */
    private boolean isReRouteEnable = true;
    /**
     * JSON record with latitude, longitude, userFloor, accuracy, icon, resourceTypeName and color.
     * fetchLastKnownLocation loads it from the cache and setLastKnownLocation rebuilds it. While
     * it is set, a newly created marker and circle take their icon and fill colour from it instead
     * of from UiSettings.
     */
    private JSONObject lastKnownLocation = null;
    private double positionAccuracy = 0.0;
    private boolean isPathplotted = false;
    private Handler mHandler = new Handler();
    /**
     * Venue building id matched to the Google building in focus. It is -99 before any focus and 0
     * when no venue building matches.
     */
    private int focusedBuilding = -99;
    /**
     * Shared by every instance of the fragment. The value -1 means the manifest venue id is used;
     * any other value replaces it, but only in fragments created after it is set.
     */
    private static int selectedVenueId = -1;
    private IntripperError intripperError;
    /**
     * Time in milliseconds of the last completed marker update. It is set when the marker is
     * created and again when each move animation ends; the throttle in setUserPosition measures
     * from it.
     */
    private long lastUserLocationUpdateTime = 0l;
    private UiSettings uiSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while reading metadata is wrapped and rethrown, including the
        // RuntimeExceptions for a missing venue id or token. A fragment without both values
        // therefore fails in onCreate.
        try {
            initializeMetadataValues();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void setErrorListener(IntripperError intripperError) {
        this.intripperError = intripperError;
    }

    /**
     * Read only by initializeMetadataValues, and only when the manifest has a VENUE_ID key. Set it
     * before the fragment is created.
     */
    public static void setSelectedVenueId(int venueID) {
        selectedVenueId = venueID;
    }

    private void fetchLastKnownLocation() {
        try {
            // Runs from the venue fetch after displayedFloor has been set to the default floor. A
            // cached location overrides that floor.
            lastKnownLocation = MapHelper.getLastKnownLocation(getActivity(), venueId);
            if (lastKnownLocation != null) {
                // Both floors are set before changeFloor runs, so the visibility check inside it
                // sees them equal and shows the dot. If the map is not ready yet, setUserPosition
                // fails inside its own catch and creates no marker.
                displayedFloor = lastKnownLocation.getInt("userFloor");
                userFloor = lastKnownLocation.getInt("userFloor");
                changeFloor(displayedFloor);
                showLastKnownLocation();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Puts the blue dot at the cached location.
     */
    private void showLastKnownLocation() throws JSONException {
        setUserPosition(new LatLng(lastKnownLocation.getDouble("latitude"), lastKnownLocation.getDouble("longitude")),
                lastKnownLocation.getInt("userFloor"), lastKnownLocation.getDouble("accuracy"));
        setUserPositionMarkerVisibility();
    }

    private void setLastKnownLocation(Marker userPositionMarker, int userFloor, double accuracy,
                                      int userIcon, int userColor) {
        try {
            lastKnownLocation = new JSONObject();
            if (userPositionMarker != null) {
                // The stored position is the marker's current one, not the latest raw fix. Nothing
                // is saved while the marker is null.
                lastKnownLocation.put("latitude", userPositionMarker.getPosition().latitude);
                lastKnownLocation.put("longitude", userPositionMarker.getPosition().longitude);
                lastKnownLocation.put("userFloor", userFloor);
                lastKnownLocation.put("accuracy", accuracy);
                // The icon is stored as a resource name plus a resource type name, not as an id.
                // setUserPosition turns the pair back into an id through getResourceIDFromName.
                lastKnownLocation.put("icon", MapHelper.getResourceNameFromID(getActivity(), userIcon));
                lastKnownLocation.put("resourceTypeName", MapHelper.getResourceTypeNameFromID(getActivity(), userIcon));
                lastKnownLocation.put("color", userColor);
                MapHelper.saveLastknownLocationinCache(lastKnownLocation, getActivity(), venueId);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = super.onCreateView(inflater, container, savedInstanceState);
        // Overlay the custom layout (floor selector) on top of the map view
        customMapView = inflater.inflate(R.layout.intripper_map_fragment_layout, null);
        // The custom layout goes inside the first child of the map's root view, which must be a
        // ViewGroup. The fragment still returns the map's own root, and customMapView keeps a
        // reference so the floor list can be found later.
        ViewGroup childView = (ViewGroup) ((ViewGroup) mapView).getChildAt(0);
        childView.addView(customMapView);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // No base tiles appear until the venue's map type is known; this is chosen further down in
        // this method.
        googleMap.setMapType(googleMap.MAP_TYPE_NONE);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // Google indoor display stays off unless the venue's map type is "google".
        googleMap.setIndoorEnabled(false);
        if (mapListener != null) {
            mapListener.onMapReady(googleMap);
        }
        // A non-null venueInfo here means the venue fetch finished before the map was ready, so
        // the overlay work it skipped is done now.
        if (venueInfo != null) {
            initializeMapOverlay();
            // The venue came first, so fetchLastKnownLocation ran without a map: draw its dot now.
            try {
                if (lastKnownLocation != null) {
                    showLastKnownLocation();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
        // The map type is chosen in three ways. A "google" venue (case-insensitive) gets normal
        // tiles, Google indoor maps and the indoor listener. A venue with getLoadGoogleBaseMap
        // gets normal tiles styled from a raw resource, with indoor off. Any other venue gets no
        // tiles, only its own overlay. The same block is repeated in the venue fetch's
        // onPostExecute, so the two must change together.
        if (venueInfo != null && venueInfo.getMapType().equalsIgnoreCase("google")) {
            googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
            googleMap.setBuildingsEnabled(true);
            googleMap.setIndoorEnabled(true);
            initializeIndoorStatechangeListener(googleMap);
        } else if (venueInfo != null && venueInfo.getLoadGoogleBaseMap()) {
            googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
            googleMap.setBuildingsEnabled(true);
            googleMap.setIndoorEnabled(false);
            try {
                // If loading the style fails, the error is logged and the map keeps its default
                // style.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.retro_no_labels));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            googleMap.setMapType(googleMap.MAP_TYPE_NONE);
        }
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A fresh layout is inflated each time a window opens, showing only the marker
                // title. Because getInfoWindow never returns null, the Maps SDK does not consult
                // getInfoContents.
                View v = getActivity().getLayoutInflater().inflate(R.layout.intripper_marker_infowindow_layout, null);
                TextView sectionName = (TextView) v.findViewById(R.id.map_area_name);
                sectionName.setText(marker.getTitle());
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mapListener != null) {
            // The area is matched on displayedFloor and is null when the tap falls outside every
            // area on that floor.
            MapArea mapArea = getTappedArea(latLng);
            mapListener.onMapClick(latLng, mapArea);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (mapListener != null)
            mapListener.onMapLongClick(latLng, null);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The camera is clamped when the zoom drops more than one level below the venue minimum.
        // For example, with a minimum of 17, zoom 15.5 is below 16 and animates back to the venue
        // centre at 17, while zoom 16.5 is left alone.
        if (venueInfo != null && cameraPosition.zoom < (venueInfo.getMinZoom() - 1)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(venueInfo.getCenter(), venueInfo.getMinZoom()));
        } else if (venueInfo != null && MapHelper.rePositionVenue(googleMap, venueInfo)) {
            // animateCamera raises onCameraChange again. This check stops further animations once
            // the camera target equals the venue centre, and the current zoom is kept.
            if (!cameraPosition.target.equals(venueInfo.getCenter()))
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(venueInfo.getCenter(), cameraPosition.zoom));
        }
        if (labelInfoHashMap != null && venueInfo != null) {
            // Labels are rendered again only on zoom changes, so pans and rotations only run
            // rotateLabel below.
            if (currentZoom != cameraPosition.zoom) {
                MapHelper.renderLabel(getActivity(), googleMap, labelInfoHashMap, cameraPosition.zoom, displayedFloor, venueInfo.getMapAreas(), uiSettings.isLoadLabelLogo(), uiSettings);
            }
        }
        if (mapListener != null)
            mapListener.onCameraChanged(cameraPosition);
        MapHelper.rotateLabel(googleMap);
        // currentZoom is updated last so the comparison above uses the previous zoom.
        currentZoom = cameraPosition.zoom;
    }

    public GoogleMap getBaseMap() {
        return googleMap;
    }

    public void setMapListener(IntripperMapListener mapListener) {
        this.mapListener = mapListener;
    }

    public IntripperMapListener getMapListener() {
        return mapListener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setUiSettings(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * googleMap is null until onMapReady, so call this only after the map is ready.
     */
    public CameraPosition getCameraPosition() {
        return googleMap.getCameraPosition();
    }

    /**
     * Order matters here. The floor is redrawn first, then path markers for the new floor are
     * added, then the navigation overlays are refreshed, and only then is the listener told. The
     * marker call takes the building ids of the first and last path segments, so the path part is
     * skipped while the route has no segments (its fetch still running, or failed).
     */
    public void changeFloor(int floor) {
        // displayedFloor is set first because renderSelectedFloor and the path calls below read
        // it.
        displayedFloor = floor;
        renderSelectedFloor();
        if (isRoutePreview || isNavigationStarted || isPathplotted) {
            if (pathOptions != null && pathOptions.getPathSegmentsInfo() != null
                    && pathOptions.getPathSegmentsInfo().getPathSegmentList() != null
                    && !pathOptions.getPathSegmentsInfo().getPathSegmentList().isEmpty()) {
                pathOptions.animatePath(displayedFloor);
                pathOptions.addPathMarkers(displayedFloor, googleMap, pathOptions.getPathSegmentsInfo().getPathSegmentList().get(0).getBuildingID()
                        , pathOptions.getPathSegmentsInfo().getPathSegmentList().get(pathOptions.getPathSegmentsInfo().getPathSegmentList().size() - 1).getBuildingID());
            }
        }
        // Live progress needs navigation started, not interrupted and not a preview. It measures
        // progress on userFloor but draws for displayedFloor, so browsing another floor still
        // refreshes it.
        if (isNavigationStarted && pathOptions != null && !isNavigationInterrupted && !isRoutePreview) {
            pathOptions.highLightUserCoverDistance(userFloor, userPositionMarker, googleMap, displayedFloor);
            pathOptions.checkforTurningPoint(userPositionMarker, true, userFloor, googleMap, displayedFloor);
            pathOptions.rotateMapforNextHeading(userPositionMarker, googleMap, uiSettings, venueInfo);
        }
        if (mapListener != null) {
            // The listener receives the requested floor, which now equals displayedFloor.
            mapListener.onFloorChanged(floor);
        }
    }

    public void plotPath(LatLng source, LatLng destination, int startFloor, int endFloor, PathOptions pathOptions, PathRenderingListener pathRenderingListener, boolean isPreview) {
        // The listener is kept in a field, and the fetch task reads that field only when it
        // completes. If plotPath is called again before an earlier fetch ends, that earlier result
        // goes to the newer listener.
        this.pathRenderingListener = pathRenderingListener;
        this.pathOptions = pathOptions;
        // isPreview later decides what startNavigation does. A preview steps to segment 0; a live
        // route highlights the user's progress.
        isRoutePreview = isPreview;
        isPathplotted = true;
        getPath(source, destination, startFloor, endFloor, pathOptions);
    }

    public void removePlottedPath() {
        try {
            // The flags are cleared and the drawn line and markers removed before exitNavigation
            // drops pathOptions. After that, changeFloor and update skip all path work.
            isRoutePreview = false;
            isPathplotted = false;
            if (pathOptions != null) {
                pathOptions.removePlottedPath();
                pathOptions.removePathMarker();
            }
            exitNavigation();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void setUserPosition(LatLng position, int floor, double accuracy) {
        try {
            // The raw accuracy is stored before the visibility check. When UiSettings hides
            // accuracy, both the local copy and the field become 0, so the circle has radius 0.
            this.userFloor = floor;
            this.positionAccuracy = accuracy;
            if (!uiSettings.isBlueDotAccuracyShown()) {
                accuracy = 0;
                positionAccuracy = 0;
            }
            // The first fix creates the marker and circle and runs update at once. Later fixes go
            // through the throttled animation below.
            if (userPositionMarker == null) {
                lastUserLocationUpdateTime = System.currentTimeMillis();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                if (lastKnownLocation != null)
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(MapHelper.getResourceIDFromName(getActivity(), lastKnownLocation.getString("icon"), lastKnownLocation.getString("resourceTypeName"))));
                else
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(uiSettings.getBlueDotImageResource()));
                // The marker is anchored at its centre and lies flat, so the rotation from
                // onBearingChanged turns it about its middle, relative to the map.
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.flat(true);
                userPositionMarker = googleMap.addMarker(markerOptions);
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(position);
                circleOptions.radius(accuracy);
                if (lastKnownLocation != null)
                    circleOptions.fillColor(lastKnownLocation.getInt("color"));
                else
                    circleOptions.fillColor(uiSettings.getAccuracyRadiusColor());
                circleOptions.strokeWidth(0);
                userPositionAccuracyCircle = googleMap.addCircle(circleOptions);
                // update receives positionAccuracy, which is 0 when accuracy display is off.
                update(position, positionAccuracy, true);
            } else {
                // Throttle marker animation to one update per interval
                if (lastUserLocationUpdateTime != 0l && (System.currentTimeMillis() - lastUserLocationUpdateTime) >= USER_POSITION_UPDATE_INTERVAL) {
                    // A fix arriving before the interval has passed is dropped, not queued. For
                    // example, with 750 ms, a fix 400 ms after the last animation ended moves
                    // neither the marker nor the circle. update runs only when the animation ends,
                    // so navigation checks use the marker's final position.
                    AnimationHelper.animateMarkerPosition(googleMap, userPositionMarker, position, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lastUserLocationUpdateTime = System.currentTimeMillis();
                            update(position, positionAccuracy, true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The circle jumps to the new position at once, while the marker is still
                    // animating towards it.
                    userPositionAccuracyCircle.setRadius(accuracy);
                    userPositionAccuracyCircle.setCenter(position);
                    // userFloor may have changed with this fix, so visibility is checked again.
                    setUserPositionMarkerVisibility();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Steps run in this order: selector colours; navigation highlight, turning point and optional
     * rotation; a reroute check while the destination is not reached; promo and travelator zone
     * checks; and a location broadcast. Callers in this class always pass rotateMap as true.
     */
    private void update(LatLng position, double accuracy, boolean rotateMap) {
        try {
            if (uiSettings.isFloorSelectorEnabled())
                changeUserPositionFloorUi();
            if (isNavigationStarted && pathOptions != null && !isNavigationInterrupted && !isRoutePreview) {
                pathOptions.highLightUserCoverDistance(userFloor, userPositionMarker, googleMap, displayedFloor);
                pathOptions.checkforTurningPoint(userPositionMarker, true, userFloor, googleMap, displayedFloor);
                if (rotateMap)
                    pathOptions.rotateMapforNextHeading(userPositionMarker, googleMap, uiSettings, venueInfo);
            }
            // The reroute check is skipped once checkIfUserReachedDestination returns true, and
            // whenever rerouting has been disabled through setReRouteEnable.
            if (isNavigationStarted && pathOptions != null && !isRoutePreview && !isNavigationInterrupted && !pathOptions.checkIfUserReachedDestination(userPositionMarker, userFloor)) {
                if (isReRouteEnable) {
                    pathOptions.checkIsRerouteNeeded(userPositionMarker, venueInfo, userFloor);
                }
            }
            PromoZone promoZone = checkForPromoZones(position);
            if (promoZone != null) {
                mapListener.onPromoZoneEntered(promoZone);
            }
            // Any non-null travelator raises onFloorChangeRegionEntered; the object itself is not
            // passed on.
            Travelator travelator = checkIfUserEnteredEscalatorOrElevator(position);
            if (travelator != null) {
                mapListener.onFloorChangeRegionEntered();
            }
            // The broadcast uses the icon and colour from UiSettings, not the cached ones from
            // lastKnownLocation.
            logLocation(position, userFloor, accuracy, uiSettings.getBlueDotImageResource(), uiSettings.getAccuracyRadiusColor());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Remembers the last zone entered, so its exit can be reported once when the user leaves.
     */
    private boolean isUserEnteredThePromoZone = false;
    private PromoZone enteredPromoZone;

    /**
     * Reports a zone only on entry. While the user stays inside the same zone id, this returns
     * null. Zones are matched against userFloor, not displayedFloor. Until the background fetch
     * fills promoZones, the loop throws and the method returns null.
     */
    private PromoZone checkForPromoZones(LatLng userPosition) {
        try {
            // Zones are tested in list order, so where zones overlap the first one containing the
            // position wins.
            for (PromoZone zone : promoZones) {
                if (zone.getFloor() == userFloor) {
                    if (MapHelper.contains(userPosition.latitude, userPosition.longitude, zone.getCoordinates())) {
                        // promoZoneID starts as "" and is compared without case. Moving straight
                        // from zone A into zone B reports entry to B, because its id differs, and
                        // never reports an exit for A.
                        if (promoZoneID.equalsIgnoreCase(zone.getZoneId()))
                            return null;
                        promoZoneID = zone.getZoneId();
                        enteredPromoZone = zone;
                        isUserEnteredThePromoZone = true;
                        return zone;
                    }
                }
            }
            // Fires once, with the zone entered last, when no zone on the floor contains the
            // position after an entry.
            if (isUserEnteredThePromoZone) {
                isUserEnteredThePromoZone = false;
                mapListener.onPromoZoneExited(enteredPromoZone);
                promoZoneID = "";
            }
        } catch (Exception ex) {
            System.out.println();
        }
        return null;
    }

    /**
     * Travelator state, kept like the promo zone state: the id of the travelator entered last and
     * whether the user is inside one. travelatorEnterTime is set when the fragment is constructed.
     */
    private boolean isUserEnteredTheElevatorZone = false;
    private String promoZoneID = "";
    private String elevatorID = "";
    private long travelatorEnterTime = System.currentTimeMillis();
    private String travelatorIID = "";

    /**
     * Tests travelators on userFloor against the user position, using their area bounds. An entry
     * returns the travelator. When none contains the position after an entry,
     * onFloorChangeRegionExited fires once and the stored id is cleared. Until the background
     * fetch fills travelatorArrayList, the loop throws and the method returns null.
     */
    private Travelator checkIfUserEnteredEscalatorOrElevator(LatLng userPosition) {
        try {
            for (Travelator travelator : travelatorArrayList) {
                if (travelator.getFloor() == userFloor) {
                    if (MapHelper.contains(userPosition.latitude, userPosition.longitude, travelator.getAreaBoundslatlng())) {
                        if (travelatorIID.equalsIgnoreCase(travelator.getTravelId()) && ((System.currentTimeMillis() - travelatorEnterTime) >= 20000))
                            return null;
                        travelatorIID = travelator.getTravelId();
                        isUserEnteredTheElevatorZone = true;
                        return travelator;
                    }
                }
            }
            if (isUserEnteredTheElevatorZone) {
                isUserEnteredTheElevatorZone = false;
                mapListener.onFloorChangeRegionExited();
                travelatorIID = "";
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return null;
    }

    private void initializeMetadataValues() throws PackageManager.NameNotFoundException, IllegalStateException {
        // Needs an attached activity. If the application declares no meta-data, the bundle is null
        // and this fails; onCreate wraps that failure too.
        ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        if (bundle.containsKey("com.jalmerex.intripper.VENUE_ID")) {
            // selectedVenueId replaces the manifest value only when the manifest key is present;
            // without the key, the fragment fails either way.
            if (selectedVenueId == -1) {
                venueId = bundle.getInt("com.jalmerex.intripper.VENUE_ID");
            } else {
                venueId = selectedVenueId;
            }
        } else {
            throw new RuntimeException("venueID is not set");
        }
        if (bundle.containsKey("com.jalmerex.intripper.AUTH_TOKEN")) {
            authToken = bundle.getString("com.jalmerex.intripper.AUTH_TOKEN");
        } else {
            throw new RuntimeException("authToken is not set");
        }
        // uiSettings is created before the fetches and the map request because their callbacks
        // read it.
        uiSettings = new UiSettings(getActivity());
        startFetchingVenueInfo();
        startFetchingPromoZoneAndOffers();
        getMapAsync(this);
        mBearingProvider = new BearingToNorthProvider(getActivity());
        mBearingProvider.setChangeEventListener(this);
        intripperMapFragment = this;
    }

    private void startFetchingVenueInfo() {
        try {
            AsyncTask<Object, Void, VenueInfo> asyncTask = new AsyncTask<Object, Void, VenueInfo>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected VenueInfo doInBackground(Object... data) {
                    // On any failure the task returns null, and onPostExecute then applies
                    // nothing. A CustomServerLog failure also reaches the error listener, called
                    // from this worker thread.
                    VenueInfo venueInfo = null;
                    try {
                        // data[0] and data[1] are the venueId and authToken passed to
                        // executeOnExecutor below.
                        int venueID = Integer.parseInt(String.valueOf(data[0]));
                        String authToken = String.valueOf(data[1]);
                        venueInfo = MapHelper.getVenueInfo(venueID, authToken, getActivity());
                        MapHelper.getLabel(getActivity(), venueID, authToken);
                        labelInfoHashMap = MapHelper.getPopulatedLabelHashMap(getActivity(), venueID);
                        return venueInfo;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        if (ex instanceof CustomServerLog) {
                            if (intripperError != null)
                                intripperError.OnError(ex);
                        }
                    }
                    return venueInfo;
                }

                @Override
                protected void onPostExecute(VenueInfo venueInfo) {
                    try {
                        // If no map listener is registered when the fetch ends, venueInfo is never
                        // assigned and the venue is never shown. Register the listener soon after
                        // creating the fragment.
                        if (mapListener != null && venueInfo != null) {
                            IntripperMapFragment.this.venueInfo = venueInfo;
                            IntripperMapFragment.this.venueInfo.setVenueID(venueId);
                            // The default floor is set before fetchLastKnownLocation, which may
                            // replace it with the cached user floor.
                            displayedFloor = venueInfo.getDefaultFloor();
                            fetchLastKnownLocation();
                            mapListener.onVenueInfoReady(venueInfo);
                            if (uiSettings.isFloorSelectorEnabled()) {
                                // The selector is built before renderSelectedFloor, so
                                // changeUserPositionFloorUi inside it finds floorList.
                                initializeMapFloorSelector();
                                renderSelectedFloor();
                            }
                            // A null map means onMapReady has not run yet; it does this same
                            // overlay and map-type work when it does.
                            if (googleMap != null) {
                                initializeMapOverlay();
                                if (venueInfo != null && venueInfo.getMapType().equalsIgnoreCase("google")) {
                                    googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
                                    googleMap.setBuildingsEnabled(true);
                                    googleMap.setIndoorEnabled(true);
                                    initializeIndoorStatechangeListener(googleMap);
                                } else if (venueInfo != null && venueInfo.getLoadGoogleBaseMap()) {
                                    googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
                                    googleMap.setBuildingsEnabled(true);
                                    googleMap.setIndoorEnabled(false);
                                    try {
                                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.retro_no_labels));
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex.toString());
                                    }
                                } else {
                                    googleMap.setMapType(googleMap.MAP_TYPE_NONE);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId, authToken);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Draws the current floor, renders labels at the venue's minimum zoom, then moves the camera
     * to the venue centre at that zoom. Callers run it only after venueInfo is set.
     */
    private void initializeMapOverlay() {
        try {
            if (venueInfo != null && venueInfo.getMapType().equalsIgnoreCase("google")) {
                renderGoogleMapFloor(googleMap.getFocusedBuilding());
            } else if (venueInfo != null) {
                // renderMapOverlay receives the previous overlay and returns the one now shown,
                // which replaces the field.
                floorOverlay = MapHelper.renderMapOverlay(displayedFloor, venueInfo, googleMap, floorOverlay, getActivity());
            }
            if (labelInfoHashMap != null && venueInfo != null) {
                // Labels from an earlier render are removed first so that they do not pile up.
                MapHelper.removeLabel();
                MapHelper.renderLabel(getActivity(), googleMap, labelInfoHashMap, venueInfo.getMinZoom(), displayedFloor, venueInfo.getMapAreas(), uiSettings.isLoadLabelLogo(), uiSettings);
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venueInfo.getCenter(), venueInfo.getMinZoom()));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Variant used by setFocusedBuilding; it lists only the focused building's floors. The list is
     * cloned before reversing, so the venue's own order stays unchanged; ArrayList.clone is
     * shallow, so the rows share the same FloorInfo objects.
     */
    private void initializeMapFloorSelector(ArrayList<FloorInfo> venueBuildingFloors) {
        try {
            floorList = (ListView) customMapView.findViewById(R.id.intripper_floor_list);
            floorList.setVisibility(View.VISIBLE);
            ArrayList<FloorInfo> reverseFloorList = (ArrayList<FloorInfo>) venueBuildingFloors.clone();
            Collections.reverse(reverseFloorList);
            if (reverseFloorList != null) {
                IntripperFloorListAddapter intripperFloorListAddapter = new IntripperFloorListAddapter(getActivity(), R.layout.intripper_floor_list_item_layout, reverseFloorList, displayedFloor, userFloor);
                floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    IntripperFloorListAddapter.ViewHolder holder;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // holder.viewData is the row's floor number. The listener is told even
                        // when the row is the current floor, but the floor changes only when it
                        // differs.
                        holder = (IntripperFloorListAddapter.ViewHolder) v.getTag();
                        if (mapListener != null)
                            mapListener.onFloorListItemClick(holder.viewData);
                        if (holder.viewData != displayedFloor)
                            changeFloor(holder.viewData);
                    }
                });
                floorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    IntripperFloorListAddapter.ViewHolder holder;

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                        holder = (IntripperFloorListAddapter.ViewHolder) v.getTag();
                        if (mapListener != null)
                            mapListener.onFloorListItemLongClick(holder.viewData);
                        if (holder.viewData != displayedFloor)
                            changeFloor(holder.viewData);
                        return false;
                    }
                });
                floorList.setAdapter(intripperFloorListAddapter);
                intripperFloorListAddapter.notifyDataSetChanged();
            } else {
                floorList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Variant covering every floor of the venue, reversed the same way. It is used after the venue
     * fetch.
     */
    private void initializeMapFloorSelector() {
        try {
            if (customMapView != null) {
                floorList = (ListView) customMapView.findViewById(R.id.intripper_floor_list);
                floorList.setVisibility(View.VISIBLE);
                ArrayList<FloorInfo> venueFloors = (ArrayList<FloorInfo>) venueInfo.getFloors().clone();
                Collections.reverse(venueFloors);
                if (venueFloors != null) {
                    IntripperFloorListAddapter intripperFloorListAddapter = new IntripperFloorListAddapter(getActivity(), R.layout.intripper_floor_list_item_layout, venueFloors, displayedFloor, userFloor);
                    floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        IntripperFloorListAddapter.ViewHolder holder;

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            holder = (IntripperFloorListAddapter.ViewHolder) v.getTag();
                            if (mapListener != null)
                                mapListener.onFloorListItemClick(holder.viewData);
                            if (holder.viewData != displayedFloor)
                                changeFloor(holder.viewData);
                        }
                    });
                    floorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        IntripperFloorListAddapter.ViewHolder holder;

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                            holder = (IntripperFloorListAddapter.ViewHolder) v.getTag();
                            if (mapListener != null)
                                mapListener.onFloorListItemLongClick(holder.viewData);
                            if (holder.viewData != displayedFloor)
                                changeFloor(holder.viewData);
                            return false;
                        }
                    });
                    floorList.setAdapter(intripperFloorListAddapter);
                    intripperFloorListAddapter.notifyDataSetChanged();
                } else {
                    floorList.setVisibility(View.INVISIBLE);
                }
            } else {
                floorList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Restyles only the rows currently attached to the list, as getChildCount counts them. The
     * user's floor gets blue text, other floors orange, and the displayed floor a 45 dp box
     * instead of 40 dp.
     */
    private void changeUserPositionFloorUi() {
        try {
            if (floorList != null) {
                ArrayList<FloorInfo> venueFloors = (ArrayList<FloorInfo>) venueInfo.getFloors().clone();
                int count = floorList.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = floorList.getChildAt(i);
                    IntripperFloorListAddapter.ViewHolder holder = (IntripperFloorListAddapter.ViewHolder) v.getTag();
                    // holder.viewData serves as an index into the unreversed venue floor list, so
                    // the row for floor 2 shows the name at index 2. A floor number outside 0 to
                    // size-1 throws, and the remaining rows are left unstyled.
                    String data = venueFloors.get(holder.viewData).getName();
                    if (holder.viewData == userFloor) {
                        holder.floorNumber.setText(data);
                        holder.floorNumber.setTextColor(getResources().getColor(R.color.intripper_blue_color));
                    } else {
                        holder.floorNumber.setText(data);
                        holder.floorNumber.setTextColor(getResources().getColor(R.color.intripper_orange_text_color));
                    }
                    if (holder.viewData == displayedFloor) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getActivity(), 45), Utils.dpToPx(getActivity(), 45));
                        holder.innerFloorContainer.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(getActivity(), 40), Utils.dpToPx(getActivity(), 40));
                        holder.innerFloorContainer.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * For a "google" venue, the floor is drawn only once a building is in focus; other venues get
     * their own tile overlay. Labels are rendered again at currentZoom, then dot visibility and
     * selector styling are refreshed.
     */
    private void renderSelectedFloor() {
        try {
            if (venueInfo != null && venueInfo.getMapType().equalsIgnoreCase("google") && googleMap != null && googleMap.getFocusedBuilding() != null) {
                renderGoogleMapFloor(googleMap.getFocusedBuilding());
            } else if (venueInfo != null && !venueInfo.getMapType().equalsIgnoreCase("google")) {
                floorOverlay = MapHelper.renderMapOverlay(displayedFloor, venueInfo, googleMap, floorOverlay, getActivity());
            }
            if (labelInfoHashMap != null && venueInfo != null && googleMap != null) {
                MapHelper.removeLabel();
                MapHelper.renderLabel(getActivity(), googleMap, labelInfoHashMap, currentZoom, displayedFloor, venueInfo.getMapAreas(), uiSettings.isLoadLabelLogo(), uiSettings);
            }
            setUserPositionMarkerVisibility();
            if (uiSettings.isFloorSelectorEnabled())
                changeUserPositionFloorUi();
        } catch (Exception ex) {
            Log.e(TAG, " renderSelectedFloor " + ex);
        }
    }

    /**
     * Filled by the promo fetch on a worker thread and null until it finishes.
     */
    private ArrayList<JSONObject> zoneList = null;
    private ArrayList<PromoZone> promoZones = null;
    private ArrayList<Travelator> travelatorArrayList = null;

    private void startFetchingPromoZoneAndOffers() {
        try {
            AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Object... data) {
                    try {
                        Context context = getActivity();
                        int venueID = Integer.parseInt(String.valueOf(data[0]));
                        // The zone list feeds getPromos. Any failure stops the sequence, so a
                        // failing getPromos leaves both promoZones and travelatorArrayList null.
                        zoneList = MapHelper.getZoneList(venueID, context, authToken);
                        promoZones = MapHelper.getPromos(venueID, context, zoneList, authToken);
                        travelatorArrayList = MapHelper.getVenueTravelator(venueID, authToken, context);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        if (ex instanceof CustomServerLog) {
                            if (intripperError != null)
                                intripperError.OnError(ex);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private MapArea getTappedArea(LatLng latLng) {
        try {
            // Returns the first area on displayedFloor whose bounds contain the point. Returns
            // null when none matches or, through the caught exception, when the venue is not
            // loaded.
            for (MapArea mapArea : venueInfo.getMapAreas()) {
                if (mapArea.getFloor() == displayedFloor) {
                    if (MapHelper.contains(latLng.latitude, latLng.longitude, mapArea.getAreaBoundslatlng())) {
                        return mapArea;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    private void setUserPositionMarkerVisibility() {
        try {
            // The circle is shown and hidden together with the marker; setUserPosition always
            // creates the two together. The isVisible checks skip calls that would change nothing.
            if (userFloor != displayedFloor && userPositionMarker != null) {
                if (userPositionMarker.isVisible()) {
                    userPositionMarker.setVisible(false);
                    userPositionAccuracyCircle.setVisible(false);
                }
            } else {
                if (userPositionMarker != null && !userPositionMarker.isVisible()) {
                    userPositionMarker.setVisible(true);
                    userPositionAccuracyCircle.setVisible(true);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void goToUserPosition(final float zoomLevel) {
        try {
            if (userPositionMarker != null && googleMap != null) {
                // The floor switch comes first, and the camera moves 250 ms later to the marker at
                // the given zoom, with tilt 0.
                if (displayedFloor != userFloor)
                    changeFloor(userFloor);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(userPositionMarker.getPosition())
                                .tilt(0)
                                .zoom(zoomLevel)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }, 250);
            } else {
                // The toast appears when no user marker exists yet or the map is not ready.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intripper_sdk_user_not_visible), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public int getDisplayFloor() {
        return displayedFloor;
    }

    @Override
    public void onBearingChanged(double bearing) {
        try {
            if (userPositionMarker != null) {
                userPositionMarker.setRotation((float) bearing);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The bearing provider listens from onResume to onStop.
            if (mBearingProvider != null) {
                mBearingProvider.start();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mBearingProvider != null) {
                mBearingProvider.stop();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * The parameters userFloor and pathOptions shadow the fields of the same names. Inside this
     * task userFloor is the path's start floor, not the user's current floor. A failed request is
     * reported once, by onPathFindingFailed on the main thread with the request's error.
     */
    private void getPath(final LatLng sourcePoint, final LatLng destinationPoint, final int userFloor, final int destinationFloor, final PathOptions pathOptions) {
        try {
            AsyncTask<Void, Void, JSONObject> asyncTask = new AsyncTask<Void, Void, JSONObject>() {
                // Holds the worker thread's exception text so the main thread can report it in
                // onPostExecute.
                private String failure;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (pathRenderingListener != null) {
                        pathRenderingListener.onPathFindingStarted();
                    }
                }

                @Override
                protected JSONObject doInBackground(Void... voids) {
                    JSONObject pathData = null;
                    try {
                        pathData = MapHelper.getDirectionPath(venueId, authToken, sourcePoint,
                                destinationPoint, userFloor, destinationFloor, false);
                    } catch (Exception ex) {
                        failure = ex.toString();
                        Log.e(TAG, ex.toString());
                        if (ex instanceof CustomServerLog) {
                            if (intripperError != null)
                                intripperError.OnError(ex);
                        }
                    }
                    return pathData;
                }

                @Override
                protected void onPostExecute(JSONObject data) {
                    super.onPostExecute(data);
                    try {
                        // With no map or no pathOptions, the result is dropped, and neither
                        // completion nor failure reaches the listener after onPathFindingStarted.
                        if (googleMap != null && pathOptions != null) {
                            // An empty feature array is handled like a failed request: the path is
                            // removed and the failure is reported.
                            if (data != null && data.getJSONArray("features").length() > 0) {
                                pathFeatures = data.getJSONArray("features");
                                pathOptions.renderPath(data.getJSONArray("features"), googleMap, userFloor, destinationFloor, pathRenderingListener);
                                if (pathRenderingListener != null) {
                                    pathRenderingListener.onPathFindingCompleted(pathOptions.getPathSegmentsInfo());
                                }
                                // Switches to the route's start floor before pathPreview, which
                                // draws for displayedFloor.
                                if (userFloor != displayedFloor) {
                                    changeFloor(userFloor);
                                }
                                pathOptions.pathPreview(googleMap, displayedFloor,
                                        pathOptions.getPathSegmentsInfo().getPathSegmentList().get(0).getBuildingID(),
                                        pathOptions.getPathSegmentsInfo().getPathSegmentList().get(pathOptions.getPathSegmentsInfo().getPathSegmentList().size() - 1).getBuildingID());
                            } else {
                                // removePlottedPath also runs exitNavigation, so the pathOptions
                                // field becomes null, while this task keeps its own captured
                                // reference.
                                removePlottedPath();
                                if (pathRenderingListener != null) {
                                    pathRenderingListener.onPathFindingFailed(failure != null ? failure : "path not found");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        if (pathRenderingListener != null) {
                            pathRenderingListener.onPathFindingFailed(ex.toString());
                        }
                    }
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the Maps SDK run its default marker behaviour, such as the info
        // window. The blue dot, and every marker while navigating or while a path is plotted, are
        // consumed without any callback.
        if (!marker.equals(userPositionMarker) && !isNavigationStarted && !isPathplotted) {
            if (mapListener != null) {
                MapArea mapArea = getTappedArea(marker.getPosition());
                mapListener.onMarkerClicked(marker, mapArea);
            }
            return false;
        }
        return true;
    }

    public void startNavigation() {
        try {
            // The flag is set even when no path exists yet, so update begins navigation checks
            // once plotPath supplies pathOptions.
            isNavigationStarted = true;
            if (pathOptions != null && !isNavigationInterrupted && !isRoutePreview) {
                pathOptions.highLightUserCoverDistance(userFloor, userPositionMarker, googleMap, displayedFloor);
                pathOptions.checkforTurningPoint(userPositionMarker, true, userFloor, googleMap, displayedFloor);
                pathOptions.rotateMapforNextHeading(userPositionMarker, googleMap, uiSettings, venueInfo);
            } else if (pathOptions != null && isRoutePreview) {
                pathOptions.updatePathSegment(0, displayedFloor, googleMap, this, uiSettings, venueInfo);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void exitNavigation() {
        try {
            // Only the state is reset; the drawn path stays until pathOptions.removePlottedPath
            // runs, as removePlottedPath does before calling this.
            isNavigationStarted = false;
            isNavigationInterrupted = false;
            pathOptions = null;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void UpdatePathSegment(int fragmentIndex) {
        try {
            // With the recenter option, a segment is drawn only after checkIfNavigationInterrupted
            // marks navigation interrupted, and that state lasts until resumeNavigation. Without
            // the option, any started navigation draws the segment.
            if (uiSettings != null && uiSettings.isEnableRecenterOption()) {
                if (pathOptions != null && pathOptions.checkIfNavigationInterrupted(fragmentIndex, isRoutePreview)) {
                    isNavigationInterrupted = true;
                }
                if (pathOptions != null && isNavigationStarted && isNavigationInterrupted) {
                    pathOptions.updatePathSegment(fragmentIndex, displayedFloor, googleMap, this, uiSettings,venueInfo);
                }
            } else {
                if (pathOptions != null && isNavigationStarted) {
                    pathOptions.updatePathSegment(fragmentIndex, displayedFloor, googleMap, this, uiSettings,venueInfo);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void resumeNavigation() {
        try {
            // Clears the interruption, returns to the user's floor if needed, then redraws live
            // progress; previews are skipped.
            isNavigationInterrupted = false;
            if (pathOptions != null && !isNavigationInterrupted && !isRoutePreview) {
                if (userFloor != displayedFloor)
                    changeFloor(userFloor);
                pathOptions.highLightUserCoverDistance(userFloor, userPositionMarker, googleMap, displayedFloor);
                pathOptions.checkforTurningPoint(userPositionMarker, true, userFloor, googleMap, displayedFloor);
                pathOptions.rotateMapforNextHeading(userPositionMarker, googleMap, uiSettings, venueInfo);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void setReRouteEnable(Boolean reRouteEnable) {
        try {
            isReRouteEnable = reRouteEnable;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void renderGoogleMapFloor(IndoorBuilding focusedBuilding) {
        try {
            if (focusedBuilding != null) {
                // The level list is reversed in place, and googleSeq indexes the reversed order.
                // For example, googleSeq 1 activates the second entry after reversal. Every
                // FloorInfo whose floor number equals displayedFloor activates its level.
                List<IndoorLevel> levels = focusedBuilding.getLevels();
                Collections.reverse(levels);
                for (FloorInfo floorInfo : venueInfo.getFloors()) {
                    if (floorInfo.getFloorNumber() == displayedFloor) {
                        levels.get(floorInfo.getGoogleSeq()).activate();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void initializeIndoorStatechangeListener(final GoogleMap googleMap) {

        try {
            // When a Google indoor building gains focus, its level for displayedFloor is
            // activated, except when venueId is 1001. 50 ms later the floor selector is rebuilt
            // for that building.
            googleMap.setOnIndoorStateChangeListener(new GoogleMap.OnIndoorStateChangeListener() {
                private IndoorBuilding indoorBuilding;

                @Override
                public void onIndoorBuildingFocused() {
                    indoorBuilding = googleMap.getFocusedBuilding();
                    if (venueId != 1001) {
                        renderGoogleMapFloor(indoorBuilding);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFocusedBuilding();
                        }
                    }, 50);
                }

                @Override
                public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {

                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    public JSONObject getUserLastLocation() {
        try {
            // Returns the cached or most recently built location record, or null when neither
            // exists.
            if (lastKnownLocation == null)
                return null;
            return lastKnownLocation;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    public void locateStore(String storeName) {
        try {
            // Does nothing until both the venue and the map are ready. A name with no match shows
            // a toast and leaves the floor unchanged.
            if (venueInfo != null && googleMap != null) {
                MapArea mapArea = MapHelper.getMapArea(venueInfo, storeName);
                if (mapArea != null) {
                    changeFloor(mapArea.getFloor());
                    if (mapListener != null)
                        mapListener.onLocateStore(mapArea);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.intripper_sdk_store_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void setFocusedBuilding() {
        try {
            if (venueInfo != null && venueInfo.getMapType().equalsIgnoreCase("google")) {
                IndoorBuilding building = googleMap.getFocusedBuilding();
                if (building != null) {
                    // The Google building's hashCode is matched against each venue building's
                    // GoogleBuildingNo. With no match the id is 0, getFocusedBuildingLevels
                    // returns an empty list and the selector is left empty.
                    focusedBuilding = getFocusedBuildingId(building.hashCode());
                    ArrayList<FloorInfo> venueBuildingFloors = getFocusedBuildingLevels(focusedBuilding);
                    initializeMapFloorSelector(venueBuildingFloors);
                    if (mapListener != null) {
                        mapListener.onFocusBuildingChanged(focusedBuilding);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private ArrayList<FloorInfo> getFocusedBuildingLevels(int focusedBuildingID) {
        ArrayList<FloorInfo> venueBuildingFloors = new ArrayList<>();
        try {
            // Collects the venue floors that list the focused building. It overwrites googleSeq,
            // name and floor plan id on the shared FloorInfo objects, so later readers of
            // venueInfo see the focused building's values.
            if (focusedBuildingID != 0) {
                for (int j = 0; j < venueInfo.getFloors().size(); j++) {
                    JSONArray floorBuildingArray = venueInfo.getFloors().get(j).getBuildings();
                    for (int k = 0; k < floorBuildingArray.length(); k++) {
                        JSONObject object = floorBuildingArray.getJSONObject(k);
                        // The building's "name" is parsed as an integer and compared by value,
                        // since Integer == int unboxes. A non-numeric name throws and ends the
                        // scan, returning the floors collected so far.
                        if (Integer.valueOf(object.getString("name")) == focusedBuildingID) {
                            FloorInfo floorInfo = venueInfo.getFloors().get(j);
                            floorInfo.setGoogleSeq(object.getInt("googleseq"));
                            floorInfo.setName(object.getString("floorName"));
                            floorInfo.setFloorPlanId(object.getString("iafloorplan"));
                            venueBuildingFloors.add(floorInfo);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return venueBuildingFloors;
    }

    /**
     * Returns the id of the first building whose GoogleBuildingNo matches, or 0 when the venue has
     * no buildings or none match.
     */
    private int getFocusedBuildingId(int googleBuildingNo) {
        int focusedBuildingId = 0;
        JSONArray buildingArray = null;
        try {
            if (venueInfo.getVenueObject().has("buildings")) {
                buildingArray = venueInfo.getVenueObject().getJSONArray("buildings");
            }
            if (buildingArray != null && buildingArray.length() > 0) {
                for (int i = 0; i < buildingArray.length(); i++) {
                    if (googleBuildingNo == buildingArray.getJSONObject(i).getInt("GoogleBuildingNo")) {
                        focusedBuildingId = Integer.valueOf(buildingArray.getJSONObject(i).getString("id"));
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return focusedBuildingId;
    }

    private void logLocation(LatLng latLng, int userFloor, double accuracy, int userIcon, int userColor) {
        try {
            if (latLng != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pos_x", String.valueOf(latLng.latitude));
                jsonObject.put("pos_y", String.valueOf(latLng.longitude));
                jsonObject.put("floor", String.valueOf(userFloor));
                jsonObject.put("accuracy", accuracy);
                jsonObject.put("icon", String.valueOf(userIcon));
                jsonObject.put("color", userColor);
                // Sent on every update. setPackage limits delivery to receivers in this app's own
                // package. Position, floor and icon go as strings; accuracy and colour keep their
                // numeric types.
                Intent locationSent = new Intent("com.jalmerex.intripper.location.receive");
                locationSent.putExtra("lastKnownLocation", jsonObject.toString());
                locationSent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(locationSent);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

}
