/*
 * Builds elevator outlines from JSON and tests whether a coordinate lies inside one. fromJSON
 * fills a new instance from optional keys and takes the floor from its caller rather than from the
 * JSON. It returns null when any parse step throws. contains then runs an even-odd crossing test
 * over the parsed vertex array.
 */
package com.jalmerex.intripper.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Elevator Class which represents elevator location in a floor plan map
 * 
 */
public class Elevator
{
    /**
     * Polygon vertices in input order; this stays null when the JSON has no "coordinates" key, so
     * contains needs an elevator parsed with them.
     */
    private LatLng[] points;

    /**
     * -1 only until fromJSON copies in the floor argument.
     */
    private int floor = -1;

    private String name = "", description = "";

    /**
     * 1 for "up", 0 for "down" (compared case-insensitively), and -99 for any other value or when
     * the key is absent.
     */
    private int direction = -99;

    private String id = "";

    public int getFloor()
    {
        return this.floor;
    }

    /**
     * Returns the JSON "id" string, not the floor number; it is empty when the key was absent.
     */
    public String getFloorID()
    {
        return this.id;
    }

    public int getDirection()
    {
        return this.direction;
    }

    public static Elevator fromJSON(JSONObject jsonObject, int floor)
    {
        Elevator elevator = null;

        try
        {
            elevator = new Elevator();

            if (jsonObject.has("name"))
            {
                elevator.name = jsonObject.getString("name");
            }

            if (jsonObject.has("description"))
            {
                elevator.description = jsonObject.getString("description");
            }

            if (jsonObject.has("direction"))
            {
                String directionString = jsonObject.getString("direction");
                if (directionString.equalsIgnoreCase("up"))
                {
                    elevator.direction = 1;
                }
                else if (directionString.equalsIgnoreCase("down"))
                {
                    elevator.direction = 0;
                }
                else
                {
                    elevator.direction = -99;
                }

            }

            ArrayList<LatLng> pointsList = new ArrayList<>();
            if (jsonObject.has("coordinates"))
            {
                JSONArray coordinatesArray = jsonObject.getJSONArray("coordinates");
                JSONArray coordinate;
                LatLng latLng;

                for (int counter = 0; counter < coordinatesArray.length(); counter++)
                {
                    coordinate = coordinatesArray.getJSONArray(counter);
                    // Each coordinate is read as [latitude, longitude], the reverse of the
                    // [longitude, latitude] order MapArea.setCoordinates uses.
                    latLng = new LatLng(coordinate.getDouble(0), coordinate.getDouble(1));
                    pointsList.add(latLng);
                }

                elevator.points = pointsList.toArray(new LatLng[pointsList.size()]);
            }

            if (jsonObject.has("id"))
            {
                elevator.id = jsonObject.getString("id");
            }

            // The floor is set last, so it is only assigned when every earlier step succeeded.
            elevator.floor = floor;

        }
        catch (Exception ex)
        {
            System.err.println(ex);
            // Any exception, such as a coordinate entry that is not an array, discards the partly
            // filled object.
            elevator = null;
        }

        return elevator;

    }

    // Ray-casting point-in-polygon test against the elevator outline
    public boolean contains(double latitude, double longitude)
    {
        int i;
        int j;
        boolean result = false;
        // j trails i by one vertex, starting at the last one, so each pass examines the edge from
        // points[j] to points[i], including the closing edge back to the first vertex.
        for (i = 0, j = points.length - 1; i < points.length; j = i++)
        {
            // An edge counts only if its ends lie on opposite sides of the query longitude;
            // because && short-circuits, edges whose ends share a longitude never reach the
            // division. The second test asks whether the point lies below the edge's latitude at
            // that longitude. Example: square (0,0),(0,2),(2,2),(2,0) and point (1,1): only the
            // edges at latitude 0 and 2 straddle, only 1 < 2 toggles, so the result is true.
            if ((points[i].longitude > longitude) != (points[j].longitude > longitude)
                    && (latitude < (points[j].latitude - points[i].latitude) * (longitude - points[i].longitude) / (points[j].longitude - points[i].longitude) + points[i].latitude))
            {
                result = !result;
            }
        }
        return result;
    }

}
