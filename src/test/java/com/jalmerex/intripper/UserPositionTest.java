/*
 * Robolectric tests that show a venue through VenueHost, feed IntripperMapFragment user positions
 * and rotation sensor events, and check what the map mock draws and what the Recorder listener
 * records. The first test follows one position from the blue dot and accuracy circle, through the
 * floor list colours and the upload service, to the cached last location that two new fragments
 * restore. They restore it whether the map or the venue is ready first. The second walks the user
 * into and out of a promo zone and a lift region, then checks that a second venue runs its own
 * searches. The third turns the device and checks that the dot turns only while the fragment is
 * running.
 */
package com.jalmerex.intripper;

import static com.jalmerex.intripper.VenueHost.idle;
import static com.jalmerex.intripper.VenueHost.showVenue;
import static com.jalmerex.intripper.VenueHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.service.CloudLocationUpdateService;
import com.jalmerex.intripper.stubs.VenueApiServer;
import com.jalmerex.intripper.ui.IntripperMapFragment;
import com.jalmerex.intripper.ui.MapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/** The user's position, promo zones and lifts on the way, the compass. */
@RunWith(RobolectricTestRunner.class)
public class UserPositionTest {

    /**
     * Picks the user dot out of every drawn marker by its icon resource; returns null when no
     * marker uses the user-location drawable, so callers that read its position fail if the dot
     * was never drawn.
     */
    static Marker userDot(GoogleMap map) {
        for (Marker marker : map.getDrawn(Marker.class)) {
            if (marker.getIcon().getResourceId() == R.drawable.it__user_location) return marker;
        }
        return null;
    }

    /**
     * Moves the user once the update interval has passed (the fragment counts it on the wall clock)
     * and lets the dot's move run.
     */
    static void walkTo(IntripperMapFragment map, LatLng position, int floor) throws InterruptedException {
        // A real sleep, not an idle, because the fragment measures the interval on the wall clock
        // and idling the looper would not advance it.
        Thread.sleep(800);
        map.setUserPosition(position, floor, 2);
        idle(600);
    }

    /**
     * Follows one fix from the map, through the broadcast and upload service, to the stub server
     * and the cache read by reopened maps.
     */
    @Test
    public void userPositionIsShownCachedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        LatLng position = new LatLng(19.1, 72.8497);

        // Floor 0 with accuracy 3: the dot sits exactly on the position and the circle's radius
        // equals the accuracy value.
        map.setUserPosition(position, 0, 3);
        Marker dot = userDot(map.getBaseMap());
        Circle accuracy = map.getBaseMap().getDrawn(Circle.class).get(0);
        assertEquals(position, dot.getPosition());
        assertEquals(3, accuracy.getRadius(), 0);
        // Venue 101 has two floors; the Ground row, the user's floor, must be blue and the other
        // row orange.
        ListView floors = map.getView().findViewById(R.id.intripper_floor_list);
        assertEquals(2, floors.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView row = floors.getChildAt(i).findViewById(R.id.floorNumber);
            int colour = row.getText().toString().equals("Ground") ? R.color.intripper_blue_color : R.color.intripper_orange_text_color;
            assertEquals(app.getColor(colour), row.getCurrentTextColor());
        }
        // Showing another floor hides both dot and circle, and coming back shows the same objects
        // again, so they are hidden rather than removed.
        map.changeFloor(1);
        assertFalse(dot.isVisible() || accuracy.isVisible());
        map.changeFloor(0);
        assertTrue(dot.isVisible() && accuracy.isVisible());

        // the broadcast reaches the receiver, which starts the upload service
        idle(100);
        // getNextStartedService takes the intent off Robolectric's queue, so the later call gets
        // the next service started after walkTo.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(CloudLocationUpdateService.class.getName(), upload.getComponent().getClassName());
        // The stub server's record is looked up below under this same saved id.
        MapHelper.saveCloudRegistrationId("device-1", app);
        // Robolectric only records a started service, so the test builds it from the captured
        // intent and runs one start command itself.
        Robolectric.buildService(CloudLocationUpdateService.class, upload).create().startCommand(0, 1);
        VenueApiServer server = VenueHost.server();
        waitFor(() -> server.location("device-1") != null);
        JSONObject logged = server.location("device-1");
        // The upload carries the latitude as x, the longitude as y and the floor as f.
        assertEquals(19.1, logged.getDouble("x"), 1e-9);
        assertEquals(72.8497, logged.getDouble("y"), 1e-9);
        assertEquals(0, logged.getInt("f"));

