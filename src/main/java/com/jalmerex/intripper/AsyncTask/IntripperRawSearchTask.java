/*
 * Runs one venue search request off the UI thread and reports the outcome to a listener. The
 * constructor stores the query, mode flag, venue id and token. onPreExecute signals the start, and
 * doInBackground builds the ips.php query and fetches the body through MapHelper.performGet.
 * onPostExecute then hands the body, or an error when there is none, to the listener on the UI
 * thread. Exceptions thrown by the listener in either callback are logged and swallowed.
 */
package com.jalmerex.intripper.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.listeners.IntripperRawSearchListener;
import com.jalmerex.intripper.ui.MapHelper;

import java.net.URLEncoder;

public class IntripperRawSearchTask extends AsyncTask<String, Void, String> {

    private String searchItem;
    private boolean isAmenity;
    private static final String TAG = "IntripperSearchTask";
    private IntripperRawSearchListener searchListener;
    private int venueID;
    private String authtoken;

    /**
     * A system property can replace the built-in base; any value must end with a slash, because
     * "ips.php?" is appended to it directly.
     */
    private String API_ENDPOINT = System.getProperty("com.jalmerex.intripper.API_ENDPOINT", "https://api.venuemaps.example/v15/bin/");

    public IntripperRawSearchTask(String searchItem,
                                  boolean isAmenity, int venueID, IntripperRawSearchListener listener, String authtoken) {
        this.searchItem = searchItem;
        this.isAmenity = isAmenity;
        this.searchListener = listener;
        this.venueID = venueID;
        this.authtoken = authtoken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (searchListener != null) {
                searchListener.onRawSearchStarted();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    protected String doInBackground(String... arg) {
        // Example: a non-amenity search for " café " at venueID 12 trims and UTF-8 encodes the
        // text, giving ips.php?method=search&q=caf%C3%A9&id=12&lng= followed by the language
        // value.
        String url=API_ENDPOINT +"ips.php?";
        String jsonResponse = null;
        try {

            // isAmenity picks the query parameter, amenities= or q=. A null searchItem throws
            // here and takes the error path.
            if(isAmenity){
            url=url+"method=search&amenities="+URLEncoder.encode(searchItem.trim(), "UTF-8")+"&id="+venueID+"&lng="+ Utils.getLanguageParamValueForAPICalls();
            }
            else{
                url=url+"method=search&q="+URLEncoder.encode(searchItem.trim(), "UTF-8")+"&id="+venueID+"&lng="+Utils.getLanguageParamValueForAPICalls();
            }
            // Whatever performGet returns is passed on unchanged, so a null here also reaches
            // onPostExecute as an error.
            jsonResponse = MapHelper.performGet(url,authtoken);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Stays null when building the URL or the request threw.
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // response is null whenever the request threw: that is reported as the error alone.
            if (searchListener != null) {
                if (response == null)
                    searchListener.onRawSearchError();
                else
                    searchListener.onRawSearchCompleted(response);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

}
