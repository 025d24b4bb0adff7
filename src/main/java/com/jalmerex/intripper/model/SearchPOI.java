/*
 * Represents one search result and moves it between JSON and Android parcels. fromJson builds it
 * from a result object, resolving the area by id from a supplied list for stores or making a
 * floor-only area for amenities, and toJSON writes those keys back. writeToParcel and the Parcel
 * constructor must keep the same field order, because the reader takes values by position. Each
 * converter catches and logs its own exceptions, so bad input yields a partly filled object
 * instead of a throw.
 */
package com.jalmerex.intripper.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/*
 * Json Object from search data
 */
public class SearchPOI implements Parcelable {
    private MapArea area;
    private String poiName = "";
    private LatLng point;
    private String resultText = "";
    private int isStore = 1;
    private boolean isAmenities = false;


    /**
     * Scratch copy of point that only the parcel code sets; it has no getter.
     */
    private LatLng pointLatLng;
    private String levelDec;

    private static final String TAG = "SearchPOI";
    private int buildingID;

    public SearchPOI(){
        area = null;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getResultText() {
        return resultText;
    }

    public LatLng getPoint() {
        return point;
    }

    public MapArea getArea() {
        return area;
    }

    public void setArea(MapArea area) {
        this.area = area;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public int getIsStore() {
        return isStore;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public boolean isAmenities() {
        return isAmenities;
    }

    public void setIsAmenities(boolean isAmenities) {
        this.isAmenities = isAmenities;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, two ints, the point, the area,
     * a string and an int. A failure part way leaves the later fields at their defaults.
     */
    public SearchPOI(Parcel in) {
        try {
            resultText = in.readString();
            poiName = in.readString();
            isStore = in.readInt();
            isAmenities = in.readInt() != 0;

            // A null parcelable means no point was written, so point stays null; the area below is
            // handled the same way.
            Object tempPoint = in.readParcelable(LatLng.class.getClassLoader());
            if(tempPoint != null) {
                pointLatLng = (LatLng)tempPoint;
                point = new LatLng(pointLatLng.latitude, pointLatLng.longitude);
            }

            Object tempobj = in.readParcelable(MapArea.class.getClassLoader());
            if(tempobj !=null) {
                area = (MapArea)tempobj;
            }

            levelDec = in.readString();
            buildingID = in.readInt();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    public String getLevelDec() {
        return levelDec;
    }

    public void setLevelDec(String levelDec) {
        this.levelDec = levelDec;
    }

    public int getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(int buildingID) {
        this.buildingID = buildingID;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The keys resultText, isStore, poiName and isAmenities throw if absent; the exception is
     * logged and the object filled so far is returned.
     */
    public static SearchPOI fromJson(JSONObject jsonObject,  ArrayList<MapArea> mapAreas) {
        SearchPOI poi = null;

        try {
            poi = new SearchPOI();
            poi.setResultText(jsonObject.getString("resultText"));
            poi.setIsStore(jsonObject.getInt("isStore"));
            poi.setPoiName(jsonObject.getString("poiName"));
            poi.setIsAmenities(jsonObject.getBoolean("isAmenities"));

            if (jsonObject.has("poiPoint")) {
                // Expects "lat,lng": for "1.5,103.8" the split gives "1.5" and "103.8" and the
                // point LatLng(1.5, 103.8). Fewer than two parts or a non-number throws and ends
                // parsing here.
                String point = jsonObject.getString("poiPoint");
                String latLngArray[] = point.split("\\,");
                LatLng pointLatLng = new LatLng(Double.parseDouble(latLngArray[0]), Double.parseDouble(latLngArray[1]));
                poi.setPoint(pointLatLng);
            }

            // Stores look up their area by poiAreaId and get null if nothing matches; amenities
            // instead get a new area that carries only the "level" floor.
            if (!poi.isAmenities()) {
                poi.setArea(getAreaById(jsonObject.getString("poiAreaId"), mapAreas));
            } else {
                MapArea area = new MapArea();
                area.setFloor(jsonObject.getInt("level"));
                poi.setArea(area);
            }

        } catch (Exception jsonParseException) {
            Log.e(TAG, jsonParseException.toString());
        }

        return poi;
    }

    /**
     * Writes the keys fromJson reads; levelDec and buildingID travel only in parcels.
     */
    public JSONObject toJSON() {

        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("resultText", getResultText());
            json.put("poiName", getPoiName());
            json.put("isAmenities", isAmenities());
            json.put("isStore", getIsStore());
            // "level" and "poiAreaId" both come from area and are left out while it is null. If a
            // put throws, the object returned holds only the keys put before it.
            if (getArea() != null) json.put("level", getArea().getFloor());
            if (getPoint() != null) {
                String stringPoint = String.valueOf(point.latitude) + "," + String.valueOf(point.longitude);
                json.put("poiPoint", stringPoint);
            }
            if (getArea() != null) json.put("poiAreaId", getArea().getAreaId());
        } catch (Exception jsonParseException) {
            Log.e(TAG, jsonParseException.toString());
        }

        return json;
    }

    /**
     Finds the area with the given id, or null if none matches
     */
	private static MapArea getAreaById(String areaId,  ArrayList<MapArea> mapAreas){
		try {
            Iterator<MapArea> iterator = mapAreas.iterator();
            while (iterator.hasNext()) {
                MapArea mapArea = iterator.next();
                if(mapArea.getAreaId().equalsIgnoreCase(areaId))
                    return mapArea;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

		return null;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(resultText);
            dest.writeString(poiName);
            dest.writeInt(isStore);
            dest.writeInt(isAmenities ? 1 : 0);

            // A null point is written as a null parcelable, so the reading constructor's null
            // check skips it; either way the field pointLatLng is overwritten.
            if(point !=null) {
                pointLatLng = new LatLng(point.latitude, point.longitude);
                dest.writeParcelable(pointLatLng, flags);
            } else {
                pointLatLng = null;
                dest.writeParcelable(pointLatLng, flags);
            }

            // Written after the point and before levelDec, matching the read order.
            dest.writeParcelable(area, flags);

            dest.writeString(levelDec);
            dest.writeInt(buildingID);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator<SearchPOI> CREATOR
            = new Creator<SearchPOI>() {
        public SearchPOI createFromParcel(Parcel in) {
            return new SearchPOI(in);
        }

        public SearchPOI[] newArray(int size) {
            return new SearchPOI[size];
        }
    };
}
