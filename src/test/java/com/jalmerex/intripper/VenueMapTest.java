/*
 * Robolectric tests of the venue map as shown through VenueHost: the first load from the server
 * and later loads from the cache, and errors passed to the listener. They also cover floor
 * changes, tap hit-testing per floor, camera limits, label count by zoom, Google indoor buildings,
 * the selected venue's style, going to the user and locating stores. Each test shows a venue with
 * a Recorder, acts on the fragment or its GoogleMap mock, and asserts on drawn overlays and
 * markers, the camera, toasts and recorded events. Helpers read the one tile overlay's URL and the
 * floor list names, and check that every label marker lies in an area of a given floor. Server
 * calls are counted against the value read before acting.
 */
package com.jalmerex.intripper;

import static com.jalmerex.intripper.VenueHost.idle;
import static com.jalmerex.intripper.VenueHost.showVenue;
import static com.jalmerex.intripper.VenueHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jalmerex.intripper.model.CustomServerLog;
import com.jalmerex.intripper.model.FloorInfo;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.VenueInfo;
import com.jalmerex.intripper.ui.IntripperMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Show a venue, change floor, taps, camera, go to the user, locate a store. */
@RunWith(RobolectricTestRunner.class)
public class VenueMapTest {
    /**
     * Lies in the Coffee House area on floor 0 and in the Fashion Hub area on floor 1; ON_CORRIDOR
     * lies in no area.
     */
    private static final LatLng IN_COFFEE_HOUSE = new LatLng(19.1002, 72.8496);
    private static final LatLng ON_CORRIDOR = new LatLng(19.1, 72.8497);

    /**
     * Asserts there is exactly one tile overlay, then asks for tile x 1, y 2 at zoom 18, so the
     * URL carries the path 18/1/2.
     */
    private static String tileUrl(GoogleMap map) {
        List<TileOverlay> overlays = map.getDrawn(TileOverlay.class);
        assertEquals(1, overlays.size());
        return ((UrlTileProvider) overlays.get(0).getTileProvider()).getTileUrl(1, 2, 18).toString();
    }

    /**
     * Names come in adapter order, which for venue 101 lists First before Ground.
     */
    private static List<String> floorList(IntripperMapFragment map) {
        ListAdapter adapter = ((ListView) map.getView().findViewById(R.id.intripper_floor_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((FloorInfo) adapter.getItem(i)).getName());
        return names;
    }

    /** The label markers on the map all stand in areas of this floor; returns how many there are. */
    private static int labelsOnFloor(IntripperMapFragment map, VenueInfo venue, int floor) {
        List<Marker> markers = map.getBaseMap().getDrawn(Marker.class);
        for (Marker marker : markers) {
            // OR-ing means one matching area on the given floor is enough; areas of other floors
            // never count, and an empty marker list returns 0 without asserting.
            boolean inFloorArea = false;
            for (MapArea area : venue.getMapAreas()) {
                inFloorArea |= area.getFloor() == floor && area.getBounds().contains(marker.getPosition());
            }
            assertTrue(marker.getPosition() + " not on floor " + floor, inFloorArea);
        }
        return markers.size();
    }

    @Test
    public void showsVenueFromServerThenFromCache() throws Exception {
        Recorder recorder = new Recorder();
        // The server count is read first because the stub server is shared, so only the difference
        // is checked.
        int getmapCalls = VenueHost.server().count("getmap");
        IntripperMapFragment map = showVenue(101, recorder);

        assertTrue(recorder.has("onMapReady"));
        VenueInfo venue = recorder.venue;
        assertEquals("Harbour Point Mall", venue.getVenueName());
        assertEquals(2, venue.getFloors().size());
        assertEquals(11, venue.getMapAreas().size());
        assertEquals(Arrays.asList("First", "Ground"), floorList(map));
        String url = tileUrl(map.getBaseMap());
        assertTrue(url, url.contains("harbourpoint.ground/18/1/2") && url.contains("access_token=pk.harbour-point"));
        // At the initial zoom of 18, three labels are drawn, all on floor 0.
        assertEquals(3, labelsOnFloor(map, venue, 0));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(venue.getCenter(), camera.target);
        assertEquals(18, camera.zoom, 0);
        assertEquals(getmapCalls + 1, VenueHost.server().count("getmap"));

        // A second map gets the same venue with no extra getmap call, so it is served from the
        // cache.
        Recorder second = new Recorder();
        VenueHost.startMap(second);
        waitFor(() -> second.has("onVenueInfoReady"));
        assertEquals("Harbour Point Mall", second.venue.getVenueName());
        assertEquals(getmapCalls + 1, VenueHost.server().count("getmap"));

        // a map that gets its venue before the map itself shows its floor's labels all the same
        Recorder third = new Recorder();
        IntripperMapFragment reopened = VenueHost.startMapVenueFirst(third);
        waitFor(() -> third.has("onMapReady"));
        // Both events are known to be present after the wait, so neither indexOf returns -1 and
        // the order check is meaningful.
        assertTrue(third.events().indexOf("onVenueInfoReady") < third.events().indexOf("onMapReady"));
        assertEquals(3, labelsOnFloor(reopened, third.venue, 0));
    }

    @Test
    public void serverErrorsReachTheErrorListener() throws Exception {
        VenueHost.server();
        Recorder wrongToken = new Recorder();
        // A wrong token for venue 101 must reach OnError as a CustomServerLog whose message
        // contains Unauthorized.
        VenueHost.metaData(101, "wrong-token");
        VenueHost.startMap(wrongToken);
        waitFor(() -> wrongToken.has("OnError"));
        assertTrue(wrongToken.error.getMessage().contains("Unauthorized"));
        assertTrue(wrongToken.error instanceof CustomServerLog);

        Recorder unknownVenue = new Recorder();
        VenueHost.metaData(999, VenueHost.TOKEN);
        VenueHost.startMap(unknownVenue);
        waitFor(() -> unknownVenue.has("OnError"));
        assertTrue(unknownVenue.error.getMessage().contains("Server not found"));
        // After the error, half a second of idling must still bring no venue info.
        idle(500);
        assertFalse(unknownVenue.has("onVenueInfoReady"));
    }

    @Test
    public void changesFloorByCallAndByFloorList() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);

