package com.jalmerex.intripper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map fragment fails to start without the venue id that the host app must give. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    @Test
    public void fragmentWithoutVenueIdFails() {
        VenueHost.metaData(null, VenueHost.TOKEN);
        try {
            VenueHost.startMap(new Recorder());
            fail("fragment created without a venue id");
        } catch (RuntimeException ex) {
            Throwable cause = ex;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("venueID is not set", cause.getMessage());
        }
    }
}
