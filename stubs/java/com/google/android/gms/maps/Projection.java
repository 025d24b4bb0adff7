/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of a camera onto a fixed viewport of VIEW_WIDTH x VIEW_HEIGHT pixels,
 * with 256-pixel tiles; the camera's bearing and tilt are left out.
 */
public final class Projection {
    static final int VIEW_WIDTH = 1080;
    static final int VIEW_HEIGHT = 1920;
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldSize(camera.zoom);
        double x = x(camera.target.longitude) * world;
        double y = y(camera.target.latitude) * world;
        LatLng southwest = new LatLng(latitude((y + VIEW_HEIGHT / 2.0) / world), longitude((x - VIEW_WIDTH / 2.0) / world));
        LatLng northeast = new LatLng(latitude((y - VIEW_HEIGHT / 2.0) / world), longitude((x + VIEW_WIDTH / 2.0) / world));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** The zoom at which bounds fill the viewport less padding on each side. */
    static float zoomToFit(LatLngBounds bounds, int padding) {
        double width = Math.max(1e-12, x(bounds.northeast.longitude) - x(bounds.southwest.longitude));
        double height = Math.max(1e-12, y(bounds.southwest.latitude) - y(bounds.northeast.latitude));
        double zoomX = log2((VIEW_WIDTH - 2.0 * padding) / (256 * width));
        double zoomY = log2((VIEW_HEIGHT - 2.0 * padding) / (256 * height));
        return (float) Math.min(zoomX, zoomY);
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // x and y as fractions of the world, 0 to 1
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
