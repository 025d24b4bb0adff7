/*
 * Drives IntripperMapFragment on venue 101, as shown by VenueHost. plot() starts a route, waits
 * until finding completes or fails, then idles in short steps until rendering ends. The tests read
 * back what was drawn through getDrawn and getShownInfoWindow, then navigate with walkTo from
 * UserPositionTest while Recorder collects every callback. shownLines and startAndEndMarkers count
 * the visible route lines and the route pins. ParsedRoute subclasses PathOptions to call
 * renderPath on raw features.
 */
package com.jalmerex.intripper;

import static com.jalmerex.intripper.UserPositionTest.walkTo;
import static com.jalmerex.intripper.VenueHost.idle;
import static com.jalmerex.intripper.VenueHost.showVenue;
import static com.jalmerex.intripper.VenueHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.jalmerex.intripper.model.PathSegment;
import com.jalmerex.intripper.model.PathSegments;
import com.jalmerex.intripper.ui.IntripperMapFragment;
import com.jalmerex.intripper.ui.PathOptions;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plot a route, then navigate along it. */
@RunWith(RobolectricTestRunner.class)
public class PathTest {
    /**
     * Every route starts here on floor 0; FASHION_HUB has the same position but lies on floor 1,
     * so that route can only differ by changing floors, through the elevator.
     */
    private static final LatLng COFFEE_HOUSE = new LatLng(19.1002, 72.8496);
    private static final LatLng BOOK_WORLD = new LatLng(19.1002, 72.8501);
    private static final LatLng FASHION_HUB = COFFEE_HOUSE;

    private static void plot(IntripperMapFragment map, Recorder recorder, LatLng to, int toFloor) throws Exception {
        // Default path options built from the fragment's activity.
        plot(map, recorder, to, toFloor, new PathOptions(map.getActivity()));
    }

    private static void plot(IntripperMapFragment map, Recorder recorder, LatLng to, int toFloor, PathOptions options) throws Exception {
        map.plotPath(COFFEE_HOUSE, to, 0, toFloor, options, recorder, false);
        waitFor(() -> recorder.has("onPathFindingCompleted") || recorder.has("onPathFindingFailed"));
        // Idles at most 40 times for 100 ms, stopping early on rendering complete or on failure,
        // so a route that never renders ends the wait instead of hanging; callers assert
        // afterwards.
        for (int i = 0; i < 40 && !recorder.has("onPathRenderingComplete") && !recorder.has("onPathFindingFailed"); i++) idle(100);
    }

    @Test
    public void plotsRouteBetweenFloorsAndRemovesIt() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        GoogleMap googleMap = map.getBaseMap();

        plot(map, recorder, FASHION_HUB, 1);
        assertTrue(recorder.has("onPathFindingStarted"));
        assertTrue(recorder.has("onPathRenderingStarted"));
        assertTrue(recorder.has("onPathRenderingComplete"));
        List<PathSegment> segments = recorder.segments.getPathSegmentList();
        List<String> steps = new ArrayList<>();
        for (PathSegment segment : segments) {
            steps.add(segment.getFloor() + " " + segment.getWalkingDirection() + " " + segment.getInstructions());
        }
        // Walking direction follows the wording: 0 "Head on", 1 "Turn left", 2 "Turn right"; the
        // floor change itself is a direction-0 segment on floor 1.
        assertEquals(Arrays.asList("0 0 Head on and walk 22 m", "0 1 Turn left and walk 84 m",
                "0 2 Turn right and walk 17 m to Elevator", "1 0 Take the Elevator to First and walk 17 m",
                "1 1 Turn left and walk 84 m", "1 2 Turn right and walk 22 m to Fashion Hub"), steps);

        // an outer and an inner line for each floor; the shown floor's pair is drawn at full width
        assertEquals(4, googleMap.getDrawn(Polyline.class).size());
        // Only floor 0 is shown after plotting, so just its outer and inner lines have a width
        // above zero.
        assertEquals(2, shownLines(googleMap));
        assertEquals(2, googleMap.getDrawn(Circle.class).size());
        // At least two, because a change-floor pin is counted along with the start and end pins.
        assertTrue(startAndEndMarkers(googleMap) >= 2);

