/*
 * Keeps one shared instance that holds the ad listener, the ad sender ID and the ad server API
 * key, and starts ad listening. startListeningForAds stores the context, sender ID and key, then
 * reads an auth token from the app's manifest meta-data. It passes the sender ID, context and
 * token to Utils.getGCMToken, and 5 seconds later starts IntripperRegIntentService. Any failure is
 * logged and rethrown unchecked, so a missing token stops the call before the token request or the
 * delayed start.
 */
package com.jalmerex.intripper.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.listeners.IntripperAdListener;

public class IntriperAdService {

    private final static String TAG = "IntriperAdService";
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static IntriperAdService intriperAdService = new IntriperAdService();
    private IntripperAdListener listener;
    private String authToken;
    private String adSenderID;
    private String adServerAPIKEy;
    private Context context;
    /**
     * A Handler built without a Looper binds to the looper of the thread that first loads this
     * class, so the delayed service start runs on that thread.
     */
    private Handler mHandler = new Handler();
    private IntriperAdService() {
    }

    public static IntriperAdService getInstance() {
        return intriperAdService;
    }

    /*
     * Setter for the Adpush listener
     */
    public void setAdListener(IntripperAdListener adListener) {
        this.listener = adListener;
    }

    /**
     * Null until startListeningForAds runs; the registration service reads it from here for every
     * token request.
     */
    public String getAdSenderID() {
        return this.adSenderID;
    }

    public String getAdServerAPIKEy() {
        return this.adServerAPIKEy;
    }


    public IntripperAdListener getAdListener() {
        return this.listener;
    }

    public void startListeningForAds(Context context, String senderID, String adServerAPIKEy) {
        try {
            this.context = context;
            this.adSenderID = senderID;
            this.adServerAPIKEy = adServerAPIKEy;

            // Must come before getGCMToken because it fills authToken, which is passed next; if
            // the manifest key is absent it throws and nothing further happens.
            initializeMetadataValues(context);

            Utils.getGCMToken(this.adSenderID, context, this.authToken);


            // Start the registration service after a delay

            int loadingTimeMillis = 5000;
            // Runs once after 5000 ms and starts the service with the context passed to this call.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent registrationIntent = new Intent(context, IntripperRegIntentService.class);
                    context.startService(registrationIntent);
                }
            }, loadingTimeMillis);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            // Wrapping lets checked exceptions such as NameNotFoundException escape a method that
            // declares none.
            throw new RuntimeException(ex);
        }
    }

    // Initializes settings from meta-data

    private void initializeMetadataValues(Context context)
            throws IllegalStateException,
            PackageManager.NameNotFoundException
    {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = ai.metaData;

        if (metaData.containsKey("com.jalmerex.intripper.AUTH_TOKEN")) {
            this.authToken = metaData.getString("com.jalmerex.intripper.AUTH_TOKEN");
        } else {
            throw new RuntimeException("authToken is not set");
        }
    }
}
