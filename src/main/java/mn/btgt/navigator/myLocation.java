/*
 * A background service that takes GPS fixes (at least 5 seconds and 5 metres apart), writes the
 * latest fix into the shared preferences file and broadcasts an update to this app's MAIN action.
 * A road-tracking flag decides whether fixes under 50 metres of accuracy are also stored through
 * NavigatorDB. The flag is restored from preferences on each start and toggled by VALUE codes in
 * TRACKER broadcasts. Ending tracking calls db.SaveLocationsToRoad, and an ongoing notification is
 * shown while tracking is on. onStartCommand must run first, because it creates the context and db
 * used by the receiver, notification and location code.
 */
package mn.btgt.navigator;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import mn.btgt.navigator.database.LocationRow;
import mn.btgt.navigator.database.NavigatorDB;

public class myLocation extends Service implements LocationListener {
    /**
     * Preference key for the tracking flag, so the tracking state survives a service restart.
     */
    private static String PREF_TRACKING_KEY = "LAST_ROAD_TRACKING_VALUE";
	protected LocationManager locationManager;
	/**
	 * Read from preferences in getSharedPrefs and changed only through setTracking.
	 */
	private boolean roadTrack = false;
	private BroadcastReceiver mReceiver;
	private Context context;
	private NavigatorDB db;
	/**
	 * Shared id, so cancelNotification removes exactly the notification that showNotification
	 * posts.
	 */
	private int mNotificationId = 2;
	
	/**
	 * Last known GPS fix; once it is non-null, getLocation no longer registers for updates.
	 */
	Location locationPW;
	
