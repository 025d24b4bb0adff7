/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps), a renderer that lives in Google
 * Play services and can't run here. Only the members the library calls, plus what a host needs.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is drawn on it and logs each draw, moves its camera on the main thread (telling the
 * camera change listener after each move, a newer move cancelling one still running), and shows
 * the indoor building its host focuses. Nothing is rendered.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    private static final String TAG = "GoogleMap";
    private static final float MAX_ZOOM = 21;
    private static final int DEFAULT_ANIMATION_MS = 300;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnIndoorStateChangeListener {
        void onIndoorBuildingFocused();

        void onIndoorLevelActivated(IndoorBuilding building);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> drawn = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private MapStyleOptions mapStyle;
    private IndoorBuilding focusedBuilding;
    private View shownInfoWindow;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnIndoorStateChangeListener indoorStateChangeListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    /**
     * Always reports success in this stub, whereas the real map returns false when the style
     * cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Posted to the next main-loop turn without waiting on anything, since nothing renders
        // here; the real map calls it only once the map has finished rendering.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
        indoorStateChangeListener = listener;
    }

    public IndoorBuilding getFocusedBuilding() {
        return indoorEnabled ? focusedBuilding : null;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        // A fixed 21 in this stub; the real map's maximum zoom varies with the location and map
        // type.
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingMove();
        camera = update.move.from(camera, MAX_ZOOM);
        Log.d(TAG, "camera " + camera);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelPendingMove();
        pendingCallback = callback;
        pendingMove = new Runnable() {
            @Override
            public void run() {
                pendingMove = null;
                pendingCallback = null;
                camera = update.move.from(camera, MAX_ZOOM);
                Log.d(TAG, "camera " + camera);
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                if (callback != null) callback.onFinish();
            }
        };
        handler.postDelayed(pendingMove, durationMs);
    }

    private void cancelPendingMove() {
        if (pendingMove == null) return;
        handler.removeCallbacks(pendingMove);
        pendingMove = null;
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) callback.onCancel();
    }

    // Drawing

    public Marker addMarker(MarkerOptions options) {
        return draw(new Marker(this, options), "marker at " + options.getPosition());
    }

    public Polyline addPolyline(PolylineOptions options) {
        return draw(new Polyline(this, options), "polyline of " + options.getPoints().size() + " points");
    }

    public Polygon addPolygon(PolygonOptions options) {
        return draw(new Polygon(this, options), "polygon of " + options.getPoints().size() + " points");
    }

    public Circle addCircle(CircleOptions options) {
        return draw(new Circle(this, options), "circle at " + options.getCenter());
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return draw(new TileOverlay(this, options), "tile overlay");
    }

    private <T> T draw(T shape, String what) {
        drawn.add(shape);
        Log.d(TAG, "draw " + what);
        return shape;
    }

    /** Called by a shape's remove(). */
    public void removeDrawn(Object shape) {
        if (drawn.remove(shape)) Log.d(TAG, "remove " + shape.getClass().getSimpleName());
    }

    /** Called by Marker.showInfoWindow(): the adapter's view becomes the shown info window. */
    public void showInfoWindow(Marker marker) {
        // Only getInfoWindow is asked, so a missing adapter or a null view leaves no info window
        // shown; the real map then tries getInfoContents and falls back to its default window.
        shownInfoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
    }

    // For the host: what Google's renderer and the user's touches would give

    /** Everything of that type now on the map, in drawing order. */
    public <T> List<T> getDrawn(Class<T> type) {
        List<T> shapes = new ArrayList<>();
        for (Object shape : drawn) if (type.isInstance(shape)) shapes.add(type.cast(shape));
        return shapes;
    }

    public View getShownInfoWindow() {
        return shownInfoWindow;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public void click(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void longClick(LatLng latLng) {
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(latLng);
    }

    /** A marker tap: unless the listener consumes it, the marker's info window opens. */
    public void click(Marker marker) {
        // When the tap is not consumed, this stub only opens the info window; the real map's
        // default also moves the camera to the marker.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
    }

    /** Google's indoor data focuses a building (null for none). */
    public void setFocusedBuilding(IndoorBuilding building) {
        focusedBuilding = building;
        if (indoorEnabled && indoorStateChangeListener != null) indoorStateChangeListener.onIndoorBuildingFocused();
    }
}
