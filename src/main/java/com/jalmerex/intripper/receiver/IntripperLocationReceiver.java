/*
 * Passes a location broadcast on to CloudLocationUpdateService: if the intent carries a
 * "lastKnownLocation" string, it is parsed as JSON, serialized again and put into a new intent
 * that starts the service.
 */
package com.jalmerex.intripper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmerex.intripper.service.CloudLocationUpdateService;

import org.json.JSONObject;

public class IntripperLocationReceiver extends BroadcastReceiver {

    private final static String TAG = "locationReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (intent.hasExtra("lastKnownLocation"))
            {
                // A string that is not valid JSON throws here, and the exception is only printed,
                // so the service is not started for that broadcast.
                JSONObject lastKnownLocation = new JSONObject(intent.getStringExtra("lastKnownLocation"));

                Intent serviceIntent = new Intent(context, CloudLocationUpdateService.class);
                serviceIntent.putExtra("lastKnownLocation", lastKnownLocation.toString());
                context.startService(serviceIntent);
            }
        }
        catch (Exception ex)
        {
            System.err.println(ex);
        }
    }
}