	public myLocation(){
		 super.onCreate();
		 Log.d("myLocation", "CREATE class");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d("myLocation", "called  onBind");
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	private void exitBR(){
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// context and db are assigned before getSharedPrefs, because its notification calls use
		// context.
		context = getApplicationContext();
		db = new NavigatorDB(context);
		getSharedPrefs();
		IntentFilter filter = new IntentFilter("mn.btgt.navigator.TRACKER");
		exitBR(); // a repeated start replaces the receiver of the last one
		mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // A missing VALUE reads as 0 and matches no case, as does any code not listed.
			  int p_value = intent.getIntExtra("VALUE",0);
			  Log.d("trace log", "myLocation BroadcastReceiver onReceive : "+p_value);
				switch(p_value){
					case 10002:	// start road tracking
						setTracking(true);
                        showNotification();
						break;
					case 10003:	// stop road tracking
						setTracking(false);
						db.SaveLocationsToRoad();
                        cancelNotification(mNotificationId);
						break;
					case 10004:	// stop road tracking, notification kept
						setTracking(false);
						db.SaveLocationsToRoad();
						break;
					case 10005:	// tracking status request
						sendTrackingStatusBR(roadTrack);
						break;
				}
		  }
		};
		registerReceiver(mReceiver, filter);
		getLocation();
		Log.d("myLocation", "onStartCommand");
		// START_STICKY has the system recreate the service after it is killed; getSharedPrefs then
		// restores tracking from the saved flag.
		return START_STICKY;
	}
	
	private void sendTrackingStatusBR(boolean track_status){
		Log.d("br log", "sendTrackingStatusBR :"+ track_status);
		// setPackage limits delivery to receivers inside this app.
		Intent intent = new Intent("mn.btgt.navigator.MAIN");
		intent.setPackage(getPackageName());
		if(track_status){
			intent.putExtra("TRACKING", 1);
		}else{
			intent.putExtra("TRACKING", 0);
		}
		sendBroadcast(intent);
	}


	
	/**
	 * Keeps the field and the stored preference in step, so a restarted service resumes the same
	 * state.
	 */
	private void setTracking(boolean track_status){
		roadTrack = track_status;		
		Log.d("trace log", "myLocation setTracking: "+track_status);
        SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", MODE_PRIVATE).edit();
		editor.putBoolean(PREF_TRACKING_KEY, track_status);
		editor.commit();
	}

	public void cancelNotification(int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
	
    public void showNotification() {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // The notification is built only on API 16 and above; on older versions nothing is shown.
        if(Build.VERSION.SDK_INT >= 11 ){
            if(Build.VERSION.SDK_INT >= 16 ){
        	   Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.tracker_running))
                        .setSmallIcon(R.drawable.navigator_icon)
                        .setContentIntent(contentIntent)
                        .setSound(notificationSound); 
        	  Notification notification = builder.build();       	  
        	  NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	  // The ongoing and no-clear flags keep the notification in place until
        	  // cancelNotification removes it.
        	  notification.flags |=  Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        	  notificationManager.notify(mNotificationId, notification);
            }
        }
    }
    
    private void getSharedPrefs(){
        SharedPreferences sharedPrefs = getSharedPreferences("navigator_preferences", MODE_PRIVATE);
        this.roadTrack =  sharedPrefs.getBoolean(PREF_TRACKING_KEY, false);
        // Brings the notification in line with the restored flag on every start.
        if(roadTrack){
            showNotification();
        }else{
            cancelNotification(mNotificationId);
        }
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d("myLocation", "called  onLocationChanged : "+roadTrack);
		if (location != null){
			Log.d("LOCC","accuracy: "+location.getAccuracy());
			SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", MODE_PRIVATE).edit();
			// Coordinates are stored as millionths of a degree: 47.918643 becomes 47918643.
			editor.putLong("current_lat",(long)(location.getLatitude()*1E6));
			editor.putLong("current_lng",(long)(location.getLongitude()*1E6));
			// Speed in m/s times 3.6 gives km/h, and times 100 keeps two decimals: 2.5 m/s becomes
			// 9.0 km/h, stored as 900; altitude is stored in centimetres.
			editor.putInt("current_spd",(int)(location.getSpeed()*3.6f*100));
			editor.putInt("current_alt",(int)(location.getAltitude()*100));
			editor.putLong("current_time", location.getTime());
			editor.commit();
			Intent intent = new Intent("mn.btgt.navigator.MAIN");
			intent.setPackage(getPackageName());
			intent.putExtra("VALUE", 10001);	// current location update
			// The TRACKING extra is added only while tracking; otherwise receivers find it absent.
			if(roadTrack) intent.putExtra("TRACKING", 1);	//trackng huleej bui ued
			// A fix of 50 m or worse is not stored and shows a toast, but the preferences and the
			// broadcast are still updated.
			if(location.getAccuracy() < 50){//50 metr aas dotor	
                if(roadTrack) {
                    sendLocationDB(location);
                }
			}else {
				toast(getString(R.string.low_gps_signal));
			}
			sendBroadcast(intent);	
		}
	}
	
	private void sendLocationDB(Location location){
        // Speed is stored in km/h as a float, unlike the scaled integer kept in preferences.
        float spd = location.getSpeed()*3.6f;
        LocationRow mLocation = new LocationRow(location.getLatitude(),location.getLongitude(),location.getTime(),spd,location.getAccuracy(),location.getAltitude());
        db.addLocation(mLocation);		
	}
	
	
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		Log.d("myLocation", "called  onStatusChanged : "+arg0);
	}
	@Override
	public void onProviderEnabled(String arg0) {
		Log.d("myLocation", "called  onProviderEnabled : "+arg0);
	}
	@Override
	public void onProviderDisabled(String arg0) {
		Log.d("myLocation", "called  onProviderDisabled : "+arg0);
	}
	private void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}	
	
	private void stop(){
		 Log.d("myLocation", "called  stop : ");
		 exitBR();
		 stopSelf();
	}
	
	@Override
     public void onDestroy() {
		 exitBR();
		 // Removing updates stops the location manager from calling this listener after the
		 // service is destroyed.
		 if (locationManager != null) locationManager.removeUpdates(this);
         super.onDestroy();
    }
	
	public void getLocation() {
		// Without location permission no updates are requested; the service keeps running with its
		// receiver but gets no fixes.
		if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED  ) {
			return;
		}
		try {
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Log.d("GPS Enabled", "GPS Enabled");
			if(locationPW == null){
				  // The last known fix only fills locationPW and is not passed to
				  // onLocationChanged, so preferences change only on the first new fix.
				  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 5.0f, this);
				  Log.d("GPS Enabled", "GPS Enabled");
				  if (locationManager != null) {
					  locationPW = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				  }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
