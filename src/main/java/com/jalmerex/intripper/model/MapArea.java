/*
 * Models one store or point-of-interest polygon on a floor. fromJSON fills an instance from a
 * feature object with "properties" and "geometry" keys, whose first coordinate ring lists
 * [longitude, latitude] pairs, and derives the vertex list and bounds from it. The Parcelable
 * constructor and writeToParcel move the fields across Android components and must read and write
 * them in the same order. getCenter prefers a "lng,lat" reference string and falls back to the
 * bounds center. getBitmapFromURL separately downloads and decodes an image over HTTP.
 */
package com.jalmerex.intripper.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MapArea Object
 * 
 */

public class MapArea implements Parcelable
{
    
    /**
     * Tag passed to the android Log calls in this class.
     */
    private static final String TAG = "MapArea" ;
    /**
     * Set by setCoordinates from every polygon vertex; getCenter falls back to its center when no
     * reference location parses.
     */
    private LatLngBounds bounds;

    private String name = "";

    /**
     * Polygon vertices in input order, already converted to LatLng; getCoordinates returns this
     * same list.
     */
    private ArrayList<LatLng> areaBoundslatlng;

    /**
     * Filled from the "IID" property; stays empty when absent.
     */
    private String areaId = "";

    private int floor;

    private String description = "";

    private String hours = "";
    
    private String logoUrl = "";

    private String coverImageUrl = "";

    private String url = "";

    /**
     * Null until fromJSON reaches its categories step or setCategories is called.
     */
    private ArrayList<String> categories;

    private String email = "";

    private String telephone = "";

    /**
     * Not written by writeToParcel, so a parceled copy always starts with this null.
     */
    private Bitmap storeOfferBitmap = null;

    private int buildingID;
    
    /**
     * Unlike the other instance String fields, this has no default, so it stays null unless
     * "leveldesc" is present or a value is set.
     */
    private String levelDec;
    
    /**
     * Text in "longitude,latitude" form, as getRefLocationFromString parses it.
     */
    private String refLocation = "";

    /**
     * Defaults to a store; fromJSON switches it to a POI only when "areaTypeName" equals "poi"
     * ignoring case.
     */
    private int areaType = AREA_TYPE_STORE;

    private String mainCategory = "";

    public static final int AREA_TYPE_STORE = 0;

    public static final int AREA_TYPE_POI = 1;

