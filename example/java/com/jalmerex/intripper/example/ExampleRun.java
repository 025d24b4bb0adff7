package com.jalmerex.intripper.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalmerex.intripper.model.MapArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;

/**
 * Runs the example app under Robolectric, its host here, and plays its user: once the venue is
 * shown, the user taps the Book World store. Asserts nothing; the app prints what happens.
 * Run by `mvn -q -Pexample test`, which starts the venue API replacement first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        waitForServer(URI.create(System.getProperty("com.jalmerex.intripper.API_ENDPOINT")));
        ExampleActivity app = Robolectric.setupActivity(ExampleActivity.class);
        loop(() -> app.getVenue() != null, 10000);
        for (MapArea area : app.getVenue().getMapAreas()) {
            if (area.getName().equals("Book World")) app.getMap().getBaseMap().click(area.getCenter());
        }
        loop(app::isRouteDrawn, 10000);
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper in 50 ms steps, on the clock and for real, until the condition holds. */
    private static void loop(Condition condition, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && !condition.holds(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void waitForServer(URI endpoint) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), 200);
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
    }
}
