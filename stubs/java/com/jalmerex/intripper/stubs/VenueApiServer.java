/*
 * Stand-in for the venue API server (the maker's cloud), which can't be reached here: a small HTTP
 * server that serves the venues of one data file and computes each answer from them. Its contract
 * is what the library's callers send and parse: ips.php, mall.php and api.php under /v15/bin/.
 */
package com.jalmerex.intripper.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Checks the Basic-auth token of every request (401 when wrong), answers 404 for an unknown venue
 * and 400 for an unknown method. Routes are shortest walks over the venue's walkway graph.
 * Start it with: java ... com.jalmerex.intripper.stubs.VenueApiServer PORT [DATA_FILE]
 */
public class VenueApiServer {
    public static final String DEFAULT_DATA = "stubs/venue-data.json";

    private final HttpServer server;
    private final String token;
    private final Map<Integer, JSONObject> venues = new HashMap<>();
    private final Map<Integer, WalkwayGraph> graphs = new HashMap<>();
    private final List<String> methods = new ArrayList<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, JSONObject> locations = new HashMap<>();

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public VenueApiServer(int port, File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        token = data.getString("token");
        JSONArray venueArray = data.getJSONArray("venues");
        for (int i = 0; i < venueArray.length(); i++) {
            JSONObject venue = venueArray.getJSONObject(i);
            venues.put(venue.getInt("id"), venue);
            graphs.put(venue.getInt("id"), new WalkwayGraph(venue.optJSONObject("walkways")));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v15/bin/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        VenueApiServer server = new VenueApiServer(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("Venue API replacement on " + server.endpoint());
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v15/bin/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests named this method so far. */
    public synchronized int count(String method) {
        int count = 0;
        for (String m : methods) if (m.equals(method)) count++;
        return count;
    }

    /** The device that signed up with this notification id, or null. */
    public synchronized JSONObject device(String notificationId) {
        for (JSONObject device : devices.values()) {
            if (notificationId.equals(device.optString("notificationid"))) return device;
        }
        return null;
    }

    /** The last location logged for this device id, or null. */
    public synchronized JSONObject location(String deviceId) {
        return locations.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String method = params.getOrDefault("method", "");
            synchronized (this) {
                methods.add(method);
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString((token + ":").getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new HttpError(401, "wrong token");
            }
            String script = exchange.getRequestURI().getPath().substring("/v15/bin/".length());
            body = answer(script, method, params);
        } catch (HttpError ex) {
            status = ex.status;
            body = "{\"error\":" + JSONObject.quote(ex.getMessage()) + "}";
        } catch (Exception ex) {
            status = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(ex)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private String answer(String script, String method, Map<String, String> p) throws Exception {
        switch (script + ":" + method) {
            case "ips.php:getmap":
                return venue(p.get("id")).getJSONObject("map").toString();
            case "ips.php:venuestore":
                return venueStores(venue(p.get("id"))).toString();
            case "ips.php:labels":
                return labels(venue(p.get("id"))).toString();
            case "ips.php:search":
                return search(venue(p.get("id")), p.get("q"), p.get("amenities")).toString();
            case "ips.php:offerzone":
                return offerZones(venue(p.get("mapid"))).toString();
            case "ips.php:offerondevice":
                return zoneOffers(venue(p.get("mapid")), p.getOrDefault("ids", "")).toString();
            case "ips.php:searchroute":
                return route(p).toString();
            case "ips.php:signup":
                return signup(p).toString();
            case "mall.php:pushoffers":
                return pushOffer(venue(p.get("mapid")), p.get("id")).toString();
            case "mall.php:getstoreinfo":
                return storeInfo(venue(p.get("mapid")), p.get("store")).toString();
            case "api.php:loglocation":
                return logLocation(p).toString();
            default:
                throw new HttpError(400, "unknown method " + script + ":" + method);
        }
    }

    private JSONObject venue(String id) throws HttpError {
        JSONObject venue = null;
        try {
            venue = venues.get(Integer.parseInt(id));
        } catch (NumberFormatException ex) {
            // an id that is no number names no venue
        }
        if (venue == null) throw new HttpError(404, "no venue " + id);
        return venue;
    }

    /** The venue's objects under key (areas, zones or offers); none when it has no such key. */
    private static List<JSONObject> list(JSONObject venue, String key) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        JSONArray array = venue.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) objects.add(array.getJSONObject(i));
        return objects;
    }

    private static JSONObject area(JSONObject venue, String iid) throws JSONException {
        for (JSONObject area : list(venue, "areas")) if (area.getString("iid").equals(iid)) return area;
        return null;
    }

    /** The outline as GeoJSON's single ring of [lng, lat] pairs. */
    private static JSONArray ring(JSONObject area) throws JSONException {
        JSONArray polygon = area.getJSONArray("polygon");
        JSONArray ring = new JSONArray();
        for (int i = 0; i < polygon.length(); i++) {
            ring.put(new JSONArray().put(polygon.getJSONArray(i).getDouble(1)).put(polygon.getJSONArray(i).getDouble(0)));
        }
        return new JSONArray().put(ring);
    }

    /** The outline as a flat "lat,lng,lat,lng,..." string. */
    private static String flat(JSONArray polygon) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < polygon.length(); i++) {
            if (i > 0) text.append(',');
            text.append(polygon.getJSONArray(i).getDouble(0)).append(',').append(polygon.getJSONArray(i).getDouble(1));
        }
        return text.toString();
    }

    private static JSONObject features(List<JSONObject> features) throws JSONException {
        return new JSONObject().put("type", "FeatureCollection").put("features", new JSONArray(features));
    }

    private static JSONObject feature(JSONObject properties, JSONArray coordinates) throws JSONException {
        return new JSONObject().put("type", "Feature").put("properties", properties)
                .put("geometry", new JSONObject().put("type", "Polygon").put("coordinates", coordinates));
    }

    private static JSONObject venueStores(JSONObject venue) throws JSONException {
        List<JSONObject> features = new ArrayList<>();
        for (JSONObject area : list(venue, "areas")) {
            JSONObject properties = new JSONObject().put("IID", area.getString("iid"))
                    .put("attrs-store", area.getString("name")).put("level", area.getInt("level"))
                    .put("attrs-store_description", area.optString("description"))
                    .put("attrs-store_logo", area.optString("logo")).put("attrs-store_image", area.optString("image"))
                    .put("attrs-hours", area.optString("hours")).put("email", area.optString("email"))
                    .put("tel", area.optString("tel")).put("attrs-maincategory", area.optString("maincategory"))
                    .put("attrs-category", area.optString("category"));
            if (!"store".equals(area.getString("type"))) properties.put("areaTypeName", "poi");
            features.add(feature(properties, ring(area)));
        }
        return features(features);
    }

    /** One label an area, at the centroid of its outline. */
    private static JSONArray labels(JSONObject venue) throws JSONException {
        JSONArray labels = new JSONArray();
        for (JSONObject area : list(venue, "areas")) {
            double[] centroid = Geo.centroid(area.getJSONArray("polygon"));
            labels.put(new JSONObject().put("name", area.getString("name")).put("level", area.getInt("level"))
                    .put("startzoomlevel", area.optDouble("startzoom", venue.getJSONObject("map").getDouble("minzoom")))
                    .put("hide", false).put("rotate", area.optDouble("rotate", 0)).put("textsize", area.optInt("textsize", 12))
                    .put("centroid", new JSONArray().put(new JSONArray().put(centroid[0]).put(centroid[1]))));
        }
        return labels;
    }

    /** Areas whose name holds the text, or whose type or name is the amenity, ignoring case. */
    private static JSONObject search(JSONObject venue, String text, String amenity) throws JSONException {
        List<JSONObject> features = new ArrayList<>();
        for (JSONObject area : list(venue, "areas")) {
            String name = area.getString("name");
            boolean match = text != null ? name.toLowerCase().contains(text.trim().toLowerCase())
                    : amenity != null && (amenity.trim().equalsIgnoreCase(area.getString("type")) || amenity.trim().equalsIgnoreCase(name));
            if (match) {
                features.add(feature(new JSONObject().put("attrs-title", name).put("IID", area.getString("iid"))
                        .put("level", area.getInt("level")), ring(area)));
            }
        }
        return features(features);
    }

    private static JSONArray offerZones(JSONObject venue) throws JSONException {
        JSONArray zones = new JSONArray();
        for (JSONObject zone : list(venue, "zones")) {
            zones.put(new JSONObject().put("id", zone.getString("id")).put("f", String.valueOf(zone.getInt("f")))
                    .put("Area", flat(zone.getJSONArray("area"))));
        }
        return zones;
    }

    private static JSONArray zoneOffers(JSONObject venue, String ids) throws JSONException {
        List<String> zoneIds = java.util.Arrays.asList(ids.split(","));
        JSONArray answer = new JSONArray();
        for (JSONObject offer : list(venue, "offers")) {
            if (!zoneIds.contains(offer.getString("zone"))) continue;
            JSONObject store = area(venue, offer.getString("store"));
            answer.put(new JSONObject().put("id", offer.getString("id")).put("offertext", offer.getString("offertext"))
                    .put("desc", offer.getString("desc")).put("offerimage", offer.getString("offerimage"))
                    .put("SectionName", store == null ? "" : store.getString("name"))
                    .put("OfferNumber", offer.getString("zone")).put("expire", offer.getLong("expire")));
        }
        return answer;
    }

    private static JSONArray pushOffer(JSONObject venue, String offerId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject offer : list(venue, "offers")) {
            if (!offer.getString("id").equals(offerId)) continue;
            JSONObject store = area(venue, offer.getString("store"));
            double[] centroid = Geo.centroid(store.getJSONArray("polygon"));
            answer.put(new JSONObject().put("id", Long.parseLong(offer.getString("id")))
                    .put("offertext", offer.getString("offertext")).put("desc", offer.getString("desc"))
                    .put("offerimage", offer.getString("offerimage")).put("sectionid", Long.parseLong(store.getString("iid")))
                    .put("SectionName", store.getString("name")).put("claim", offer.getString("claim"))
                    .put("istimebound", offer.getInt("istimebound")).put("catid", offer.getInt("catid"))
                    .put("groupname", offer.getString("groupname")).put("floor", store.getInt("level"))
                    .put("XLoc", centroid[0]).put("YLoc", centroid[1])
                    .put("OfferNumber", Long.parseLong(offer.getString("zone"))).put("term", offer.getString("term")));
        }
        return answer;
    }