    public void setBounds(LatLngBounds bounds)
    {
        this.bounds = bounds;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAreaBoundslatlng(ArrayList<LatLng> areaBoundslatlng)
    {
        this.areaBoundslatlng = areaBoundslatlng;
    }

    public void setAreaId(String areaId)
    {
        this.areaId = areaId;
    }

    public void setFloor(int floor)
    {
        this.floor = floor;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setHours(String hours)
    {
        this.hours = hours;
    }

    public void setLogoUrl(String logoUrl)
    {
        this.logoUrl = logoUrl;
    }

    public void setCoverImageUrl(String coverImageUrl)
    {
        this.coverImageUrl = coverImageUrl;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public void setRefLocation(String refLocation)
    {
        this.refLocation = refLocation;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public Bitmap getStoreOfferBitmap()
    {
        return this.storeOfferBitmap;
    }

    public void setStoreOfferBitmap(Bitmap storeOfferBitmap)
    {
        this.storeOfferBitmap = storeOfferBitmap;
    }

    public int getAreaType()
    {
        return this.areaType;
    }

    public void setAreaType(int areaType)
    {
        this.areaType = areaType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value. If a read throws, the error is logged and the remaining
     * fields keep their declared defaults.
     */
    protected MapArea(Parcel parcel)
    {
        try
        {
            // The LatLngBounds class loader lets the unmarshaller find that Parcelable type.
            bounds = parcel.readParcelable(LatLngBounds.class.getClassLoader());
            name = parcel.readString();
            // Pairs with writeTypedList in writeToParcel, using LatLng's own creator for each
            // element.
            areaBoundslatlng = parcel.createTypedArrayList(LatLng.CREATOR);
            areaId = parcel.readString();

            floor = parcel.readInt();
            description = parcel.readString();
            hours = parcel.readString();
            logoUrl = parcel.readString();
            coverImageUrl = parcel.readString();
            url = parcel.readString();
            categories = parcel.createStringArrayList();
            email = parcel.readString();
            telephone = parcel.readString();
            buildingID=parcel.readInt();
            levelDec=parcel.readString();
            refLocation=parcel.readString();
            areaType=parcel.readInt();
            mainCategory=parcel.readString();
        }
        catch (Exception ex)
        {
        	Log.e(TAG, ex.toString());
        }
    }

    /**
     * Creator the Android Parcelable mechanism requires to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<MapArea> CREATOR = new Parcelable.Creator<MapArea>()
    {
        public MapArea createFromParcel(Parcel in)
        {
            return new MapArea(in);
        }

        public MapArea[] newArray(int size)
        {
            return new MapArea[size];
        }
    };

    /**
     * Leaves every field at its declared default; fromJSON starts from this.
     */
    public MapArea()
    {

    }

    public ArrayList<LatLng> getAreaBoundslatlng()
    {
        return areaBoundslatlng;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHours()
    {
        return hours;
    }

    public String getLogoUrl()
    {
        return logoUrl;
    }

    public String getCoverImageUrl()
    {
        return coverImageUrl;
    }

    public String getUrl()
    {
        return url;
    }
    
    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getEmail()
    {
        return email;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public LatLngBounds getBounds()
    {
        return bounds;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Same list object as getAreaBoundslatlng, not a copy.
     */
    public ArrayList<LatLng> getCoordinates()
    {
        return areaBoundslatlng;
    }

    public String getAreaId()
    {
        return this.areaId;
    }

    public int getFloor()
    {
        return this.floor;
    }

    public void setBuildingID(int buildingID)
    {
        this.buildingID = buildingID;
    }
    
    public int getBuildingID()
    {
        return this.buildingID;
    }

    public String getLevelDec()
    {
        return this.levelDec;
    }
    
    public void setLevelDec(String levelDec)
    {
        this.levelDec=levelDec;
    }
    
    public String getRefLocation(){
    	 return this.refLocation;
    }

    public String getMainCategory()
    {
        return mainCategory;
    }
    
    public void setMainCategory(String mainCategory){
    	this.mainCategory=mainCategory;
    }
    
    /**
     * Both "properties" and "geometry" are required: if either is missing, the catch returns an
     * instance with default values instead of null. Steps run in order, so a failure keeps what
     * earlier steps set and skips everything after it.
     */
    public static MapArea fromJSON(JSONObject jsonObject)
    {
        MapArea mapArea = new MapArea();

        try
        {
            JSONObject jsonObjectProperties = jsonObject.getJSONObject("properties");
            JSONObject jsonObjectGeometry = jsonObject.getJSONObject("geometry");

            if (jsonObjectProperties.has("IID"))
            {
                mapArea.areaId = jsonObjectProperties.getString("IID");
            }

            if (jsonObjectProperties.has("attrs-store"))
            {
                // The store name is trimmed of surrounding whitespace; the other strings are
                // stored as given.
                mapArea.name = jsonObjectProperties.getString("attrs-store").trim();
            }

            if (jsonObjectProperties.has("level"))
            {
                // getInt throws on a non-numeric level, which skips every later step.
                mapArea.floor = jsonObjectProperties.getInt("level");
            }
            
            if (jsonObjectProperties.has("attrs-store_description"))
            {
                mapArea.description = jsonObjectProperties.getString("attrs-store_description");
            }
            
            if (jsonObjectProperties.has("attrs-store_logo"))
            {
                mapArea.logoUrl = jsonObjectProperties.getString( "attrs-store_logo");
            }
            
            if (jsonObjectProperties.has("attrs-store_image"))
            {
                mapArea.coverImageUrl = jsonObjectProperties.getString( "attrs-store_image" );
            }
            
            if (jsonObjectProperties.has("attrs-hours"))
            {
                mapArea.hours = jsonObjectProperties.getString( "attrs-hours");
            }
            
            if (jsonObjectProperties.has("email"))
            {
                mapArea.email = jsonObjectProperties.getString("email");
            }
            
            if (jsonObjectProperties.has("tel"))
            {
                mapArea.telephone = jsonObjectProperties.getString( "tel" );
            }

            if (jsonObjectProperties.has("leveldesc"))
            {
                mapArea.levelDec = jsonObjectProperties.getString( "leveldesc" );
            }
            
            if (jsonObjectProperties.has("mapid"))
            {
                // The "mapid" property becomes the building id.
                mapArea.buildingID = jsonObjectProperties.getInt("mapid");
            }
            
            // Only the first ring of geometry coordinates is used. A missing coordinates array
            // throws here, leaving refLocation, mainCategory, categories and areaType at their
            // defaults, with categories null.
            mapArea.setCoordinates( jsonObjectGeometry.getJSONArray("coordinates").getJSONArray(0));

            if (jsonObjectProperties.has("attrs-_referenceLocation"))
            {
                mapArea.refLocation = jsonObjectProperties.getString( "attrs-_referenceLocation" );
            }

            if (jsonObjectProperties.has("attrs-maincategory"))
            {
                mapArea.mainCategory = jsonObjectProperties.getString( "attrs-maincategory" );
            }

            // Gives an empty, non-null list when there is no "attrs-category" key.
            mapArea.categories = new ArrayList<String>();
            if (jsonObjectProperties.has("attrs-category"))
            {
                mapArea.categories = getCategories(jsonObjectProperties.getString( "attrs-category"));
            }

            // The has check guards getString, which would throw on a missing key.
            if (jsonObjectProperties.has("areaTypeName") && jsonObjectProperties.getString("areaTypeName").equalsIgnoreCase("poi"))
            {
                mapArea.areaType = MapArea.AREA_TYPE_POI;
            }

        }
        catch (Exception ex)
        {
            System.err.println(ex);
        }

        return mapArea;
        
    }

    /**
     * Splits on commas without trimming or dropping duplicates. "a, b" gives "a" and " b"; "a,b,"
     * gives "a" and "b", because split drops trailing empty parts; an empty string gives one empty
     * entry.
     */
    private static ArrayList<String> getCategories(String categoryString) {

        ArrayList<String> categories = new ArrayList<String>();

        try {
            String[] categoriesArray = categoryString.split(",");
            if (categoriesArray.length > 1) {
                Log.d(TAG, "multiple cats");
            }
            categories.addAll(Arrays.asList(categoriesArray));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return categories;
    }

    /**
     * Parses "longitude,latitude": for example "10.5,20.25" gives LatLng(20.25, 10.5). Blank input
     * returns null, as does a string with no comma, non-numeric parts or a null value, since each
     * of those throws and is caught.
     */
    private LatLng getRefLocationFromString(String value){
    	LatLng refLocation = null;
    	try{
    		value = value.trim();
			if(!value.equalsIgnoreCase("")){
				String lngString=value.split(",")[0];
				String latString=value.split(",")[1];
				refLocation = new LatLng( Double.parseDouble(latString) , Double.parseDouble(lngString));
			}		
		}catch(Exception ex){
			System.err.println(ex);
		}
    	return refLocation;
    }
    /**
     * Each entry is [longitude, latitude], and every point goes into both the vertex list and the
     * bounds builder. With an empty array, build throws, so the list ends up empty and bounds
     * keeps its old value. A bad entry midway leaves the points read so far in the list and bounds
     * unchanged.
     */
    private void setCoordinates(JSONArray coordinatesArray)
    {
        try
        {
            // A fresh list replaces any earlier vertices rather than appending to them.
            areaBoundslatlng = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            JSONArray coordinate;
            LatLng latLng;

            for (int counter = 0; counter < coordinatesArray.length(); counter++)
            {
                coordinate = coordinatesArray.getJSONArray(counter);
                latLng = new LatLng(coordinate.getDouble(1), coordinate.getDouble(0));
                builder.include(latLng);
                areaBoundslatlng.add(latLng);
            }

            this.bounds = builder.build();
        }
        catch (Exception ex)
        {
            System.err.println(ex);
        }
    }

    /**
     * Returns the parsed reference location when there is one. Otherwise it returns the center of
     * the bounding box, which for an irregular polygon can differ from its vertex average. If
     * bounds was never built, the null dereference is caught and null is returned.
     */
    public LatLng getCenter()
    {        
        LatLng center;
        try
        {
      	center = getRefLocationFromString(refLocation);
      	if(center == null){
      		center=bounds.getCenter();
        	}
        }
        catch (Exception ex)
        {
            System.err.println(ex);
            center = null;
        }

        return center;
    }

    /**
     * Arithmetic mean of the vertices: (0,0),(0,2),(2,2),(2,0) gives (1,1). On an empty list the
     * sums are divided by zero as doubles, giving NaN rather than an exception.
     */
    private LatLng getCentroid(ArrayList<LatLng> points)
    {
       LatLng result;
       try
       {
           double[] centroid = { 0.0, 0.0 };
           for (int i = 0; i < points.size(); i++)
           {
               centroid[0] += points.get(i).latitude;
               centroid[1] += points.get(i).longitude;
           }

           int totalPoints = points.size();
           centroid[0] = centroid[0] / totalPoints;
           centroid[1] = centroid[1] / totalPoints;

           result = new LatLng(centroid[0], centroid[1]);

       }
       catch (Exception ex)
       {
           System.err.println(ex);
           result = null;
       }
       return result;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order must stay identical to the Parcel constructor. storeOfferBitmap is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        try
        {
            dest.writeParcelable(bounds, flags);
            dest.writeString(name);
            dest.writeTypedList(areaBoundslatlng);
            dest.writeString(areaId);
            dest.writeInt(floor);
            dest.writeString(description);
            dest.writeString(hours);
            dest.writeString(logoUrl);
            dest.writeString(coverImageUrl);
            dest.writeString(url);
            dest.writeStringList(categories);
            dest.writeString(email);
            dest.writeString(telephone);
            dest.writeInt(buildingID);
            dest.writeString(levelDec);
            dest.writeString(refLocation);
            dest.writeInt(areaType);
            dest.writeString(mainCategory);

        }
        catch (Exception ex)
        {
        	Log.e(TAG, ex.toString());
        }
    }
    
    /**
     * Makes a blocking HTTP request, so on Android it has to run off the main thread. A malformed
     * URL or any I/O failure returns null, and decodeStream also returns null for data it cannot
     * decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
     
  
    }

}
