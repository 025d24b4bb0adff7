/*
 * Part of the stand-in for the venue API server (the maker's cloud): geometry on the venue's
 * points, each a [lat, lng] pair or a [lat, lng, level] walkway node.
 */
package com.jalmerex.intripper.stubs;

import org.json.JSONArray;
import org.json.JSONException;

final class Geo {
    private static final double EARTH_RADIUS = 6371009;

    private Geo() {
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, degrees clockwise from north, 0 to 360. */
    static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The change of heading at b on the way a, b, c: positive to the right, -180 to 180. */
    static double turn(double[] a, double[] b, double[] c) {
        double turn = (bearing(b, c) - bearing(a, b) + 540) % 360 - 180;
        return turn == -180 ? 180 : turn;
    }

    static double[] point(JSONArray polygon, int i) throws JSONException {
        return new double[]{polygon.getJSONArray(i).getDouble(0), polygon.getJSONArray(i).getDouble(1)};
    }

    /** The area-weighted centroid of a polygon of [lat, lng] pairs (taken about its first point). */
    static double[] centroid(JSONArray polygon) throws JSONException {
        double[] origin = point(polygon, 0);
        double area = 0, lat = 0, lng = 0;
        for (int i = 0, j = polygon.length() - 1; i < polygon.length(); j = i++) {
            double[] p = point(polygon, j), q = point(polygon, i);
            double pLat = p[0] - origin[0], pLng = p[1] - origin[1], qLat = q[0] - origin[0], qLng = q[1] - origin[1];
            double cross = pLng * qLat - qLng * pLat;
            area += cross;
            lat += (pLat + qLat) * cross;
            lng += (pLng + qLng) * cross;
        }
        return new double[]{origin[0] + lat / (3 * area), origin[1] + lng / (3 * area)};
    }

    /** Even-odd ray cast of the point against a polygon of [lat, lng] pairs. */
    static boolean contains(JSONArray polygon, double[] point) throws JSONException {
        boolean inside = false;
        for (int i = 0, j = polygon.length() - 1; i < polygon.length(); j = i++) {
            double[] p = point(polygon, i), q = point(polygon, j);
            if ((p[1] > point[1]) != (q[1] > point[1])
                    && point[0] < (q[0] - p[0]) * (point[1] - p[1]) / (q[1] - p[1]) + p[0]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
