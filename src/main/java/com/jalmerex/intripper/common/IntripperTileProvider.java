/*
 * Supplies Google Maps with one URL per tile of a floor plan. The URL is built from the map id,
 * zoom, x, y, a scale suffix and the access token. createTileOverlayOptions wraps the provider so
 * it can be added as a tile overlay.
 */
package com.jalmerex.intripper.common;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Raster tiles of one floor plan: the floor's map id on the tile server, read with the venue's map
 * token.
 */
public class IntripperTileProvider extends UrlTileProvider {

    private static final String TAG = "IntripperTileProvider";
    private static final String TILE_URL = "https://api.mapbox.com/v4/%s/%d/%d/%d%s.png?access_token=%s";
    private static final int TILE_SIZE = 256;

    private final String mapId;
    private final String mapToken;
    /**
     * High-density screens get the double-resolution tiles.
     */
    private final String scale;

    public IntripperTileProvider(Context context, String mapId, String mapToken) {
        super(TILE_SIZE, TILE_SIZE);
        this.mapId = mapId;
        this.mapToken = mapToken;
        this.scale = context.getResources().getDisplayMetrics().density >= 2 ? "@2x" : "";
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            return new URL(String.format(Locale.US, TILE_URL, mapId, zoom, x, y, scale, mapToken));
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.toString());
            // A null URL tells the map that no tile is available here.
            return null;
        }
    }

    public TileOverlayOptions createTileOverlayOptions() {
        return new TileOverlayOptions().tileProvider(this);
    }
}