        // Removing the path must clear lines, circles and route pins together.
        map.removePlottedPath();
        assertTrue(googleMap.getDrawn(Polyline.class).isEmpty());
        assertTrue(googleMap.getDrawn(Circle.class).isEmpty());
        assertEquals(0, startAndEndMarkers(googleMap));

        // without zoom-to-fit too, the shown floor's lines are drawn and only they
        Recorder unfitted = new Recorder();
        PathOptions options = new PathOptions(map.getActivity());
        options.setZoomToFit(false);
        plot(map, unfitted, FASHION_HUB, 1, options);
        // An extra idle, since rendering without zoom-to-fit is only awaited through plot's
        // bounded loop.
        idle(500);
        assertTrue(unfitted.has("onPathRenderingStarted"));
        assertEquals(2, shownLines(googleMap));
    }

    private static int shownLines(GoogleMap map) {
        int shown = 0;
        // Lines for floors that are not shown stay on the map with width 0, so counting widths
        // above zero counts only the visible ones.
        for (Polyline line : map.getDrawn(Polyline.class)) if (line.getWidth() > 0) shown++;
        return shown;
    }

    private static int startAndEndMarkers(GoogleMap map) {
        int count = 0;
        for (Marker marker : map.getDrawn(Marker.class)) {
            int icon = marker.getIcon().getResourceId();
            // Pins are told apart by icon resource id; any of the three route pins counts.
            if (icon == R.drawable.intripper_pathstart_pin || icon == R.drawable.intripper_pathend_pin
                    || icon == R.drawable.intripper_changefloor_pin) count++;
        }
        return count;
    }

    @Test
    public void routeTheServerCannotFindFails() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        // Floor 7 does not exist, so the server finds no route: exactly one failure with the
        // message "path not found", nothing is drawn, and a floor change still works afterwards.
        plot(map, recorder, BOOK_WORLD, 7);
        assertEquals(Arrays.asList("onPathFindingFailed:path not found"), recorder.events("onPathFindingFailed"));
        assertTrue(map.getBaseMap().getDrawn(Polyline.class).isEmpty());
        map.changeFloor(1);
        assertTrue(recorder.has("onFloorChanged:1"));

        // a floor picked while a route is still being fetched
        map.plotPath(COFFEE_HOUSE, BOOK_WORLD, 0, 0, new PathOptions(map.getActivity()), recorder, false);
        map.changeFloor(0);
        assertTrue(recorder.has("onFloorChanged:0"));

        // a request that fails is reported once, on the main thread, with its error
        Recorder refused = new Recorder();
        // With the wrong token the route request is refused; the sleep and idle would catch a
        // second report, and the message must carry "Unauthorized".
        VenueHost.metaData(101, "wrong-token");
        IntripperMapFragment refusedMap = VenueHost.startMap(refused);
        waitFor(() -> refused.has("onMapReady"));
        plot(refusedMap, refused, BOOK_WORLD, 0);
        Thread.sleep(200);
        idle(100);
        assertEquals(1, refused.events("onPathFindingFailed").size());
        assertTrue(refused.events("onPathFindingFailed").get(0).contains("Unauthorized"));
    }

    @Test
    public void navigatesAlongTheRoute() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        plot(map, recorder, BOOK_WORLD, 0);
        assertTrue(recorder.has("onPathRenderingComplete"));

        // These settings are made before navigation starts, so highlighting applies to the first
        // segment.
        map.getUiSettings().setEnableHighlightAnchorArea(true);
        map.getUiSettings().setShowAreaHighlightMarker(true);
        map.getUiSettings().setAnchorAreaStrokeColor(0xff0000ff);
        map.setUserPosition(new LatLng(19.10018, 72.8496), 0, 2);
        map.startNavigation();
        // Three steps along the route to Book World move the index 0, 1, 2; the last step reaches
        // the destination, and none of them is off the path.
        walkTo(map, new LatLng(19.1, 72.85), 0);
        walkTo(map, new LatLng(19.10012, 72.8501), 0);
        walkTo(map, new LatLng(19.10019, 72.8501), 0);
        assertEquals(Arrays.asList("onIndexChanged:0", "onIndexChanged:1", "onIndexChanged:2"), recorder.events("onIndexChanged"));
        assertTrue(recorder.has("onDestinationReached"));
        assertFalse(recorder.has("onUserPositionDeviatedFromPath"));

        // the camera looks along the way ahead, and the anchor area of the segment is highlighted
        GoogleMap googleMap = map.getBaseMap();
        // Navigation tilts the camera to 55°, draws one anchor polygon in the stroke colour set
        // above, and shows Book World's info window.
        assertEquals(55, googleMap.getCameraPosition().tilt, 0);
        assertEquals(1, googleMap.getDrawn(Polygon.class).size());
        assertEquals(0xff0000ff, googleMap.getDrawn(Polygon.class).get(0).getStrokeColor());
        assertEquals("Book World", ((TextView) googleMap.getShownInfoWindow()).getText().toString());
    }

    @Test
    public void navigationNoticesDeviationAndBrowsing() throws Exception {
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        plot(map, recorder, BOOK_WORLD, 0);
        map.setUserPosition(new LatLng(19.10018, 72.8496), 0, 2);
        map.startNavigation();

        // A position south-west of the route raises one deviation; after setReRouteEnable(false),
        // another off-route step adds no second one.
        walkTo(map, new LatLng(19.0998, 72.8494), 0);
        assertEquals(1, recorder.events("onUserPositionDeviatedFromPath").size());
        map.setReRouteEnable(false);
        walkTo(map, new LatLng(19.0998, 72.8495), 0);
        assertEquals(1, recorder.events("onUserPositionDeviatedFromPath").size());

        map.getUiSettings().setEnableRecenterOption(true);
        // Jumping to segment 2 by hand interrupts navigation, and idling does not move the index
        // back.
        map.UpdatePathSegment(2);
        assertTrue(recorder.has("onNavigationInterrupted"));
        idle(1000);
        assertEquals("onIndexChanged:2", last(recorder.events("onIndexChanged")));
        map.resumeNavigation();
        // resumeNavigation puts the index back to 0, the segment at the user's position.
        assertEquals("onIndexChanged:0", last(recorder.events("onIndexChanged")));
    }

    /** Parses route features as the fragment hands them on. */
    private static class ParsedRoute extends PathOptions {
        ParsedRoute(Context context) {
            super(context);
        }

        PathSegments parse(JSONArray features, GoogleMap map) {
            // renderPath is called with floor 0 and no listener, and the segments it parsed are
            // returned.
            renderPath(features, map, 0, 0, null);
            return getPathSegmentsInfo();
        }
    }

    @Test
    public void routeFeatureWithoutDirectionIsParsed() throws Exception {
        IntripperMapFragment map = showVenue(101, new Recorder());
        // The feature has no "direction" property, so the parsed walking direction must be -1.
        JSONArray features = new JSONArray("[{\"properties\":{\"level\":0,\"distance\":5,\"instruction\":\"Walk 5 m\",\"index\":0},"
                + "\"geometry\":{\"coordinates\":[[72.8496,19.1002],[72.8496,19.10025]]}}]");
        PathSegments segments = new ParsedRoute(map.getActivity()).parse(features, map.getBaseMap());
        assertEquals(1, segments.getPathSegmentList().size());
        assertEquals(-1, segments.getPathSegmentList().get(0).getWalkingDirection());
    }

    private static String last(List<String> events) {
        // Fails with an index error on an empty list; callers use it only after events of that
        // name have been recorded.
        return events.get(events.size() - 1);
    }
}