        // the next fix, on floor 1 (not the venue's default floor 0), is the one a reopened map restores
        walkTo(map, position, 1);
        Robolectric.buildService(CloudLocationUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // String.valueOf copes with a null before the first save; the check matches the JSON text
        // for floor 1.
        waitFor(() -> String.valueOf(MapHelper.getLastKnownLocation(app, 101)).contains("\"userFloor\":1"));
        Recorder next = new Recorder();
        IntripperMapFragment restored = VenueHost.startMap(next);
        waitFor(() -> next.has("onVenueInfoReady"));
        JSONObject restoredLocation = restored.getUserLastLocation();
        assertEquals(1, restoredLocation.getInt("userFloor"));
        assertEquals(19.1, restoredLocation.getDouble("latitude"), 1e-9);
        assertEquals(72.8497, restoredLocation.getDouble("longitude"), 1e-9);
        // the restored floor is shown, with its dot, whether the map or the venue comes first
        idle(100);
        assertEquals(1, restored.getDisplayFloor());
        assertEquals(position, userDot(restored.getBaseMap()).getPosition());
        assertTrue(userDot(restored.getBaseMap()).isVisible());
        // The same cached fix is also expected when the venue is ready before the map.
        Recorder venueFirst = new Recorder();
        IntripperMapFragment reopened = VenueHost.startMapVenueFirst(venueFirst);
        waitFor(() -> venueFirst.has("onMapReady"));
        assertEquals(1, reopened.getDisplayFloor());
        assertEquals(position, userDot(reopened.getBaseMap()).getPosition());
        assertTrue(userDot(reopened.getBaseMap()).isVisible());
    }

    @Test
    public void promoZonesAndLiftsOnTheWay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        IntripperMapFragment map = showVenue(101, recorder);
        // Waits until venue 101's escalator list is stored in preferences before any position is
        // set.
        waitFor(() -> MapHelper.getPreferences(app, "IntripperVenueEscalator101", MapHelper.PREFTYPE_STRING) != null);
        Thread.sleep(200);

        // zones are matched on the user's floor, not the shown one
        map.changeFloor(1);
        // The user stands on floor 0 inside zone 31 while floor 1 is shown; the entry is still
        // reported, and recorder.last holds the PromoZone it came with.
        map.setUserPosition(new LatLng(19.1002, 72.8496), 0, 2);
        assertEquals(Arrays.asList("onPromoZoneEntered:31"), recorder.events("onPromoZoneEntered"));
        PromoZone zone = (PromoZone) recorder.last;
        assertEquals(2, zone.getOffers().size());
        assertEquals("Two coffees for one", zone.getOffers().get(0).getTitle());

        // Stepping out to the corridor point yields exactly one exit event for zone 31.
        walkTo(map, new LatLng(19.1, 72.8502), 0);
        assertEquals(Arrays.asList("onPromoZoneExited:31"), recorder.events("onPromoZoneExited"));

        // This point lies in a lift or escalator region, and going back to the corridor point
        // reports leaving it.
        walkTo(map, new LatLng(19.09985, 72.8504), 0);
        assertTrue(recorder.has("onFloorChangeRegionEntered"));
        walkTo(map, new LatLng(19.1, 72.8502), 0);
        assertTrue(recorder.has("onFloorChangeRegionExited"));

        // another venue fetches its own lifts and escalators
        int searches = VenueHost.server().count("search");
        showVenue(102, new Recorder());
        waitFor(() -> MapHelper.getPreferences(app, "IntripperVenueEscalator102", MapHelper.PREFTYPE_STRING) != null);
        assertEquals(searches + 2, VenueHost.server().count("search"));
    }

    @Test
    public void compassTurnsTheBlueDot() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The rotation vector sensor is added before the map is shown, so it exists when the
        // fragment looks for sensors.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        IntripperMapFragment map = showVenue(101, new Recorder());
        map.setUserPosition(new LatLng(19.1, 72.8497), 0, 2);

        // the device turned 90 degrees anticlockwise about the vertical: it faces east
        float half = (float) Math.toRadians(-45);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).setTimestamp(1).build());
        assertEquals(90, userDot(map.getBaseMap()).getRotation(), 0.5);

        // After onStop the identity quaternion, a heading of 0, is sent, and the dot must keep its
        // 90 degrees, so stopped fragments ignore the sensor.
        map.onStop();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0, 0, 0, 1}).setTimestamp(2).build());
        assertEquals(90, userDot(map.getBaseMap()).getRotation(), 0.5);
    }
}
