/*
 * Loads indoor venue data from one HTTP endpoint, keeps the JSON replies in the app's default
 * SharedPreferences, turns them into model objects and draws floor tiles and area labels on a
 * GoogleMap. Fetchers such as getVenueInfo, getVenueTravelator and getLabel first look for a cache
 * entry matched by venue ID; only on a miss do they call performPostSecure, whose form field
 * "method" selects the server operation, and they store the reply before parsing it. Label drawing
 * shares static state: labelList records placed label markers, checkLabelisRendered reads it to
 * avoid duplicates, the renderers add to it and prune it by zoom, and removeLabel clears it.
 * getLabel must fill the label cache before getPopulatedLabelHashMap can build the map the
 * renderers consume. Ray-casting polygon tests decide whether a point lies inside a venue or store
 * outline.
 */
package com.jalmerex.intripper.ui;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.jalmerex.intripper.R;
import com.jalmerex.intripper.common.IntripperTileProvider;
import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.model.CustomServerLog;
import com.jalmerex.intripper.model.Elevator;
import com.jalmerex.intripper.model.FloorInfo;
import com.jalmerex.intripper.model.Label;
import com.jalmerex.intripper.model.LabelInfo;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.MarkerInfo;
import com.jalmerex.intripper.model.Offer;
import com.jalmerex.intripper.model.PromoZone;
import com.jalmerex.intripper.model.Travelator;
import com.jalmerex.intripper.model.VenueInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the instance field renderedLabel and getVisibleRegionLabel, every member is static,
 * so the label lists and the promo and elevator lists are shared by all callers in the process and
 * keep their contents between calls.
 */
@SuppressWarnings("ALL")
public class MapHelper {

    /**
     * Type codes for getPreferences that choose which SharedPreferences getter is used;
     * PREFTYPE_SET does not read a set and yields an empty string when the key exists.
     */
    public static final int PREFTYPE_STRING = 0;
    public static final int PREFTYPE_INT = 1;
    public static final int PREFTYPE_BOOLEAN = 2;
    public static final int PREFTYPE_SET = 3;

    /**
     * Can be overridden with a JVM system property of the same name; joined with
     * API_VARIABLE_POINT it forms the single URL that every request in this class posts to.
     */
    protected static final String API_ENDPOINT = System.getProperty("com.jalmerex.intripper.API_ENDPOINT", "https://api.venue-maps.example/v15/bin/");
    protected static final String API_VARIABLE_POINT = "ips.php";

    protected static final String TAG = "MapHelper";
    /**
     * Replaced with a new list at the start of each getPromos call and returned by it, so callers
     * hold the same list object the next call would discard.
     */
    private static ArrayList<PromoZone> promoZones = null;
    /**
     * Rebuilt by populateElevators each time it gets past reading the stored elevator JSON; keeps
     * its previous value when that step fails.
     */
    private static ArrayList<Elevator> elevators;
    /**
     * Scratch copy of the polygon used by contains; every call overwrites it, so its contents only
     * describe the most recent test.
     */
    protected static LatLng[] latLngPoints;
    /**
     * Markers created by the most recent renderLabel or renderLabelAsyncTask call; each of those
     * calls starts a new list, and removeLabel removes whatever it holds from the map.
     */
    private static ArrayList<Marker> labels;


    /**
     * Get the venue info for a single venueid. Throws exception if something goes wrong
     *
     * @param venueId
     * @param authToken
     * @param context
     * @return
     */
    protected static VenueInfo getVenueInfo(int venueId, String authToken, Context context) throws Exception {
        // The result is built in two stages, venue record then store areas, each read from its own
        // cache or fetched on a miss. Any exception other than CustomServerLog is only logged: a
        // failure before the VenueInfo is created returns null, a failure after returns a partly
        // filled object. Since performPostSecure wraps every network or HTTP failure in
        // CustomServerLog, those reach the caller.
        VenueInfo venueInfo = null;
        String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;
        JSONObject data = null;

        try {
            // Searches the one "IntripperVenueInfo" array for an entry whose venueId matches; null
            // means not cached or the stored text could not be parsed.
            data = getVenueInfoFromCache(context, venueId);

            if (data == null) {
                /* No venue data in cache, call the API */
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "getmap");
                params.put("id", String.valueOf(venueId));
                params.put("lng", Utils.getLanguageParamValueForAPICalls());
                params.put("online", "-999");

                String response = performPostSecure(requestUrl, params, authToken);
                data = new JSONObject(response);
                // The venue ID is written into the reply so the cache lookup can match it later
                // and so the getInt("venueId") below works the same for fresh and cached data.
                data.put("venueId", venueId);
                saveVenueInfoInCache(data, context);
                /* Data succesfully retrieved */
            }
            venueInfo = new VenueInfo();
            venueInfo.setVenueName(data.getString("mapname"));
            venueInfo.setVenueID(data.getInt("venueId"));
            if (data.has("iavenue")) {
                venueInfo.setIaVenue(data.getString("iavenue"));
            }

            // Optional keys get fallbacks, whereas the required keys further down use getString,
            // getInt or getDouble, which throw JSONException when absent; that exception ends
            // parsing and leaves the object partly filled.
            if (data.has("maptype")) {
                venueInfo.setMapType(data.getString("maptype"));
            } else {
                venueInfo.setMapType("custome");
            }

            if (data.has("defaultfloor")) {
                venueInfo.setDefaultFloor(data.getInt("defaultfloor"));
            } else {
                venueInfo.setDefaultFloor(-99);
            }


            if (data.has("rerouteDistance")) {
                venueInfo.setRerouteDistance(data.getInt("rerouteDistance"));
            }

            if (data.has("loadGoogleBaseMap")) {
                venueInfo.setLoadGoogleBaseMap(data.getBoolean("loadGoogleBaseMap"));

            } else {
                venueInfo.setLoadGoogleBaseMap(false);
            }

            /*Check for custom setting for any Client*/
            if (data.has("customSettingAndroid")) {
                JSONObject settingAndroid = data.getJSONObject("customSettingAndroid");
                if (settingAndroid.has("minAccuracy"))
                    venueInfo.setMinAccuracy(settingAndroid.getInt("minAccuracy"));
                if (settingAndroid.has("stabilizeDistance"))
                    venueInfo.setStabilizedDistance(settingAndroid.getInt("stabilizeDistance"));
                if (settingAndroid.has("maxStabilizeCount"))
                    venueInfo.setMaxStabilizedCount(settingAndroid.getInt("maxStabilizeCount"));
            }

            // Center is read as separate lat and lng numbers; it also seeds the bounding box built
            // below.
            venueInfo.setCenter(new LatLng(data.getDouble("lat"), data.getDouble("lng")));
            venueInfo.setIASecret(data.getString("iasecrate"));
            venueInfo.setIAKey(data.getString("iakey"));
            venueInfo.setMapToken(data.getString("maptoken"));
            venueInfo.setMinZoom(data.getInt("minzoom"));
            venueInfo.setMaxZoom(data.getInt("maxzoom"));
            venueInfo.setVenueData(data);

            // Each bound entry is a two-element array in [lat, lng] order, unlike the travelator
            // geometry, which is [lng, lat].
            JSONArray jsonArray = data.getJSONArray("bounds");
            /* convert the LatLng bounds to google's LatLngBounds object */
            LatLngBounds latLngBounds = new LatLngBounds(venueInfo.getCenter(), venueInfo.getCenter());
            // The box starts as a zero-size box at the center and grows with including(). Example:
            // center (10, 20) and bound points (9, 19) and (11, 21) give southwest (9, 19) and
            // northeast (11, 21); the center is always inside the result. boundLatLngs keeps the
            // points in order for the polygon tests.
            ArrayList<LatLng> boundLatLngs = new ArrayList<>();

            for (int counter = 0; counter < jsonArray.length(); counter++) {
                LatLng latLng = new LatLng(jsonArray.getJSONArray(counter).getDouble(0), jsonArray.getJSONArray(counter).getDouble(1));
                latLngBounds = latLngBounds.including(latLng); // Store these bounds
                boundLatLngs.add(latLng);
            }
            venueInfo.setLatLngBounds(latLngBounds);
            venueInfo.setBoundLatLngs(boundLatLngs);

            jsonArray = data.getJSONArray("floor");
            ArrayList<FloorInfo> floorInfos = new ArrayList<>();

            // One FloorInfo per entry; iofloor becomes the floor number that getCurrentFloorInfo
            // matches when choosing which map tiles to draw, and a missing iofloor, name,
            // iafloorplan or seq key aborts the whole parse.
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                FloorInfo floorInfo = new FloorInfo();
                floorInfo.setFloorNumber(jsonArray.getJSONObject(counter).getInt("iofloor"));
                floorInfo.setName(jsonArray.getJSONObject(counter).getString("name"));
                floorInfo.setFloorPlanId(jsonArray.getJSONObject(counter).getString("iafloorplan"));

                if (jsonArray.getJSONObject(counter).has("mapid"))
                    floorInfo.setMapId(jsonArray.getJSONObject(counter).getString("mapid"));

                if (jsonArray.getJSONObject(counter).has("building"))
                    floorInfo.setBuildings(jsonArray.getJSONObject(counter).getJSONArray("building"));

                floorInfo.setGoogleSeq(jsonArray.getJSONObject(counter).getInt("seq"));
                floorInfos.add(floorInfo);
            }