    private static JSONArray storeInfo(JSONObject venue, String storeId) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONObject store = area(venue, storeId);
        if (store != null) {
            answer.put(new JSONObject().put("area", flat(store.getJSONArray("polygon"))).put("iid", store.getString("iid"))
                    .put("section", store.getString("name")).put("level", store.getInt("level"))
                    .put("more", new JSONObject().put("section_detail", store.optString("description"))
                            .put("time", store.optString("hours")).put("section_logo", store.optString("logo"))
                            .put("section_image", store.optString("image")).put("web", store.optString("web"))
                            .put("email", store.optString("email")).put("tel", store.optString("tel"))));
        }
        return answer;
    }

    private JSONObject route(Map<String, String> p) throws Exception {
        JSONObject venue = venue(p.get("id"));
        List<JSONObject> segments = graphs.get(venue.getInt("id")).route(
                Double.parseDouble(p.get("lat1")), Double.parseDouble(p.get("lon1")), Integer.parseInt(p.get("level1")),
                Double.parseDouble(p.get("lat2")), Double.parseDouble(p.get("lon2")), Integer.parseInt(p.get("level2")),
                list(venue, "areas"), venue.getJSONObject("map").getJSONArray("floor"));
        return features(segments);
    }

    /** Keeps one record a notification id; signing up again updates it. */
    private synchronized JSONObject signup(Map<String, String> p) throws JSONException {
        String notificationId = p.getOrDefault("notificationid", "");
        JSONObject device = device(notificationId);
        if (device == null) {
            device = new JSONObject().put("id", String.valueOf(devices.size() + 1));
            devices.put(device.getString("id"), device);
        }
        for (String key : new String[]{"name", "email", "phone", "org", "designation", "macaddress", "notificationid",
                "appidentifier", "framework"}) {
            device.put(key, p.getOrDefault(key, ""));
        }
        return new JSONObject().put("status", "success").put("id", device.getString("id"));
    }

    private synchronized JSONObject logLocation(Map<String, String> p) throws HttpError, JSONException {
        venue(p.get("mapid"));
        locations.put(p.getOrDefault("id", ""), new JSONObject().put("mapid", p.get("mapid"))
                .put("x", Double.parseDouble(p.get("x"))).put("y", Double.parseDouble(p.get("y")))
                .put("f", Integer.parseInt(p.get("f"))).put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", "success");
    }
}
