/*
 * Turns a route, given as a JSON array of GeoJSON-style features, into Google Map overlays and
 * drives the on-map guidance for it. renderPath parses the features into PathSegment objects and
 * into point lists per building and floor, then adds one bordered pair of polylines for each
 * building and floor. pathPreview frames the camera, grows the displayed floor's lines and adds
 * start, end or change-floor markers through a chain of Handler delays, and reports progress to
 * the PathRenderingListener. During navigation, checkforTurningPoint, highLightUserCoverDistance,
 * rotateMapforNextHeading and checkIsRerouteNeeded compare the user marker with the stored
 * segments and with a 2 m resampled copy of the user floor's line. From that they draw a direction
 * arrow and a covered-distance highlight, set the camera heading and raise listener events.
 * Overlays are kept in fields so later calls can remove and replace them, and segmentIndex carries
 * the last reported segment from one call to the next.
 */
package com.jalmerex.intripper.ui;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalmerex.intripper.R;
import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.listeners.PathRenderingListener;
import com.jalmerex.intripper.model.MapArea;
import com.jalmerex.intripper.model.PathDetails;
import com.jalmerex.intripper.model.PathPolyline;
import com.jalmerex.intripper.model.PathPolylineOptions;
import com.jalmerex.intripper.model.PathSegment;
import com.jalmerex.intripper.model.PathSegments;
import com.jalmerex.intripper.model.VenueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the styling options and the live overlays of one rendered route. renderPath must run
 * before the preview, marker and navigation calls, because those read the segment list and line
 * maps it builds.
 */
public class PathOptions {

	private Context context;
	/**
	 * Fills the inner line and the start and end circles; pathBorderColor colours the outer line
	 * and the circle strokes.
	 */
	private int pathColor;
	private int startMarkerImageResource;
	private int endMarkerImageResource;
	private final static String TAG = "PathOptions";
	private int pathBorderColor;
	/**
	 * Base line width. plotPath and the non-animated branch of animatePath use it as a raw number,
	 * the grow animations pass it through Utils.dpToPx, and the arrow and highlight lines add 1 dp
	 * and 3 dp to it.
	 */
	private int pathWidth;

	/**
	 * All three flags default to true. They are read when plotPath, animatePath and pathPreview
	 * run, so they must be set before those calls to take effect.
	 */
	private boolean animatePathRendering = true;
	private boolean zoomToFit = true;
	private boolean tiltMapWhenRendered = true;
	/**
	 * Created in initialize with the no-argument constructor, so it posts to the Looper of the
	 * thread that built this object; every delayed step of pathPreview and updatePathSegment is
	 * scheduled on it.
	 */
	private Handler mHandler;
	private PathRenderingListener pathRenderingListener;
	private Marker startMarker;
	private Marker endMarker;
	private Marker changeFloorMarker;
	/**
	 * Floors of the route's start and end, set by renderPath; they choose the start and end marker
	 * icons, the circle positions and the floor checked for arrival.
	 */
	private int startFloor;
	private int endFloor;
	private Circle startPathCircle;
	private Circle endPathCircle;
	private Marker pathArrowHeadMarker;
	private PathSegments pathSegments;
	/**
	 * Segments in feature order. Callers use a position in this list as the segment index.
	 */
	private ArrayList<PathSegment> pathSegmentsInfo;
	/**
	 * Segment last reported through onIndexChanged. It stays -1 until the first report, and while
	 * it is -1 addPathMarkers looks up the line by floor alone.
	 */
	private int segmentIndex = -1;

	private int changeFloorMarkerImageResource;
	/**
	 * Every kept route point in parse order, keyed 1, 2, 3 and so on, together with its floor and
	 * building; populatePathPolylineHashMap reads it to split the points by building and floor.
	 */
	private LinkedHashMap<Integer, PathDetails> pathDetailsHashMap;
	private Polyline pathArrow;
	/**
	 * Written only by getOffsetLatlngs and read as the arrow head's rotation, so it holds the
	 * bearing of the last offset computed.
	 */
	private float bearingBetweenpoints;
	private Polyline highlightedPolyline;
	private int outerPathWidth;

	/**
	 * Unplotted line options keyed "building,floor"; plotPath turns each one into a PathPolyline
	 * stored in pathPolylineHashMap under the same key.
	 */
	private LinkedHashMap<String, PathPolylineOptions> pathPolylineOptionHashMap;
	/**
	 * Maps each "building,floor" key to its floor number; its keys decide which lines get built.
	 */
	private HashMap<String, Integer> totalPathFloors;
	private LinkedHashMap<String, PathPolyline> pathPolylineHashMap;
	private int pathHighLightColor;
	/**
	 * The user floor's line resampled to points about 2 m apart by calculateIntermediateLatlngs.
	 * The highlight, heading and reroute checks all search this list.
	 */
	private ArrayList<LatLng> userFloorIntermediateLatlngs;
	/**
	 * Distinct points of all segments on one floor, rebuilt by calculatePathSegmentCoordinates on
	 * each call.
	 */
	private ArrayList<LatLng> displayFloorPathCoordinates;
	/**
	 * Anchor-area polygon and its label marker; each new one is drawn only after
	 * removeHighlightedPolygon or removeHighlightedMarker has cleared the previous one.
	 */
	private Polygon areaHighlightedPoly;
	private Marker highlightedMarker;

	public int getPathColor() {
		return pathColor;
	}

	public void setPathColor(int renderingColor) {
		this.pathColor = renderingColor;
	}

	public int getPathBorderColor() {
		return pathBorderColor;
	}

	public void setPathBorderColor(int pathBorderColor) {
		this.pathBorderColor = pathBorderColor;
	}

	public int getPathWidth() {
		return pathWidth;
	}

	public void setPathWidth(int pathWidth) {
		this.pathWidth = pathWidth;
	}

	public int getStartMarkerImageResource() {
		return startMarkerImageResource;
	}

	public void setStartMarkerImageResource(int startMarkerImageResource) {
		this.startMarkerImageResource = startMarkerImageResource;
	}

	public int getChangeFloorMarkerImageResource() {
		return changeFloorMarkerImageResource;
	}

	public void setChangeFloorMarkerImageResource(
			int changeFloorMarkerImageResource) {
		this.changeFloorMarkerImageResource = changeFloorMarkerImageResource;
	}

	public int getEndMarkerImageResource() {
		return endMarkerImageResource;
	}

	public void setEndMarkerImageResource(int endMarkerImageResource) {
		this.endMarkerImageResource = endMarkerImageResource;
	}

	public boolean getAnimatePathRendering() {
		return animatePathRendering;
	}

	public void setAnimatePathRendering(boolean animatePathRendering) {
		this.animatePathRendering = animatePathRendering;
	}

	public boolean getZoomToFit() {
		return zoomToFit;
	}

	public void setZoomToFit(boolean zoomToFit) {
		this.zoomToFit = zoomToFit;
	}

	public boolean getTiltMapWhenRendered() {
		return tiltMapWhenRendered;
	}

	public void setTiltMapWhenRendered(boolean enableMapTiltWhenRendered) {
		this.tiltMapWhenRendered = enableMapTiltWhenRendered;
	}

	public int getPathHighLightColor() {
		return pathHighLightColor;
	}

	public void setPathHighLightColor(int pathHighLightColor) {
		this.pathHighLightColor = pathHighLightColor;
	}

	/**
	 * Defaults come from app resources and pathWidth starts at 5. The Handler is created here, so
	 * construction must run on a thread with a Looper such as the main thread; otherwise
	 * initialize's catch logs the failure and mHandler stays null.
	 */
	public PathOptions(Context context) {
		this.context = context;
		initialize(context);
	}

