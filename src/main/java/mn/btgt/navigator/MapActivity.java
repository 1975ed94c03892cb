/*
 * Shows a Google map with the stored places, areas and roads from the local database, the device's
 * recorded track, and live vehicle positions polled from a server. onCreate reads preferences and
 * the point list and wires up the search box. onMapReady restores the last camera and layer,
 * installs the map listeners, then posts showDatas, which builds the place markers, area polygons
 * and road polylines two seconds later and dismisses the loading dialog. Vehicle polling runs on
 * my_handler: onResume schedules the first request, each reply or error schedules the next while
 * show_cars and resumed are true, and exitBR stops it. Broadcasts on the MAIN action refresh the
 * track and the speed, altitude and distance labels from position values kept in the shared
 * preferences.
 */
package mn.btgt.navigator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mn.btgt.navigator.database.Area;
import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.database.Place;
import mn.btgt.navigator.database.Road;
import mn.btgt.navigator.library.CustomRequest;
import mn.btgt.navigator.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends Activity implements AdapterView.OnItemSelectedListener , OnMapReadyCallback {

    /**
     * Preference file holding the saved camera and layer, the device ids and password, and the
     * current_* position values that updateLocation reads.
     */
    private static final String PREFS_NAME = "navigator_preferences";

    /**
     * Filled with vehicle names once the first poll reply arrives; the layer spinner below picks
     * the map type.
     */
    Spinner car_spinner;
    Spinner layer_spinner;

    /**
     * Vehicle markers keyed by the device "id" field of the server reply, created on the first
     * reply so they persist across polls.
     */
    Map<String, Marker> carmarkers;
    /**
     * Place markers keyed by place key, plus "tmp"+n for long-click points. Stays null until
     * getPoints runs, so the camera listener checks it before use.
     */
    Map<String, Marker> place_markers = null;
    /**
     * Areas and roads keyed by their database key; only records with status 1 get an entry.
     */
    Map<String, Polygon> areas_map;
    Map<String, Polyline> roads_map;
    /**
     * Maps each vehicle's display name to its device id so the car spinner can find the marker.
     * The first id seen for a given name is kept.
     */
    Map<String, String> carlist;

    /**
     * Red track of the recorded path, refilled by updateLocation whenever the recorded path is
     * non-empty.
     */
    Polyline line;

    private BroadcastReceiver mReceiver;

    NavigatorDB db;
    /**
     * Arrow images keyed by heading in degrees. The red set is used unless a vehicle's timeout is
     * 1, in which case the blue set is used.
     */
    SparseIntArray arrows_red;
    SparseIntArray arrows_blue;

    Handler my_handler;
    Handler road_handler;

    TextView lbl_distance;
    TextView lbl_distanceMarker;
    TextView lbl_speed;
    TextView lbl_alti;

    private AutoCompleteTextView searchBox;
    SharedPreferences sharedPrefs;
    private RelativeLayout mInfo;

    /**
     * Reverse lookup from any marker (place, long-click point or vehicle) to its Place, used by
     * the info panel, the name toggle and the zoom filter.
     */
    private HashMap<Marker, Place> placeList;
    /**
     * Type code to label, shown in the search dropdown rows.
     */
    private SparseArray<String> loc_types;

    /**
     * show_cars gates every rescheduling of the vehicle poll; show_roads only records the menu
     * state.
     */
    boolean show_cars = true;
    boolean show_roads = true;
    /**
     * carListOn is true between onResume and exitBR, so a reply that arrives while paused does not
     * start another poll. carListOn makes the car spinner adapter get set only once.
     */
    boolean carListOn;
    boolean resumed;
    /**
     * Static, so every instance of this screen shares one Volley queue; it is created on the first
     * poll.
     */
    private static RequestQueue queue;

    private GoogleMap map;
    private String myIMEI;
    private String myANDROID;
    Context myContext;
    private List<Place> points;
    /**
     * Counter for long-click points, giving names and keys "tmp1", "tmp2" and so on.
     */
    int pointNum = 1;
    public boolean dataLoaded = false;
    private ArrayList<String> cararray;

    /**
     * mylocation comes from the preference values in updateLocation. MarkerLoc is the last clicked
     * marker, and (0,0) means no marker has been clicked yet.
     */
    private Location mylocation;
    private Location MarkerLoc;
    private double mylat;
    private double mylng;

    private ProgressDialog pDialog;
    /**
     * Set in onCreate from the stored password; it suppresses server polling and adds a toast when
     * loading ends.
     */
    private boolean demoMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window, the database, the preference-based state and the search box, and
        // starts the asynchronous map load that continues in onMapReady.
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myContext = getApplicationContext();
        db = new NavigatorDB(myContext);
        sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Both ids are handed to every vehicle request through CustomRequest.
        myIMEI = sharedPrefs.getString("device_myImei", "");
        myANDROID = sharedPrefs.getString("device_androidID", "");

        // A stored password of exactly one character means demo mode. The default "0" also has
        // length 1, so a device with no stored password runs in demo mode too.
        String androidID = sharedPrefs.getString("password", "0");
        if(androidID != null && androidID.length() == 1 ){
            demoMode = true;
        }

        lbl_distance = (TextView) findViewById(R.id.lbl_map_distance);
        lbl_speed = (TextView) findViewById(R.id.lbl_my_speed);
        lbl_alti = (TextView) findViewById(R.id.lbl_my_alti);
        car_spinner = (Spinner) findViewById(R.id.cars_spinner);
        layer_spinner = (Spinner) findViewById(R.id.layers_spinner);
        searchBox = (AutoCompleteTextView) findViewById(R.id.MapSearchBox);
        mInfo = (RelativeLayout) findViewById(R.id.marketInfo);
        loc_types = StaticLib.get_place_types();
        mInfo.setVisibility(View.GONE);
        my_handler = new Handler();
        road_handler = new Handler();

        // mylocation has no real coordinates until the first updateLocation call.
        mylocation = new Location("myLoc");

        MarkerLoc = new Location("MarkerLoc");
        // (0,0) is the "no marker selected" sentinel that updateLocation checks before touching
        // lbl_distanceMarker.
        MarkerLoc.setLatitude(0);
        MarkerLoc.setLongitude(0);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapPanel);
        // The map arrives later in onMapReady. Until then the map field is null, which checkReady,
        // newMarker, getRoads and animateMarker guard against.
        mapFragment.getMapAsync(this);

        // The full point list is loaded once; the search adapter filters this same list in memory.
        points = db.getAllPoints();

        final MyFilterableAdapter adapter = new MyFilterableAdapter(myContext, points);
        searchBox.setAdapter(adapter);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                // The position refers to the adapter's filtered list, so the item is fetched
                // through the adapter rather than from points.
                Place place = (Place) arg0.getAdapter().getItem(position);
                searchBox.setText(place.get_name());
                // hide keyboard
                View view = getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                searchBox.clearFocus();
                double lat = place.get_lat();
                double lng = place.get_lng();
                // One step closer than the place's own zoom level; for example, a stored zoom of
                // 14 shows the place at 15.
                float zoom = place.get_zoom() + 1.0f;

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lat, lng)) // Center Set
                        .zoom(zoom)
                        .bearing(0)
                        .tilt(0) // Set the camera tilt
                        .build(); // Create

                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                //Zoom to the marker and show info dailog
                if (place_markers.containsKey(place.get_key())) {
                    place_markers.get(place.get_key()).setVisible(true);
                    place_markers.get(place.get_key()).showInfoWindow();
                }
            }
        });
        // The arrow tables must exist before the first vehicle marker is built.
        populateArrows();
        Log.d("RES", "onRESUME");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs in place of recreating the activity only for changes the manifest declares as
        // handled, and it only re-inflates the layout.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_map);
    }

    /**
     * Takes a View so it fits the click-handler signature; emptying the text clears the search.
     */
    public void clearSearch(View v) {
        searchBox.setText("");
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Finishes setup that needs the map: restores the last camera and layer, installs the
        // listeners, draws the path line and schedules the data load.
        map = googleMap;
        map.setIndoorEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        // Latitude and longitude are stored as strings because SharedPreferences has no double
        // type. The literals are the first-run center.
        double lstLat = Double.parseDouble(sharedPrefs.getString("LAST_LAT" , "47.918643"));
        double lstLng = Double.parseDouble(sharedPrefs.getString("LAST_LNG" , "106.905212"));
        int mapType  = sharedPrefs.getInt("LAST_MAP_TYPE" , 0);

        float zm = sharedPrefs.getFloat("LAST_ZOOM", 15);
        float brng = sharedPrefs.getFloat("LAST_BEARING", 0);
        float lst_tlt = sharedPrefs.getFloat("LAST_TILT", 0);
        // The dialog stays up until showDatas calls stopPD after the markers are built.
        startPD(getString(R.string.loadingDataToMap));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lstLat, lstLng)) // Center Set
                .zoom(zm) // Last zoom
                .bearing(brng) // Last bearing
                .tilt(lst_tlt) // Set the camera tilt
                .build(); // Create

        map.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        // Every camera move saves the camera with a synchronous commit and then recomputes place
        // marker visibility for the new zoom and visible bounds.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putString("LAST_LAT", Double.toString(map.getCameraPosition().target.latitude));
                editor.putString("LAST_LNG", Double.toString(map.getCameraPosition().target.longitude));
                editor.putFloat("LAST_ZOOM", map.getCameraPosition().zoom);
                editor.putFloat("LAST_TILT", map.getCameraPosition().tilt);
                editor.putFloat("LAST_BEARING", map.getCameraPosition().bearing);
                Log.d("ganaa log", "MAP SETTING:" + map.getCameraPosition().bearing + " Tilt : " + map.getCameraPosition().tilt + " Zoom : " + map.getCameraPosition().zoom);
                editor.commit();
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                showhidemarkers(map.getCameraPosition().zoom, bounds);
            }
        });

        ArrayAdapter<CharSequence> adapter_layer = ArrayAdapter.createFromResource(this,
                R.array.layers_array, android.R.layout.simple_spinner_item);

        adapter_layer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        car_spinner.setOnItemSelectedListener(this);
        layer_spinner.setOnItemSelectedListener(this);
        layer_spinner.setAdapter(adapter_layer);
        // Position 0 is the spinner's default. The selection reaches onItemSelected, which applies
        // the map type and saves it again.
        if(mapType > 0)
            layer_spinner.setSelection(mapType);

        // The track is created empty. A zIndex of 999 keeps it above the area polygons (100) and
        // road lines (101).
        PolylineOptions options = new PolylineOptions();
        options.color(Color.RED);
        options.width(4.5f);
        options.zIndex(999);
        line = map.addPolyline(options);

        // Shows the custom info panel for any marker. Returning true consumes the click, so the
        // map's default handling is skipped and the info window is opened explicitly.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.w("Click", "test " + marker.getId());

                View v = getLayoutInflater().inflate(R.layout.point_window_info, null);
                // Every clickable marker needs a placeList entry; place, long-click and vehicle
                // markers are all added to it when created.
                Place m = placeList.get(marker);

                TextView txt_name = (TextView) v.findViewById(R.id.txt_point_name);
                TextView txt_coordinat = (TextView) v.findViewById(R.id.lbl_coordinat);
                TextView txt_speed = (TextView) v.findViewById(R.id.lbl_speed);
                TextView txt_place_desc = (TextView) v.findViewById(R.id.txt_point_desc);
                TextView icon_point_type = (TextView) v.findViewById(R.id.icon_point);
                TextView icon_close = (TextView) v.findViewById(R.id.icon_close);
                TextView icon_speed = (TextView) v.findViewById(R.id.icon_speed);

                // Remembered so that later location broadcasts can keep the panel's distance
                // current.
                MarkerLoc.setLatitude(marker.getPosition().latitude);
                MarkerLoc.setLongitude(marker.getPosition().longitude);

                // Points at this panel's label so that updateLocation updates the panel currently
                // shown.
                lbl_distanceMarker = (TextView) v.findViewById(R.id.lbl_distance);
                icon_point_type.setCompoundDrawablesWithIntrinsicBounds(StaticLib.getIcon(m.get_type()), 0, 0, 0);
                txt_name.setText(m.get_name());
                // Descriptions of zero or one character are treated as empty and hidden.
                if (m.get_desc() != null && m.get_desc().length() > 1) {
                    txt_place_desc.setVisibility(View.VISIBLE);
                    txt_place_desc.setText(m.get_desc());
                } else {
                    txt_place_desc.setVisibility(View.GONE);
                }

                txt_coordinat.setText(String.format("%.6f", m.get_lat()) + ", " + String.format("%.6f", m.get_lng()));

                // Only vehicle places get a speed, from the poll reply; place and long-click
                // markers hide the speed row.
                if (m.get_speed() != null) {
                    icon_speed.setVisibility(View.VISIBLE);
                    txt_speed.setVisibility(View.VISIBLE);
                    txt_speed.setText(m.get_speed() + getString(R.string.info_speed_unit));
                } else {
                    icon_speed.setVisibility(View.GONE);
                    txt_speed.setVisibility(View.GONE);
                }

                // Under 1 km the distance is rounded to 10 m: 437 becomes round(43.7)*10 = 440,
                // shown as "440.0м". From 1 km up, 12345 becomes round(1234.5) = 1235, and
                // 1235/100 shows "12.35км".
                double distance = Math.round(MarkerLoc.distanceTo(mylocation));
                if (distance < 1000)
                {

                    distance = Math.round(distance / 10) * 10;
                    lbl_distanceMarker.setText(distance+"м");
                }
                else
                {
                    distance = Math.round(distance/10);
                    lbl_distanceMarker.setText(distance/100+"км");
                }

                icon_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mInfo.setVisibility(View.GONE);
                    }
                });

                // The panel holds one view at a time, so the previous marker's view is replaced.
                mInfo.removeAllViews();
                mInfo.addView(v);
                mInfo.setVisibility(View.VISIBLE);
                marker.setVisible(true);
                marker.showInfoWindow();
                return true;
            }
        });

        // Set once the listeners are in place; the markers themselves are built later by
        // showDatas.
        dataLoaded = true;

        // Long-press drops a type-1 point kept only in the in-memory maps. The third one, for
        // example, is named "цэг 3" and keyed "tmp3".
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latlng) {
                Place p = new Place();
                p.set_lat(latlng.latitude);
                p.set_lng(latlng.longitude);
                p.set_name("цэг " + pointNum);
                p.set_type(1);
                Marker m = newPlaceMarker(p);
                place_markers.put("tmp" + pointNum, m);
                placeList.put(m, p);
                pointNum++;
            }
        });

        // Building markers is deferred two seconds behind the progress dialog shown above.
        my_handler.postDelayed(showDatas, 2000);

        // Fills the labels and track immediately instead of waiting for the first broadcast.
        updateLocation();

        // The my-location layer needs either fine or coarse location permission; without either it
        // is switched off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        else {
            map.setMyLocationEnabled(false);
        }
    }

    private void startPD(String msg){
        // Not cancelable, so the user waits until stopPD dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void stopPD(){
        // The demo toast shows once, when loading finishes. Clearing pDialog makes later calls
        // skip the dismiss.
        if(demoMode)
            Toast.makeText(this, R.string.you_are_demo, Toast.LENGTH_SHORT).show();
        if (pDialog != null) {
            try {
                pDialog.dismiss();
                pDialog = null;
            }catch (Exception e){}
        }
    }

    @Override
    protected void onResume() {
        // The first vehicle poll starts 5 s after resuming; replies then chain the following
        // polls.
        super.onResume();
        resumed = true;
        if(show_cars)
           my_handler.postDelayed(getCarLocations, 5000);

        IntentFilter mainFilter = new IntentFilter("mn.btgt.navigator.MAIN");
        // A new receiver is registered on each resume and unregistered by exitBR.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int mVal = intent.getIntExtra("VALUE", 0);
                Log.d("ganaa log", "BroadcastReceiver onReceive : " + mVal);
                // Only a VALUE of 10001 refreshes the location; other values are logged only.
                if (mVal == 10001) {
                    updateLocation();
                }
            }
        };
        registerReceiver(mReceiver, mainFilter);
    }

    /**
     * Called from onPause, onStop and onDestroy, so it can run several times per cycle.
     * Unregistering an already unregistered receiver throws, and the try swallows that. Clearing
     * resumed stops an in-flight reply from scheduling another poll.
     */
    private void exitBR()
    {
        resumed = false;
        try {
            unregisterReceiver(mReceiver);
        }
        catch (Exception ex)
        {
        }
        try{

            my_handler.removeCallbacks(getCarLocations);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onPause() {
        exitBR();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("SERVC", "onStop");
        exitBR();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        exitBR();
        super.onDestroy();
    }

    /**
     * Runs one poll and schedules nothing itself, because the response listeners do that. When
     * offline or in demo mode the loop stops until onResume or the vehicles menu item posts it
     * again.
     */
    Runnable getCarLocations = new Runnable() {
        @Override
        public void run() {
            if (StaticLib.isConnectedToInternet(myContext)) {
                if (!demoMode)
                    getDevicesLocatoins_fromServer();
            }
            Log.d("SER", "get data repeat");
        }
    };

    public void getPoints() {
        // Replaces both maps, so long-click points and vehicle entries from before this call leave
        // placeList.
        place_markers = new HashMap<String, Marker>();
        placeList = new HashMap<Marker, Place>();

        for (Place place : points) {
            String id = place.get_key();
            if (place.get_status() == 1) {
                Marker m = newPlaceMarker(place);
                place_markers.put(id, m);
                placeList.put(m, place);
            }
        }
    }

    /**
     * Reads the recorded path and the preference position values, then updates the track, labels
     * and marker distance.
     */
    private void updateLocation()
    {
        double pathSize = db.getRecordedPathSize();
        // line is null before onMapReady, and broadcasts can arrive earlier.
        if (pathSize > 0 && line != null) {
            line.setPoints(db.getRecordedPath());
        }
        // Truncates to two decimals: 3.456 km gives 345, shown as "3.45км.".
        int dValue = (int) (pathSize * 100);
        float distanceF = ((float) dValue) / 100;
        lbl_distance.setText(getString(R.string.map_path_size) + (distanceF) + "км.");

        // Speed and altitude are stored as hundredths; 4523 becomes 45.23.
        double my_spd = sharedPrefs.getInt("current_spd", 0);
        my_spd = my_spd / 100;
        double my_alt = sharedPrefs.getInt("current_alt", 0);
        my_alt = my_alt / 100;

        // Coordinates are stored as millionths of a degree; 47918643 becomes 47.918643.
        mylat = sharedPrefs.getLong("current_lat", 0);
        mylat = mylat / 1000000;
        mylng = sharedPrefs.getLong("current_lng", 0);
        mylng = mylng / 1000000;
        mylocation.setLatitude(mylat);
        mylocation.setLongitude(mylng);
        lbl_speed.setText(getString(R.string.map_my_speed) + my_spd + " км/ц.");
        lbl_alti.setText(getString(R.string.map_my_alti) + my_alt + " метр.");

        // Runs only after a marker click has set MarkerLoc, which is also when lbl_distanceMarker
        // was assigned. The rounding matches the click handler.
        if (MarkerLoc.getLatitude() != 0 && MarkerLoc.getLongitude() != 0) {
            double distance = Math.round(MarkerLoc.distanceTo(mylocation));
            String dis = "";
            if (distance < 1000)
            {

                distance = Math.round(distance / 10) * 10;
                dis = distance+"м";
            }
            else
            {
                distance = Math.round(distance/10);
                dis =  distance/100+"км";
            }
            lbl_distanceMarker.setText(dis);
        }
    }

    /**
     * Draws every area with status 1 whose point string is longer than two characters; the check
     * is on string length, not on the number of points.
     */
    public void getAreas() {
        List<Area> areas = db.getAllAreas();
        areas_map = new HashMap<String, Polygon>();
        for (Area ar : areas) {
            String id = ar.get_key();
            if (ar.get_status() == 1 && ar.get_points().length() > 2) {
                areas_map.put(id, newAreaPolygon(ar.get_points(), ar.get_name(), ar.get_color()));
            }
            Log.d("ARE", ar.get_name());
        }
    }

    /**
     * Draws every road with status 1. Returns early without the map, leaving roads_map null.
     */
    public void getRoads() {
        if(map == null) return;
        List<Road> roads = db.getAllRoads();
        Log.d("map log", "road count : " + roads.size());
        roads_map = new HashMap<String, Polyline>();
        for (Road road : roads) {
            String id = road.get_key();
            if (road.get_status() == 1) {
                roads_map.put(id, newRoadPolyline(road.get_points(), road.get_name(), road.get_color()));
            }
            Log.d("ROAD ADDED", road.get_name());
        }
    }

    /**
     * Builds points, areas and roads in that order on the main thread, then closes the loading
     * dialog.
     */
    Runnable showDatas = new Runnable() {
        @Override
        public void run() {
            Log.d("data load log", "called big data");
            getPoints();
            getAreas();
            getRoads();
            stopPD();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item flips its own checked state and applies the matching show or hide.
        int id = item.getItemId();
        switch (id) {
            case R.id.itm_show_areas:
                if (item.isChecked()) {
                    item.setChecked(false);
                    showAreaPolygons(false);
                } else {
                    item.setChecked(true);
                    showAreaPolygons(true);
                }
                return true;
            case R.id.itm_show_places:
                if (item.isChecked()) {
                    item.setChecked(false);
                    showPlaceMarkers(false);
                } else {
                    item.setChecked(true);
                    showPlaceMarkers(true);
                }
                return true;
            case R.id.itm_show_place_names:
                if (item.isChecked()) {
                    item.setChecked(false);
                    showPlaceMarkerNames(false);
                } else {
                    item.setChecked(true);
                    showPlaceMarkerNames(true);
                }
                return true;
            // Turning vehicles off cancels the pending poll; turning them on restarts polling
            // after 2 s.
            case R.id.itm_show_vehicles:
                if (item.isChecked()) {
                    item.setChecked(false);
                    show_cars = false;
                    my_handler.removeCallbacks(getCarLocations);
                    showCarMarkers(false);
                } else {
                    item.setChecked(true);
                    show_cars = true;
                    my_handler.postDelayed(getCarLocations, 2000);
                    showCarMarkers(true);
                }
                return true;
            case R.id.itm_my_location:
                if (item.isChecked()) {
                    item.setChecked(false);
                    updateMyLocation(false);
                } else {
                    item.setChecked(true);
                    updateMyLocation(true);
                }
                return true;
            case R.id.itm_show_roads:
                if (item.isChecked()) {
                    show_roads = false;
                    item.setChecked(false);
                    showRoadPolylines(false);
                } else {
                    show_roads = true;
                    item.setChecked(true);
                    showRoadPolylines(true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * POSTs an empty parameter map with the device ids, expecting a JSON array of devices. New
     * devices get markers; known ones are moved with animateMarker.
     */
    private void getDevicesLocatoins_fromServer() {
        String carsURL = "https://tracking.example/phone.php/nv_cars";
        Log.d("get cars requist", carsURL );

        // One request queue serves every poll.
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());

        HashMap<String, String> jsonParams = new HashMap<String, String>();

        CustomRequest jsonCarRequest = new CustomRequest(Request.Method.POST, carsURL, myIMEI, myANDROID, jsonParams,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (carmarkers == null) {
                            carmarkers = new HashMap<String, Marker>();
                        }
                        if (carlist == null) {
                            carlist = new HashMap<String, String>();
                        }
                        // Index 0 is a placeholder title that the spinner shows disabled.
                        if(cararray == null)
                        {
                            cararray = new ArrayList<String>();
                            cararray.add("Машинууд..");
                        }

                       try {
                            // A non-zero "error" in the first element drops the reply. If that
                            // read throws (an empty array or no "error" key), the devices are
                            // processed anyway.
                            if(response.getJSONObject(0).getInt("error") != 0){
                                return;
                            }
                        }
                        catch (Exception ex){}

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // A JSONException skips only that device; the rest of the array is
                                // still processed.
                                JSONObject device = response.getJSONObject(i);
                                String imei = device.getString("id");
                                String spd = device.getString("speed");
                                double lat = device.getDouble("lat");
                                double lng = device.getDouble("lng");
                                int timeout = device.getInt("timeout");
                                int angle = device.getInt("angle");
                                String carTitle = device.getString("name");
                                String carDesc = device.getString("desc");

                                if (carmarkers.get(imei) == null) {
                                    Place place = new Place();
                                    // Type 999 marks a vehicle for StaticLib.getIcon in the info
                                    // panel.
                                    place.set_type(999);
                                    place.set_lng(lng);
                                    place.set_lat(lat);
                                    place.set_name(carTitle);
                                    place.set_desc(carDesc);
                                    place.set_speed(spd);

                                    // The initial icon comes from the arrow table for this angle,
                                    // blue when timeout is 1 and red otherwise.
                                    Marker car_marker = newMarker(lat, lng, carTitle, "", angle, timeout);
                                    carmarkers.put(imei, car_marker);
                                    placeList.put(car_marker, place);
                                    if (!carlist.containsKey(carTitle)) {
                                        carlist.put(carTitle, imei);
                                    }
                                    if (!cararray.contains(carTitle)) {
                                        cararray.add(carTitle);
                                    }
                                } else {
                                    if (carmarkers.get(imei) != null) {
                                        // Updating the shared Place keeps the info panel's data in
                                        // step with the moved marker.
                                        Place m = placeList.get(carmarkers.get(imei));
                                        m.set_lat(lat);
                                        m.set_lng(lng);
                                        m.set_speed(spd);
                                        m.set_name(carTitle);
                                        m.set_desc(carDesc);
                                        animateMarker(carmarkers.get(imei), new LatLng(lat, lng), spd, angle, timeout, false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The placeholder keeps cararray non-empty, so carListOn is what limits
                        // this to the first reply.
                        if (cararray.size() > 0 && !carListOn) {
                            carListOn = true;
                            ArrayAdapter<String> carlistAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item, cararray) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    if (convertView == null) {
                                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        convertView = inflater.inflate(R.layout.car_row_item_map, null);
                                    }

                                    TextView tv = (TextView) convertView.findViewById(R.id.spinnerTarget);
                                    tv.setText(cararray.get(position));
                                    // Row 0, the placeholder, is drawn grey and reported disabled
                                    // below, so it cannot be chosen.
                                    if (position != 0) {
                                        tv.setTextColor(Color.DKGRAY);
                                    } else {
                                        tv.setTextColor(Color.GRAY);
                                    }
                                    return convertView;
                                }

                                @Override
                                public boolean areAllItemsEnabled() {
                                    return false;
                                }

                                @Override
                                public boolean isEnabled(int position) {
                                    if (position == 0) {
                                        return false;
                                    } else {
                                        return true;
                                    }
                                }
                            };
                            car_spinner.setAdapter(carlistAdapter);
                        }
                        if (show_cars && resumed) {
                            // The next poll is scheduled only after a reply or an error arrives, 6
                            // s later, in place of any poll still waiting. This keeps at most one
                            // request in flight, and none while the screen is paused.
                            my_handler.removeCallbacks(getCarLocations);
                            my_handler.postDelayed(getCarLocations, 6000);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures also reschedule, so one failed request does not end polling.
                        Log.d("volley Error", error.toString());
                        if (show_cars && resumed) {
                            my_handler.removeCallbacks(getCarLocations);
                            my_handler.postDelayed(getCarLocations, 6000);
                        }
                    }
                }
        );

        queue.add(jsonCarRequest);
    }

    private Marker newMarker(Double lat, Double lng, String title, String desc, int angle, int timeout) {
        // Returns null before the map is ready. The flat, centered marker keeps its arrow pointing
        // the same way as the map rotates.
        if(map == null)
            return null;
        return map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(title)
                .snippet(desc)
                .anchor(0.5f, 0.5f)
                .flat(true)
                .icon(BitmapDescriptorFactory.fromResource((timeout == 1) ? arrows_blue.get(angle) : arrows_red.get(angle)
                )));
    }

    private Marker newPlaceMarker(Place p) {
        Log.d("market type : " + p.get_name() + " type " + p.get_type(), "marker type");
        int icon = StaticLib.getIcon(p.get_type());
        // The icon is the place type's resource from StaticLib.getIcon.
        return map.addMarker(new MarkerOptions()
                .position(new LatLng(p.get_lat(), p.get_lng()))
                .title(p.get_name())
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    private Polygon newAreaPolygon(String coordinates, String areaTitle, String desc) {
        // Expects "lng,lat" pairs separated by ";", so "106.9,47.9;106.95,47.92" gives
        // LatLng(47.9,106.9) and LatLng(47.92,106.95). Pieces not splitting into exactly two parts
        // are skipped.
        String[] coordinatlist = coordinates.split(";");
        PolygonOptions po = new PolygonOptions();

        for (int i = 0; i < coordinatlist.length; i++) {
            String[] coords = coordinatlist[i].split(",");

            if (coords.length == 2) {
                Log.d("ARE", coords[0] + " " + coords[1]);
                double lat = Double.parseDouble(coords[1]);
                double lng = Double.parseDouble(coords[0]);
                po.add(new LatLng(lat, lng));
            }
        }
        po.fillColor(getResources().getColor(R.color.White_translucent));
        po.strokeWidth(2);
        po.zIndex(100);
        return map.addPolygon(po);
    }

    private Polyline newRoadPolyline(String coordinates, String roadName, String color) {
        String[] coordinatlist = null;
        // Points are separated by "|" if present, otherwise by ";". With neither separator, no
        // line is drawn and null is returned.
        if (coordinates.contains("|")) {
            Log.d("poly name  |", roadName);
            coordinatlist = coordinates.split("\\|");
        } else if (coordinates.contains(";")) {
            Log.d("poly name ; ", roadName);
            coordinatlist = coordinates.split(";");
        }

        if (coordinatlist == null) {
            return null;
        }
        Log.d("poly name draw ", roadName);
        PolylineOptions po = new PolylineOptions();

        for (int i = 0; i < coordinatlist.length; i++) {
            String[] coords = null;
            // Each point is "lat,lng", the reverse of the area format; "47.9,106.9" gives
            // LatLng(47.9,106.9).
            if (coordinatlist[i].contains(","))
                coords = coordinatlist[i].split(",");
            if (coordinatlist[i].contains(";"))
                coords = coordinatlist[i].split(";");
            if (coords != null && coords.length > 0) {
                double lat = Double.parseDouble(coords[0]);
                double lng = Double.parseDouble(coords[1]);
                po.add(new LatLng(lat, lng));
            }
        }
        // The color is hex without "#", so "FF0000" becomes "#FF0000". A null color draws blue.
        if(color == null)
            po.color(Color.BLUE);
        else
            po.color(Color.parseColor("#" + color));
        po.width(3);
        po.zIndex(101);
        return map.addPolyline(po);
    }

    private void updateMyLocation(final boolean set) {
        // Does nothing without the map or without either location permission.
        if (!checkReady() )
        {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(set);
    }

    private void showCarMarkers(boolean show) {
        // Only changes visibility; polling is controlled separately by the menu handler.
        if(carmarkers == null)
            return;
        if (!checkReady()) {
            return;
        }
        for (Marker m : carmarkers.values()) {
            m.setVisible(show);
        }
    }

    private void showPlaceMarkerNames(boolean show)
    {
        if (!checkReady()) {
            return;
        }

        for (Marker m : place_markers.values()) {
            // A null title leaves the info window without a name.
            m.setTitle(show ? placeList.get(m).get_name() : null);
        }
    }
    /**
     * The next camera move reruns showhidemarkers, which sets each place marker's visibility again
     * from zoom and bounds.
     */
    private void showPlaceMarkers(boolean show) {
        if (!checkReady()) {
            return;
        }

        for (Marker m : place_markers.values()) {
            m.setVisible(show);
        }
    }

    private void showAreaPolygons(boolean show) {
        if (!checkReady()) {
            return;
        }

        for (Polygon p : areas_map.values()) {
            p.setVisible(show);
        }
    }

    private void showRoadPolylines(boolean show) {
        if (!checkReady()) {
            return;
        }

        for (Polyline p : roads_map.values()) {
            p.setVisible(show);
        }
    }

    public void animateMarker(final Marker marker, final LatLng toPosition, final String currentSpd, final int imgType, final int timeout,
                              final boolean hideMarker) {
        // Moves a marker linearly from its current position to toPosition over 500 ms, re-posting
        // itself about every 16 ms (roughly 32 frames), and sets the speed snippet and heading
        // icon each frame.
        if(map == null)
            return;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start point is the marker's position passed through the screen projection and back.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is elapsed time over 500 ms; at 250 ms t is 0.5 and the marker sits midway.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                if (toPosition != null && startLatLng != null) {
                    double lng = t * toPosition.longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    marker.setSnippet("Хурд: " + currentSpd + " км/ц");
                    marker.setIcon(BitmapDescriptorFactory.fromResource((timeout == 1) ? arrows_blue.get(imgType) : arrows_red.get(imgType)));
                }
                // Once t reaches 1, the last frame sets the final visibility instead of posting
                // again.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Shows a toast and returns false while the map has not arrived.
     */
    private boolean checkReady() {
        if (map == null) {
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The same listener serves both spinners, told apart by view id.
        switch (parent.getId()) {
            case R.id.cars_spinner:
                String carName = (String) parent.getItemAtPosition(pos);
                String carId = carlist.get(carName);
                // The placeholder row has no carlist entry, so it moves nothing.
                if(carId != null && carId .length() > 0) {
                    // Centers on the vehicle at zoom 14.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(carmarkers.get(carId).getPosition(), 14));
                    carmarkers.get(carId).showInfoWindow();
                }
                Log.d("CARSPIN", carName);
                break;
            case R.id.layers_spinner:
                String layerType = (String) parent.getItemAtPosition(pos);
                SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                // Saves the spinner position, which onMapReady restores.
                editor.putInt("LAST_MAP_TYPE", pos);
                editor.commit();
                Log.d("ganaa log", "MAP LAYER CHANGED : " + layerType + " pos :" + pos);
                setLayer(layerType);

                break;
        }
    }

    private void setLayer(String layerName) {
        if (!checkReady()) {
            return;
        }

        // Matches the displayed text against string resources, so the layers_array entries must
        // equal these strings. Unmatched text is only logged.
        if (layerName.equals(getString(R.string.normal))) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        } else if (layerName.equals(getString(R.string.hybrid))) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        } else if (layerName.equals(getString(R.string.satellite))) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        } else if (layerName.equals(getString(R.string.terrain))) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            Log.i("LDA", "Error setting layer with name " + layerName);
        }
    }

    /**
     * Shows a place marker only if it lies inside the visible bounds and either the camera zoom is
     * past 12 or the place's own zoom is at most the camera zoom.
     */
    private void showhidemarkers(float zoom, LatLngBounds bounds) {

        if(place_markers == null)
            return;
        Log.d("zoom log", " zoom show hide :" + zoom + " count : " + place_markers.size());
        if(!checkReady() || place_markers.size() == 0){
            return;
        }
        for (Map.Entry<String, Marker> entry : place_markers.entrySet()) {
            // For example, a place with zoom 14 is hidden at camera zoom 11 and shown at 13 when
            // on screen.
            if ((placeList.get(entry.getValue()).get_zoom() <= zoom || zoom > 12) && bounds.contains(entry.getValue().getPosition())) {
                entry.getValue().setVisible(true);
            } else {
                entry.getValue().setVisible(false);
            }
        }
    }

    private void populateArrows() {
        // Keys run from 0 to 360 in steps of 10, and 360 reuses the 0 image. A heading looked up
        // here must be one of these keys.
        arrows_blue = new SparseIntArray();
        arrows_blue.put(0, R.drawable.m000); arrows_blue.put(10, R.drawable.m010);arrows_blue.put(20, R.drawable.m020);
        arrows_blue.put(30, R.drawable.m030);arrows_blue.put(40, R.drawable.m040);arrows_blue.put(50, R.drawable.m050);
        arrows_blue.put(60, R.drawable.m060);arrows_blue.put(70, R.drawable.m070);arrows_blue.put(80, R.drawable.m080);
        arrows_blue.put(90, R.drawable.m090);arrows_blue.put(100, R.drawable.m100);arrows_blue.put(110, R.drawable.m110);
        arrows_blue.put(120, R.drawable.m120);arrows_blue.put(130, R.drawable.m130);arrows_blue.put(140, R.drawable.m140);
        arrows_blue.put(150, R.drawable.m150);arrows_blue.put(160, R.drawable.m160);arrows_blue.put(170, R.drawable.m170);
        arrows_blue.put(180, R.drawable.m180);arrows_blue.put(190, R.drawable.m190);arrows_blue.put(200, R.drawable.m200);
        arrows_blue.put(210, R.drawable.m210);arrows_blue.put(220, R.drawable.m220);arrows_blue.put(230, R.drawable.m230);
        arrows_blue.put(240, R.drawable.m240);arrows_blue.put(250, R.drawable.m250);arrows_blue.put(260, R.drawable.m260);
        arrows_blue.put(270, R.drawable.m270);arrows_blue.put(280, R.drawable.m280);arrows_blue.put(290, R.drawable.m290);
        arrows_blue.put(300, R.drawable.m300);arrows_blue.put(310, R.drawable.m310);arrows_blue.put(320, R.drawable.m320);
        arrows_blue.put(330, R.drawable.m330);arrows_blue.put(340, R.drawable.m340);arrows_blue.put(350, R.drawable.m350);
        arrows_blue.put(360, R.drawable.m000);

        arrows_red = new SparseIntArray();
        arrows_red.put(0, R.drawable.r000); arrows_red.put(10, R.drawable.r010);arrows_red.put(20, R.drawable.r020);
        arrows_red.put(30, R.drawable.r030);arrows_red.put(40, R.drawable.r040);arrows_red.put(50, R.drawable.r050);
        arrows_red.put(60, R.drawable.r060);arrows_red.put(70, R.drawable.r070);arrows_red.put(80, R.drawable.r080);
        arrows_red.put(90, R.drawable.r090);arrows_red.put(100, R.drawable.r100);arrows_red.put(110, R.drawable.r110);
        arrows_red.put(120, R.drawable.r120);arrows_red.put(130, R.drawable.r130);arrows_red.put(140, R.drawable.r140);
        arrows_red.put(150, R.drawable.r150);arrows_red.put(160, R.drawable.r160);arrows_red.put(170, R.drawable.r170);
        arrows_red.put(180, R.drawable.r180);arrows_red.put(190, R.drawable.r190);arrows_red.put(200, R.drawable.r200);
        arrows_red.put(210, R.drawable.r210);arrows_red.put(220, R.drawable.r220);arrows_red.put(230, R.drawable.r230);
        arrows_red.put(240, R.drawable.r240);arrows_red.put(250, R.drawable.r250);arrows_red.put(260, R.drawable.r260);
        arrows_red.put(270, R.drawable.r270);arrows_red.put(280, R.drawable.r280);arrows_red.put(290, R.drawable.r290);
        arrows_red.put(300, R.drawable.r300);arrows_red.put(310, R.drawable.r310);arrows_red.put(320, R.drawable.r320);
        arrows_red.put(330, R.drawable.r330);arrows_red.put(340, R.drawable.r340);arrows_red.put(350, R.drawable.r350);
        arrows_red.put(360, R.drawable.r000);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    /**
     * Backs the search dropdown: filters places by name or description and renders each row with
     * type label and icon.
     */
    public class MyFilterableAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private List<Place> items;
        private List<Place> filteredItems;
        private ItemFilter mFilter = new ItemFilter();

        public MyFilterableAdapter(Context context, List<Place> items) {
            this.context = context;
            this.items = items;
            // Until the first filter runs, the filtered list is the full list itself.
            filteredItems = items;
        }

        @Override
        public int getCount() {
            if (filteredItems != null) {
                return filteredItems.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the current filtered list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; the holder caches the row's child views in the view tag.
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_item_pointlist, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.artist);
                holder.type = (TextView) convertView.findViewById(R.id.duration);
                holder.thumb_image = (ImageView) convertView.findViewById(R.id.list_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Place p = filteredItems.get(position);
            if (p != null || holder != null) {
                holder.title.setText(p.get_name());
                holder.desc.setText(p.get_desc());
                // The type code selects both the text label and the icon.
                holder.type.setText(loc_types.get(p.get_type()));
                int icon = StaticLib.getIcon(p.get_type());
                holder.thumb_image.setImageResource(icon);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView title;
            TextView desc;
            TextView type;
            ImageView thumb_image;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread,
         * where the adapter list is swapped.
         */
        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The query and each name and description are normalised the same way so the
                // substring test ignores case.
                String filterString = StaticLib.unicodeStrLowerABC(constraint.toString());

                FilterResults results = new FilterResults();

                // accept a temporary list and create new list in case of
                // both nameList and originalList as same list object
                final int count = items.size();
                final List<Place> tmpList = new ArrayList<Place>(count);

                for (int i = 0; i < count; i++) {
                    String filterableString = StaticLib.unicodeStrLowerABC(items.get(i).get_name());
                    String filterableDescString = StaticLib.unicodeStrLowerABC(items.get(i).get_desc());
                    // A place matches when the query appears in its name or its description.
                    if (filterableString.contains(filterString) || filterableDescString.contains(filterString)) {
                        tmpList.add(items.get(i));

                    }
                }
                results.values = tmpList;
                results.count = tmpList.size();

                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the list the adapter shows and redraws the dropdown.
                filteredItems =(ArrayList<Place>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