        // One call raises the event, changes the shown floor, switches the tiles to the
        // first-floor URL and redraws that floor's labels.
        map.changeFloor(1);
        assertTrue(recorder.has("onFloorChanged:1"));
        assertEquals(1, map.getDisplayFloor());
        assertTrue(tileUrl(map.getBaseMap()).contains("harbourpoint.first"));
        assertEquals(3, labelsOnFloor(map, recorder.venue, 1));

        ListView list = map.getView().findViewById(R.id.intripper_floor_list);
        // Row 1 is Ground, because the list runs First then Ground, so a click at position 1
        // reports floor 0.
        View groundRow = list.getAdapter().getView(1, null, list);
        list.performItemClick(groundRow, 1, list.getAdapter().getItemId(1));
        assertTrue(recorder.has("onFloorListItemClick:0"));
        assertTrue(recorder.has("onFloorChanged:0"));
        assertTrue(tileUrl(map.getBaseMap()).contains("harbourpoint.ground"));
        assertEquals(3, labelsOnFloor(map, recorder.venue, 0));
    }

    @Test
    public void tapsFindTheAreaOnTheShownFloor() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        GoogleMap googleMap = map.getBaseMap();

        // Expected results in order: Coffee House on floor 0, nothing on the corridor, a null long
        // click, then Fashion Hub at the same point once floor 1 is shown.
        googleMap.click(IN_COFFEE_HOUSE);
        googleMap.click(ON_CORRIDOR);
        googleMap.longClick(IN_COFFEE_HOUSE);
        map.changeFloor(1);
        googleMap.click(IN_COFFEE_HOUSE);
        assertEquals(Arrays.asList("onMapClick:Coffee House", "onMapClick:null", "onMapClick:Fashion Hub"),
                recorder.events("onMapClick"));
        assertEquals(Arrays.asList("onMapLongClick:null"), recorder.events("onMapLongClick"));

        // Clicks only labels within 1e-6 degrees of the point's longitude; on floor 1 only Fashion
        // Hub's label matches, and its info window is the map_area_name TextView.
        for (Marker label : googleMap.getDrawn(Marker.class)) {
            if (Math.abs(label.getPosition().longitude - IN_COFFEE_HOUSE.longitude) < 1e-6) googleMap.click(label);
        }
        assertEquals(Arrays.asList("onMarkerClicked:Fashion Hub"), recorder.events("onMarkerClicked"));
        TextView infoWindow = (TextView) googleMap.getShownInfoWindow();
        assertEquals(R.id.map_area_name, infoWindow.getId());
    }

    @Test
    public void cameraStaysOnVenueAndLabelsFollowZoom() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        GoogleMap googleMap = map.getBaseMap();
        VenueInfo venue = recorder.venue;

        // Zooming out to 15 settles back at 18, and a target moved away to (19.2, 72.9) returns to
        // the venue centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venue.getCenter(), 15));
        idle(1000);
        assertEquals(18, map.getCameraPosition().zoom, 0);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.2, 72.9), 18));
        idle(1000);
        assertEquals(venue.getCenter(), map.getCameraPosition().target);

        // At 19.5 the label count doubles from 3 to 6, and dropping to 18.5 brings it back to 3.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(venue.getCenter(), 19.5f));
        idle(1000);
        assertEquals(6, labelsOnFloor(map, venue, 0));
        assertTrue(recorder.has("onCameraChanged"));

        // Turns the bearing to 90 with no tilt; each flat marker must then have rotation -150,
        // written as 30 - 180, within 0.01.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(venue.getCenter(), 19.5f, 0, 90)));
        idle(1000);
        for (Marker marker : googleMap.getDrawn(Marker.class)) {
            if (marker.isFlat()) assertEquals(30 - 180, marker.getRotation(), 0.01);
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(venue.getCenter(), 18.5f));
        idle(1000);
        assertEquals(3, labelsOnFloor(map, venue, 0));
    }

    @Test
    public void googleIndoorVenueFollowsTheFocusedBuilding() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(102, recorder);
        GoogleMap googleMap = map.getBaseMap();
        // Venue 102 uses Google's normal map with indoor levels enabled.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
        assertTrue(googleMap.isIndoorEnabled());

        // Levels are listed 1 then G; focusing this building renames the floor list and activates
        // index 1, G, for floor 0, and changeFloor(1) moves it to index 0, level 1.
        IndoorBuilding north = new IndoorBuilding(5501, Arrays.asList(new IndoorLevel("1"), new IndoorLevel("G")));
        googleMap.setFocusedBuilding(north);
        idle(100);
        assertTrue(recorder.has("onFocusBuildingChanged:1"));
        assertEquals(Arrays.asList("North First", "North Ground"), floorList(map));
        assertEquals(1, north.getActiveLevelIndex());

        map.changeFloor(1);
        assertEquals(0, north.getActiveLevelIndex());
    }

    @Test
    public void selectedVenueWithGoogleBaseMapGetsTheStyle() throws Exception {
        // A selected venue id overrides the one showVenue asks for; it is static, so the finally
        // block resets it to -1 for later tests.
        IntripperMapFragment.setSelectedVenueId(103);
        try {
            Recorder recorder = new Recorder();
            IntripperMapFragment map = showVenue(101, recorder);
            assertEquals("Old Town Arcade", recorder.venue.getVenueName());
            GoogleMap googleMap = map.getBaseMap();
            assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
            assertFalse(googleMap.isIndoorEnabled());
            // The map style must equal the raw resource text byte for byte, decoded as UTF-8.
            try (InputStream style = map.getResources().openRawResource(R.raw.retro_no_labels)) {
                assertEquals(new String(style.readAllBytes(), StandardCharsets.UTF_8), googleMap.getMapStyle().getJson());
            }
        } finally {
            IntripperMapFragment.setSelectedVenueId(-1);
        }
    }

    @Test
    public void goesToTheUserOrSaysTheUserIsNotVisible() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);

        // Without a position the fragment only shows the not-visible toast.
        map.goToUserPosition(20);
        assertEquals(map.getString(R.string.intripper_sdk_user_not_visible), ShadowToast.getTextOfLatestToast());

        LatLng user = new LatLng(19.1002, 72.8497);
        // With the user on floor 1, the shown floor changes at once, while the camera reaches the
        // user at zoom 20 only after idling.
        map.setUserPosition(user, 1, 3);
        map.goToUserPosition(20);
        assertEquals(1, map.getDisplayFloor());
        idle(1000);
        assertEquals(user, map.getCameraPosition().target);
        assertEquals(20, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void locatesKnownStoresOnly() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);

        // Store 1102 is Toy Town on floor 1, so locating it switches the shown floor.
        map.locateStore("1102");
        assertEquals(1, map.getDisplayFloor());
        assertTrue(recorder.has("onLocateStore:Toy Town"));

        // An unknown id shows the not-found toast and records no second onLocateStore event.
        map.locateStore("9999");
        assertEquals(map.getString(R.string.intripper_sdk_store_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, recorder.events("onLocateStore").size());
    }
}
