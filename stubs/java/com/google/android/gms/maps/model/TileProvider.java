/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps.model;

/** Supplies the tiles of a tile overlay; the stand-in draws none. */
public interface TileProvider {
}
