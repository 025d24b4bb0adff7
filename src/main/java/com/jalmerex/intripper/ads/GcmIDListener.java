/*
 * On an instance ID refresh, reads the auth token from the app's manifest meta-data. It then asks
 * Utils.getGCMToken for a new token, using the ad sender ID from IntriperAdService, the
 * application and that auth token. Any failure along the way is logged and the refresh is
 * abandoned.
 */
package com.jalmerex.intripper.ads;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.service.IntriperAdService;

public class GcmIDListener extends InstanceIDListenerService {
    private static final String TAG = "GcmIDListener";
    private String authToken;
    @Override
    public void onTokenRefresh() {

            try {
                // Must run first, because authToken is set only here.
                initializeMetadataValues();
                Utils.getGCMToken(IntriperAdService.getInstance().getAdSenderID(), getApplication(), authToken);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

    private void initializeMetadataValues() throws IllegalStateException, PackageManager.NameNotFoundException {
            // With GET_META_DATA, ai.metaData holds the manifest's meta-data entries.
            ApplicationInfo ai = getApplicationContext().getPackageManager().
                    getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle.containsKey("com.jalmerex.intripper.AUTH_TOKEN")) {
                authToken = bundle.getString("com.jalmerex.intripper.AUTH_TOKEN");
            } else {
                // A missing key throws here; onTokenRefresh catches and logs it, so getGCMToken is
                // never called.
                throw new RuntimeException("authToken is not set");
            }

    }
}
