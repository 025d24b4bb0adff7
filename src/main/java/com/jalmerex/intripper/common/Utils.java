package com.jalmerex.intripper.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.maps.model.LatLng;
import com.jalmerex.intripper.ui.MapHelper;

import java.util.Locale;

/**
 * Shared helpers: API language, GCM registration, unit conversion, text bitmaps for labels and
 * spherical offsets.
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final String GCM_SCOPE = "GCM";
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The "lng" parameter of every API call: the device language code, e.g. "en".
     */
    public static String getLanguageParamValueForAPICalls() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Gets this device's GCM token for the sender and registers it on the cloud, off the main
     * thread. The token is saved as the cloud registration id once the server accepts it, and
     * "isdeviceRegistraterOnServer" records whether that happened.
     */
    public static void getGCMToken(final String senderId, final Context context, final String authToken) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean registered = false;
                try {
                    String token = InstanceID.getInstance(context).getToken(senderId, GCM_SCOPE);
                    if (MapHelper.registerDeviceOnCloud(token, context, authToken) != null) {
                        MapHelper.saveCloudRegistrationId(token, context);
                        registered = true;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                MapHelper.savePreferences(context, "isdeviceRegistraterOnServer", registered);
            }
        });
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws text, its size in sp, on a transparent bitmap just large enough to hold it.
     */
    public static Bitmap textAsBitmap(Context context, String text, float textSize, int textColor) {
        return textAsBitmapwithBorder(context, text, textSize, textColor, 0, 0);
    }

    /**
     * As textAsBitmap, with an outline of borderWidth pixels in borderColor drawn under the text;
     * a width of 0 draws none.
     */
    public static Bitmap textAsBitmapwithBorder(Context context, String text, float textSize, int textColor,
                                                int borderColor, int borderWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent() + borderWidth;
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f) + 2 * borderWidth);
        int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f) + borderWidth);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawText(text, borderWidth, baseline, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, borderWidth, baseline, paint);
        return bitmap;
    }

    /**
     * The point reached by going distance metres from "from" along heading (degrees clockwise from
     * north), on a spherical earth.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double headingRad = Math.toRadians(heading);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(headingRad);
        double dLng = Math.atan2(Math.sin(headingRad) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(lng + dLng));
    }
}
