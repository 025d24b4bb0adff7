/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition from(CameraPosition current, float maxZoom) {
                return new CameraPosition(position.target, Math.min(position.zoom, maxZoom), position.tilt, position.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition from(CameraPosition current, float maxZoom) {
                return new CameraPosition(target, Math.min(zoom, maxZoom), current.tilt, current.bearing);
            }
        });
    }

    /** Centres the bounds, north up and untilted, at the largest zoom that shows them whole. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition from(CameraPosition current, float maxZoom) {
                return new CameraPosition(bounds.getCenter(), Math.min(Projection.zoomToFit(bounds, padding), maxZoom), 0, 0);
            }
        });
    }
}
