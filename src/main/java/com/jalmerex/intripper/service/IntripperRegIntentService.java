/*
 * Background service that keeps requesting a token until a stored flag says the device is
 * registered on the server. On creation it loads the auth token from manifest meta-data and reads
 * the boolean preference isdeviceRegistraterOnServer. If the stored value is false,
 * RegistrationRetryTask runs every 5 seconds, starting immediately. Each run hops onto the handler
 * thread, cancels the timer once the flag reads true, and otherwise calls Utils.getGCMToken again.
 * If the preference comes back null, a single token request is made instead. The sender ID comes
 * from the IntriperAdService singleton, so startListeningForAds must have set it first.
 */
package com.jalmerex.intripper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.ui.MapHelper;

import java.util.Timer;
import java.util.TimerTask;

public class IntripperRegIntentService extends Service {
    private static final String TAG = "IntripperIntentService";
    // Timer Trigger - where next action will be invoked
    public static final long NOTIFY_INTERVAL = 5000;

    /**
     * Bound to the thread that constructs the service, so retry work posted here leaves the
     * Timer's own thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    private Object data=null;
    private boolean isdeviceRegistered=false;

    private String authToken;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started with startService.
        return null;
    }

    @Override
    public void onCreate() {
        // cancel if already existed
        if(mTimer != null) {
            mTimer.cancel();
        }
        // recreate new
        mTimer = new Timer();
        try {
            initializeMetadataValues(getBaseContext());
        } catch (Exception ex) {throw new RuntimeException(ex); }
        // A null result takes the else branch: one token request and no retries.
        data= MapHelper.getPreferences(getBaseContext(),"isdeviceRegistraterOnServer",MapHelper.PREFTYPE_BOOLEAN);
        if(data!=null){
            // String.valueOf then parseBoolean gives true only for the text "true", case ignored;
            // any other value counts as not registered.
            isdeviceRegistered=Boolean.parseBoolean(String.valueOf(data));
            if (!isdeviceRegistered){
                // Delay 0 means attempts at 0, 5000, 10000 ms and so on, until the flag turns true
                // or the service is destroyed.
                mTimer.scheduleAtFixedRate(new RegistrationRetryTask(this.authToken), 0, NOTIFY_INTERVAL);
            }
        }else {
            try {
                // A failure here is only printed; this branch schedules no retry.
                Utils.getGCMToken(IntriperAdService.getInstance().getAdSenderID(), getBaseContext(), this.authToken);
            }catch (Exception ee){ee.printStackTrace();}
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The retries end with the service
        mTimer.cancel();
    }

    /**
     * Non-static so it can reach the service's mHandler, mTimer and getBaseContext.
     */
    class RegistrationRetryTask extends TimerTask {
        String authToken;
        public RegistrationRetryTask(String authToken){
            this.authToken = authToken;
        }

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                            // Retries stop once a registration has reached the server
                            if (Boolean.parseBoolean(String.valueOf(MapHelper.getPreferences(getBaseContext(), "isdeviceRegistraterOnServer", MapHelper.PREFTYPE_BOOLEAN)))) {
                                // Cancels the whole timer, ending all future runs; the service
                                // itself keeps running.
                                mTimer.cancel();
                                return;
                            }
                            // A failure is logged and the next tick tries again.
                            Utils.getGCMToken(IntriperAdService.getInstance().getAdSenderID(), getBaseContext(), authToken);
                    }catch (Exception ee){Log.e(TAG,ee.toString());}
                }
            });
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

        // A missing key throws here, and onCreate rethrows it, so the service fails to start.
        if (metaData.containsKey("com.jalmerex.intripper.AUTH_TOKEN")) {
            this.authToken = metaData.getString("com.jalmerex.intripper.AUTH_TOKEN");
        } else {
            throw new RuntimeException("authToken is not set");
        }
    }
}
