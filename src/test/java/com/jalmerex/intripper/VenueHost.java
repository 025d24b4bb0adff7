package com.jalmerex.intripper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.jalmerex.intripper.stubs.VenueApiServer;
import com.jalmerex.intripper.ui.IntripperMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Hosts the library as an app would, against the venue API replacement on a free local port. */
final class VenueHost {
    static final String TOKEN = "demo-token";
    private static VenueApiServer server;

    private VenueHost() {
    }

    /** One server for the whole run: the library reads its endpoint once. */
    static synchronized VenueApiServer server() throws Exception {
        if (server == null) {
            server = new VenueApiServer(0, new File(VenueApiServer.DEFAULT_DATA));
            System.setProperty("com.jalmerex.intripper.API_ENDPOINT", server.endpoint());
        }
        return server;
    }

    /** The app's manifest meta-data; a null value leaves that key out. */
    static void metaData(Integer venueId, String token) {
        Bundle metaData = new Bundle();
        if (venueId != null) metaData.putInt("com.jalmerex.intripper.VENUE_ID", venueId);
        if (token != null) metaData.putString("com.jalmerex.intripper.AUTH_TOKEN", token);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** A resumed Activity holding a new map fragment that reports to the recorder. */
    static IntripperMapFragment startMap(Recorder recorder) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        IntripperMapFragment map = new IntripperMapFragment();
        map.setMapListener(recorder);
        map.setErrorListener(recorder);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        return map;
    }

    /**
     * A new map whose venue fetch runs at once, so that its venue (served from the cache) is there
     * before its map, as when the map takes long to load.
     */
    static IntripperMapFragment startMapVenueFirst(Recorder recorder) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            return startMap(recorder);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Starts a map on venueId and waits until the venue is shown. */
    static IntripperMapFragment showVenue(int venueId, Recorder recorder) throws Exception {
        server();
        metaData(venueId, TOKEN);
        IntripperMapFragment map = startMap(recorder);
        waitFor(() -> recorder.has("onVenueInfoReady"));
        idle(500);
        return map;
    }

    /** Runs the main looper (and background tasks) until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets ms of main-looper time pass, running what falls due. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