	private void initialize(Context context) {
		try {
			this.context = context;
			pathColor = context.getResources().getColor(
					R.color.intripper_path_blue_inner);
			pathBorderColor = context.getResources().getColor(
					R.color.intripper_path_blue_outer);
			startMarkerImageResource = R.drawable.intripper_pathstart_pin;
			endMarkerImageResource = R.drawable.intripper_pathend_pin;
			changeFloorMarkerImageResource = R.drawable.intripper_changefloor_pin;
			pathHighLightColor = context.getResources().getColor(
					R.color.intripper_path_highlight_color);
			pathWidth = 5;
			mHandler = new Handler();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Entry point for drawing a route: it stores the floors and the listener, parses the features,
	 * then adds the polylines. With animation on, the lines are added at width 0 and stay
	 * invisible until pathPreview or animatePath grows them. The line map is replaced on each
	 * call, so lines from an earlier call stay on the map unless removePlottedPath ran first.
	 */
	protected void renderPath(JSONArray features, GoogleMap mGoogleMap,
			int startFloor, int endFloor,
			PathRenderingListener pathRenderingListener) {
		try {
			this.startFloor = startFloor;
			this.endFloor = endFloor;
			this.pathRenderingListener = pathRenderingListener;
			initializePathSegment(features);
			plotPath(context, mGoogleMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Builds the segment list, the ordered point map and the set of building-floor keys from the
	 * features. Each feature needs level, distance, instruction and index in properties and a
	 * coordinates array in geometry. A missing key throws JSONException, and the single catch
	 * stops parsing at that feature: earlier segments stay in pathSegmentsInfo, but pathSegments
	 * gets no list and no line options are built.
	 */
	private void initializePathSegment(JSONArray features) {
		pathDetailsHashMap = new LinkedHashMap<Integer, PathDetails>();
		totalPathFloors = new HashMap<String, Integer>();
		pathSegmentsInfo = new ArrayList<PathSegment>();
		pathSegments = new PathSegments();
		int key = 0;
		// last building seen; carried over to features without a building
		int building = -99;
		try {
			for (int counter = 0; counter < features.length(); counter++) {
				// Both lists fill with the same points, deduplicated within one feature. Only path
				// feeds the ordered map, so a point shared by two features is stored twice:
				// features A (p1,p2) and B (p2,p3) give keys 1 to 4 holding p1, p2, p2, p3.
				ArrayList<LatLng> latlngs = new ArrayList<LatLng>();
				ArrayList<LatLng> path = new ArrayList<LatLng>();

				JSONObject feature = features.getJSONObject(counter);
				JSONObject properties = feature.getJSONObject("properties");
				JSONObject geometry = feature.getJSONObject("geometry");
				JSONArray coordinates = geometry.getJSONArray("coordinates");
				int level = properties.getInt("level");
				PathSegment pathSegment = new PathSegment();
				pathSegment.setFloor(level);
				pathSegment.setDistance(properties.getDouble("distance"));
				pathSegment.setInstructions(properties.getString("instruction"));
				pathSegment.setIndex(properties.getInt("index"));
				if (properties.has("ac")) {
					pathSegment.setAnchorPoint(properties.getString("ac"));
				}
				if(properties.has("landmark")){
					pathSegment.setLandMark(properties.getString("landmark"));	
				}
				if(properties.has("building")){
					pathSegment.setBuildingID(properties.getInt("building"));
					building = properties.getInt("building");
				}
				// A missing or unrecognised direction code maps to -1.
				pathSegment.setWalkingDirection(getWalkingDirection(properties
						.optString("direction")));
				for (int pointCounter = 0; pointCounter < coordinates.length(); pointCounter++) {
					// GeoJSON stores longitude before latitude, so element 1 becomes the latitude.
					JSONArray pathpoints = coordinates.getJSONArray(pointCounter);
					LatLng pathLatlng = new LatLng(pathpoints.getDouble(1),
							pathpoints.getDouble(0));
					
					if (!path.contains(pathLatlng)) {
						path.add(pathLatlng);
						PathDetails pathDetails = new PathDetails(pathLatlng,level,building);
						key++;
						pathDetailsHashMap.put(key, pathDetails);
						// keyed by "building,floor"
						String buildingLevel = building+","+level;
						// Only the first sighting of a building-floor pair is stored. The value is
						// the floor, so the building is known only from the key.
						if (!totalPathFloors.containsKey(buildingLevel)) {
							totalPathFloors.put(buildingLevel, level);
						}
					}
					if (!latlngs.contains(pathLatlng)) {
						latlngs.add(pathLatlng);
					}
				}
				pathSegment.setCoordinates(latlngs);
				pathSegmentsInfo.add(pathSegment);
			}
			pathSegments.setPathSegmentList(pathSegmentsInfo);
			populatePathPolylineHashMap();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * For each building-floor key, walks the ordered point map and copies that pair's points, in
	 * route order, into matching inner and outer options. If the route leaves a floor and later
	 * returns, both visits land in one options object and are joined into one line. Keys come from
	 * the HashMap totalPathFloors, so the resulting LinkedHashMap follows that iteration order
	 * rather than route order.
	 */
	private void populatePathPolylineHashMap() {
		try {
			pathPolylineOptionHashMap = new LinkedHashMap<String, PathPolylineOptions>();
			if (totalPathFloors != null) {
				Iterator it = totalPathFloors.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					PolylineOptions innerPathOptions = new PolylineOptions();
					PolylineOptions outerPathOptions = new PolylineOptions();
					String key =String.valueOf(pair.getKey());
					// The building is read back from the key because the map's value holds only
					// the floor.
					int building = Integer.parseInt(key.split(",")[0]);
					int floor = (Integer) pair.getValue();
					Iterator itPathDetail = pathDetailsHashMap.entrySet()
							.iterator();
					while (itPathDetail.hasNext()) {
						Map.Entry pairPathDetail = (Map.Entry) itPathDetail
								.next();
						PathDetails pathDetails = (PathDetails) pairPathDetail
								.getValue();
						if (floor == pathDetails.getFloor() && building == pathDetails.getBuilding()) {
							LatLng pathLatlng = pathDetails.getPathLatlng();
							innerPathOptions.add(pathLatlng);
							outerPathOptions.add(pathLatlng);
						}
					}
					PathPolylineOptions pathPolylineOptions = new PathPolylineOptions(
							innerPathOptions, outerPathOptions, floor,building);
					if (!pathPolylineOptionHashMap
							.containsValue(pathPolylineOptions)) {
						pathPolylineOptionHashMap.put(
								building+","+floor,
								pathPolylineOptions);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Styles and adds both lines for each building-floor entry: outer in the border colour at
	 * pathWidth plus 3 dp, inner in the path colour at pathWidth. For example, pathWidth 5 on a
	 * screen where dpToPx(3) returns 6 gives widths 11 and 5 when not animated; with animation
	 * both start at 0.
	 */
	private void plotPath(Context context, GoogleMap mGoogleMap) {
		try {
			int innerPathWidth = 0;
			int outerPathWidth = 0;
			int counter = 0;
			int startBuilding = -99;
			int endBuilding = -99;
			pathPolylineHashMap = new LinkedHashMap<String, PathPolyline>();
			Iterator it = pathPolylineOptionHashMap.entrySet().iterator();
			innerPathWidth = (animatePathRendering) ? 0 : getPathWidth();
			outerPathWidth = (animatePathRendering) ? 0 : getPathWidth()+ Utils.dpToPx(context, 3);
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				PathPolylineOptions pathPolylineOptions = (PathPolylineOptions) pair
						.getValue();
				PolylineOptions outerPathOptions = pathPolylineOptions
						.getOuterPathOptions();
				outerPathOptions.width(outerPathWidth);
				outerPathOptions.color(pathBorderColor);
				outerPathOptions.geodesic(true);
				PolylineOptions innerPathOptions = pathPolylineOptions
						.getInnerPathOptions();
				innerPathOptions.width(innerPathWidth);
				innerPathOptions.color(pathColor);
				innerPathOptions.geodesic(true);
				
				// Keys are "building,floor", so part 0 is the building and part 1 the floor.
				String keyVal =(String) pair
						.getKey();
				int building = Integer.parseInt(keyVal.split(",")[0]);
				int floor = Integer.parseInt(keyVal.split(",")[1]);
				
				if(counter == 0){
					startBuilding = building;
				}	
				if(counter == pathPolylineOptionHashMap.size()-1){						
					endBuilding =  building;
				}	

				// Each PathPolyline keeps the live map objects, which later calls resize, animate
				// or remove.
				PathPolyline pathPolyline = new PathPolyline(
						mGoogleMap.addPolyline(outerPathOptions),
						mGoogleMap.addPolyline(innerPathOptions), floor,building);
				if (!pathPolylineHashMap.containsValue(pathPolyline)) {
					pathPolylineHashMap.put((String) pair.getKey(), pathPolyline);
				}
				counter++;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Maps the short codes s, sr, sl, l and r, in any letter case, to PathSegment constants; "SR",
	 * for example, gives DIRECTION_SLIGHT_RIGHT, and any other value gives -1.
	 */
	private int getWalkingDirection(String direction) {
		int walkingDirection = -1;
		try {
			if (direction.equalsIgnoreCase("s")) {
				walkingDirection = PathSegment.DIRECTION_STRAIGHT;
			} else if (direction.equalsIgnoreCase("sr")) {
				walkingDirection = PathSegment.DIRECTION_SLIGHT_RIGHT;
			} else if (direction.equalsIgnoreCase("sl")) {
				walkingDirection = PathSegment.DIRECTION_SLIGHT_LEFT;
			} else if (direction.equalsIgnoreCase("l")) {
				walkingDirection = PathSegment.DIRECTION_LEFT;
			} else if (direction.equalsIgnoreCase("r")) {
				walkingDirection = PathSegment.DIRECTION_RIGHT;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return walkingDirection;
	}

	/**
	 * Returns the parsed segments, or null before renderPath has run.
	 */
	protected PathSegments getPathSegmentsInfo() {
		if (pathSegments != null) {
			return pathSegments;
		}
		return null;
	}

	/**
	 * Removes the route lines, the covered-distance highlight, both circles, and the anchor
	 * polygon and marker. The start, end and change-floor markers and the arrow are removed
	 * separately by removePathMarker.
	 */
	protected void removePlottedPath() {
		try {
			if (pathPolylineHashMap != null) {
				Iterator it = pathPolylineHashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					PathPolyline pathPolyline = (PathPolyline) pair.getValue();
					if (pathPolyline != null) {
						if (pathPolyline.getInnerPathPolyline() != null) {
							pathPolyline.getInnerPathPolyline().remove();
						}
						if (pathPolyline.getOuterPathPolyline() != null) {
							pathPolyline.getOuterPathPolyline().remove();
						}
					}
				}
			}
			if (highlightedPolyline != null) {
				highlightedPolyline.remove();
			}
			if (startPathCircle != null) {
				startPathCircle.remove();
			}
			if (endPathCircle != null) {
				endPathCircle.remove();
			}
			removeHighlightedPolygon();
			removeHighlightedMarker();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Shows the lines whose floor equals displayFloor and hides all others. It matches on floor
	 * only, so every building's line on that floor is shown. With animation it grows or shrinks
	 * the widths over 500 ms; otherwise it sets them directly to pathWidth+3 and pathWidth, or to
	 * 0. Whenever a line is hidden, the arrow and the highlight are removed as well.
	 */
	protected void animatePath(int displayFloor) {
		try {
			if (pathPolylineHashMap != null) {
				Iterator it = pathPolylineHashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					String keyVal =(String) pair
							.getKey();
					if (displayFloor == Integer.parseInt(keyVal.split(",")[1])) {
						PathPolyline pathPolyline = (PathPolyline) pair
								.getValue();
						if (animatePathRendering) {
							animateOuterPath(
									pathPolyline.getOuterPathPolyline(),
									pathPolyline.getInnerPathPolyline());
						} else {
							pathPolyline.getOuterPathPolyline().setWidth(
									getPathWidth() + 3);
							pathPolyline.getInnerPathPolyline().setWidth(
									getPathWidth());
						}
					} else {
						PathPolyline pathPolyline = (PathPolyline) pair
								.getValue();
						if (animatePathRendering) {
							fadeOutOuterPath(
									pathPolyline.getOuterPathPolyline(),
									pathPolyline.getInnerPathPolyline());
						} else {
							pathPolyline.getOuterPathPolyline().setWidth(0);
							pathPolyline.getInnerPathPolyline().setWidth(0);
						}
						if (pathArrow != null) {
							pathArrow.remove();
						}
						if (highlightedPolyline != null) {
							highlightedPolyline.remove();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Grows the outer line from 0 to pathWidth+3 dp over 500 ms through the Polyline width
	 * property. onAnimationStart starts the inner grow, so both run together, and the listener
	 * hears onPathRenderingStarted at that moment. A line already wider than 0 is left alone, so
	 * repeated calls for a floor that is shown do nothing.
	 */
	private void animateOuterPath(final Polyline outerPath,
			final Polyline plottedPath) {
		try {
			if (outerPath.getWidth() == 0) {
				ValueAnimator animator = ObjectAnimator.ofFloat(outerPath,
						"width", Utils.dpToPx(context, getPathWidth() + 3));
				animator.setDuration(500);
				animator.setEvaluator(new FloatEvaluator());
				animator.addListener(new ValueAnimator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						if (pathRenderingListener != null) {
							pathRenderingListener.onPathRenderingStarted();
						}
						animateInnerPath(plottedPath);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
			}
		} catch (Exception e) {
			System.err.println(e);
			if (pathRenderingListener != null) {
				pathRenderingListener.onPathRenderingFailed(e.toString());
			}
		}
	}

	/**
	 * Grows the inner line from 0 to pathWidth dp over 500 ms. With pathWidth 5 it reaches 5 dp
	 * against the outer line's 8 dp, leaving a 1.5 dp border on each side.
	 */
	private void animateInnerPath(final Polyline plottedPath) {
		try {
			if (plottedPath.getWidth() == 0) {
				ValueAnimator animator = ObjectAnimator.ofFloat(plottedPath,
						"width", Utils.dpToPx(context, pathWidth));
				animator.setDuration(500);
				animator.setEvaluator(new FloatEvaluator());
				animator.addListener(new ValueAnimator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
			}
		} catch (Exception e) {
			System.err.println(e);
			if (pathRenderingListener != null) {
				pathRenderingListener.onPathRenderingFailed(e.toString());
			}
		}
	}

	/**
	 * Shrinks the outer line to 0 over 500 ms and starts the inner shrink as it begins. Lines
	 * already at 0 are skipped, and a failure here is only printed to standard error and never
	 * reaches the listener.
	 */
	private void fadeOutOuterPath(final Polyline outerPath,
			final Polyline innerPath) {
		try {
			if (outerPath.getWidth() != 0) {
				ValueAnimator animator = ObjectAnimator.ofFloat(outerPath,
						"width", 0);
				animator.setDuration(500);
				animator.setEvaluator(new FloatEvaluator());
				animator.addListener(new ValueAnimator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						fadeOutinnerPath(innerPath);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Inner counterpart of fadeOutOuterPath, started from that method's onAnimationStart.
	 */
	private void fadeOutinnerPath(final Polyline innerPath) {
		try {
			if (innerPath.getWidth() != 0) {
				ValueAnimator animator = ObjectAnimator.ofFloat(innerPath,
						"width", 0);
				animator.setDuration(500);
				animator.setEvaluator(new FloatEvaluator());
				animator.addListener(new ValueAnimator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				animator.start();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Replaces the start and end markers for the line shown on displayFloor. Both ends first get
	 * the change-floor icon at alpha 0. The first point switches to the start icon when the line
	 * is on the start building and floor, and the last point switches to the end icon when it is
	 * on the end building and floor; both markers then fade in over 170 ms.
	 */
	protected void addPathMarkers(int displayFloor, GoogleMap mGoogleMap, int startBuilding, int endBuilding) {
		PathPolyline pathPolyline = null;
		try {
			removePathMarker();
			if(segmentIndex == -1){
				pathPolyline = getSelectedPathPolyline(displayFloor);	
			}
			else{
				// A building of -99 leaves pathPolyline null, so no markers are drawn. On the last
				// segment its own building is used.
				int nextSegment = Math.min(segmentIndex + 1, pathSegmentsInfo.size() - 1);
				if(pathSegmentsInfo.get(nextSegment).getBuildingID() != -99){
					int building = pathSegmentsInfo.get(nextSegment).getBuildingID();
					pathPolyline = getSelectedPathPolyline(displayFloor,building);	
				}
			}
			
			if (pathPolyline != null) {
				// Both circles are hidden first and only the matching one is shown again, so a
				// middle floor shows neither. On a one-floor route both tests below pass and the
				// end branch runs last, leaving only the end circle visible.
				if (startPathCircle != null && endPathCircle != null) {
					startPathCircle.setVisible(false);
					endPathCircle.setVisible(false);
				}

				LatLng startMarkerLatlng = pathPolyline.getInnerPathPolyline()
						.getPoints().get(0);
				startMarker = mGoogleMap.addMarker(new MarkerOptions()
						.position(startMarkerLatlng)
						.icon(BitmapDescriptorFactory
								.fromResource(changeFloorMarkerImageResource)));
				startMarker.setAlpha(0);
				if (pathPolyline.getBuilding()==startBuilding && pathPolyline.getFloor() == startFloor) {
					startMarker.setIcon(BitmapDescriptorFactory
							.fromResource(startMarkerImageResource));
					
					if (startPathCircle != null && endPathCircle != null) {
						startPathCircle.setVisible(true);
						endPathCircle.setVisible(false);
					}
				}
				LatLng endMarkerLatlng = pathPolyline.getInnerPathPolyline()
						.getPoints().get(
								pathPolyline.getInnerPathPolyline().getPoints()
										.size() - 1);
				endMarker = mGoogleMap.addMarker(new MarkerOptions()
						.position(endMarkerLatlng)
						.icon(BitmapDescriptorFactory
								.fromResource(changeFloorMarkerImageResource)));
				endMarker.setAlpha(0);
				if (pathPolyline.getBuilding()==endBuilding && pathPolyline.getFloor() == endFloor) {
					endMarker.setIcon(BitmapDescriptorFactory
							.fromResource(endMarkerImageResource));	
					if (startPathCircle != null && endPathCircle != null) {
						startPathCircle.setVisible(false);
						endPathCircle.setVisible(true);
					}
				}
				
				animatePathMarkers(startMarker, 1);
				animatePathMarkers(endMarker, 1);

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Fades a marker's alpha to the target over 170 ms and skips markers already at that value.
	 */
	private void animatePathMarkers(Marker marker, float alpha) {
		try {
			if (marker.getAlpha() != alpha) {
				ValueAnimator animator = ObjectAnimator.ofFloat(marker, "alpha",
						alpha);
				animator.setDuration(170);
				animator.setEvaluator(new FloatEvaluator());
				animator.start();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Returns the first line, in map order, whose floor matches, whatever its building; it gives
	 * null if none matches or before renderPath. When two buildings share a floor number, the key
	 * order of pathPolylineHashMap decides which line is returned.
	 */
	private PathPolyline getSelectedPathPolyline(int displayFloor) {
		PathPolyline pathPolyline = null;
		try {

			if (pathPolylineHashMap != null) {
				Iterator it = pathPolylineHashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					String keyVal =(String) pair
							.getKey();
					if (displayFloor == Integer.parseInt(keyVal.split(",")[1])) {
						pathPolyline = (PathPolyline) pair
								.getValue();
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return pathPolyline;
	}
	/**
	 * Same lookup narrowed to one building: both parts of the key must match.
	 */
	private PathPolyline getSelectedPathPolyline(int displayFloor,int building) {
		PathPolyline pathPolyline = null;
		try {

			if (pathPolylineHashMap != null) {
				Iterator it = pathPolylineHashMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					String keyVal =(String) pair
							.getKey();
					if (displayFloor == Integer.parseInt(keyVal.split(",")[1]) && building == Integer.parseInt(keyVal.split(",")[0])) {
						pathPolyline = (PathPolyline) pair
								.getValue();
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return pathPolyline;
	}

	/**
	 * Removes the markers and the direction arrow. The fields keep their references, and the next
	 * drawing call assigns new objects.
	 */
	protected void removePathMarker() {
		try {
			if (startMarker != null) {
				startMarker.remove();
			}
			if (endMarker != null) {
				endMarker.remove();
			}
			if (changeFloorMarker != null) {
				changeFloorMarker.remove();
			}
			if (pathArrow != null) {
				pathArrow.remove();
			}
			if (pathArrowHeadMarker != null) {
				pathArrowHeadMarker.remove();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Frames and reveals the route for displayFloor. With zoomToFit, the camera fits the floor's
	 * line with 100 px padding over 500 ms and waits 250 ms. It then turns to the bearing from the
	 * line's first point to its last, keeping the zoom and optionally tilting to 55 degrees. After
	 * that move, the lines grow at +500 ms, markers follow at +1100 ms, and completion is reported
	 * at +1270 ms, just after the 170 ms marker fade. If no line matches displayFloor, nothing is
	 * scheduled and the listener never hears completion.
	 */
	protected void pathPreview(final GoogleMap mGoogleMap,
			final int displayFloor, final int startBuilding, final int endBuilding) {
		try {

			if (zoomToFit) {
				final PathPolyline pathPolyline = getSelectedPathPolyline(displayFloor);
				if (pathPolyline != null) {
					LatLngBounds bounds = new LatLngBounds(pathPolyline
							.getInnerPathPolyline().getPoints().get(0),
							pathPolyline.getInnerPathPolyline().getPoints()
									.get(0));
					for (LatLng latlng : pathPolyline.getInnerPathPolyline()
							.getPoints()) {
						bounds = bounds.including(latlng);
					}

					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							bounds, 100);
					mGoogleMap.animateCamera(cu, 500,
							new GoogleMap.CancelableCallback() {
								@Override
								public void onFinish() {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												// Bounds are rebuilt from the line's points, but
												// only their centre is used; the zoom reached by the
												// fitting move is kept.
												LatLngBounds bounds = new LatLngBounds(
														pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(0),
														pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(0));
												for (LatLng latlng : pathPolyline
														.getInnerPathPolyline()
														.getPoints()) {
													bounds = bounds
															.including(latlng);
												}
												Location startLocation = new Location(
														"CustomProvider");
												startLocation
														.setLatitude(pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(0).latitude);
												startLocation
														.setLongitude(pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(0).longitude);
												Location endLocation = new Location(
														"CustomProvider");

												endLocation
														.setLatitude(pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(pathPolyline
																		.getInnerPathPolyline()
																		.getPoints()
																		.size() - 1).latitude);
												endLocation
														.setLongitude(pathPolyline
																.getInnerPathPolyline()
																.getPoints()
																.get(pathPolyline
																		.getInnerPathPolyline()
																		.getPoints()
																		.size() - 1).longitude);

												// bearingTo gives degrees east of true north from
												// the line's first point to its last, and that
												// becomes the camera bearing.
												float bearing = startLocation
														.bearingTo(endLocation);
												CameraPosition cp = null;
												CameraPosition.Builder builder = new CameraPosition.Builder();
												builder.target(bounds
														.getCenter());
												builder.bearing(bearing);
												builder.zoom(mGoogleMap
														.getCameraPosition().zoom);
												if (tiltMapWhenRendered) {
													builder.tilt(55); // Set
																		// the
																		// desired
																		// tilt
																		// angle
																		// for
																		// this
																		// CameraPosition
												}
												cp = builder.build();

												mGoogleMap
														.animateCamera(
																CameraUpdateFactory
																		.newCameraPosition(cp),
																new GoogleMap.CancelableCallback() {

																	@Override
																	public void onFinish() {
																		mHandler.postDelayed(
																				new Runnable() {
																					@Override
																					public void run() {
																						animatePath(displayFloor);
																						drawPathCircle(mGoogleMap);
																						mHandler.postDelayed(
																								new Runnable() {
																									@Override
																									public void run() {
																										addPathMarkers(
																												displayFloor,
																												mGoogleMap, startBuilding, endBuilding);
																									}
																								},
																								600);
																					}
																				},
																				500);
																		mHandler.postDelayed(
																				new Runnable() {

																					@Override
																					public void run() {
																						if (pathRenderingListener != null) {
																							pathRenderingListener
																									.onPathRenderingComplete();
																						}
																					}
																				},
																				1270);
																	}

																	// A cancelled move skips the reveal and the
																	// completion callback.
																	@Override
																	public void onCancel() {
																	}

																});
											} catch (Exception e) {
												Log.e(TAG, e.toString());
											}
										}
									},
											250);

								}

								// If the fitting move is cancelled, for example by another camera
								// update, none of the later steps run.
								@Override
								public void onCancel() {
								}
							});
				}
			} else {
				// Without zoom-to-fit the camera stays. At 500 ms the displayed floor's lines are
				// shown and markers added; completion is reported at 670 ms, after the 170 ms
				// marker fade.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animatePath(displayFloor);
						drawPathCircle(mGoogleMap);
						addPathMarkers(displayFloor, mGoogleMap, startBuilding, endBuilding);
					}
				}, 500);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (pathRenderingListener != null) {
							pathRenderingListener.onPathRenderingComplete();
						}
					}
				}, 670);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The start circle sits at the first point of the start floor's line and the end circle at the
	 * last point of the end floor's line, each with a radius of 0.5 m. The end circle starts
	 * hidden and addPathMarkers toggles both.
	 */
	private void drawPathCircle(GoogleMap mGoogleMap) {
		try {
			CircleOptions circleOptions = new CircleOptions();
			// The start circle uses the first line found for startFloor, matched by floor alone;
			// if no line exists, the NullPointerException is caught and neither circle is added in
			// this call.
			circleOptions.center(getSelectedPathPolyline(startFloor)
					.getInnerPathPolyline().getPoints().get(0));
			circleOptions.fillColor(pathColor);
			circleOptions.radius(0.5);
			circleOptions.strokeColor(pathBorderColor);
			circleOptions.strokeWidth(5);
			startPathCircle = mGoogleMap.addCircle(circleOptions);

			circleOptions = new CircleOptions();
			circleOptions.center(getSelectedPathPolyline(endFloor)
					.getInnerPathPolyline()
					.getPoints()
					.get(getSelectedPathPolyline(endFloor)
							.getInnerPathPolyline().getPoints().size() - 1));
			circleOptions.fillColor(pathColor);
			circleOptions.radius(0.5);
			circleOptions.strokeColor(pathBorderColor);
			circleOptions.strokeWidth(5);
			endPathCircle = mGoogleMap.addCircle(circleOptions);
			endPathCircle.setVisible(false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Draws the direction arrow for the segment nearest the user. The arrow is the segment's
	 * points plus a point 1 m beyond its end toward the next segment, with a flat arrow-head
	 * marker there rotated to that bearing. It runs only while navigating with the user's floor on
	 * screen; otherwise it only clears the old arrow. onIndexChanged fires, and segmentIndex is
	 * updated, only when the nearest segment differs from segmentIndex.
	 */
	protected void checkforTurningPoint(Marker userPositionMarker, boolean isNavigationStarted, int userFloor, GoogleMap mGoogleMap, int displayFloor) {
		PolylineOptions arrowLinePolylineOptions = new PolylineOptions();
		try {
			if (pathArrow != null) {
				pathArrow.remove();
			}
			if (pathArrowHeadMarker != null) {
				pathArrowHeadMarker.remove();
			}
			if (userPositionMarker != null && isNavigationStarted && displayFloor == userFloor) {
				// The value returned is each segment's own index property and is used here as a
				// list position, so the two must agree.
				int index = getClosestPathIndex(userPositionMarker, userFloor);
				ArrayList<LatLng> pathpoints = pathSegmentsInfo.get(index).getCoordinates();
				for (LatLng pathLatlng : pathpoints) {
					arrowLinePolylineOptions.add(pathLatlng);
				}
				// getOffsetLatlngs also stores the bearing that the head marker reads below, and
				// it is evaluated before rotation in the builder chain.
				arrowLinePolylineOptions.add(getOffsetLatlngs(index));

				arrowLinePolylineOptions.width(pathWidth
						+ Utils.dpToPx(context, 1));
				arrowLinePolylineOptions.color(context.getResources().getColor(
						R.color.intripper_path_arrow_color));
				// zIndex 1 keeps the arrow above the route lines, which use the default 0, and
				// below the highlight at 2.
				arrowLinePolylineOptions.zIndex(1);
				arrowLinePolylineOptions.geodesic(true);
				pathArrow = mGoogleMap.addPolyline(arrowLinePolylineOptions);

				pathArrowHeadMarker = mGoogleMap.addMarker(new MarkerOptions()
						.position(getOffsetLatlngs(index))
						.rotation(bearingBetweenpoints).flat(true)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.intripper_white_arrow_head)));

				if (pathRenderingListener != null
						&& segmentIndex != index) {
					segmentIndex = index;
					pathRenderingListener.onIndexChanged(index,pathSegmentsInfo.get(index));
				}

			} else {
				if (pathArrow != null) {
					pathArrow.remove();
				}
				if (pathArrowHeadMarker != null) {
					pathArrowHeadMarker.remove();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Scans every point of every segment on userFloor and keeps the segment that owns the nearest
	 * point. -1 marks that nothing has been measured yet, and the strict comparison keeps the
	 * earlier segment on ties. A user 3 m from a point of segment 2 and 5 m from segment 4 gets 2;
	 * with no segment on that floor, 0 is returned.
	 */
	private int getClosestPathIndex(Marker userPositionMarker, int userFloor) {
		int index = 0;
		float distance = 0;
		float smallDistance = -1;
		try {
			if (pathSegmentsInfo != null && pathSegmentsInfo.size() > 0) {
				for (int count = 0; count < pathSegmentsInfo.size(); count++) {
					if (userFloor == pathSegmentsInfo.get(count).getFloor()) {
						ArrayList<LatLng> pathpoints = pathSegmentsInfo.get(
								count).getCoordinates();
						for (LatLng latLng : pathpoints) {
							distance = getDistanceBetweenTwoPoint(
									userPositionMarker.getPosition(), latLng);
							if (smallDistance == -1) {
								smallDistance = distance;
								index = pathSegmentsInfo.get(count).getIndex();
							} else {
								if (smallDistance > distance) {
									smallDistance = distance;
									index = pathSegmentsInfo.get(count)
											.getIndex();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return index;

	}

/**
 * Returns where the arrow ends. For the last segment this is its last point, with bearing 0.
 * Otherwise it is 1 m from this segment's last point toward the next segment's point at position
 * 1, so a next segment with a single point throws and null is returned.
 */
private LatLng getOffsetLatlngs(int index) {
		
		LatLng offsetLatlng = null;
		try{
			if(pathSegmentsInfo.size()-1 == index){
				bearingBetweenpoints = 0;
				offsetLatlng = pathSegmentsInfo.get(index).getCoordinates().get(pathSegmentsInfo.get(index).getCoordinates().size()-1);
			}else{
				LatLng first = pathSegmentsInfo.get(index).getCoordinates().get(pathSegmentsInfo.get(index).getCoordinates().size()-1);
				LatLng second = pathSegmentsInfo.get(index+1).getCoordinates().get(1);
				bearingBetweenpoints =  calculateBearingBetweenTwoPoint(first, second);		
				offsetLatlng = getintermediateLatlng(first,second,bearingBetweenpoints,1);
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return offsetLatlng;
	}

	/**
	 * Fires onDestinationReached and returns true once the user, on endFloor, is within 4 m of the
	 * last point of the first line found for that floor. For example, 3.6 m passes and 4.2 m does
	 * not. Without a listener it returns false even when in range.
	 */
	protected boolean checkIfUserReachedDestination(Marker userPositionMarker,
			int userFloor) {
		float distance = 0;
		PathPolyline pathPolyline = null;
		try {

			if (userPositionMarker != null && userFloor == endFloor) {
				pathPolyline = getSelectedPathPolyline(endFloor);
				LatLng destinationLatlng = pathPolyline.getInnerPathPolyline()
						.getPoints().get(
								pathPolyline.getInnerPathPolyline().getPoints()
										.size() - 1);
				distance = getDistanceBetweenTwoPoint(
						userPositionMarker.getPosition(), destinationLatlng);
				if (distance <= 4) {
					if (pathRenderingListener != null) {
						pathRenderingListener.onDestinationReached();
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Returns the Location.distanceBetween result in metres. The array has room for the initial
	 * and final bearings that the method may also write, and a failure yields 0.
	 */
	private float getDistanceBetweenTwoPoint(LatLng firstLatlng,
			LatLng secondLatlng) {
		float distance = 0;
		try {
			float[] distanceInMeter = new float[3];
			Location.distanceBetween(firstLatlng.latitude,
					firstLatlng.longitude, secondLatlng.latitude,
					secondLatlng.longitude, distanceInMeter);
			distance = distanceInMeter[0];

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return distance;
	}
	/**
	 * Rebuilds userFloorIntermediateLatlngs from the inner points of the first line found for
	 * floor. It inserts points every 2 m along each leg and ends with the line's last point, and a
	 * point already in the list is not added again.
	 */
	private void calculateIntermediateLatlngs( int floor) {
		userFloorIntermediateLatlngs = new ArrayList<LatLng>();
		ArrayList<LatLng> path = new ArrayList<LatLng>();
		PathPolyline pathPolyline = null;
		try {
			pathPolyline = getSelectedPathPolyline(floor);
			 path.addAll(pathPolyline.getInnerPathPolyline().getPoints());
			 
			if(path.size() > 0){
				for (int count = 0; count <=path.size() - 2; count++) {
					  LatLng start = path.get(count);
					  LatLng end = path.get(count+1);
					  checkDistanceBetweenLatlng(start,end);
				 }
				if(!userFloorIntermediateLatlngs.contains(path.get(path.size() - 1))){
					userFloorIntermediateLatlngs.add(path.get(path.size() - 1));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	// Fills in points every 2 m between start and end, recursively
	 private void checkDistanceBetweenLatlng(LatLng start, LatLng end){
    	try {
    		// Each step moves 2 m along the bearing and recurses on the remainder. A 5 m leg adds
    		// the start, then points at 2 m and 4 m, then stops with 1 m left and adds the end at
    		// 5 m.
    		if (getDistanceBetweenTwoPoint(start, end) > 2) {
    			if(!userFloorIntermediateLatlngs.contains(start)){
    				userFloorIntermediateLatlngs.add(start);
    			}
			    float bearing =  calculateBearingBetweenTwoPoint(start, end);
			    LatLng newStart = getintermediateLatlng(start,end,bearing,2);
			    checkDistanceBetweenLatlng(newStart, end);
		   }else{
			   if(!userFloorIntermediateLatlngs.contains(end)){
	    			userFloorIntermediateLatlngs.add(end);
	    		}
		    	return;
		   }
    	} catch (Exception e) {
    		Log.e(TAG, " checkDistanceBetweenLatlng " + e);
    	}
    }
	

	/**
	 * Degrees east of true north from start to end, as Location.bearingTo gives them; a failure
	 * silently gives 0.
	 */
	private float calculateBearingBetweenTwoPoint(LatLng start, LatLng end) {
		   float bearing = 0;
		   try {
		 
			   Location startLocation = new Location("startLocation");
			   startLocation.setLatitude(start.latitude);
			   startLocation.setLongitude(start.longitude);
			
			   Location endLocation = new Location("endLocation");
			   endLocation.setLatitude(end.latitude);
			   endLocation.setLongitude(end.longitude);
		 
			   bearing = startLocation.bearingTo(endLocation);
		   } catch (Exception e) {
		   }
		   return bearing;
	}

	/**
	 * Point distanceInmeter metres from start along bearing, computed by Utils.computeOffset; null
	 * on failure.
	 */
	private LatLng getintermediateLatlng(LatLng start, LatLng end,
				float bearing, int distanceInmeter) {
		   LatLng intermediate = null;
		   try {
			   intermediate = Utils.computeOffset(start, distanceInmeter,
						bearing);
		   } catch (Exception e) {
			   Log.e(TAG, " getintermediateLatlng " + e);
		   }
		   return intermediate;
	}

	/**
	 * Linear scan of the resampled points. The first of several equally near points wins, and null
	 * is returned when the list is empty or not yet built.
	 */
	private LatLng findClosestPointFromPath(LatLng userPositionLatLng) {
		LatLng pathCoordinateLatlng = null; 
		float distance = 0;
		try {
			if(userFloorIntermediateLatlngs != null && userFloorIntermediateLatlngs.size() > 0){
				distance = getDistanceBetweenTwoPoint(userPositionLatLng,userFloorIntermediateLatlngs.get(0));
				pathCoordinateLatlng = userFloorIntermediateLatlngs.get(0);
				for (int count = 1; count < userFloorIntermediateLatlngs.size(); count++) {
					if(distance > getDistanceBetweenTwoPoint(userPositionLatLng,userFloorIntermediateLatlngs.get(count))){
						distance =getDistanceBetweenTwoPoint(userPositionLatLng,userFloorIntermediateLatlngs.get(count));
						pathCoordinateLatlng = userFloorIntermediateLatlngs.get(count);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, " findClosestPointFromPath ");
		}
    	return pathCoordinateLatlng;
    }
	
	/**
	 * Redraws the covered part of the user floor's line. It resamples the line, finds the
	 * resampled point nearest the user, and draws from the line's start up to and including that
	 * point: in the highlight colour, at pathWidth plus 3 dp, at zIndex 2. If the nearest point is
	 * the fourth, four points are drawn. It also refreshes userFloorIntermediateLatlngs, which
	 * rotateMapforNextHeading and checkIsRerouteNeeded read.
	 */
	protected void highLightUserCoverDistance(int userFloor,
			Marker userPositionMarker, GoogleMap mGoogleMap,int displayFloor) {

		ArrayList<LatLng> coveredDistance = new ArrayList<LatLng>();
		try {
			if(highlightedPolyline != null){
				highlightedPolyline.remove();
			}
			if (userPositionMarker != null && displayFloor == userFloor) {
				calculateIntermediateLatlngs(userFloor);
				LatLng closestPathpoints = findClosestPointFromPath(userPositionMarker
						.getPosition());
				PolylineOptions polylineOptions = new PolylineOptions();
				for (int counter = 0; counter <= getIndexOfArraylist(closestPathpoints); counter++) {
					coveredDistance.add(userFloorIntermediateLatlngs.get(counter));
				}
				polylineOptions.addAll(coveredDistance);
				polylineOptions.color(pathHighLightColor);
				polylineOptions.width(pathWidth + Utils.dpToPx(context, 3));
				polylineOptions.zIndex(2);
				polylineOptions.geodesic(true);
				highlightedPolyline = mGoogleMap.addPolyline(polylineOptions);

			}else{
				if(highlightedPolyline != null){
					highlightedPolyline.remove();
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Position of the point in the resampled list, or 0 when it is absent, which shrinks the
	 * highlight to its first point.
	 */
	private int getIndexOfArraylist(LatLng pathpoint){
		int index = 0;
		try {
			if(userFloorIntermediateLatlngs.contains(pathpoint))
			{
				index =userFloorIntermediateLatlngs.indexOf(pathpoint);
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return index;
	}

	/**
	 * Points the camera from the user toward the resampled point two steps, about 4 m, past the
	 * nearest one, at maximum zoom and 55 degrees of tilt, animating over the fragment's position
	 * update interval. It then refreshes the anchor highlight and area marker for the segment in
	 * segmentIndex. It reads the resampled list as highLightUserCoverDistance last built it, and
	 * segmentIndex must already hold a reported segment.
	 */
	protected void rotateMapforNextHeading(Marker userPositionMarker,
			GoogleMap mGoogleMap,UiSettings uiSettings,VenueInfo venueInfo) {
		 try {
			 if(userPositionMarker != null){
				 LatLng closestPathPointPoint = findClosestPointFromPath(userPositionMarker.getPosition());
				 LatLng nextBearingLatlng = null;
				 int index = userFloorIntermediateLatlngs.indexOf(closestPathPointPoint);
				 // With 10 points and the nearest at position 7, 9 >= 9 holds, so point 9 is the
				 // target; with the nearest at 8 the test fails and the fallback also picks point
				 // 9.
				 if (userFloorIntermediateLatlngs.size()-1 >= index + 2) {

					 nextBearingLatlng = userFloorIntermediateLatlngs.get(index + 2);

				 } else {
					 nextBearingLatlng = userFloorIntermediateLatlngs .get(userFloorIntermediateLatlngs.size() - 1);
				 }
				 float bearing = calculateBearingBetweenTwoPoint(userPositionMarker.getPosition(), nextBearingLatlng);
				 CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(userPositionMarker.getPosition())
							.tilt(55).zoom(mGoogleMap.getMaxZoomLevel())
							.bearing(bearing).build();

				 mGoogleMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(cameraPosition),
							IntripperMapFragment.USER_POSITION_UPDATE_INTERVAL, new GoogleMap.CancelableCallback() {
							 @Override
								public void onFinish() {
								}
								@Override
								public void onCancel() {
								}
							});
				 
				 PathSegment pathSegment = pathSegmentsInfo.get(segmentIndex);
				 if(pathSegment != null){
					 if(uiSettings.isEnableHighlightAnchorArea()){
						 highlightAnchorMapArea(pathSegment,venueInfo,mGoogleMap,uiSettings); 
					 }
					 if(uiSettings.isShowAreaHighlightMarker()){
						 MapArea mapArea = getAnchorMapArea(pathSegment.getFloor(), venueInfo.getMapAreas(), pathSegment.getAnchorPoint());
						 if(mapArea != null){
							 removeHighlightedMarker();
							 // The marker sits on the area's outline vertex nearest the segment's
							 // first point and shows the area name in its info window.
							 LatLng latlng = getClosestPointBetPathAndArea(mapArea, pathSegment.getCoordinates().get(0));
							 highlightedMarker = mGoogleMap.addMarker(new MarkerOptions()
								.position(latlng)
								.icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmap(
										context,"" ,12.0f, Color.BLACK))).title(mapArea.getName()));
							 highlightedMarker.showInfoWindow();
						 	}else{
						 		removeHighlightedMarker();
						 	}
						 }
					 }
				 }
		 }catch (Exception e) {
			 Log.e(TAG, e.toString());
		 }
	}	

	/**
	 * Moves guidance to the segment at index. If that segment is on another floor, it asks the
	 * fragment to change floor and waits 750 ms before drawing the arrow and moving the camera;
	 * otherwise both happen at once.
	 */
	protected void updatePathSegment(int index, int displayFloor,GoogleMap mGoogleMap,
			IntripperMapFragment intripperMapFragment,UiSettings uiSettings,VenueInfo venueInfo) {
		try {
			final PathSegment pathSegment = pathSegmentsInfo.get(index);
			if(pathSegment.getFloor() != displayFloor){
				intripperMapFragment.changeFloor(pathSegment.getFloor());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updatePathTurningPoint(pathSegment,mGoogleMap,index);
						updateRotateMapforNextHeading(mGoogleMap,pathSegment,pathSegment.getFloor(),uiSettings,venueInfo);
					}
				},750);
			}else{
				updatePathTurningPoint(pathSegment,mGoogleMap,index);
				updateRotateMapforNextHeading(mGoogleMap,pathSegment,pathSegment.getFloor(),uiSettings,venueInfo);
			}	
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
	}
	/**
	 * Same arrow drawing as checkforTurningPoint, but for a given segment rather than the nearest
	 * one; it also updates segmentIndex and reports the change.
	 */
	private void updatePathTurningPoint(PathSegment pathSegment,GoogleMap mGoogleMap, int index){
		PolylineOptions arrowLinePolylineOptions = new PolylineOptions();
		try {
			if(pathArrow!= null){
				pathArrow.remove();
			}
			if(pathArrowHeadMarker!= null){
				pathArrowHeadMarker.remove();
			}
			ArrayList<LatLng> pathpoints = pathSegment.getCoordinates();
			for (LatLng pathLatlng : pathpoints) {
			arrowLinePolylineOptions.add(pathLatlng);
			}
			arrowLinePolylineOptions.add(getOffsetLatlngs(index));
			arrowLinePolylineOptions.width(pathWidth + Utils.dpToPx(context, 1));
			arrowLinePolylineOptions.color(context.getResources().getColor(R.color.intripper_path_arrow_color));
			arrowLinePolylineOptions.zIndex(1);
			arrowLinePolylineOptions.geodesic(true);
			pathArrow = mGoogleMap.addPolyline(arrowLinePolylineOptions);
		 
			pathArrowHeadMarker = mGoogleMap.addMarker(new MarkerOptions()
					.position(getOffsetLatlngs(index))
					.rotation(bearingBetweenpoints).flat(true)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.intripper_white_arrow_head)));
			if(pathRenderingListener != null
					&& segmentIndex != index){
				segmentIndex = index;
				pathRenderingListener.onIndexChanged(index,pathSegmentsInfo.get(index));
			}	
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Aims the camera from the segment's first point toward the next point in that floor's
	 * combined segment points, at maximum zoom and 55 degrees of tilt. If the first point is
	 * absent, indexOf gives -1 and the target becomes the list's first point; at the list end, the
	 * target is the last point itself.
	 */
	private void updateRotateMapforNextHeading(GoogleMap mGoogleMap,PathSegment pathSegment,int floor,UiSettings uiSettings,VenueInfo venueInfo){
		try {
			LatLng nextBearingLatlng = null;
			calculatePathSegmentCoordinates(floor);
			int index = 0;
			if(displayFloorPathCoordinates != null){
				index = displayFloorPathCoordinates.indexOf(pathSegment.getCoordinates().get(0));
			}
			if(displayFloorPathCoordinates.size()-1 >= index +1){
				nextBearingLatlng = displayFloorPathCoordinates.get(index + 1);
			} else {
				nextBearingLatlng = displayFloorPathCoordinates.get(displayFloorPathCoordinates.size() - 1);
			}
			float bearing = calculateBearingBetweenTwoPoint(pathSegment.getCoordinates().get(0),nextBearingLatlng);
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(pathSegment.getCoordinates().get(0)).tilt(55)
			.zoom(mGoogleMap.getMaxZoomLevel()).bearing(bearing).build();
			mGoogleMap.animateCamera(
			CameraUpdateFactory.newCameraPosition(cameraPosition));
			if(uiSettings.isEnableHighlightAnchorArea()){
				highlightAnchorMapArea(pathSegment,venueInfo,mGoogleMap,uiSettings); 
			}
			
			 if(uiSettings.isShowAreaHighlightMarker()){
				 MapArea mapArea = getAnchorMapArea(pathSegment.getFloor(), venueInfo.getMapAreas(), pathSegment.getAnchorPoint());
				 // Unlike rotateMapforNextHeading, this marker also requires the segment's
				 // landmark to be non-empty; otherwise any previous marker is removed.
				 if(mapArea != null && !(pathSegment.getLandMark().equalsIgnoreCase(""))){
					 removeHighlightedMarker();
					 LatLng latlng = getClosestPointBetPathAndArea(mapArea, pathSegment.getCoordinates().get(0));
					 highlightedMarker = mGoogleMap.addMarker(new MarkerOptions()
						.position(latlng)
						.icon(BitmapDescriptorFactory.fromBitmap(Utils.textAsBitmap(
								context,"" ,12.0f,Color.BLACK))).title(mapArea.getName()));
					 highlightedMarker.showInfoWindow();
				 	}else{
				 		removeHighlightedMarker();
				 	}
				 }
				 
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
	}

	/**
	 * Returns the map's maximum zoom, or 0.001 below it when the camera is already there; with a
	 * maximum of 21, a current 21 gives 20.999 and a current 18 gives 21.
	 */
	private float getDesiredZoomLevel(GoogleMap googleMap) {
		float desiredZoomLevel = googleMap.getCameraPosition().zoom;
		try {
			if (googleMap.getCameraPosition().zoom == googleMap.getMaxZoomLevel()) {
				desiredZoomLevel = googleMap.getMaxZoomLevel() - 0.001f;
			} else {
				desiredZoomLevel = googleMap.getMaxZoomLevel();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return desiredZoomLevel;
	}
	
	/**
	 * Moves the camera without animation to the centre of the bounds around the area outline and
	 * the segment, keeping zoom and bearing and tilting to 55 degrees; the zoom is not changed, so
	 * the bounds set only the centre.
	 */
	private void fitPathAndMarker(final PathSegment pathSegment,
			GoogleMap mGoogleMap, MapArea mapArea) {
		 try {
			   if(pathSegment != null){
			    if(mapArea != null){
			     LatLngBounds bounds = new LatLngBounds(mapArea.getCoordinates().get(0),mapArea.getCoordinates().get(0));
			     for (LatLng latlng : mapArea.getCoordinates()) {
			      bounds = bounds.including(latlng);
			     }
			     for (LatLng latlng : pathSegment.getCoordinates()) {
			      bounds = bounds.including(latlng);
			     }
			     CameraPosition cp = null;
			     CameraPosition.Builder builder = new CameraPosition.Builder();
			     builder.target(bounds.getCenter());
			     builder.zoom(mGoogleMap.getCameraPosition().zoom);
			     builder.tilt(55);
			     builder.bearing(mGoogleMap.getCameraPosition().bearing);
			     cp = builder.build();
			     CameraUpdate zoomCU = CameraUpdateFactory.newCameraPosition(cp);
			     mGoogleMap.moveCamera(zoomCU);
			    } 
			   }
			  } catch (Exception e) {
			   Log.e(TAG, e.toString());
			  }

	}
	
	/**
	 * Colours the anchor area named by the segment, or clears the previous highlight when no area
	 * on the segment's floor carries that name.
	 */
	private void highlightAnchorMapArea(PathSegment pathSegment,VenueInfo venueInfo,GoogleMap mGoogleMap,UiSettings uiSettings){
		try {	
			MapArea mapArea = getAnchorMapArea(pathSegment.getFloor(), venueInfo.getMapAreas(), pathSegment.getAnchorPoint());
			if(mapArea != null){
				colorMapArea(mapArea,mGoogleMap,uiSettings);
			}else{
				removeHighlightedPolygon();
			}
			
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Nearest vertex of the area outline to the given point by straight-line distance. Ties keep
	 * the earlier vertex, and an area with no coordinates returns null through the catch.
	 */
	private LatLng getClosestPointBetPathAndArea(MapArea mapArea,LatLng pathEndPoints){
		float distance = 0;
		int index = 0;
		try {
				distance = getDistanceBetweenTwoPoint(mapArea.getCoordinates().get(0),pathEndPoints);
				index = 0;	
				for (int count = 0; count < mapArea.getCoordinates().size(); count++) {
					if (getDistanceBetweenTwoPoint(mapArea.getCoordinates().get(count),pathEndPoints) < distance) {
						index = count;
						distance = getDistanceBetweenTwoPoint(
								mapArea.getCoordinates().get(count), pathEndPoints);
					}
				}
				return mapArea.getCoordinates().get(index);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
	
	private void removeHighlightedPolygon(){
		try {
			if(areaHighlightedPoly != null){
				areaHighlightedPoly.remove();
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void removeHighlightedMarker(){
		try {
			if(highlightedMarker != null){
				highlightedMarker.remove();
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Replaces any earlier highlight with a polygon in the UiSettings colours, with a stroke width
	 * of 4 and zIndex 2.
	 */
	private void colorMapArea(MapArea mapArea, GoogleMap mGoogleMap,UiSettings uiSettings) {
		try {
			removeHighlightedPolygon();
			PolygonOptions polygonOption = new PolygonOptions();
			polygonOption.fillColor(uiSettings.getAnchorAreaColor());
			polygonOption.strokeWidth(4);
			polygonOption.strokeColor(uiSettings.getAnchorAreaStrokeColor());
			polygonOption.zIndex(2);
			polygonOption.addAll(mapArea.getCoordinates());
			areaHighlightedPoly = mGoogleMap.addPolygon(polygonOption);	
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * First area on floor whose name equals name exactly, with case counting; null when none
	 * matches or name is null.
	 */
	private MapArea getAnchorMapArea(int floor,
			ArrayList<MapArea> mapAreas,String name) {
		try {
			for (MapArea mapArea : mapAreas) {
				if (mapArea.getFloor() == floor && mapArea.getName().equals(name)) {
					return mapArea;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	/**
	 * Collects the distinct points of all segments on floor, in segment order, into
	 * displayFloorPathCoordinates, which updateRotateMapforNextHeading searches.
	 */
	private void calculatePathSegmentCoordinates(int floor) {
		displayFloorPathCoordinates = new ArrayList<LatLng>();
		try {
			for (int count = 0; count < pathSegmentsInfo.size(); count++) {
				if(floor == pathSegmentsInfo.get(count).getFloor()){
					ArrayList<LatLng> coordinatesArrayList = pathSegmentsInfo.get(count).getCoordinates();
					for (LatLng latLng : coordinatesArrayList) {
						if(!displayFloorPathCoordinates.contains(latLng)){
							displayFloorPathCoordinates.add(latLng);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Tells the listener the user has left the path when the user is farther from the nearest
	 * resampled point than the venue's reroute distance. With a limit of 5 m, 6 m away triggers it
	 * and 4 m does not. Before highLightUserCoverDistance has built the resampled list, the
	 * nearest point is null and nothing happens.
	 */
	protected void checkIsRerouteNeeded(Marker userPositionMarker,VenueInfo venueInfo, int userFloor) {
		 LatLng closestPoint = null;
		 String endPointAreaName = "";
		 String userAreaName = "";
		try {
			if(userPositionMarker != null){
				closestPoint = findClosestPointFromPath(userPositionMarker.getPosition());
				if (closestPoint != null
						&& getDistanceBetweenTwoPoint(
								userPositionMarker.getPosition(), closestPoint) > venueInfo.getRerouteDistance()) {
					if (pathRenderingListener != null) {
						pathRenderingListener
								.onUserPositionDeviatedFromPath();
					} else {
						endPointAreaName = MapHelper.getMapAreaName(venueInfo, userFloor,closestPoint);
						userAreaName = MapHelper.getMapAreaName(venueInfo, userFloor,userPositionMarker.getPosition());
						if(pathRenderingListener != null && !endPointAreaName.equalsIgnoreCase(userAreaName)){
							pathRenderingListener.onUserPositionDeviatedFromPath();
						}
					}
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Returns false while index matches the segment last reported. Any other index returns true
	 * and, unless a route preview is running, also calls onNavigationInterrupted; while
	 * segmentIndex is still -1, every valid index counts as interrupted.
	 */
	protected boolean checkIfNavigationInterrupted(int index,boolean isRoutePreviewStarted) {
		try {
			if(segmentIndex == index){
				return false;
			}else{
				if (pathRenderingListener != null && !isRoutePreviewStarted) {
					pathRenderingListener.onNavigationInterrupted();
				}
				return true;
			}
		}catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return false;
	}	
}
