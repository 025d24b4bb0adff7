/*
 * Part of the stand-in for the venue API server (the maker's cloud): routes over a venue's
 * walkway graph.
 */
package com.jalmerex.intripper.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walkway nodes ([lat, lng, level]) joined by edges; an edge between levels is a lift or an
 * escalator. A route is the shortest walk between the nodes nearest the two points, split into
 * segments at each turn and each change of level.
 */
final class WalkwayGraph {
    /** What a change of level costs in metres of walking. */
    private static final double LEVEL_CHANGE_METRES = 10;
    private static final double TURN_DEGREES = 30;
    private static final double SHARP_TURN_DEGREES = 60;

    private final Map<String, double[]> nodes = new LinkedHashMap<>();
    private final Map<String, Map<String, Double>> edges = new HashMap<>();

    WalkwayGraph(JSONObject walkways) throws JSONException {
        if (walkways == null) return;
        JSONObject nodeData = walkways.getJSONObject("nodes");
        for (Iterator<String> ids = nodeData.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONArray node = nodeData.getJSONArray(id);
            nodes.put(id, new double[]{node.getDouble(0), node.getDouble(1), node.getInt(2)});
            edges.put(id, new HashMap<String, Double>());
        }
        JSONArray edgeData = walkways.getJSONArray("edges");
        for (int i = 0; i < edgeData.length(); i++) {
            String a = edgeData.getJSONArray(i).getString(0), b = edgeData.getJSONArray(i).getString(1);
            double[] p = nodes.get(a), q = nodes.get(b);
            double cost = p[2] == q[2] ? Geo.distance(p, q) : LEVEL_CHANGE_METRES;
            edges.get(a).put(b, cost);
            edges.get(b).put(a, cost);
        }
    }

