/*
 * Shows a hybrid Google map for picking and saving a place. When the map is ready, the camera is
 * restored from the shared preferences file, and each later camera move writes the view back there
 * and copies the target into the latitude and longitude fields. goPoint moves the camera to the
 * coordinates typed in those fields. saveLocation stores the camera target as a Place through
 * NavigatorDB and closes the screen, while getPoints draws a marker for each stored place with
 * status 1. The map field is assigned only in onMapReady after a location permission check, so the
 * button handlers and getPoints depend on that callback having run.
 */
package mn.btgt.navigator;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.database.Place;
import mn.btgt.navigator.library.StaticLib;

public class NavActivity extends Activity implements OnMapReadyCallback {

	/**
	 * Set only in onMapReady, and only when a location permission is granted; it stays null
	 * otherwise.
	 */
	private GoogleMap map;
	SharedPreferences sharedPrefs;
	NavigatorDB db;
	Spinner spin_loc_type;
	EditText inp_lat,inp_long,inp_loc_name,inp_loc_desc;
	String[] str_loc_types;
	/**
	 * Maps each place type key to its display label; spinner position i matches index i here,
	 * which saveLocation turns back into a key with keyAt.
	 */
	SparseArray<String> loc_types;
	double lat,lng;
	/**
	 * Markers keyed by the Place key, rebuilt on each getPoints call; only places with status 1
	 * get an entry.
	 */
	Map<String, Marker> place_markers;
	LatLng loc_center;
	float mzoom;
    /**
     * Set in init when the stored password has exactly one character, which includes the unset
     * case because the default is "0".
     */
    Boolean demoMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nav);
		// init runs first so that sharedPrefs and the input fields used by onMapReady and its
		// camera listener are assigned.
		init();
		MapFragment fragment=(MapFragment)getFragmentManager().findFragmentById(R.id.map);
		fragment.getMapAsync(this);
		setUpLocTypes();
	}

	public void onMapReady(GoogleMap googleMap) {
		// Without fine or coarse location permission the method returns before map is assigned, so
		// there is no camera restore, no listener and no markers.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}		
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		map.setMyLocationEnabled(true);
		map.setIndoorEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(false);		

		// Coordinates are stored as strings and parsed as doubles, while zoom, bearing and tilt
		// are floats; the defaults of 15, 0 and 0 apply only until the first camera change is
		// saved.
		double n_lat =  Double.parseDouble(sharedPrefs.getString("LAST_LAT","47.918643"));
		double n_lng =  Double.parseDouble(sharedPrefs.getString("LAST_LNG","106.905212"));
		float n_zoom =  sharedPrefs.getFloat("LAST_ZOOM",15);
        float n_bearing =  sharedPrefs.getFloat("LAST_BEARING",0);
        float n_tilt =  sharedPrefs.getFloat("LAST_TILT",0);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(n_lat,n_lng)).zoom(n_zoom).bearing(n_bearing).tilt(n_tilt).build()));

		// Runs on camera moves, so the last view is saved for the next start and the coordinate
		// fields follow the map.
		map.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
                SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", MODE_PRIVATE).edit();
                editor.putString("LAST_LAT", Double.toString(map.getCameraPosition().target.latitude));   editor.putString("LAST_LNG", Double.toString(map.getCameraPosition().target.longitude));
                editor.putFloat("LAST_ZOOM", map.getCameraPosition().zoom);
                editor.putFloat("LAST_TILT", map.getCameraPosition().tilt);
                editor.putFloat("LAST_BEARING", map.getCameraPosition().bearing);
                Log.d("trace log","MAP SETTING:"+map.getCameraPosition().bearing+" Tilt : "+map.getCameraPosition().tilt+" Zoom : "+ map.getCameraPosition().zoom);
                // commit writes to disk synchronously, on every camera change.
                editor.commit();
				// truncate the camera target to 6 decimal places
				long cam_lat = (long)(map.getCameraPosition().target.latitude*1E6);
				long cam_lng = (long)(map.getCameraPosition().target.longitude*1E6);
				inp_lat.setText(""+cam_lat/1E6);
				inp_long.setText(""+cam_lng/1E6);
			}
		});
		// Markers are drawn only here, after map exists, because newPlaceMarker calls
		// map.addMarker.
		getPoints();
	}

	private void init(){
		db = new NavigatorDB(this);
		inp_lat = (EditText) findViewById(R.id.inp_lat);
		inp_long = (EditText) findViewById(R.id.inp_long);
		inp_loc_name = (EditText) findViewById(R.id.inp_loc_name);
		inp_loc_desc = (EditText) findViewById(R.id.inp_loc_desc);
		spin_loc_type = (Spinner) findViewById(R.id.spin_loc_type);
		sharedPrefs = getSharedPreferences("navigator_preferences", MODE_PRIVATE);
        String myDpwd = sharedPrefs.getString("password", "0");
        if(myDpwd != null && myDpwd.length()==1){
            demoMode = true;
        }
	}

	private void setUpLocTypes(){
		loc_types= StaticLib.get_place_types();
		str_loc_types = new String[loc_types.size()];
		// A SparseArray iterates in ascending key order, so the spinner lists labels by key and a
		// selected position maps back to its key by index.
		for( int i = 0; i < loc_types.size(); i++ ) {
			str_loc_types[i] = loc_types.valueAt(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, str_loc_types);
		spin_loc_type.setAdapter(adapter);
	}

	public void goPoint(View view){
		Double new_lat = 0.0;
		Double new_lng = 0.0;
		// If either field is empty or unparsable, the catch uses the current camera target, so the
		// camera stays in place at its present zoom.
		try{
			new_lat = Double.parseDouble(inp_lat.getText().toString());
			new_lng = Double.parseDouble(inp_long.getText().toString());
		}catch(Exception e){
			new_lat = map.getCameraPosition().target.latitude;
			new_lng = map.getCameraPosition().target.longitude;
		}
		// The current zoom is kept; only the target changes.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(new_lat,new_lng),map.getCameraPosition().zoom));
	}

	public void saveLocation(View view){
		// Null when no fix is known, in which case the defaults below are saved.
		Location myLocaion = map.getMyLocation();	
		loc_center = map.getCameraPosition().target;
		String loc_name = (inp_loc_name.getText()+"").trim();
		String loc_desc = (inp_loc_desc.getText()+"").trim();
		// accuracy and MSL stay 0, and ti stays the save time, unless the fix matches the camera
		// target.
		int accuracy = 0;
		int MSL = 0;
		long ti = System.currentTimeMillis();
		int zoom = (int)map.getCameraPosition().zoom;

		if(loc_name.length() == 0){
			Toast.makeText(this,"Цэгийн нэрийг бичнэ үү!", Toast.LENGTH_SHORT).show();
		}else if(loc_desc.length() == 0){
			Toast.makeText(this,"Цэгийн тайлбар бичнэ үү!", Toast.LENGTH_SHORT).show();
		}else{
			if(myLocaion != null){
				// This is an exact double comparison: fix accuracy, altitude and time are used
				// only when the camera target equals the fix position precisely.
				if(myLocaion.getLatitude() == loc_center.latitude && myLocaion.getLongitude() == loc_center.longitude){
					accuracy = (int)myLocaion.getAccuracy();
					MSL = (int)myLocaion.getAltitude();
					ti = myLocaion.getTime();
				}
			}		
			// The spinner position indexes the same SparseArray order that built the adapter,
			// giving the type key to store.
			int loc_type = loc_types.keyAt(spin_loc_type.getSelectedItemPosition());
			Place mplace = new Place(loc_name,"",loc_desc,loc_center.latitude,loc_center.longitude,MSL,accuracy,loc_type,1,zoom,ti);
            Log.d("NEWLOC",inp_loc_name.getText()+" : "+inp_loc_desc.getText()+" : "+loc_center.latitude+" : "+loc_center.longitude);
            db.addPlace(mplace);
            Toast.makeText(this,"Амжилттай хадгалагдлаа.", Toast.LENGTH_SHORT).show();
            // The screen closes right after the insert, so the new point is not drawn as a marker
            // here.
            finish();
		}
	}

	/**
	 * Loads every stored point and replaces place_markers with a new map; places whose status is
	 * not 1 get no marker.
	 */
	public void getPoints(){
		List<Place> markers  = db.getAllPoints();
		place_markers = new HashMap<String, Marker>();
		for(Place mplace : markers){
			String _key = mplace.get_key();
			int _status = mplace.get_status();
			if(_status == 1){
				Marker marker =newPlaceMarker(mplace);
				place_markers.put(_key, marker);
			}
		}
	}

	/**
	 * The icon resource is chosen by place type, and an anchor of 0.5,0.5 centres the icon on the
	 * coordinate.
	 */
	private Marker newPlaceMarker(Place mplace){
		int icon =  StaticLib.getIcon(mplace.get_type());
		Marker marker = map.addMarker(new MarkerOptions()
		.position(new LatLng(mplace.get_lat(),mplace.get_lng()))
		.title(mplace.get_name())
		.anchor(0.5f, 0.5f)
		.icon(BitmapDescriptorFactory.fromResource(icon)));
		return marker;
	}

}
