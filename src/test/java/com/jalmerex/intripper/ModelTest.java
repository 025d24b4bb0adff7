/*
 * Checks the model's conversions: MapArea and SearchPOI to and from JSON, Parcelable round trips
 * for MapArea, SearchPOI and Travelator, and Elevator parsing. It also checks MapHelper's typed
 * preferences and its per-venue last-location cache. STORE is one GeoJSON-style feature shared by
 * several tests. SearchPOI parsing finds its area by id in a list built from STORE, so identity
 * checks show that the POI links to that area rather than to a copy.
 */
package com.jalmerex.intripper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalmerex.intripper.model.Elevator;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.SearchPOI;
import com.jalmerex.intripper.model.Travelator;
import com.jalmerex.intripper.ui.MapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The data model's JSON and parcel round trips, and MapHelper's cache helpers. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * A store feature with a padded name, comma-separated categories, a reference location in
     * "lng,lat" form, level 1 and a square outline of [lng, lat] pairs.
     */
    private static final String STORE = "{\"properties\":{\"IID\":\"1001\",\"attrs-store\":\" Coffee House \",\"level\":1,"
            + "\"attrs-category\":\"Food,Cafe\",\"attrs-maincategory\":\"Food\",\"attrs-_referenceLocation\":\"72.85,19.1\","
            + "\"attrs-hours\":\"9-21\",\"leveldesc\":\"First\"},"
            + "\"geometry\":{\"coordinates\":[[[72.84,19.09],[72.86,19.09],[72.86,19.11],[72.84,19.11]]]}}";

    /**
     * Writes the value and rewinds to position 0 before the creator reads it; without the rewind,
     * reading would start at the end of the written data. Any difference between write order and
     * read order shows up as a wrong field in the copy.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void mapAreaFromJsonReadsPropertiesOutlineAndCentre() throws Exception {
        MapArea area = MapArea.fromJSON(new JSONObject(STORE));

        assertEquals("1001", area.getAreaId());
        // The name comes from attrs-store with its surrounding spaces trimmed.
        assertEquals("Coffee House", area.getName());
        assertEquals(1, area.getFloor());
        // attrs-category is split on commas into "Food" and "Cafe".
        assertEquals(Arrays.asList("Food", "Cafe"), area.getCategories());
        assertEquals("Food", area.getMainCategory());
        // STORE has no areaTypeName, yet the area is a store.
        assertEquals(MapArea.AREA_TYPE_STORE, area.getAreaType());
        // GeoJSON pairs are [lng, lat]; the reference location "lng,lat" wins over the bounds centre
        assertEquals(new LatLng(19.09, 72.84), area.getCoordinates().get(0));
        assertEquals(new LatLng(19.1, 72.85), area.getCenter());
        assertTrue(area.getBounds().contains(new LatLng(19.1, 72.85)));

        // With an empty reference location the centre falls back to the bounds centre:
        // ((19.09+19.11)/2, (72.84+72.86)/2) = (19.1, 72.85).
        area.setRefLocation("");
        assertEquals(area.getBounds().getCenter(), area.getCenter());
    }

    @Test
    public void mapAreaWithoutCategoriesOrOutlineKeepsDefaults() throws Exception {
        // areaTypeName "POI" selects the POI type, and a missing attrs-category gives an empty
        // list, not null.
        MapArea poi = MapArea.fromJSON(new JSONObject("{\"properties\":{\"IID\":\"7\",\"areaTypeName\":\"POI\"},"
                + "\"geometry\":{\"coordinates\":[[[1,2],[3,4]]]}}"));
        assertEquals(MapArea.AREA_TYPE_POI, poi.getAreaType());
        assertTrue(poi.getCategories().isEmpty());

        // A feature without geometry still yields an object, but its id is empty despite IID "8"
        // and its centre is null.
        MapArea broken = MapArea.fromJSON(new JSONObject("{\"properties\":{\"IID\":\"8\"}}"));
        assertEquals("", broken.getAreaId());
        assertNull(broken.getCenter());
    }

    @Test
    public void mapAreaSurvivesParcel() throws Exception {
        MapArea area = MapArea.fromJSON(new JSONObject(STORE));
        MapArea copy = roundTrip(area, MapArea.CREATOR);

        // Every field a caller reads must come back equal after the parcel round trip, the outline
        // and centre included.
        assertEquals(area.getBounds(), copy.getBounds());
        assertEquals(area.getCoordinates(), copy.getCoordinates());
        assertEquals(area.getName(), copy.getName());
        assertEquals(area.getCategories(), copy.getCategories());
        assertEquals(area.getLevelDec(), copy.getLevelDec());
        assertEquals(area.getCenter(), copy.getCenter());
        assertEquals(area.getHours(), copy.getHours());
    }

    @Test
    public void searchPoiJsonLinksStoresToAreasAndAmenitiesToFloors() throws Exception {
        ArrayList<MapArea> areas = new ArrayList<>();
        areas.add(MapArea.fromJSON(new JSONObject(STORE)));

        // isStore 1 with poiAreaId "1001" links to the very MapArea in the list; poiPoint is read
        // as "lat,lng", the reverse of the reference location's order.
        SearchPOI store = SearchPOI.fromJson(new JSONObject("{\"resultText\":\"Coffee House\",\"isStore\":1,"
                + "\"poiName\":\"Coffee\",\"isAmenities\":false,\"poiPoint\":\"19.1,72.85\",\"poiAreaId\":\"1001\"}"), areas);
        assertSame(areas.get(0), store.getArea());
        assertEquals(new LatLng(19.1, 72.85), store.getPoint());

        // toJSON writes the area id, the level taken from the area's floor (1) and the point in
        // the same "lat,lng" form, so parsing the result links the same area again.
        JSONObject json = store.toJSON();
        assertEquals("1001", json.getString("poiAreaId"));
        assertEquals(1, json.getInt("level"));
        assertEquals("19.1,72.85", json.getString("poiPoint"));
        assertSame(areas.get(0), SearchPOI.fromJson(json, areas).getArea());

        // An amenity has no area id, so its area is built from level 2 alone, and without poiPoint
        // the point stays null.
        SearchPOI amenity = SearchPOI.fromJson(new JSONObject("{\"resultText\":\"Lift\",\"isStore\":0,"
                + "\"poiName\":\"Elevator\",\"isAmenities\":true,\"level\":2}"), areas);
        assertTrue(amenity.isAmenities());
        assertEquals(2, amenity.getArea().getFloor());
        assertNull(amenity.getPoint());

        // An area id that is not in the list leaves the area null instead of failing.
        SearchPOI unknown = SearchPOI.fromJson(new JSONObject(json.toString().replace("1001", "999")), areas);
        assertNull(unknown.getArea());
    }

    @Test
    public void searchPoiSurvivesParcel() throws Exception {
        ArrayList<MapArea> areas = new ArrayList<>();
        areas.add(MapArea.fromJSON(new JSONObject(STORE)));
        SearchPOI poi = SearchPOI.fromJson(new JSONObject("{\"resultText\":\"Coffee House\",\"isStore\":1,"
                + "\"poiName\":\"Coffee\",\"isAmenities\":false,\"poiPoint\":\"19.1,72.85\",\"poiAreaId\":\"1001\"}"), areas);
        // Values set after parsing must also travel through the parcel, and the area comes back as
        // an equal copy with id "1001".
        poi.setLevelDec("First");
        poi.setBuildingID(3);

        SearchPOI copy = roundTrip(poi, SearchPOI.CREATOR);
        assertEquals("Coffee House", copy.getResultText());
        assertEquals(poi.getPoint(), copy.getPoint());
        assertEquals("1001", copy.getArea().getAreaId());
        assertEquals("First", copy.getLevelDec());
        assertEquals(3, copy.getBuildingID());

        // A default SearchPOI with a null point and a null area must round trip too, so the parcel
        // format has to carry nulls.
        SearchPOI noPoint = roundTrip(new SearchPOI(), SearchPOI.CREATOR);
        assertNull(noPoint.getPoint());
        assertNull(noPoint.getArea());
    }

    @Test
    public void travelatorSurvivesParcel() {
        Travelator lift = new Travelator();
        lift.setTravelmodeName("Lift");
        lift.setTravelId("2001");
        lift.setFloor(1);
        lift.setDescription("East lift");
        // A mutable list is given, so the setter gets an ArrayList.
        lift.setAreaBoundslatlng(new ArrayList<>(Arrays.asList(new LatLng(1, 2), new LatLng(3, 4))));

        Travelator copy = roundTrip(lift, Travelator.CREATOR);
        assertEquals("Lift", copy.getTravelmodeName());
        assertEquals("2001", copy.getTravelId());
        assertEquals(1, copy.getFloor());
        assertEquals("East lift", copy.getDescription());
        assertEquals(lift.getCoordinates(), copy.getCoordinates());
    }

    @Test
    public void mapHelperKeepsTypedPreferencesAndOneLocationAVenue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An unset key reads as null, a saved false reads back as false, and asking for the string
        // type returns null rather than a cast value.
        assertNull(MapHelper.getPreferences(context, "flag", MapHelper.PREFTYPE_BOOLEAN));
        MapHelper.savePreferences(context, "flag", false);
        assertEquals(false, MapHelper.getPreferences(context, "flag", MapHelper.PREFTYPE_BOOLEAN));
        assertNull(MapHelper.getPreferences(context, "flag", MapHelper.PREFTYPE_STRING));

        // The cache holds one location per venue: the second save for 101 replaces the first, 102
        // is kept apart, and 103, never saved, reads as null.
        MapHelper.saveLastknownLocationinCache(new JSONObject("{\"userFloor\":0}"), context, 101);
        MapHelper.saveLastknownLocationinCache(new JSONObject("{\"userFloor\":1}"), context, 102);
        MapHelper.saveLastknownLocationinCache(new JSONObject("{\"userFloor\":2}"), context, 101);
        assertEquals(2, MapHelper.getLastKnownLocation(context, 101).getInt("userFloor"));
        assertEquals(1, MapHelper.getLastKnownLocation(context, 102).getInt("userFloor"));
        assertNull(MapHelper.getLastKnownLocation(context, 103));
    }

    @Test
    public void elevatorFromJsonAndContains() throws Exception {
        // Direction "UP" maps to 1 and an unknown word to -99; the outline is a 2×2 square, so (1,
        // 1) is inside and (3, 1) is outside.
        Elevator elevator = Elevator.fromJSON(new JSONObject("{\"name\":\"Lift\",\"direction\":\"UP\",\"id\":\"e1\","
                + "\"coordinates\":[[0,0],[0,2],[2,2],[2,0]]}"), 3);
        assertEquals(3, elevator.getFloor());
        assertEquals(1, elevator.getDirection());
        assertEquals("e1", elevator.getFloorID());
        assertTrue(elevator.contains(1, 1));
        assertFalse(elevator.contains(3, 1));

        assertEquals(-99, Elevator.fromJSON(new JSONObject("{\"direction\":\"sideways\"}"), 0).getDirection());
        // Coordinates that are not an array make fromJSON return null instead of throwing.
        assertNull(Elevator.fromJSON(new JSONObject("{\"coordinates\":\"none\"}"), 0));
    }
}
