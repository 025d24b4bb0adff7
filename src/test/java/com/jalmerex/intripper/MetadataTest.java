package com.jalmerex.intripper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.jalmerex.intripper.ui.IntripperMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1's first error path: the host app must give the venue id. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    @Test
    public void fragmentWithoutVenueIdFails() {
        VenueHost.metaData(null, VenueHost.TOKEN);
        Activity activity = Robolectric.setupActivity(Activity.class);
        try {
            activity.getFragmentManager().beginTransaction().add(new IntripperMapFragment(), "map").commitNow();
            fail("fragment created without a venue id");
        } catch (RuntimeException ex) {
            Throwable cause = ex;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("venueID is not set", cause.getMessage());
        }
    }
}
