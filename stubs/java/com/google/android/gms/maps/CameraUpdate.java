/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, resolved against the camera it starts from. */
public final class CameraUpdate {
    interface Move {
        CameraPosition from(CameraPosition current, float maxZoom);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
