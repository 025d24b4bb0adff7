/*
 * Handles each queued location intent on the IntentService worker thread. For each intent it
 * reloads the venue id and auth token from the app's manifest meta-data, posts the position to the
 * remote API's loglocation method, and then caches the same position locally. The JSON location
 * must hold pos_x, pos_y, floor, accuracy, icon and color. The post reads only the first three, as
 * strings, while the cache reads all six. Each step catches its own exceptions, so a failure is
 * logged and handling either goes on or ends quietly.
 */
package com.jalmerex.intripper.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.jalmerex.intripper.ui.MapHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CloudLocationUpdateService extends IntentService {

    private final static String TAG = "UpdateService";
    /**
     * The JVM system property is used when it is set, otherwise the built-in default. The request
     * URL appends "api.php?" directly to this value, so an override needs a trailing slash.
     */
    private final static String API_END_POINT = System.getProperty("com.jalmerex.intripper.API_ENDPOINT", "https://api.venue-service.example/v15/bin/");

    /**
     * Defaults that stay in place when the meta-data lacks the key or the lookup fails.
     */
    private String authToken = "";

    /**
     * With no VENUE_ID in the meta-data, 0 is sent as mapid and used as the cache key.
     */
    private int venueId = 0;

    public CloudLocationUpdateService() {
        super("LocationUpdateService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    try {
        // Meta-data is read again for every intent, before either use of venueId or authToken.
        initializeMetadataValues();

        if (intent != null) {
            // An empty extra is skipped. A non-JSON extra makes the JSONObject constructor throw,
            // and the outer catch handles it.
            if (intent.hasExtra("lastKnownLocation") && !intent.getStringExtra("lastKnownLocation").isEmpty()) {

                JSONObject lastKnownLocationObj = new JSONObject(intent.getStringExtra("lastKnownLocation"));
                if (lastKnownLocationObj != null) {
                    // The server post goes first. Its failures are swallowed inside
                    // updateLocation, so the cache write still runs afterwards.
                    updateLocation(lastKnownLocationObj);
                    // pos_x is stored as latitude and pos_y as longitude. A missing key throws
                    // from getDouble or getInt, and then nothing is cached.
                    setLastKnownLocation(new LatLng(lastKnownLocationObj.getDouble("pos_x"), lastKnownLocationObj.getDouble("pos_y")),
                            lastKnownLocationObj.getInt("floor"),lastKnownLocationObj.getDouble("accuracy"),
                            lastKnownLocationObj.getInt("icon"), lastKnownLocationObj.getInt("color"));

                }
            }
        }
    }
    catch (Exception ex)
    {
        System.err.println(ex);
    }

   }

    private void updateLocation(JSONObject location)
    {
        try {

            // If the registration id is empty, the post is skipped entirely and no network call is
            // made.
            String registrationId = MapHelper.getCloudRegistrationId(this.getApplicationContext());
            // Only Update Location if we have acquired Registration Id and Location
            if (location != null && !(registrationId.equalsIgnoreCase("")))
            {
                final String url = API_END_POINT + "api.php?";
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("method", "loglocation");
                params.put("mapid", String.valueOf(this.venueId));
                params.put("id", registrationId);
                // Values go out as text through getString; for example, a numeric floor of 2 is
                // sent as "2".
                params.put("x", location.getString("pos_x"));
                params.put("y", location.getString("pos_y"));
                params.put("f", location.getString("floor"));
                MapHelper.performPostSecure(url, params, this.authToken);
            }
        }
        catch (Exception ex){
            System.err.println(ex);
        }
    }

    // Caches the last known user location
    private void setLastKnownLocation(LatLng latLng, int floor, double accuracy, int icon, int color)
    {
        try {
            JSONObject storeObj = new JSONObject();

            if (latLng != null) {
                storeObj.put("latitude", latLng.latitude);
                storeObj.put("longitude", latLng.longitude);
                storeObj.put("userFloor", floor);
                storeObj.put("accuracy", accuracy);
                // The icon is cached as its resource name and resource type name rather than as
                // the raw int id.
                storeObj.put("icon", MapHelper.getResourceNameFromID(this.getApplicationContext(), icon));
                storeObj.put("resourceTypeName", MapHelper.getResourceTypeNameFromID(this.getApplicationContext(), icon));
                storeObj.put("color", color);

                // The cache entry is keyed by the current venueId.
                MapHelper.saveLastknownLocationinCache(storeObj, this.getApplicationContext(), this.venueId);
            }

        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }
    }

    // Initializes settings from meta-data
    private void initializeMetadataValues(){
        try {

            // ai.metaData is null when the manifest declares no meta-data. The containsKey call
            // then throws, and the catch keeps the field defaults.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;

            if (metaData.containsKey("com.jalmerex.intripper.VENUE_ID")){
                this.venueId = metaData.getInt("com.jalmerex.intripper.VENUE_ID");
            }

            if (metaData.containsKey("com.jalmerex.intripper.AUTH_TOKEN")){
                this.authToken = metaData.getString("com.jalmerex.intripper.AUTH_TOKEN");
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }
}
