/*
 * Exercises raw search, device registration and offer pushes against the stub server that
 * VenueHost provides. setUp takes that server and sets venue 101 with the valid token. Tests that
 * change the token or endpoint set it back themselves. Callbacks can come after a call returns, so
 * the tests poll with waitFor and run the main looper with idle before asserting. Server requests
 * are counted by name ("signup", "pushoffers") relative to a count read before acting, so requests
 * from earlier tests on the same server don't skew the checks.
 */
package com.jalmerex.intripper;

import static com.jalmerex.intripper.VenueHost.idle;
import static com.jalmerex.intripper.VenueHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.jalmerex.intripper.AsyncTask.IntripperRawSearchTask;
import com.jalmerex.intripper.ads.AdIntentService;
import com.jalmerex.intripper.ads.AdsInfo;
import com.jalmerex.intripper.ads.GcmIDListener;
import com.jalmerex.intripper.service.IntriperAdService;
import com.jalmerex.intripper.service.IntripperRegIntentService;
import com.jalmerex.intripper.stubs.VenueApiServer;
import com.jalmerex.intripper.ui.MapHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** Raw search, device registration and offer pushes. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    /**
     * Key of the boolean preference that records whether signup succeeded; both registered() and
     * the retry test read it through MapHelper.
     */
    private static final String REGISTERED = "isdeviceRegistraterOnServer";
    private final Application app = RuntimeEnvironment.getApplication();
    private VenueApiServer server;

    @Before
    public void setUp() throws Exception {
        server = VenueHost.server();
        // Venue 101 with the valid token is the default that every test starts from, whatever a
        // previous test left behind.
        VenueHost.metaData(101, VenueHost.TOKEN);
    }

    private boolean registered() {
        // getPreferences gives null for an unset key, so Boolean.TRUE.equals turns both null and
        // false into false; the retry test checks for non-null to tell "tried and failed" apart
        // from "not tried yet".
        return Boolean.TRUE.equals(MapHelper.getPreferences(app, REGISTERED, MapHelper.PREFTYPE_BOOLEAN));
    }

    @Test
    public void rawSearchByTextAndByAmenity() throws Exception {
        Recorder byText = new Recorder();
        // false selects a text search; the started callback is asserted right after execute,
        // without waiting, so it must be reported before execute returns.
        new IntripperRawSearchTask("coffee", false, 101, byText, VenueHost.TOKEN).execute();
        assertTrue(byText.has("onRawSearchStarted"));
        waitFor(() -> byText.has("onRawSearchCompleted"));
        // last holds the string passed to onRawSearchCompleted, a feature collection in which only
        // "Coffee House" matches "coffee".
        JSONObject found = new JSONObject((String) byText.last);
        assertEquals(1, found.getJSONArray("features").length());
        assertEquals("Coffee House", found.getJSONArray("features").getJSONObject(0).getJSONObject("properties").getString("attrs-title"));

        Recorder byAmenity = new Recorder();
        // true makes the query an amenity name; the stub answers with feature IID 1004, checked as
        // a substring of the raw JSON.
        new IntripperRawSearchTask("Male Restroom", true, 101, byAmenity, VenueHost.TOKEN).execute();
        waitFor(() -> byAmenity.has("onRawSearchCompleted"));
        assertTrue(((String) byAmenity.last).contains("\"IID\":\"1004\""));
        assertFalse(byAmenity.has("onRawSearchError"));
    }

    @Test
    public void rawSearchWithoutServerFails() throws Exception {
        // The task takes its endpoint when it is built, so the property only needs the unreachable
        // loopback address while the constructor runs.
        String endpoint = System.getProperty("com.jalmerex.intripper.API_ENDPOINT");
        Recorder recorder = new Recorder();
        IntripperRawSearchTask task;
        try {
            System.setProperty("com.jalmerex.intripper.API_ENDPOINT", "http://127.0.0.1:1/v15/bin/");
            task = new IntripperRawSearchTask("coffee", false, 101, recorder, VenueHost.TOKEN);
        } finally {
            // Restored in finally so that later tests reach the stub even if the constructor
            // throws.
            System.setProperty("com.jalmerex.intripper.API_ENDPOINT", endpoint);
        }
        task.execute();
        waitFor(() -> recorder.has("onRawSearchError"));
        // The sleep and idle give a late completion callback time to arrive, so the exact list
        // proves that only start and error were reported.
        Thread.sleep(200);
        idle(100);
        assertEquals(Arrays.asList("onRawSearchStarted", "onRawSearchError"), recorder.events());
    }

    @Test
    public void registersTheDeviceAndAgainOnTokenRefresh() throws Exception {
        int signups = server.count("signup");
        IntriperAdService.getInstance().startListeningForAds(app, "sender-1", "server-key");
        // startListeningForAds signs the device up; the flag turns true once the server accepts
        // it.
        waitFor(this::registered);
        String registrationId = MapHelper.getCloudRegistrationId(app);
        // The stub keeps each signed-up device under its registration id, and the app identifier
        // it stores must be this package.
        JSONObject device = server.device(registrationId);
        assertNotNull(device);
        assertEquals(app.getPackageName(), device.getString("appidentifier"));
        assertEquals(signups + 1, server.count("signup"));

        // After idling, the next started service must be IntripperRegIntentService, which
        // registration asks the platform to start.
        idle(5000);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IntripperRegIntentService.class.getName(), started.getComponent().getClassName());

        // Starting GcmIDListener stands for a token refresh: it must cause one more signup and
        // keep the same registration id.
        Robolectric.buildService(GcmIDListener.class).create().startCommand(0, 1);
        waitFor(() -> server.count("signup") == signups + 2);
        assertEquals(registrationId, MapHelper.getCloudRegistrationId(app));
    }

    @Test
    public void registrationServiceRetriesUntilRegistered() throws Exception {
        // With the wrong token the server refuses signup, so the flag is written as false rather
        // than left unset.
        VenueHost.metaData(101, "wrong-token");
        int signups = server.count("signup");
        IntriperAdService.getInstance().startListeningForAds(app, "sender-1", "server-key");
        waitFor(() -> MapHelper.getPreferences(app, REGISTERED, MapHelper.PREFTYPE_BOOLEAN) != null);
        assertFalse(registered());

        // a service that is stopped tries no more
        ServiceController<IntripperRegIntentService> stopped = Robolectric.buildService(IntripperRegIntentService.class).create();
        // Two refused signups, the first from startListeningForAds, show that the created service
        // is retrying.
        waitFor(() -> server.count("signup") == signups + 2);
        // After destroy, waiting past one NOTIFY_INTERVAL plus a margin lets any due retry fire;
        // the count must stay at +2.
        stopped.destroy();
        Thread.sleep(IntripperRegIntentService.NOTIFY_INTERVAL + 300);
        idle(100);
        Thread.sleep(300);
        assertEquals(signups + 2, server.count("signup"));

        // With the valid token back, a new service succeeds on its next try (+3), and a further
        // interval adds nothing, so retries stop once registered.
        VenueHost.metaData(101, VenueHost.TOKEN);
        Robolectric.buildService(IntripperRegIntentService.class).create();
        waitFor(this::registered);
        assertEquals(signups + 3, server.count("signup"));
        Thread.sleep(IntripperRegIntentService.NOTIFY_INTERVAL + 300);
        idle(100);
        Thread.sleep(300);
        assertEquals(signups + 3, server.count("signup"));
    }

    /**
     * Builds the extras an offer push carries: the sender and a JSON message with venue id, alert
     * title, offer id and expiry in epoch milliseconds.
     */
    private static Intent push(int venueId, int offerId) {
        return new Intent().putExtra("from", "sender-1").putExtra("message",
                "{\"map\":" + venueId + ",\"alert\":\"Coffee break\",\"id\":" + offerId + ",\"expiry\":1893000000000}");
    }

    @Test
    public void offerPushGivesTheAdWithItsStore() throws Exception {
        Recorder recorder = new Recorder();
        IntriperAdService.getInstance().setAdListener(recorder);
        // The ad reaches the listener set on the IntriperAdService singleton and joins the push
        // fields (id, title, expiry) with what the server adds: the offer text and the store area,
        // floor 0 with four corners and its hours.
        Robolectric.buildService(AdIntentService.class, push(101, 501)).create().startCommand(0, 1);
        waitFor(() -> recorder.has("OnAdReceived"));

        AdsInfo ad = (AdsInfo) recorder.last;
        assertEquals(501, ad.getAdID());
        assertEquals("Coffee break", ad.getAdTitle());
        assertEquals("Two coffees for one", ad.getAdText());
        assertEquals(1893000000000L, ad.getAdExpiry());
        assertEquals(0, ad.getFloor());
        assertEquals("Coffee House", ad.getSectionName());
        assertEquals("Coffee House", ad.getMapArea().getName());
        assertEquals(4, ad.getMapArea().getCoordinates().size());
        assertTrue(ad.getMapArea().getBounds().contains(new LatLng(19.1002, 72.8496)));
        assertEquals("08:00-22:00", ad.getMapArea().getHours());
        assertTrue(ad.getMapArea().getLogoUrl().endsWith("1001_logo.png"));
    }

    @Test
    public void pushesThatCannotBeServedAreIgnored() throws Exception {
        Recorder recorder = new Recorder();
        IntriperAdService.getInstance().setAdListener(recorder);
        int pushoffers = server.count("pushoffers");
        // A push for venue 102 does not match the configured venue 101, and a push with no token
        // set must also be dropped; neither may contact the server.
        Robolectric.buildService(AdIntentService.class, push(102, 501)).create().startCommand(0, 1);
        VenueHost.metaData(101, null);
        Robolectric.buildService(AdIntentService.class, push(101, 501)).create().startCommand(0, 1);
        // The sleep and idle give an ignored push time to produce a callback before asserting that
        // none came.
        Thread.sleep(300);
        idle(300);
        assertFalse(recorder.has("OnAdReceived"));
        assertEquals(pushoffers, server.count("pushoffers"));

        // an offer the server does not know
        VenueHost.metaData(101, VenueHost.TOKEN);
        // Offer 599 is unknown to the stub: the server is asked exactly once, and no ad is
        // delivered.
        Robolectric.buildService(AdIntentService.class, push(101, 599)).create().startCommand(0, 1);
        waitFor(() -> server.count("pushoffers") == pushoffers + 1);
        Thread.sleep(300);
        idle(300);
        assertFalse(recorder.has("OnAdReceived"));
    }
}