    private String nearest(double[] point) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, double[]> node : nodes.entrySet()) {
            double distance = Geo.distance(point, node.getValue());
            if (node.getValue()[2] == point[2] && distance < best) {
                best = distance;
                nearest = node.getKey();
            }
        }
        return nearest;
    }

    /** Dijkstra: the nodes of the shortest walk, or null when none joins them. */
    private List<double[]> shortestWalk(String from, String to) {
        Map<String, Double> cost = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        Set<String> done = new HashSet<>();
        cost.put(from, 0.0);
        while (true) {
            String current = null;
            for (Map.Entry<String, Double> entry : cost.entrySet()) {
                if (!done.contains(entry.getKey()) && (current == null || entry.getValue() < cost.get(current))) {
                    current = entry.getKey();
                }
            }
            if (current == null) return null;
            if (current.equals(to)) break;
            done.add(current);
            for (Map.Entry<String, Double> edge : edges.get(current).entrySet()) {
                double reached = cost.get(current) + edge.getValue();
                if (!cost.containsKey(edge.getKey()) || reached < cost.get(edge.getKey())) {
                    cost.put(edge.getKey(), reached);
                    previous.put(edge.getKey(), current);
                }
            }
        }
        List<double[]> walk = new ArrayList<>();
        for (String node = to; node != null; node = previous.get(node)) walk.add(0, nodes.get(node).clone());
        return walk;
    }

    /**
     * The route's segments as GeoJSON features; none when either level has no walkway or no walk
     * joins the two points. The walk starts and ends at the given points when they lie off the
     * graph, so a route into a store ends inside it.
     */
    List<JSONObject> route(double lat1, double lng1, int level1, double lat2, double lng2, int level2,
                           List<JSONObject> areas, JSONArray floors) throws JSONException {
        List<JSONObject> features = new ArrayList<>();
        double[] start = {lat1, lng1, level1}, end = {lat2, lng2, level2};
        String from = nearest(start), to = nearest(end);
        List<double[]> walk = from == null || to == null ? null : shortestWalk(from, to);
        if (walk == null) return features;
        if (Geo.distance(start, walk.get(0)) > 1) walk.add(0, start);
        if (Geo.distance(end, walk.get(walk.size() - 1)) > 1) walk.add(end);

        // Split at changes of level ("level") and at turns (the direction code)
        List<List<double[]>> segments = new ArrayList<>();
        List<String> turns = new ArrayList<>();
        List<double[]> segment = new ArrayList<>();
        segment.add(walk.get(0));
        turns.add("s");
        for (int i = 1; i < walk.size(); i++) {
            double[] point = walk.get(i);
            String split = null;
            if (point[2] != walk.get(i - 1)[2]) {
                split = "level";
            } else {
                segment.add(point);
                if (i + 1 < walk.size() && walk.get(i + 1)[2] == point[2]) {
                    double turn = Geo.turn(walk.get(i - 1), point, walk.get(i + 1));
                    if (Math.abs(turn) >= TURN_DEGREES) {
                        split = (Math.abs(turn) < SHARP_TURN_DEGREES ? "s" : "") + (turn > 0 ? "r" : "l");
                    }
                }
            }
            if (split != null) {
                segments.add(segment);
                segment = new ArrayList<>();
                segment.add(point);
                turns.add(split);
            }
        }
        segments.add(segment);

        double[] lastPoint = null;
        for (int s = 0; s < segments.size(); s++) {
            List<double[]> points = segments.get(s);
            if (points.size() < 2) {
                lastPoint = points.get(points.size() - 1);
                continue;
            }
            int level = (int) points.get(0)[2];
            double distance = 0;
            JSONArray coordinates = new JSONArray();
            for (int i = 0; i < points.size(); i++) {
                if (i > 0) distance += Geo.distance(points.get(i - 1), points.get(i));
                coordinates.put(new JSONArray().put(points.get(i)[1]).put(points.get(i)[0]));
            }
            distance = Math.round(distance * 10) / 10.0;
            String turn = turns.get(s);
            String anchor = anchorArea(areas, points.get(points.size() - 1), false);
            String into = anchorArea(areas, points.get(points.size() - 1), true);
            String walkText = "walk " + Math.round(distance) + " m" + (into.isEmpty() ? "" : " to " + into);
            String instruction;
            if (turn.equals("level")) {
                String travelator = anchorArea(areas, lastPoint == null ? points.get(0) : lastPoint, false);
                instruction = "Take the " + travelator + " to " + floorName(floors, level) + " and " + walkText;
                turn = "s";
            } else if (features.isEmpty()) {
                instruction = "Head on and " + walkText;
            } else {
                instruction = TURN_TEXT.get(turn) + " and " + walkText;
            }
            JSONObject properties = new JSONObject().put("level", level).put("distance", distance)
                    .put("instruction", instruction).put("index", features.size()).put("direction", turn);
            if (!anchor.isEmpty()) properties.put("ac", anchor).put("landmark", anchor);
            features.add(new JSONObject().put("type", "Feature").put("properties", properties)
                    .put("geometry", new JSONObject().put("type", "LineString").put("coordinates", coordinates)));
            lastPoint = points.get(points.size() - 1);
        }
        return features;
    }

    private static final Map<String, String> TURN_TEXT = new HashMap<>();

    static {
        TURN_TEXT.put("s", "Go straight");
        TURN_TEXT.put("l", "Turn left");
        TURN_TEXT.put("r", "Turn right");
        TURN_TEXT.put("sl", "Keep slightly left");
        TURN_TEXT.put("sr", "Keep slightly right");
    }

    /**
     * The area holding the point on its level, else (unless holdingOnly) the one whose centroid is
     * nearest; "" for none.
     */
    private static String anchorArea(List<JSONObject> areas, double[] point, boolean holdingOnly) throws JSONException {
        String nearest = "";
        double best = Double.MAX_VALUE;
        for (JSONObject area : areas) {
            if (area.getInt("level") != point[2]) continue;
            JSONArray polygon = area.getJSONArray("polygon");
            if (Geo.contains(polygon, point)) return area.getString("name");
            double distance = Geo.distance(Geo.centroid(polygon), point);
            if (!holdingOnly && distance < best) {
                best = distance;
                nearest = area.getString("name");
            }
        }
        return nearest;
    }

    private static String floorName(JSONArray floors, int level) throws JSONException {
        for (int i = 0; i < floors.length(); i++) {
            if (floors.getJSONObject(i).getInt("iofloor") == level) return floors.getJSONObject(i).getString("name");
        }
        return "level " + level;
    }
}