            venueInfo.setFloors(floorInfos);

            // Store areas have their own cache array under "areaList", matched by venueId in the
            // same way as the venue record.
            data = getAreaListFromCache(context, venueId);

            if (data == null) {
                //Call for getting MapAreas
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "venuestore");
                params.put("id", String.valueOf(venueId));
                params.put("lng", Utils.getLanguageParamValueForAPICalls());
                String response = performPostSecure(requestUrl, params, authToken);

                data = new JSONObject(response);
                data.put("venueId", venueId);
                saveAreaListInCache(data, context);
            }

            // Each feature is handed to MapArea.fromJSON; one feature that fails to parse stops
            // the loop and the venue is returned without any areas set.
            jsonArray = data.getJSONArray("features");

            /*Get the area list */
            ArrayList<MapArea> areas = new ArrayList<>();
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                MapArea mapArea = MapArea.fromJSON(jsonArray.getJSONObject(counter));
                areas.add(mapArea);
            }
            venueInfo.setMapAreas(areas);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (ex instanceof CustomServerLog)
                throw ex;
        }

        return venueInfo;

    }

    /**
     * Get the venue Travelators (elevators and escalators) for single venueid. Throws exception if something goes wrong
     *
     * @param venueId
     * @param authToken
     * @param context
     * @return
     */
    protected static ArrayList<Travelator> getVenueTravelator(int venueId, String authToken, Context context) throws Exception {
        JSONObject data = null;
        ArrayList<Travelator> travelators = new ArrayList<Travelator>();
        String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;
        ArrayList<LatLng> areaBound = null;
        try {
            // Each venue has its own cache slot, named with its venueId.
            data = getVenueElevatorFromCache(context, venueId);
            // Elevators and escalators are fetched by two identical search requests that differ
            // only in the amenities value, each cached under its own per-venue key. Results are
            // concatenated, elevators first. If the escalator half fails with a non-server error,
            // the elevators already collected are still returned.
            if (data == null) {
                //call for get Elevator poi
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "search");
                params.put("id", String.valueOf(venueId));
                params.put("amenities", "elevator");
                String response = performPostSecure(requestUrl, params, authToken);
                data = new JSONObject(response);

                saveVenueElevatorInCache(data, context, venueId);
            }
            if (data != null) {
                JSONArray featureArray = data.getJSONArray("features");
                if (featureArray != null && featureArray.length() > 0) {
                    for (int i = 0; i < featureArray.length(); i++) {
                        JSONObject object = featureArray.getJSONObject(i);
                        JSONObject property = object.getJSONObject("properties");
                        Travelator travelInfo = new Travelator();
                        travelInfo.setTravelmodeName(property.getString("attrs-title"));
                        travelInfo.setTravelId(property.getString("IID"));
                        travelInfo.setFloor(property.getInt("level"));

                        // Only the first ring of the polygon geometry is read; inner rings, if
                        // present, are ignored.
                        JSONArray coordinateArray = object.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0);

                        areaBound = new ArrayList<LatLng>();
                        for (int counter = 0; counter < coordinateArray.length(); counter++) {
                            JSONArray coordinate = coordinateArray.getJSONArray(counter);
                            // Coordinates arrive as [longitude, latitude], so the indices are
                            // swapped; for example [72.8, 19.0] becomes LatLng(19.0, 72.8).
                            LatLng latLng = new LatLng(coordinate.getDouble(1), coordinate.getDouble(0));
                            areaBound.add(latLng);
                        }
                        travelInfo.setAreaBoundslatlng(areaBound);
                        travelators.add(travelInfo);

                    }
                }
            }
            // Same steps as the elevator block, using the escalator cache key and amenity.
            data = getVenueEscalatorFromCache(context, venueId);
            if (data == null) {
                //call for get Escalator poi
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "search");
                params.put("id", String.valueOf(venueId));
                params.put("amenities", "escalator");
                String response = performPostSecure(requestUrl, params, authToken);
                data = new JSONObject(response);
                saveVenueEscalatorInCache(data, context, venueId);
            }
            if (data != null) {
                JSONArray featureArray = data.getJSONArray("features");
                if (featureArray != null && featureArray.length() > 0) {
                    for (int i = 0; i < featureArray.length(); i++) {
                        JSONObject object = featureArray.getJSONObject(i);
                        JSONObject property = object.getJSONObject("properties");
                        Travelator travelInfo = new Travelator();
                        travelInfo.setTravelmodeName(property.getString("attrs-title"));
                        travelInfo.setTravelId(property.getString("IID"));
                        travelInfo.setFloor(property.getInt("level"));

                        JSONArray coordinateArray = object.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0);

                        areaBound = new ArrayList<LatLng>();
                        for (int counter = 0; counter < coordinateArray.length(); counter++) {
                            JSONArray coordinate = coordinateArray.getJSONArray(counter);
                            LatLng latLng = new LatLng(coordinate.getDouble(1), coordinate.getDouble(0));
                            areaBound.add(latLng);
                        }
                        travelInfo.setAreaBoundslatlng(areaBound);
                        travelators.add(travelInfo);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (ex instanceof CustomServerLog)
                throw ex;
        }
        return travelators;
    }

    /**
     * One preference key per venue, formed by appending the venue ID, so each venue's elevator
     * search overwrites only its own entry.
     */
    private static void saveVenueElevatorInCache(JSONObject travelInfo, Context context, int venueId) {
        savePreferences(context, "IntripperVenueElevator" + venueId, travelInfo.toString());
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON, which
     * getVenueTravelator treats as a cache miss.
     */
    private static JSONObject getVenueElevatorFromCache(Context context, int venueId) {
        JSONObject travelInfo = null;
        try {
            Object data = getPreferences(context, "IntripperVenueElevator" + venueId, PREFTYPE_STRING);
            if (data != null) {
                travelInfo = new JSONObject(String.valueOf(data));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return travelInfo;
    }

    private static void saveVenueEscalatorInCache(JSONObject travelInfo, Context context, int venueId) {
        savePreferences(context, "IntripperVenueEscalator" + venueId, travelInfo.toString());
    }

    private static JSONObject getVenueEscalatorFromCache(Context context, int venueId) {
        JSONObject travelInfo = null;
        try {
            Object data = getPreferences(context, "IntripperVenueEscalator" + venueId, PREFTYPE_STRING);
            if (data != null) {
                travelInfo = new JSONObject(String.valueOf(data));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return travelInfo;
    }

    /**
     * Appends the record to the shared venue array without removing an older entry for the same
     * venue; getVenueInfoFromCache returns the first match it finds.
     */
    private static void saveVenueInfoInCache(JSONObject venueInfo, Context context) {
        JSONArray venuesArray = new JSONArray();

        try {

            Object data = getPreferences(context, "IntripperVenueInfo", PREFTYPE_STRING);
            if (data != null) {
                venuesArray = new JSONArray(String.valueOf(data));
            }
            venuesArray.put(venueInfo);
            savePreferences(context, "IntripperVenueInfo", venuesArray.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * A linear scan of the cached array; an entry lacking venueId throws inside the loop, is
     * logged, and null is returned even if a later entry would have matched.
     */
    private static JSONObject getVenueInfoFromCache(Context context, int venueId) {
        JSONObject venueInfo = null;
        JSONArray venuesArray = new JSONArray();

        try {
            Object data = getPreferences(context, "IntripperVenueInfo", PREFTYPE_STRING);
            if (data != null) {
                venuesArray = new JSONArray(String.valueOf(data));
                for (int counter = 0; counter < venuesArray.length(); counter++) {
                    if (venuesArray.getJSONObject(counter).getInt("venueId") == venueId) {
                        venueInfo = venuesArray.getJSONObject(counter);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return venueInfo;
    }

    /*
    Save the last known location in the cache
     */
    public static void saveLastknownLocationinCache(JSONObject lastKnownLocation, Context context, int venueId) {
        // Keeps one location per venue. The stored array is loaded into a LinkedHashMap keyed by
        // venueId, which both deduplicates and keeps order; the new location is then placed last
        // and the array rewritten. Example: stored [venue 2, venue 5], saving venue 2 yields
        // [venue 5, new venue 2]. The passed JSONObject gains a venueId field as a side effect.
        JSONArray venuesArray = new JSONArray();
        try {
            LinkedHashMap<Integer, JSONObject> venueLocationArray = new LinkedHashMap<>();
            lastKnownLocation.put("venueId", venueId);
            Object data = getPreferences(context, "intripperSdklastKnownLocation", PREFTYPE_STRING);
            if (data != null) {
                venuesArray = new JSONArray(String.valueOf(data));
            }

            for (int counter = 0; counter < venuesArray.length(); counter++) {
                venueLocationArray.put(venuesArray.getJSONObject(counter).getInt("venueId"), venuesArray.getJSONObject(counter));
            }

            // LinkedHashMap.put on an existing key keeps the key's old position, so the entry is
            // removed first to move the updated venue to the end.
            if (venueLocationArray.containsKey(lastKnownLocation.getInt("venueId"))) {
                venueLocationArray.remove(lastKnownLocation.getInt("venueId"));
            }

            venueLocationArray.put(lastKnownLocation.getInt("venueId"), lastKnownLocation);

            Collection<JSONObject> list = venueLocationArray.values();
            venuesArray = new JSONArray();
            for (JSONObject object : list) {
                venuesArray.put(object);
            }

            savePreferences(context, "intripperSdklastKnownLocation", venuesArray.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Returns null when no location was saved for this venue or the stored array cannot be read.
     */
    public static JSONObject getLastKnownLocation(Context context, int venueId) {
        JSONObject venueLocation = null;
        JSONArray venuesArray = new JSONArray();
        try {
            Object data = getPreferences(context, "intripperSdklastKnownLocation", PREFTYPE_STRING);
            if (data != null) {
                venuesArray = new JSONArray(String.valueOf(data));
                for (int counter = 0; counter < venuesArray.length(); counter++) {
                    if (venuesArray.getJSONObject(counter).getInt("venueId") == venueId) {
                        venueLocation = venuesArray.getJSONObject(counter);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return venueLocation;
    }

    private static void saveAreaListInCache(JSONObject areas, Context context) {
        // Appends the venue's area reply to the shared "areaList" array; lookups return the first
        // entry with a matching venueId.
        JSONArray areaList = new JSONArray();
        try {
            Object data = getPreferences(context, "areaList", PREFTYPE_STRING);

            if (data != null) {
                areaList = new JSONArray(String.valueOf(data));
            }
            areaList.put(areas);
            savePreferences(context, "areaList", areaList.toString());

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private static JSONObject getAreaListFromCache(Context context, int venueId) {
        // Unlike the venue lookup, the scan runs even when nothing is stored, over an empty array,
        // so the result is null in that case too.
        JSONObject areas = null;
        JSONArray areaList = new JSONArray();

        try {
            Object data = getPreferences(context, "areaList", PREFTYPE_STRING);

            if (data != null) {

                areaList = new JSONArray(String.valueOf(data));

            }

            for (int counter = 0; counter < areaList.length(); counter++) {
                if (areaList.getJSONObject(counter).getInt("venueId") == venueId) {
                    areas = areaList.getJSONObject(counter);
                    break;
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return areas;
    }

    /**
     * Helper method for performing a secure post
     *
     * @param requestURL
     * @param postDataParams
     * @param authToken
     * @return
     */
    public static String performPostSecure(String requestURL, HashMap<String, String> postDataParams, String authToken) throws Exception {
        // Sends the parameters as a UTF-8 form body with HTTP Basic authentication and returns the
        // body only for status 200. A fresh client with 120-second connect and read timeouts is
        // created per call and shut down in the finally block. Every failure, including the mapped
        // status errors thrown inside the try, is caught and rethrown wrapped in a
        // CustomServerLog, so callers can tell server and network problems apart from their own
        // JSON parsing errors.
        String responseBody = "";
        HttpClient httpClient = null;

        try {
            /*Create HTTP Client*/
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 120 * 1000);
            httpClient = new DefaultHttpClient(httpParams);

             /*Request parameters and other properties*/
            HttpPost httpPost = new HttpPost(requestURL);

            // The token is sent as the user name with an empty password. Example: token "abc"
            // becomes "abc:", encoded as "YWJjOg==", giving the header value "Basic YWJjOg==".
            String credentials = authToken + ":";
            // NO_WRAP keeps the encoder from inserting line breaks, which are not allowed inside a
            // header value.
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            httpPost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Parameters come from a HashMap, so their order in the body follows the map's
            // iteration order, not insertion order.
            Iterator iter = postDataParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();
                params.add(new BasicNameValuePair(mEntry.getKey().toString(), mEntry.getValue().toString()));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);

            /*Making POST request*/
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            HttpResponse response = httpClient.execute(httpPost);

            // Only exactly 200 counts as success; another 2xx code such as 204 falls through to
            // the default case and becomes "Server error: 204".
            if (response.getStatusLine().getStatusCode() == 200) {
                responseBody = responseHandler.handleResponse(response);
            } else {
                switch (response.getStatusLine().getStatusCode()) {
                    case 400:
                        throw new CustomServerLog("Bad request");
                    case 401:
                        throw new CustomServerLog("Unauthorized request");
                    case 403:
                        throw new CustomServerLog("Forbidden request");
                    case 404:
                        throw new CustomServerLog("Server not found");
                    case 408:
                        throw new CustomServerLog("Request timeout");
                    case 450:
                        throw new CustomServerLog("Blocked by windows parental control");
                    case 451:
                        throw new CustomServerLog("Unavailable for legal reason");
                    case 500:
                        throw new CustomServerLog("internal server error");
                    case 502:
                        throw new CustomServerLog("Bad gateway");
                    case 598:
                        throw new CustomServerLog("Network read timeout error");
                    case 599:
                        throw new CustomServerLog("Network connect timeout error");
                    case 407:
                        throw new CustomServerLog("Proxy authentication required");
                    default:
                        throw new CustomServerLog("Server error: " + response.getStatusLine().getStatusCode());
                }
            }

        } catch (Exception ex) {
            // The catch also receives the CustomServerLog instances thrown by the switch above, so
            // those end up as the cause of a second CustomServerLog.
            throw new CustomServerLog(ex);
        } finally {
            // Runs on both success and failure; the client is shut down only if it was created, so
            // an exception while building the request parameters does not trigger a second failure
            // here.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    /**
     * Helper method for performing a GET http request
     *
     * @param requestURL
     * @param authtoken
     * @return
     */
    public static String performGet(String requestURL, String authtoken) throws Exception {

        // Same request handling as performPostSecure, status mapping and wrapping included, but as
        // a GET with no body; any parameters must already be in requestURL.
        String responseBody = "";
        HttpClient httpClient = null;
        try {
            /*Create HTTP Client*/
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 120 * 1000);
            httpClient = new DefaultHttpClient(httpParams);

            /*Request parameters and other properties*/

            HttpGet httpGet = new HttpGet(requestURL);

            String credentials = authtoken + ":";
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            httpGet.addHeader("Authorization", "Basic " + base64EncodedCredentials);

            /*Making GET request*/
            ResponseHandler<String> responseHandler = new BasicResponseHandler();


            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == 200) {
                responseBody = responseHandler.handleResponse(response);
            } else {
                switch (response.getStatusLine().getStatusCode()) {
                    case 400:
                        throw new CustomServerLog("Bad request");
                    case 401:
                        throw new CustomServerLog("Unauthorized request");
                    case 403:
                        throw new CustomServerLog("Forbidden request");
                    case 404:
                        throw new CustomServerLog("Server not found");
                    case 408:
                        throw new CustomServerLog("Request timeout");
                    case 450:
                        throw new CustomServerLog("Blocked by windows parental control");
                    case 451:
                        throw new CustomServerLog("Unavailable for legal reason");
                    case 500:
                        throw new CustomServerLog("internal server error");
                    case 502:
                        throw new CustomServerLog("Bad gateway");
                    case 598:
                        throw new CustomServerLog("Network read timeout error");
                    case 599:
                        throw new CustomServerLog("Network connect timeout error");
                    case 407:
                        throw new CustomServerLog("Proxy authentication required");
                    default:
                        throw new CustomServerLog("Server error: " + response.getStatusLine().getStatusCode());
                }
            }
        } catch (Exception ex) {
            throw new CustomServerLog(ex);
        } finally {
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }

        return responseBody;
    }

    public static void savePreferences(Context context, String strKey, String strValue) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(strKey, strValue);
            // commit() writes synchronously and its boolean result is ignored, so a failed write
            // is not reported to the caller.
            editor.commit();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    /**
     * Same as the string overload but for booleans; an exception here is swallowed without being
     * logged.
     */
    public static void savePreferences(Context context, String strKey, Boolean blnValue) {
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(strKey, blnValue);
            editor.commit();

        } catch (Exception ex) {
            ex.toString();
        }

    }

    /**
     * Returns null both when the key is absent and for an unknown type code, which every cache
     * reader in this class treats as "not cached". Asking for the wrong type, for example
     * PREFTYPE_INT on a string entry, makes SharedPreferences throw ClassCastException, which is
     * logged and also yields null.
     */
    public static Object getPreferences(Context context, String key, int preferenceDataType) {
        SharedPreferences sharedPreferences = null;
        Object value = null;
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
            if (sharedPreferences.contains(key)) {
                switch (preferenceDataType) {
                    case PREFTYPE_STRING:
                        value = sharedPreferences.getString(key, "");
                        break;
                    case PREFTYPE_INT:
                        value = sharedPreferences.getInt(key, 0);
                        break;
                    case PREFTYPE_BOOLEAN:
                        value = sharedPreferences.getBoolean(key, false);
                        break;
                    // Set values are never read back; a present key only yields an empty string
                    // here.
                    case PREFTYPE_SET:
                        value = "";
                        break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return value;
    }
    protected static ArrayList<JSONObject> getZoneList(int venueId, Context context, String authToken) {
        // Not cached; every call posts to the server. Any failure, including a CustomServerLog, is
        // printed and null is returned instead of a list.
        ArrayList<JSONObject> zoneList = null;

        try {
            String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "offerzone");
            params.put("mapid", String.valueOf(venueId));
            params.put("lng", Utils.getLanguageParamValueForAPICalls());
            String response = performPostSecure(requestUrl, params, authToken);

            JSONArray responseArray = new JSONArray(response);

            zoneList = new ArrayList<JSONObject>();

            for (int counter = 0; counter < responseArray.length(); counter++) {
                zoneList.add(responseArray.getJSONObject(counter));
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
        return zoneList;
    }

    /**
     * Get Offers for Store
     *
     * @param venueId
     * @param context
     * @param zoneList
     * @param authToken
     * @return
     */
    protected static ArrayList<PromoZone> getPromos(int venueId, Context context, ArrayList<JSONObject> zoneList, String authToken) {
        // Collects all zone IDs, fetches every offer for them in one request, then attaches to
        // each zone the offers whose store ID matches the zone ID case-insensitively. Example:
        // zones "12" and "15" with offers for stores "12", "12" and "7" give zone 12 two offers,
        // zone 15 an empty list, and offer 7 is dropped. A null zoneList, as getZoneList returns
        // on failure, ends with an empty result.
        ArrayList<Offer> offerArrayList;
        ArrayList<LatLng> coordinates = null;
        JSONObject offerData = null;
        Offer OfferObject = null;
        PromoZone promoZone = null;
        ArrayList<Offer> zoneOfferList = null;
        offerArrayList = new ArrayList<Offer>();
        try {
            // promoZones is static and starts empty on every call, so a failure returns the zones
            // read so far in this call, never those of a previous call.
            promoZones = new ArrayList<PromoZone>();
            // An empty ID list joins to an empty "ids" value, and the request is still sent.
            ArrayList<String> offerIDList = getOfferID(zoneList);
            String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "offerondevice");
            params.put("mapid", String.valueOf(venueId));
            params.put("ids", TextUtils.join(",", offerIDList));
            params.put("lng", Utils.getLanguageParamValueForAPICalls());
            String response = performPostSecure(requestUrl, params, authToken);

            JSONArray responseArray = new JSONArray(response);

            for (int counter = 0; counter < responseArray.length(); counter++) {
                offerData = responseArray.getJSONObject(counter);
                OfferObject = new Offer(offerData.getString("id"), offerData.getString("offertext"), offerData.getString("desc"), offerData.getString("offerimage"),
                        offerData.getString("SectionName"), offerData.getString("OfferNumber"), offerData.getLong("expire"));
                offerArrayList.add(OfferObject);
            }

            // Matching is a nested loop over zones and offers, so the cost grows with their
            // product.
            for (int zoneCount = 0; zoneCount < zoneList.size(); zoneCount++) {
                offerData = zoneList.get(zoneCount);
                coordinates = getLatLngFromJSON(offerData);
                zoneOfferList = new ArrayList<Offer>();
                for (int count = 0; count < offerArrayList.size(); count++) {
                    if (offerArrayList.get(count).getStoreId().equalsIgnoreCase(offerData.getString("id"))) {
                        zoneOfferList.add(offerArrayList.get(count));
                    }
                }

                // The zone's floor comes from the string field "f" parsed as an int; a non-numeric
                // value throws, and only the zones built before it are returned.
                promoZone = new PromoZone(offerData.getString("id"), Integer.parseInt(offerData.getString("f")), coordinates, zoneOfferList);
                promoZones.add(promoZone);
            }
        } catch (Exception ex) {
            System.out.print(ex);
        }
        return promoZones;
    }

    /**
     * A zone without an "id" key stops the loop, returning the IDs collected before it.
     */
    private static ArrayList<String> getOfferID(ArrayList<JSONObject> zoneList) {
        ArrayList<String> offerIDList = new ArrayList<String>();
        try {
            for (int count = 0; count < zoneList.size(); count++) {
                offerIDList.add(zoneList.get(count).getString("id"));
            }
        } catch (Exception ex) {
            System.out.println();
        }
        return offerIDList;
    }


    protected static ArrayList<LatLng> getLatLngFromJSON(JSONObject data) {

        String[] pointsStringArray = null;
        LatLng latLng;
        ArrayList<LatLng> latLngs = null;

        try {
            // "Area" is a flat comma-separated list of alternating latitude and longitude values.
            // Example: "19.1,72.8,19.2,72.9" gives (19.1, 72.8) and (19.2, 72.9). A missing key
            // returns null.
            pointsStringArray = data.getString("Area").split("\\,");
            latLngs = new ArrayList<>();
            // Steps by two; with an odd number of values the last pair reads past the array, and
            // the points parsed before it are returned.
            for (int innerCounter = 0; innerCounter < pointsStringArray.length; innerCounter += 2) {
                latLng = new LatLng(Double.parseDouble(pointsStringArray[innerCounter]), Double.parseDouble(pointsStringArray[innerCounter + 1]));
                latLngs.add(latLng);
            }

        } catch (Exception ex) {
            System.err.println(ex);
        }
        return latLngs;
    }

    /**
     * Even-odd ray-casting test: the point is inside when an odd number of polygon edges cross the
     * line running from the point toward higher latitude. An empty list returns false.
     */
    protected static boolean contains(double latitude, double longitude, ArrayList<LatLng> borderLatLng) {
        boolean result = false;
        // Writes the shared static array, so concurrent calls would overwrite each other's
        // polygon.
        latLngPoints = borderLatLng.toArray(new LatLng[borderLatLng.size()]);

        // j trails i and starts at the last vertex, so the edge that closes the polygon from the
        // last point back to the first is tested too.
        for (int i = 0, j = latLngPoints.length - 1; i < latLngPoints.length; j = i++) {
            // An edge counts when its two longitudes straddle the point's longitude, which also
            // keeps the divisor non-zero; the formula gives the edge's latitude at that longitude.
            // Example: square (0,0),(0,10),(10,10),(10,0) and point (5,5): edges cross at latitude
            // 0 and 10, only 5 < 10 toggles, so one crossing means inside.
            if ((latLngPoints[i].longitude > longitude) != (latLngPoints[j].longitude > longitude) &&
                    (latitude < (latLngPoints[j].latitude - latLngPoints[i].latitude) * (longitude - latLngPoints[i].longitude) / (latLngPoints[j].longitude - latLngPoints[i].longitude) + latLngPoints[i].latitude)) {
                result = !result;
            }
        }
        return result;
    }

    /*Render the tiles on the google map*/
    protected static TileOverlay renderMapOverlay(int floor, VenueInfo venueInfo, GoogleMap googleMap, TileOverlay currentOverlay, Context context) {
        // Callers must keep the returned overlay and pass it back on the next floor change,
        // because it is the only handle this method has for removing the previous tiles.
        try {
            // The old tiles are removed before the new layer is added so two floors' tiles are
            // never stacked; if building the new layer fails, null is returned and the old one is
            // already gone.
            if (currentOverlay != null) {
                currentOverlay.remove();
                currentOverlay = null;
            }

            // If no floor matches, getCurrentFloorInfo returns null and getMapId throws, which the
            // catch logs.
            IntripperTileProvider tileProvider = new IntripperTileProvider(context, getCurrentFloorInfo(floor, venueInfo).getMapId(), venueInfo.getMapToken());

            TileOverlayOptions opts = tileProvider.createTileOverlayOptions();
            currentOverlay = googleMap.addTileOverlay(opts);
            // A negative z-index draws the tiles beneath tile or ground overlays with higher
            // z-index values.
            currentOverlay.setZIndex(-1);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());

        }

        return currentOverlay;
    }

    /**
     * Appends the {venueId, labels} object to the shared "allLabel" array; lookups return the
     * first entry for a venue.
     */
    private static void saveVenueLabelInfoInCache(JSONObject labels, Context context) {
        JSONArray venuesLabels = new JSONArray();

        try {

            Object data = getPreferences(context, "allLabel", PREFTYPE_STRING);
            if (data != null) {
                venuesLabels = new JSONArray(String.valueOf(data));
            }
            venuesLabels.put(labels);
            savePreferences(context, "allLabel", venuesLabels.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Returns an empty array, never null, when nothing is cached, the venue is absent or parsing
     * fails; an entry whose labels array is empty is indistinguishable from a miss.
     */
    private static JSONArray getVenueLabelInfoFromCache(Context context, int venueId) {
        JSONObject labelInfo = null;
        JSONArray venuesLabelsArray = new JSONArray();
        JSONArray labels = new JSONArray();

        try {
            Object data = getPreferences(context, "allLabel", PREFTYPE_STRING);
            if (data != null) {
                venuesLabelsArray = new JSONArray(String.valueOf(data));
                for (int counter = 0; counter < venuesLabelsArray.length(); counter++) {
                    if (venuesLabelsArray.getJSONObject(counter).getInt("venueId") == venueId) {
                        labelInfo = venuesLabelsArray.getJSONObject(counter);
                        labels = labelInfo.getJSONArray("labels");
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return labels;
    }


    /**
     * Get the Label information from server
     *
     * @param context
     * @param venueID
     * @param authToken
     * @throws Exception
     */
    protected static void getLabel(Context context, int venueID, String authToken) throws Exception {

        // Only fills the cache and returns nothing; the labels are read later through
        // getPopulatedLabelHashMap. Server errors are rethrown, other failures logged.
        String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;

        try {

            JSONArray labels = getVenueLabelInfoFromCache(context, venueID);
            // An empty array means a miss, so a venue whose server reply is an empty list is
            // requested again and appended again on every call.
            if (labels.length() == 0) {
                // Call for getting the labels
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "labels");
                params.put("id", String.valueOf(venueID));
                params.put("device", "2");
                params.put("lng", Utils.getLanguageParamValueForAPICalls());
                String response = performPostSecure(requestUrl, params, authToken);

                JSONObject venueLabels = new JSONObject();
                venueLabels.put("venueId", venueID);
                venueLabels.put("labels", new JSONArray(response));
                saveVenueLabelInfoInCache(venueLabels, context);
            }

        } catch (Exception ex) {
            if (ex instanceof CustomServerLog) {
                throw ex;
            } else {
                Log.e(TAG, "getAreaLabelfromCloud" + ex);
            }
        }

    }


    /**
     * Get the information of all Area
     *
     * @param venueID
     * @return
     */
    protected static HashMap<String, LabelInfo> getPopulatedLabelHashMap(Context context, int venueID) {

        // Turns the cached label array into a map keyed by name, level and centroid text. Returns
        // an empty map if getLabel has not cached anything; one malformed entry stops the loop,
        // keeping the labels parsed before it.
        HashMap<String, LabelInfo> hashMapAreaLabel = new HashMap<>();
        try {

            JSONArray allAreaLabel = getVenueLabelInfoFromCache(context, venueID);
            if (allAreaLabel.length() > 0) {


                for (int i = 0; i < allAreaLabel.length(); i++) {
                    JSONObject areaObject = allAreaLabel.getJSONObject(i);
                    String areaName = areaObject.getString("name");
                    int areaLevel = areaObject.getInt("level");
                    float startZoomlevel = (float) areaObject.getDouble("startzoomlevel");
                    // The "hide" flag is stored as the LabelInfo's showLabel value; the renderers
                    // draw a label only when isShowLabel() is false.
                    boolean showLabel = areaObject.getBoolean("hide");
                    float rotate = (float) areaObject.getDouble("rotate");
                    int textSize = areaObject.getInt("textsize");

                    // The centroid is the first element of an array of [lat, lng] pairs.
                    JSONArray coordinate = areaObject.getJSONArray("centroid");
                    JSONArray array = coordinate.getJSONArray(0);
                    LatLng areaCentroid = new LatLng(array.getDouble(0), array.getDouble(1));

                    // Two labels with the same name, level and centroid produce the same key, so
                    // the later one replaces the earlier one.
                    String key = areaName + areaLevel + areaCentroid.toString();
                    hashMapAreaLabel.put(key, new LabelInfo(areaName, areaLevel, startZoomlevel, showLabel, areaCentroid, rotate, textSize));

                }
            }
        } catch (Exception ex) {
            Log.e(TAG, " populateAreaHashMap " + ex);

        }

        return hashMapAreaLabel;
    }


    /**
     * This method will calulate the new rotation angle of label according to the bearing of map camera
     *
     * @param rotation
     * @param googleMap
     * @return
     */
    private static float calculateLabelRotationAngle(float rotation, GoogleMap googleMap) {
        // Flips a label by 180 degrees when the camera bearing is in (30, 220] so its text does
        // not appear upside down; every other bearing, 0 included, leaves the rotation unchanged.
        // Example: rotation 45 at bearing 90 gives -135, while at bearing 250 it stays 45. A null
        // map gives 0.
        float finalRotation = 0;
        try {
            if (googleMap != null) {
                if ((googleMap.getCameraPosition().bearing > 220 && googleMap.getCameraPosition()
                        .bearing <= 360) || googleMap.getCameraPosition().bearing == 0) {
                    finalRotation = rotation - 0;
                } else if (googleMap.getCameraPosition().bearing > 30 && googleMap.getCameraPosition()
                        .bearing <= 220) {
                    finalRotation = rotation - 180;
                } else if (googleMap.getCameraPosition().bearing > 0 && googleMap.getCameraPosition()
                        .bearing <= 30) {
                    finalRotation = rotation - 0;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return finalRotation;
    }


    /**
     * This method will rotate the label
     *
     * @param googleMap
     */
    protected static void rotateLabel(GoogleMap googleMap) {
        // Only labels created with a positive rotation are adjusted; unrotated labels are not flat
        // markers, so their text already stays upright.
        try {
            if (labelList != null) {

                for (int count = 0; count < labelList.size(); count++) {
                    if (labelList.get(count).getMarkerRotation() > 0) {
                        Marker marker = labelList.get(count).getLabel();
                        marker.setRotation(calculateLabelRotationAngle(labelList.get(count).getMarkerRotation(), googleMap));

                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }


    }

    /**
     * Filters labels on a background thread and posts marker creation to the main thread, since
     * map markers can only be added there. execute must be called on the main thread, as AsyncTask
     * requires.
     */
    protected static void renderLabelAsyncTask(final Context context, final GoogleMap map, final HashMap<String, LabelInfo> hashMapLabelInfo, final float zoom, final int floor, final ArrayList<MapArea> mapAreaArrayList, final boolean loadLabellogo) {
        try {
            // Bound to the main looper so every Runnable posted from doInBackground runs on the
            // main thread.
            Handler handler = new Handler(context.getMainLooper());
            AsyncTask<Void, MarkerInfo, Void> renderLabelTask = new AsyncTask<Void, MarkerInfo, Void>() {
                @Override
                protected void onProgressUpdate(MarkerInfo... values) {
                    // New markers are made invisible first and then faded to the MarkerInfo alpha;
                    // removals fade to the given alpha and are removed from the map when the fade
                    // ends.
                    try {
                        if (!values[0].isRemoveMarker()) {
                            values[0].getMarker().setAlpha(0);
                            animateMarkerAlpha(values[0].getMarker(), values[0].getAlpha(), values[0].isRemoveMarker());
                        } else {
                            animateMarkerAlpha(values[0].getMarker(), values[0].getAlpha(), values[0].isRemoveMarker());
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // One-element arrays let the anonymous Runnable assign values that belong to
                    // the enclosing method, since captured local variables must be effectively
                    // final.
                    Label[] label = {null};


                    Iterator it = hashMapLabelInfo.entrySet().iterator();
                    // Replaces the shared marker list, so markers created by earlier calls are no
                    // longer tracked here, though they remain in labelList.
                    labels = new ArrayList<Marker>();
                    final LabelInfo[] labelInfo = new LabelInfo[1];
                    final Marker[] labelMarker = new Marker[1];
                    final MarkerInfo[] areaMarkerInfo = new MarkerInfo[1];

                    try {
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            labelInfo[0] = (LabelInfo) pair.getValue();

                            // A label is drawn only when it is on the current floor, not hidden,
                            // its start zoom has been reached and no identical one is already
                            // placed. Example: start zoom 18 is skipped at zoom 17.5 and drawn at
                            // 18.
                            if (floor == labelInfo[0].getLevel() && !labelInfo[0].isShowLabel() && labelInfo[0].getStartZoom() <= zoom && !checkLabelisRendered(labelInfo[0].getName(), labelInfo[0].getCentroid())) {

                                // A final copy is taken because labelInfo[0] is overwritten on the
                                // next iteration before the posted Runnable runs.
                                final LabelInfo finalLabelInfo = labelInfo[0];
                                // Markers can only be added on the main thread
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again where labels are added, for a label added
                                        // since the worker looked
                                        if (checkLabelisRendered(finalLabelInfo.getName(), finalLabelInfo.getCentroid()))
                                            return;
                                        // A positive rotation makes the marker flat and rotated
                                        // with the map; otherwise it stays a screen-facing
                                        // billboard.
                                        if (finalLabelInfo.getRotate() > 0) {

                                            labelMarker[0] = map.addMarker(new MarkerOptions().flat(true).rotation(finalLabelInfo.getRotate()).position(finalLabelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmapwithBorder(context, finalLabelInfo.getName(), finalLabelInfo.getTextSize(), context.getResources().getColor(R.color.intripper_blue_color), 0, 0))));
                                        } else {

                                            labelMarker[0] = map.addMarker(new MarkerOptions().position(finalLabelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmapwithBorder(context, finalLabelInfo.getName(), finalLabelInfo.getTextSize(), context.getResources().getColor(R.color.intripper_blue_color), 0, 0))));

                                        }
                                        // A target alpha of 1 with removal off makes
                                        // onProgressUpdate fade the new marker in.
                                        areaMarkerInfo[0] = new MarkerInfo(labelMarker[0], 1f, false);
                                        publishProgress(areaMarkerInfo[0]);
                                        labels.add(labelMarker[0]);
                                        label[0] = new Label(labelMarker[0], finalLabelInfo.getStartZoom(), finalLabelInfo.getName(), finalLabelInfo.getCentroid(), finalLabelInfo.getRotate());
                                        labelList.add(label[0]);
                                    }
                                });


                            }

                        }
                        // The removal pass works on a copy, so the list can be changed while it is
                        // walked; labels whose posted Runnables have not run yet are not in that
                        // copy.
                        ArrayList<Label> labelMarkers = new ArrayList<Label>(labelList);
                        for (int i = 0; i < labelMarkers.size(); i++) {
                            try {
                                // Labels whose start zoom is above the current zoom are faded out
                                // and dropped. Example: a label starting at 18 is removed when
                                // zooming out to 16.
                                if (labelMarkers.get(i).getZoom() > zoom) {

                                    areaMarkerInfo[0] = new MarkerInfo(labelMarkers.get(i).getLabel(), 0f, true);
                                    publishProgress(areaMarkerInfo[0]);

                                    labelList.remove(labelMarkers.get(i));
                                }
                            } catch (Exception ex) {
                                System.err.println(ex);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, " renderAreaLabel " + ex);

                    }

                    return null;
                }
            };
            renderLabelTask.execute();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    // Written by the main thread and by renderLabelAsyncTask's worker
    private static List<Label> labelList = new CopyOnWriteArrayList<>();
    /**
     * Assigned by renderLabelAsynch.
     */
    private static AsyncTask renderLabelTask;
    private ArrayList<LabelInfo> renderedLabel;

    /**
     * Synchronous counterpart of renderLabelAsyncTask that must run on the main thread, because it
     * adds markers directly. It also picks an icon bitmap for amenity names and uses the
     * UiSettings colours for text labels.
     */
    protected static void renderLabel(final Context context, final GoogleMap map, final HashMap<String, LabelInfo> hashMapLabelInfo, final float zoom, int floor, ArrayList<MapArea> mapAreaArrayList, boolean loadLabellogo, UiSettings uiSettings) {
        Label label = null;
        Iterator it = hashMapLabelInfo.entrySet().iterator();
        labels = new ArrayList<Marker>();
        try {
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                LabelInfo labelInfo = (LabelInfo) pair.getValue();

                if (floor == labelInfo.getLevel() && !labelInfo.isShowLabel() && labelInfo.getStartZoom() <= zoom && !checkLabelisRendered(labelInfo.getName(), labelInfo.getCentroid())) {
                    Marker labelMarker;
                    // isLabelIconThere uses a case-sensitive substring test while
                    // getLabelIconBitmap needs a case-insensitive exact name. Example: "Male
                    // Restroom" passes both and gets the men's icon; "elevator" fails the first
                    // test and is drawn as text; "Restroom Corridor" passes the first but gets
                    // null from getLabelIconBitmap.
                    if(!isLabelIconThere(labelInfo.getName())){
                        if (labelInfo.getRotate() > 0) {
                            labelMarker = map.addMarker(new MarkerOptions().flat(true).rotation(labelInfo.getRotate()).position(labelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmapwithBorder(context, labelInfo.getName(), labelInfo.getTextSize(), uiSettings.getLabelColor(), uiSettings.getLabelHighlightColor(), uiSettings.getLabelHighlightStrokeWidth()))));
                        } else {
                            labelMarker = map.addMarker(new MarkerOptions().position(labelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmapwithBorder(context, labelInfo.getName(), labelInfo.getTextSize(), uiSettings.getLabelColor(), uiSettings.getLabelHighlightColor(), uiSettings.getLabelHighlightStrokeWidth()))));
                        }
                    }else{
                        if (labelInfo.getRotate() > 0) {
                            labelMarker = map.addMarker(new MarkerOptions().flat(true).rotation(labelInfo.getRotate()).position(labelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(getLabelIconBitmap(context, labelInfo.getName(), uiSettings))));
                        } else {
                            labelMarker = map.addMarker(new MarkerOptions().position(labelInfo.getCentroid()).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(getLabelIconBitmap(context, labelInfo.getName(), uiSettings))));
                        }

                    }

                    // Starts invisible so the new label fades in over the animation instead of
                    // appearing at once.
                    labelMarker.setAlpha(0);
                    animateMarkerAlpha(labelMarker, 1, false);
                    labels.add(labelMarker);
                    label = new Label(labelMarker, labelInfo.getStartZoom(), labelInfo.getName(), labelInfo.getCentroid(), labelInfo.getRotate());
                    labelList.add(label);
                }


            }

            // Iterating a copy lets entries be removed from labelList inside the loop; each
            // removed marker fades out and is taken off the map when the fade ends.
            ArrayList<Label> labelMarkers = new ArrayList<Label>(labelList);
            for (int i = 0; i < labelMarkers.size(); i++) {
                try {
                    if (labelMarkers.get(i).getZoom() > zoom) {
                       animateMarkerAlpha(labelMarkers.get(i).getLabel(), 0, true);
                        labelList.remove(labelMarkers.get(i));
                    }
                } catch (Exception ex) {
                    System.err.println(ex);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, " renderAreaLabel " + ex);

        }
    }

    /**
     * This method will check the requested label is labelwhich has alreay added on map
     *
     * @param areaName
     * @param centroid
     * @return
     */
    private static boolean checkLabelisRendered(String areaName, LatLng centroid) {
        // Matches by exact name and exact centroid coordinates; a null name or centroid throws, is
        // printed, and counts as not rendered.
        boolean result = false;
        try {

            for (Label labelMarkers : labelList) {

                // Reading labelList through its iterator works on a snapshot, so additions from
                // the other thread do not disturb this loop.
                if (areaName.equals(labelMarkers.getLabelName()) && centroid.equals(labelMarkers.getCentroid())) {

                    result = true;
                    break;
                }

            }

        } catch (Exception ex) {
            System.err.println(ex);
        }

        return result;
    }

    /**
     * This method will remove the label from map
     */
    protected static void removeLabel() {

        // Removes markers tracked in both lists from the map, then replaces labelList so later
        // render calls start with no labels placed.
        try {
            if (labels != null && labels.size() > 0) {

                for (Marker label : labels) {


                    label.remove();
                }

            }

            if (labelList != null && labelList.size() > 0) {

                for (Label labelMarker : labelList) {
                    Marker marker = labelMarker.getLabel();
                    marker.remove();
                }
            }
            // Assigning a new list rather than clearing it means an iteration already in progress
            // keeps the old snapshot.
            labelList = new CopyOnWriteArrayList<>();


        } catch (Exception ex) {
            Log.e(TAG, " removeMarker " + ex);

        }
    }

    protected static void renderLabelAsynch(final Context context, final GoogleMap map, final HashMap<String, LabelInfo> hashMapLabelInfo, final float zoom, final int floor, boolean loadLabellogo) {
        try {
            renderLabelTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object[] values) {
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                }
            };
            renderLabelTask.execute();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    /**
     * This method will return the labels which are inside the visible region of Google map
     *
     * @param map
     * @param hashMapLabelInfo
     * @param zoom
     * @param floor
     * @return
     */
    private ArrayList<LabelInfo> getVisibleRegionLabel(GoogleMap map, HashMap<String, LabelInfo> hashMapLabelInfo, float zoom, int floor) {
        // Selects labels on the given floor whose centroid lies within the current visible region,
        // with the opposite flag and zoom tests to the renderers: isShowLabel() true and start
        // zoom at or above the current zoom. The visible region is recomputed for every label.
        Iterator it = hashMapLabelInfo.entrySet().iterator();
        ArrayList<LabelInfo> label = new ArrayList<>();
        try {
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                LabelInfo labelInfo = (LabelInfo) pair.getValue();

                if (labelInfo.isShowLabel() && labelInfo.getLevel() == floor && labelInfo.getStartZoom() >= zoom && map.getProjection().getVisibleRegion().latLngBounds.contains(labelInfo.getCentroid())) {
                    label.add(labelInfo);
                }


            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return label;
    }

    private static void animateMarkerAlpha(final Marker marker, final float alpha, final boolean removeMarker) {
        try {
            // Nothing happens when the marker already has the target alpha; with removeMarker set
            // this also means a marker already at 0 is not removed.
            if (marker.getAlpha() != alpha) {


                // ObjectAnimator drives the marker through its setAlpha method by the property
                // name "alpha", over 200 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", alpha);
                animator.setDuration(200);
                animator.setEvaluator(new FloatEvaluator());
                if (removeMarker) {
                    // The marker is removed only when the animation ends; a cancelled fade leaves
                    // it on the map.
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                marker.remove();
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                animator.start();

            }
        } catch (Exception ex) {
            System.err.println(ex);
        }


    }

    /**
     * This method will reposition venue after panning it will calculate, north east, north west,south east,sout west corner and center after panning
     * It will check wheather the visible region at edge, and any vertex is inside the venue boundary,  if vertex is inside  bound of venue it will return false i.e. we do not need to reposition venue
     * otherwise it will reposition venue
     *
     * @param googleMap
     */
    protected static boolean rePositionVenue(GoogleMap googleMap, VenueInfo venueInfo) {
        // Returns true when none of the visible region appears to overlap the venue, using three
        // tests in order: any viewport corner or the center inside the venue polygon; the center,
        // northeast or southwest corner equal to a venue vertex; any venue vertex inside the
        // viewport. Example: a small venue wholly on screen fails the first test but passes the
        // third. An exception leaves the answer true.
        boolean reposition = true;

        try {
            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
            // The other two corners are built by mixing the northeast and southwest latitudes and
            // longitudes.
            LatLng lefttop = new LatLng(vr.latLngBounds.northeast.latitude, vr.latLngBounds.southwest.longitude);
            LatLng leftBottom = new LatLng(vr.latLngBounds.southwest.latitude, vr.latLngBounds.southwest.longitude);
            LatLng rightTop = new LatLng(vr.latLngBounds.northeast.latitude, vr.latLngBounds.northeast.longitude);
            LatLng rightBottom = new LatLng(vr.latLngBounds.southwest.latitude, vr.latLngBounds.northeast.longitude);

            // Covers the case where the venue is larger than the screen, because then at least one
            // of these points can fall inside the polygon.
            if (borderContains(vr.latLngBounds.getCenter().latitude, vr.latLngBounds.getCenter().longitude, venueInfo.getBoundLatLngs()) ||
                    borderContains(lefttop.latitude, lefttop.longitude, venueInfo.getBoundLatLngs()) ||
                    borderContains(leftBottom.latitude, leftBottom.longitude, venueInfo.getBoundLatLngs()) ||
                    borderContains(rightTop.latitude, rightTop.longitude, venueInfo.getBoundLatLngs()) ||
                    borderContains(rightBottom.latitude, rightBottom.longitude, venueInfo.getBoundLatLngs())) {
                reposition = false;


                /* Checking if any part of the visible region is in the bounds, this condition will be true  if any edge of the visible region present  in the bounds*/
            } else if (venueInfo.getBoundLatLngs().contains(vr.latLngBounds.getCenter()) ||
                    venueInfo.getBoundLatLngs().contains(vr.latLngBounds.northeast) ||
                    venueInfo.getBoundLatLngs().contains(vr.latLngBounds.southwest)) {
                // List.contains compares LatLng values exactly, so this only matches when a
                // viewport point coincides with a vertex.
                reposition = false;

            } else {
                /* Another check here: If a venue is bigger than the screen, then any vector of points (eg. the corners) may lie outside the screen but the middle may lie inside the venue. */
                for (LatLng latLng : venueInfo.getBoundLatLngs()) {
                    // The first vertex found on screen is enough to keep the view where it is.
                    if (vr.latLngBounds.contains(latLng)) {
                        reposition = false;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }


        return reposition;
    }

    /**
     * This method will check which are the venue points are inside of the  visible region.
     *
     * @param latitude
     * @param longitude
     * @param points
     * @return
     */
    private static boolean borderContains(final double latitude, final double longitude, final ArrayList<LatLng> points) {
        boolean result = false;
        // Same even-odd ray-casting test as contains, but reading the list directly instead of the
        // shared static array.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            if (((points.get(i).longitude > longitude) != (points.get(j).longitude > longitude)) &&
                    (latitude < (points.get(j).latitude - points.get(i).latitude) * (longitude - points.get(i).longitude) / (points.get(j).longitude - points.get(i).longitude) + points.get(i).latitude)) {
                result = !result;
            }
        }
        return result;
    }

    /**
     * This method will return the list of elevators on all floor
     *
     * @param context
     * @return
     */
    protected static ArrayList<Elevator> populateElevators(Context context) {
        int floor = -1;
        try {
            // The asset is read only once; after its JSON is stored under "elevators", later calls
            // read the preference instead. If loading fails, the catch returns the previous static
            // list, which is null on the first call.
            if (getElevatorInfo(context) == null) {
                String response = loadJSONFromAsset(context, "Elevators.json");
                JSONArray elevatorsJsonArray = new JSONArray(response);
                setElevatorInfo(context, elevatorsJsonArray);
            }
            JSONArray elevatorList = getElevatorInfo(context);
            // A fresh list is built on every successful read, so repeated calls do not accumulate
            // duplicates.
            elevators = new ArrayList<Elevator>();
            if (elevatorList != null) {
                for (int count = 0; count < elevatorList.length(); count++) {
                    // The data is an array of {floor, elevators[]} groups; each elevator is built
                    // with its group's floor, and those for which Elevator.fromJSON returns null
                    // are skipped.
                    floor = elevatorList.getJSONObject(count).getInt("floor");
                    JSONArray floorElevators = elevatorList.getJSONObject(count).getJSONArray("elevators");
                    for (int innerCounter = 0; innerCounter < floorElevators.length(); innerCounter++) {
                        JSONObject feature = floorElevators.getJSONObject(innerCounter);
                        Elevator elevator = Elevator.fromJSON(feature, floor);
                        if (elevator != null) {
                            elevators.add(elevator);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString() + " at populateElevators");
        }

        return elevators;
    }

    private static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with one read, the whole file
            // decoded as UTF-8; an IOException returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * This method will save elevator information in  shred preference for later retrival
     *
     * @param context
     * @param elevators
     */
    private static void setElevatorInfo(Context context, JSONArray elevators) {
        try {
            // Stored as plain JSON text so getElevatorInfo can parse it back with the same
            // JSONArray constructor.
            savePreferences(context, "elevators", elevators.toString());
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    /**
     * This  method will return the saved elevator information from shared preference
     *
     * @param context
     * @return
     */
    private static JSONArray getElevatorInfo(Context context) {
        JSONArray elevators = null;
        try {
            // Returns null when the key is absent or its text is not a JSON array, which
            // populateElevators treats as "load from the asset".
            Object data = getPreferences(context, "elevators", PREFTYPE_STRING);
            if (data != null) {
                elevators = new JSONArray(String.valueOf(data));
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
        return elevators;
    }

    public static JSONObject getDirectionPath(int venueID, String authtoken, LatLng start, LatLng destn, int startFloor, int endFloor, boolean cropEntrance) throws Exception {
        // Not cached; each call posts a route search between two points and floors. On a
        // non-server failure the empty JSONObject created here is returned, not null.
        JSONObject path = new JSONObject();
        String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "searchroute");
            params.put("id", String.valueOf(venueID));
            params.put("iid", "ida-v1");
            params.put("lat1", String.valueOf(start.latitude));
            params.put("lat2", String.valueOf(destn.latitude));
            params.put("lon1", String.valueOf(start.longitude));
            params.put("lon2", String.valueOf(destn.longitude));
            params.put("level1", String.valueOf(startFloor));
            params.put("level2", String.valueOf(endFloor));
            params.put("usestore", "1");
            params.put("lng", Utils.getLanguageParamValueForAPICalls());
            // The boolean is sent as "1" or "0".
            params.put("cropenterance", String.valueOf(cropEntrance ? 1 : 0));
            String response = performPostSecure(requestUrl, params, authtoken);
            path = new JSONObject(response);
        } catch (Exception ex) {
            // Server and network errors reach the caller; parsing errors are printed and
            // swallowed.
            if (ex instanceof CustomServerLog) {
                throw ex;
            } else {
                System.err.println(ex);
            }
        }
        // The full route reply is written to the log at info level.
        Log.i("PAth", path.toString());
        return path;
    }

    /**
     * This method will return the AreaName on which current location of user located
     * It checks all map areas of the venue; if an area on the given floor contains the location, its name is returned
     *
     * @param venueInfo
     * @param floor
     * @param latLng
     * @return
     */
    public static String getMapAreaName(VenueInfo venueInfo, int floor, LatLng latLng) {
        String areaName = "";

        try {

            // The first area in list order on the given floor whose getBounds() contains the point
            // wins; an empty string means no match or an error.
            for (MapArea mapArea : venueInfo.getMapAreas()) {
                if (mapArea.getFloor() == floor && mapArea.getBounds().contains(latLng)) {
                    areaName = mapArea.getName();
                    break;
                }
            }


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return areaName;

    }

    public static void saveCloudRegistrationId(String registrationId, Context context) {
        try {
            // Stored as a plain string so getCloudRegistrationId can read it back with
            // PREFTYPE_STRING.
            savePreferences(context, "cloudRegistrationId", registrationId);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public static String getCloudRegistrationId(Context context) {
        String registrationId = "";

        try {
            // Returns an empty string when no ID has been stored.
            Object data = getPreferences(context, "cloudRegistrationId", PREFTYPE_STRING);

            if (data != null) {
                registrationId = String.valueOf(data);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return registrationId;
    }

    public static JSONObject registerDeviceOnCloud(String registrationId, Context context, String authToken) throws Exception {
        String requestUrl = API_ENDPOINT + API_VARIABLE_POINT;
        JSONObject responseJson = null;

        try {
            // Identifies the device as manufacturer, model and SDK level joined by spaces, for
            // example "M P 23".
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "signup");
            params.put("name", deviceName);
            params.put("email", "");
            params.put("phone", "");
            params.put("org", "");
            params.put("designation", "");
            // Empty string when no MAC address can be read.
            params.put("macaddress", getWifiMACAddress(context));
            params.put("notificationid", registrationId);
            params.put("appidentifier", context.getPackageName());
            params.put("framework", "2");
            params.put("lng", Utils.getLanguageParamValueForAPICalls());
            String response = performPostSecure(requestUrl, params, authToken);
            responseJson = new JSONObject(response);


        } catch (Exception ex) {
            if (ex instanceof CustomServerLog) {
                throw ex;
            } else {
                System.err.println(ex);
            }
        }

        return responseJson;
    }

    public static String getWifiMACAddress(Context context) {
        String macAddress = "";

        try {
            // Up to API level 22 the address comes from WifiManager; later levels read the network
            // interface directly.
            if (Build.VERSION.SDK_INT <= 22) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
               
                if (!wifiManager.isWifiEnabled()) {
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            } else {
                // Delegates to the interface scan below.
                macAddress = getWifiMacAddress();
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return macAddress;
    }

    //Used for WIFI MAC address on Marshmallow onwards
    public static String getWifiMacAddress() {
        try {
            // Scans all network interfaces for the one named "wlan0", case-insensitively, and
            // formats its hardware address. An empty string is returned if it is absent, has no
            // hardware address, or any exception occurs.
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits followed by a colon; %X treats a byte
                // as unsigned, so bytes {0x0A, 0xFF} give "0A:FF:".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon; the check keeps an empty address from deleting at
                // index -1.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }


    /**
     * This method will return the Offer Image of User current location
     *
     * @param latLng
     * @param floor
     * @param mapAreas
     * @return
     */
    private static Bitmap getOfferbitmap(LatLng latLng, int floor, ArrayList<MapArea> mapAreas) {
        Bitmap storeOfferBitmap = null;
        try {
            MapArea mapArea;
            // Returns the bitmap of the first area on the floor whose polygon contains the point
            // and that has an offer bitmap; areas containing the point without one are passed over
            // and the search continues. Null when nothing matches.
            for (int count = 0; count < mapAreas.size(); count++) {
                mapArea = mapAreas.get(count);
                if (floor == mapArea.getFloor()) {
                    // Uses the ray-casting contains test, so it also overwrites the shared
                    // latLngPoints array.
                    if (contains(latLng.latitude, latLng.longitude, mapArea.getAreaBoundslatlng())) {
                        if (mapArea.getStoreOfferBitmap() != null) {
                            return mapArea.getStoreOfferBitmap();

                        }


                    }
                }
            }


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return storeOfferBitmap;
    }


    /**
     * This method will return the marea based on the marea Id
     *
     * @param venueInfo
     * @param storeID
     * @return
     */
    protected static MapArea getMapArea(VenueInfo venueInfo, String storeID) {
        try {

            // IDs are compared case-insensitively and the first match is returned; null if none
            // matches or venueInfo has no areas.
            for (MapArea mapArea : venueInfo.getMapAreas()) {
                if (mapArea.getAreaId().equalsIgnoreCase(storeID)) {
                    return mapArea;
                }
            }


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }


    /**
     * This method will return the Floor information based on Floor number
     *
     * @param floor
     * @param venueInfo
     * @return
     */
    private static FloorInfo getCurrentFloorInfo(int floor, VenueInfo venueInfo) {
        FloorInfo floorInfo = null;
        try {
            if (venueInfo != null) {
                // Returns the first floor whose number matches, or null when none does or
                // venueInfo is null; renderMapOverlay relies on this to choose the tile set.
                for (int count = 0; count < venueInfo.getFloors().size(); count++) {
                    if (floor == venueInfo.getFloors().get(count).getFloorNumber()) {
                        return venueInfo.getFloors().get(count);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return floorInfo;
    }

    public static String getResourceNameFromID(Context context, int resourceId) {
        String resourceName = "";
        try {
            // An unknown ID makes Resources throw, which is logged and leaves the empty-string
            // result.
            resourceName = context.getResources().getResourceEntryName(resourceId);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());

        }
        return resourceName;
    }

    /**
     * This method will return the Resource id from resource Name and resource type
     *
     * @param context
     * @param resourceName
     * @param resourceTypeName
     * @return
     */
    protected static int getResourceIDFromName(Context context, String resourceName, String resourceTypeName) {
        int resourceID = 0;
        try {
            // getIdentifier returns 0 when no resource with that name and type exists in this
            // package.
            resourceID = context.getResources().getIdentifier(resourceName, resourceTypeName, context.getPackageName());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return resourceID;
    }

    public static String getResourceTypeNameFromID(Context context, int resourceId) {
        String resourceTypeName = "";
        try {
            // For example, a drawable ID yields "drawable"; an unknown ID is logged and gives an
            // empty string.
            resourceTypeName = context.getResources().getResourceTypeName(resourceId);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());

        }
        return resourceTypeName;
    }

    private static boolean isLabelIconThere(String labelName) {
        try {
            // Case-sensitive substring test, so any name containing one of these words, such as
            // "Male Restroom", is routed to getLabelIconBitmap.
            if (labelName.contains("Elevator") || labelName.contains("Escalator") || labelName.contains("Restroom") || labelName.contains("Information center")) {
                return true;
            }

        } catch (Exception ex) {
            System.err.println(ex);
        }
        return false;
    }

    /**
     * This method will set icon of Label
     *
     * @param context
     * @param labelName
     * @param uiSettings
     * @return
     */
    private static Bitmap getLabelIconBitmap(Context context, String labelName, UiSettings uiSettings) {
        Bitmap iconBitmap = null;
        try {
            // Names are compared exactly, ignoring case, so the order of the checks does not
            // matter; a name that passed isLabelIconThere but matches none of these returns null.
            if (labelName.equalsIgnoreCase("Elevator")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getElevatorIconDrawable());
            } else if (labelName.equalsIgnoreCase("Escalator")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getEscalatorIconDrawable());
            } else if (labelName.equalsIgnoreCase("Male Restroom")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getMensRestroomIconDrawable());
            } else if (labelName.equalsIgnoreCase("Female Restroom")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getWomensRestroomIconDrawable());
            } else if (labelName.equalsIgnoreCase("Family Restroom")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getFamilyRestroomIconDrawable());
            } else if (labelName.equalsIgnoreCase("Handicap Restroom")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getHandicapRestroomIconDrawable());
            } else if (labelName.equalsIgnoreCase("Information center")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getInfoCenterIconDrawable());
            } else if (labelName.equalsIgnoreCase("Restroom")) {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), uiSettings.getRestroomIconDrawable());
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return iconBitmap;
    }
}
