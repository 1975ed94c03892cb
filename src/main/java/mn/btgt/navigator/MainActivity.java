/*
 * Main screen of the navigator: it rotates banners, shows the stored position and the last sync
 * summary, switches tracking on and off by broadcast, uploads newly recorded points and roads, and
 * downloads points, roads and areas. onCreate reads the device identifiers from preferences and
 * starts the banner loop. onResume registers a receiver for "mn.btgt.navigator.MAIN" broadcasts
 * that update the power toggle and refresh the location text, and exitBR undoes both on pause,
 * stop and destroy. Uploads and downloads go through one static Volley queue as CustomRequests
 * that carry the stored identifiers. A progress dialog stays up until the response or error
 * listener calls stopPD.
 */
package mn.btgt.navigator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mn.btgt.navigator.database.Area;
import mn.btgt.navigator.database.Banners;
import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.database.Place;
import mn.btgt.navigator.database.Road;
import mn.btgt.navigator.library.CustomRequest;
import mn.btgt.navigator.library.ImageLoader;
import mn.btgt.navigator.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Banners cycled by bannerChanger; reloaded from the database each time the cycle wraps past
	 * its last entry.
	 */
	private List<Banners> mediaList;
	/**
	 * Index of the banner the next run of bannerChanger shows; reset to 0 once it reaches the list
	 * size.
	 */
	private int next = 0;

	/**
	 * Main-thread handler that reposts bannerChanger after each banner's duration.
	 */
	private Handler my_handler;

	private ImageLoader imageLoader;
	private ImageView imageView;
	
	/**
	 * Both identifiers default to an empty string and are passed to every CustomRequest this
	 * screen sends.
	 */
	private String myIMEI;
	private String myANDROID;
	private SharedPreferences sharedPrefs;
	private BroadcastReceiver mReceiver;
	
	private NavigatorDB db;
	private Context myContext;
	/**
	 * Dialog currently shown by startPD, or null after stopPD has dismissed it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Static, so one queue is shared by every instance; it is created lazily with the application
	 * context on the first request.
	 */
	private static RequestQueue queue;
	private ToggleButton btn_power;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String myAppTitle = getText(R.string.app_name).toString() + " "
				+ StaticLib.myAppVersion(this);
		setTitle(myAppTitle);
		
		myContext = getApplicationContext();
		db = new NavigatorDB(myContext);
		imageLoader = new ImageLoader(myContext, 300);
		btn_power = (ToggleButton) findViewById(R.id.btn_power);
		
		sharedPrefs = getSharedPreferences("navigator_preferences",
				Context.MODE_PRIVATE);
		myIMEI = sharedPrefs.getString("device_myImei", "");
		String password = sharedPrefs.getString("password", "0");
		myANDROID = sharedPrefs.getString("device_androidID", "");
		imageView = (ImageView) findViewById(R.id.imageViewBanner);
		
		// updateLocation enables the power toggle, so it is disabled again right after; onResume's
		// own updateLocation call turns it back on.
		updateCC();
		updateLocation();
		btn_power.setEnabled(false);
		mediaList = db.getAllBanners();
		
		my_handler = new Handler();
		// The first post shows a banner at once; onResume removes and reposts it, so only one copy
		// of the loop stays queued.
		my_handler.post(bannerChanger);
		
		// The stored password defaults to "0", whose length is 1, so with no stored password (or
		// any one-character one) the upload and update buttons stay disabled.
		if(password != null && password.length()==1) {
			Button btn_upload = (Button) findViewById(R.id.buttonupload5);
			Button btn_update = (Button) findViewById(R.id.buttonupdate);
			btn_upload.setEnabled(false);
			btn_update.setEnabled(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void showMap(View v) {
		Intent mapIntent = new Intent(MainActivity.this, MapActivity.class);
		startActivity(mapIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listen for broadcasts from the tracker service
		IntentFilter intentFilter = new IntentFilter("mn.btgt.navigator.MAIN");
		
		// A new receiver is built on each resume. A TRACKING extra of 1 checks the toggle, and any
		// other value, including a missing extra, unchecks it. Only a VALUE of 10001 re-reads the
		// location.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Extract data included in the Intent
				int value = intent.getIntExtra("VALUE", 0);
				int isOn = intent.getIntExtra("TRACKING", 0);
				if(isOn == 1) btn_power.setChecked(true);
				else btn_power.setChecked(false);
				if(value == 10001)
					updateLocation();
			}
		};
		registerReceiver(mReceiver, intentFilter);
		
		updateLocation();
		// Sends VALUE 10005 on the tracker action on every resume; any reply arrives through the
		// receiver registered above.
		Intent intentButton = new Intent("mn.btgt.navigator.TRACKER").putExtra("VALUE", 10005);
		sendBroadcast(intentButton);
		
		my_handler.removeCallbacks(bannerChanger);
		my_handler.post(bannerChanger);

	}
	
	/**
	 * Runs from onPause, onStop and onDestroy. unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is already unregistered, so the later calls end in the empty catch.
	 * removeCallbacks comes first so the banner loop stops regardless.
	 */
	private void exitBR() {
		try {
			my_handler.removeCallbacks(bannerChanger);
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		exitBR();
	}

	@Override
	protected void onDestroy() {
		exitBR();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		exitBR();
		super.onStop();
	}

	/**
	 * Trace with three banners of durations 5, 2 and 4: index 0 shows and the loop waits 5 s, then
	 * index 1 for 2 s, then index 2. At that point next becomes 3, which is not below the size, so
	 * next resets to 0, the list is reloaded and the loop waits 4 s. With an empty list it waits
	 * the default 3000 ms and reloads on every run.
	 */
	Runnable bannerChanger = new Runnable(){
        public void run(){
        	int curr = next;
        	long duration = 3000;
        	Log.d("banner log", "change banner running... "+duration + " size :" + mediaList.size());
        	// Show the current banner and wait for its duration
        	if(mediaList.size() > 0){
        		updateBanner(mediaList.get(curr));
        		next = curr+1;
        		duration = mediaList.get(curr).get_duration()*1000;
        	}
        	if(next >= mediaList.size()){
        		next = 0;
        		mediaList = db.getAllBanners();
        	}
			my_handler.postDelayed(this, duration);
        }
	};
	
	/**
	 * Looks the banner view up on each call and hands its remote URL to ImageLoader, which fills
	 * the view.
	 */
	public void updateBanner(Banners banner) {
        ImageView bannerImage = (ImageView)findViewById(R.id.imageViewBanner);
		imageLoader.DisplayImage(
					banner.get_remote_url(), bannerImage);
	}
	
	/**
	 * Matches running services by class name, with "mn.btgt.navigator." prefixed to the argument;
	 * if the lookup throws, the result is false.
	 */
	@SuppressWarnings("unused")
	private boolean isMainServiceRunning(String main_service) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    
	    try {
	    	for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (("mn.btgt.navigator."+main_service).equals(service.service.getClassName())) {
					return true;
		        }
		    }	
	    } catch (Exception e) {	
			e.printStackTrace();
		}
	    return false;
	}
	
	public void openNavigation(View v) {
		Intent navIntent = new Intent(MainActivity.this, NavActivity.class);
		startActivity(navIntent);
	}
	
	/**
	 * Gathers the points from getNewPoints and the roads from getNewRoads into one JSON array,
	 * tagging each entry with data_type. An entry whose JSON building throws is skipped. Without a
	 * connection, or with nothing to send, a toast is shown and no request is made.
	 */
	public void uploadData(View v) {
		if(StaticLib.isConnectedToInternet(this)) {
			JSONArray myDataList = new JSONArray();
			HashMap<String, String> parms = new HashMap<String, String>();
			List<Place> listPoint = db.getNewPoints();
			for (Place datas : listPoint) {
				JSONObject myData = new JSONObject();
				try {
					myData.put("data_type", "point");
					myData.put("name", datas.get_name());
					myData.put("server_id", datas.get_server_id());
					myData.put("local_id", datas.get_id());
					myData.put("lat", datas.get_lat());
					myData.put("lng", datas.get_lng());
					myData.put("alt", datas.get_alt());
					myData.put("acc", datas.get_acc());
					myData.put("time", datas.get_time());
					myData.put("desc", datas.get_desc());
					myData.put("type", datas.get_type());
					myData.put("zoom", datas.get_zoom());
					myDataList.put(myData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			List<Road> listRoad = db.getNewRoads();

			for (Road datar : listRoad) {
				JSONObject myData = new JSONObject();
				try {
					myData.put("data_type", "road");
					myData.put("local_id", datar.get_id());
					myData.put("server_id", datar.get_server_id());
					myData.put("name", datar.get_name());
					myData.put("points", datar.get_points());
					myData.put("size", datar.get_size());
					myData.put("desc", datar.get_desc());
					myDataList.put(myData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (myDataList.length() > 0) {
				startPD(getString(R.string.uploading_your_data));
				// For example, one point and one road give
				// [{"data_type":"point",...},{"data_type":"road",...}], sent as the single form
				// field json_data.
				String jsonData = myDataList.toString();
				parms.put("json_data", jsonData);
				sendDatas_toServer(parms);
			}else
				Toast.makeText(this, R.string.empty_data_upload, Toast.LENGTH_LONG).show();
			
		}else
			Toast.makeText(this, R.string.no_internet , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Expects a response array whose element 0 maps point ids and element 1 maps road ids, each
	 * entry as {"local":id,"server":id}, and stores each server id against its local row.
	 */
	private void sendDatas_toServer(HashMap<String, String> params) {
		String url = "https://navi-server.example/phone.php/nv_upload";
        Log.d("get password requist", url);
        final Response.Listener<JSONArray> myListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            	// Dismissing before parsing closes the dialog whatever the outcome.
            	stopPD();
                try {
                	JSONArray poolID = response.getJSONArray(0);
                	JSONArray roadID = response.getJSONArray(1);

					for(int x=0; x< poolID.length(); x++) 
						try {
							JSONObject p = poolID.getJSONObject(x);
							db.setPointServerIdbyId(p.getInt("local"), p.getInt("server"));
						} catch (JSONException e) { }
					
					for(int x=0; x< roadID.length(); x++) 
						try {
							JSONObject p = roadID.getJSONObject(x);
							db.setRoadServerIdbyId(p.getInt("local"), p.getInt("server"));
						} catch (JSONException e) { }
					// Shown once both arrays were read, even if some entries were skipped.
					Toast.makeText(MainActivity.this, R.string.upload_data_successful , Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.upload_data_error , Toast.LENGTH_SHORT).show();
				}
            }
        };
        final Response.ErrorListener myRespErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("volley Error", error.toString());
                Toast.makeText(MainActivity.this, R.string.upload_data_error , Toast.LENGTH_SHORT).show();
                stopPD();
            }
        };
        if(queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                url,
                myIMEI,
                myANDROID,
                params,
                myListener,
                myRespErrorListener);
        queue.add(jsObjRequest);
	}
	
    /**
     * Each call creates a new dialog. It cannot be cancelled, so only stopPD closes it.
     */
    private void startPD(String text) {
    	pDialog = new ProgressDialog(this);
        pDialog.setMessage(text);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }
    
	/**
	 * The null check makes repeated calls harmless. pDialog is cleared only when dismiss returns
	 * normally.
	 */
	private void stopPD() {
		if( pDialog != null) {
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {	}
		}
	}
	
	public void getDatas(View v) {
		if(StaticLib.isConnectedToInternet(this)) {
			startPD(getString(R.string.get_resource_server));
			getNewDatas_fromServer();
		}else
			Toast.makeText(this, getString(R.string.no_internet) , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Posts with empty params. The response array holds points at index 0, roads at 1 and areas at
	 * 2.
	 */
	private void getNewDatas_fromServer() {
		String url = "https://navi-server.example/phone.php/nv_all";
        Log.d("get password requist", url);
        if(queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        HashMap<String, String> params = new HashMap<String, String>();
        final Response.Listener<JSONArray> myListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                stopPD();
                // Everything is parsed into these lists first, so a missing top-level array
                // returns before the database or preferences are touched.
                List<Place> newPlace = new ArrayList<Place>();
                List<Road> newRoad = new ArrayList<Road>();
                List<Area> newArea = new ArrayList<Area>();
                Log.d("Data", response.toString());
				
                JSONArray points;
				try {
					points = response.getJSONArray(0);
					for(int x=0; x< points.length(); x++) 
						try {
							JSONObject p = points.getJSONObject(x);
							String name = p.getString("name");
							String key = p.getString("key");
							String description = p.getString("desc");
							double lat = p.getDouble("lat");
							double lng = p.getDouble("lng");
							// The server's keys "altitute", "accuracy" and "icon" feed alt, acc
							// and type.
							int alt = p.getInt("altitute");
							int acc = p.getInt("accuracy");
							int type = p.getInt("icon");
							int zoom = p.getInt("zoom");
							newPlace.add(new Place(name, key,description, lat, lng, alt, acc, type, 1, zoom, 0L));
						} catch (JSONException e) {
							Log.d("NEWPLACE : ERROR "+e.toString(), "points from server");
							e.printStackTrace();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.get_data_error , Toast.LENGTH_SHORT).show();
					return;
				}

				JSONArray roads;

				try {
					roads = response.getJSONArray(1);
					for(int x=0; x< roads.length(); x++) 
						try {
							JSONObject p = roads.getJSONObject(x);
							String key = p.getString("key");
							// Unlike points, roads keep the server's numeric "id".
							newRoad.add(new Road(p.getString("name"), key, p.getString("color"), p.getString("size"), p.getString("points"), p.getInt("id")));
							Log.d("AREA",
									p.getString("name") + " Road to database");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.get_data_error , Toast.LENGTH_SHORT).show();
					return;
				}
				
				JSONArray areas;
				try {
					areas = response.getJSONArray(2);
					
					for(int x=0; x< areas.length(); x++) 
						try {
							JSONObject p = areas.getJSONObject(x);
							String key = p.getString("key");
							// The constant arguments fill Area fields that are not read from the
							// server record.
							newArea.add(new Area(p.getString("name"), key, "", p.getString("color"), p.getString("size"), p.getString("points"), 1, ""));
							Log.d("AREA",
									p.getString("name") + " area to database");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.get_data_error , Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Always true here: getJSONArray(2) succeeded, so the array has at least three
				// elements.
				if(response.length() > 0 ) {
					
					// Update last update information
					SharedPreferences settings = getSharedPreferences("navigator_preferences", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(StaticLib.LAST_UPDATE, StaticLib.longToStrDate(System.currentTimeMillis()));
					// Counts only the entries that parsed; for example, 120 points, 15 roads and 4
					// areas store 139.
					editor.putLong(StaticLib.LAST_UPDATE_CC, newPlace.size()+newRoad.size()+newArea.size());
					editor.commit(); 
					
					// All three tables are truncated before the parsed lists are inserted, so the
					// stored data is replaced rather than merged.
					db.truncate("areas");
					db.truncate("roads");
					db.truncate("points");
					db.addPointMultiple(newPlace);
					db.addRoadMultiple(newRoad);
					db.addAreaMultiple(newArea);
					
					// Refreshes the date and count text from the preferences just committed.
					updateCC();
					Toast.makeText(MainActivity.this, R.string.get_data_successful , Toast.LENGTH_SHORT).show();
				}

            }
        };
        final Response.ErrorListener myRespErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("volley Error", error.toString());
                Toast.makeText(MainActivity.this, R.string.get_data_error , Toast.LENGTH_SHORT).show();
                stopPD();
            }
        };
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                url,
                myIMEI,
                myANDROID,
                params,
                myListener,
                myRespErrorListener);
        queue.add(jsObjRequest);
	}
	
	/**
	 * Before any successful download, this shows "0" for both the date and the count.
	 */
	private void updateCC() {
		String lastUpdate = sharedPrefs.getString(StaticLib.LAST_UPDATE, "0");
		Long lastUpdateCC = sharedPrefs.getLong(StaticLib.LAST_UPDATE_CC, 0);
		
		TextView tvUpdate = (TextView) findViewById(R.id.txt_base_date);
		TextView tvCC = (TextView) findViewById(R.id.txt_base_cc);			
		
		tvUpdate.setText(lastUpdate);
		tvCC.setText(""+lastUpdateCC);
	}
	
	/**
	 * Also enables the power toggle. Called from onCreate, onResume and the receiver.
	 */
	private void updateLocation() {
		btn_power.setEnabled(true);
		// Position is stored scaled by 1E06, speed and altitude by 100
		double current_lng = sharedPrefs.getLong("current_lng", 0) / 1E06;
		// For example, a stored 47918000 becomes 47.918, and a stored speed of 1250 becomes 12.5.
		double current_lat = sharedPrefs.getLong("current_lat", 0) / 1E06;
		double current_spd = sharedPrefs.getInt("current_spd", 0) / 100.0;
		double current_alt = sharedPrefs.getInt("current_alt", 0) / 100.0;
		double current_dis_d = db.getRecordedPathSize();
		// Keeps two decimals by truncating rather than rounding: 12.3456 becomes 1234, then 12.34.
		long current_dis_l = (long)(current_dis_d*100);
		double current_dis = (double) current_dis_l/100;
		
		Log.d("ganaa log", "distance : " + current_dis_d);
		TextView txtLocation = (TextView) findViewById(R.id.txt_my_location);
		// The label string contains the placeholders LNG, LAT, SPD, DISTANCE and ALTITUDE, each
		// replaced with its value.
		String textLoc = getString(R.string.label_my_location)
				.replace("LNG", ""+current_lng)
				.replace("LAT", ""+current_lat)
				.replace("SPD", ""+current_spd)
				.replace("DISTANCE", ""+current_dis)
				.replace("ALTITUDE", ""+current_alt);
		txtLocation.setText(textLoc);
	}
	
	/**
	 * Broadcasts VALUE 10002 when the toggle becomes checked and 10003 when it becomes unchecked.
	 * The receiver may later overwrite the toggle state from the TRACKING extra.
	 */
	public void onBtnPowerClick(View v) {
		boolean isOn = ((ToggleButton) v).isChecked();
	    Log.d("ON Button clicked: ", "Button: "+(isOn ? "on" : "off"));
	    if(isOn) {
	    	Intent intentButton = new Intent("mn.btgt.navigator.TRACKER").putExtra("VALUE", 10002);
		      sendBroadcast(intentButton);
	    }else {
	    	Intent intentButton = new Intent("mn.btgt.navigator.TRACKER").putExtra("VALUE", 10003);
		      sendBroadcast(intentButton);
	    }
	}
	
}
