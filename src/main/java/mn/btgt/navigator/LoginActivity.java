/*
 * Login screen that decides whether the user may open MainActivity. On creation it takes the
 * device IMEI and Android ID from the navigator_preferences store; if the stored IMEI is not 12 to
 * 16 characters long, it requests runtime permissions and reads them instead, and then update_text
 * binds the views. A stored password chooses between registered mode and demo mode, and in demo
 * mode each open uses one count from app_demo_open. getPassword posts the device identifiers to
 * the server and, on success, stores the username, password and company logo. Banners fetched from
 * the server are cached in NavigatorDB and shown in turn by a Handler loop that runs between
 * onResume and onStop.
 */
package mn.btgt.navigator;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mn.btgt.navigator.database.Banners;
import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.library.CustomRequest;
import mn.btgt.navigator.library.ImageLoader;
import mn.btgt.navigator.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	Context myContext;
	
    SharedPreferences sharedPrefs;
	TextView txt_my_imei;
	TextView txt_registration;
	TextView txtRegisterInfo;
	Button btn_login;
	/**
	 * Device identifiers, copied from preferences or read through StaticLib, and handed to every
	 * CustomRequest this screen sends.
	 */
	private String myIMEI;
	private String myANDROID;
	
	
	private ProgressDialog pDialog;	
	
	/**
	 * True when no password is stored, and then showMainActivity spends demo opens. It is cleared
	 * once the server returns a password.
	 */
	private boolean demoMode=false;
	/**
	 * Index of the next banner to show. It is static, so all instances of this class share it and
	 * it keeps its value when the activity is recreated.
	 */
	private static int next=0;
	
	private ImageLoader imageLoader;
	private Handler handlerBanner;
	private NavigatorDB db;
	/**
	 * Banners the rotation walks through. It is loaded from the database in update_text and
	 * reloaded after each full pass, so newly fetched banners appear on the next pass.
	 */
	private List<Banners> mediaList;
	/**
	 * Static and created lazily by the first request. It is built from the application context, so
	 * the queue holds no reference to this activity.
	 */
	private static RequestQueue queue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.myContext = this.getApplicationContext();
		this.setTitle(this.getText(R.string.app_name)+" "+StaticLib.myAppVersion(this));
		this.db=new NavigatorDB(myContext);
		imageLoader=new ImageLoader(myContext,300);
        // Mode 0 is MODE_PRIVATE, and every read and write in this class uses this same file name.
        sharedPrefs = this.getSharedPreferences("navigator_preferences", 0);
        String t_DevImei=this.sharedPrefs.getString("device_myImei", "");
        String t_DevID=this.sharedPrefs.getString("device_androidID", "");
    	try{
        	if(t_DevImei.length()>16 || t_DevImei.length()<12){ // no valid stored IMEI: ask for permissions to read it
        		requestAllPremissionCheck();
        	}else {
        		this.myIMEI=t_DevImei;
        		this.myANDROID=t_DevID;
        		this.update_text();
        	}        			
    	}catch(Exception e)   {
    		// Any failure while reading the stored values falls back to requesting permissions,
    		// which reads the identifiers afresh.
    		requestAllPremissionCheck();
    	}		
	}
	/**
	 * Runs once the identifiers are known, either from onCreate or after permissions. It re-reads
	 * them from preferences, binds the views, makes sure the location service runs and sets up
	 * registered or demo mode.
	 */
	private void update_text(){
		
		String t_DevImei=this.sharedPrefs.getString("device_myImei", "");
        String t_DevID=this.sharedPrefs.getString("device_androidID", "");        
		if(t_DevImei.length()<=16 && t_DevImei.length()>=12)
    	{
			this.myIMEI=t_DevImei;
    		this.myANDROID=t_DevID;
    	};   
		// The default "0" is one character long, so a missing password falls into the demo branch
		// below, as would any stored one-character password.
		String pas=this.sharedPrefs.getString("password", "0");
		String usern=this.sharedPrefs.getString("username", "0");
		
		this.txt_my_imei=(TextView) findViewById(R.id.txt_my_imei);
		this.txt_registration=(TextView) findViewById(R.id.txt_registration);
		this.txtRegisterInfo=(TextView) findViewById(R.id.txtRegisterInfo);
		this.btn_login=(Button) findViewById(R.id.btn_login);
			
    	this.txt_my_imei.setText(this.myIMEI);
		String t_reg=getString(R.string.not_registred_device);			
		
		// myLocation is looked up by its full class name and is started only when it is not found.
		if(!isMainServiceRunning("myLocation")){
        	Log.d("dev log: ", "isMainServiceRunning return false"); 
        	startService(new Intent(this, myLocation.class));
        }
        
        if(pas!=null && pas.length()==1){ // no password stored: device is not registered, run in demo mode
        	
        	this.demoMode=true;
        	this.txtRegisterInfo.setText(R.string.reg_info);
        	
        	this.myIMEI.length();
        	this.txt_registration.setTextColor(this.getResources().getColor(R.color.IndianRed));
        	// The counter defaults to 10. The button stays enabled at 10 or below and shows the
        	// remaining count, e.g. "(10)" on first use; only a stored value above 10 disables it.
        	int demoOpenCount=sharedPrefs.getInt("app_demo_open", 10);
        	
        	if(demoOpenCount>10){
        		this.btn_login.setEnabled(false);	
        	}else {
        		this.btn_login.setEnabled(true);
        		this.btn_login.setText(this.getString(R.string.str_login)+" ("+demoOpenCount+")");

        	}
        }else {
        	this.txtRegisterInfo.setText(R.string.reg_enter);
        	this.txt_registration.setTextColor(this.getResources().getColor(R.color.Black));
        	this.btn_login.setEnabled(true);
        	t_reg=usern;
        	// The logo filename saved by getPassword_fromServer. An empty value still builds a
        	// URL, one that ends at the icons folder.
        	this.updateLogo(this.sharedPrefs.getString("company_logo", ""));
        }
        if(this.handlerBanner==null){ // banners: the stored ones shown in turn (onResume), new ones fetched
        	this.handlerBanner=new Handler();
        	// Cached banners are loaded first so the rotation has content before the fetch below
        	// finishes; the fetch only refreshes the table.
        	this.mediaList=this.db.getAllBanners();
        	this.getLoginBanner_fromServer();
        }
        
        
        // Shows the username when registered, otherwise the not-registered text.
        this.txt_registration.setText(t_reg);
	}
	/**
	 * Finishes and then starts the same intent again, giving a fresh instance that reruns
	 * onCreate.
	 */
	private void restartApp(){
		
		this.finish();
		startActivity(getIntent());
		
	}
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		 // Code 10 is the one used by requestAllPremissionCheck; results for other codes are
		 // ignored.
		 switch (requestCode) {
	            case 10: {
	                // If request is cancelled, the result arrays are empty.
	                if (grantResults.length > 0&& grantResults[0]== PackageManager.PERMISSION_GRANTED)
	                {
	                	// Only the first result is checked. For the request built in
	                	// requestAllPremissionCheck that is READ_PHONE_STATE, the permission
	                	// needed to read the IMEI.
	                	Toast.makeText(myContext, "all premited", Toast.LENGTH_SHORT).show();
	                	this.myANDROID=StaticLib.getAndroiId(myContext);
	                	this.myIMEI=StaticLib.getImei(myContext);
	                	SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", 0).edit();  
    	                editor.putString("device_myImei", this.myIMEI);
    	                editor.putString("device_androidID", this.myANDROID);
    	                // commit writes synchronously, so the values are stored before update_text
    	                // reads them back.
    	                editor.commit(); 
    	                this.update_text();
	                } else {
	                	// When denied, nothing is stored and update_text is not called, so the
	                	// views are not filled in.
	                	Toast.makeText(myContext, "not premited", Toast.LENGTH_SHORT).show();
	                }
	                return;
	            }
	           
	        }
	}
	
	
	/**
	 * Bound to a view. It asks for an admin code in a masked field before wiping all local data.
	 */
	public void showClearDB(View view){
		
		final AlertDialog.Builder alert=new AlertDialog.Builder(this);		
		TextView txtField=new TextView(this);
		txtField.setText("Код: ");
		final EditText input=new EditText(this);
		input.setLayoutParams(new TableLayout.LayoutParams (TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT,1.0f));
		
		LinearLayout ll = new LinearLayout(this);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ll.setPadding(20, 10, 20, 20);
	   	ll.addView(txtField);
		ll.addView(input);	            
        alert.setView(ll);
        
        alert.setMessage("Таны бүх мэдээлэл цэвэрлэгдэнэ. Та Admin код оруулна уу!").setCancelable(true)
	    	.setPositiveButton("Цэвэрлэх", new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					// On a match it clears every preference, including the stored identifiers and
					// the demo counter, then the database, then on API 19 and up the whole app
					// data, and finally restarts this screen.
					if(input.getText().toString().equals("BTGT")){
						Toast.makeText(myContext, R.string.myall_db_cleated, Toast.LENGTH_LONG).show();
						LoginActivity.this.getSharedPreferences("navigator_preferences", 0).edit().clear().commit();
						
				    	db.clearAllDB();						

						if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
						    ActivityManager myActivityManager = (ActivityManager) myContext.getSystemService(ACTIVITY_SERVICE);
						    myActivityManager.clearApplicationUserData(); // note: it has a return value!
						}
						LoginActivity.this.finish();
						startActivity(LoginActivity.this.getIntent());
						
					}else{
						Toast.makeText(myContext, R.string.login_clearDB_error, Toast.LENGTH_LONG).show();
					}
					// Closes the dialog after either outcome.
					dialog.cancel();
				}
			}).setNegativeButton("Болих", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();										
				}
			});
        AlertDialog alert2=alert.create();
        alert2.show();
	}
	
	public void showImeiDialog(final View view){
		Intent i=new Intent(this,activity_register.class);
		startActivity(i);
		
	}
	
	@TargetApi(23)
	private  void requestAllPremissionCheck() { // Android 6.0 runtime permissions are checked and requested here
		// Below API 23, permissions are granted at install, so the identifiers are read straight
		// away.
		int m = Build.VERSION.SDK_INT;
		Log.d("dev log","requestAllPremissionCheck : m=23 SDK_INT "+m);   
		  
        if (m >= 23) {
        	Log.d("dev log","requestAllPremissionCheck m= sdk");
	       	 // If any one of the six permissions is missing, all six are requested together under
	       	 // code 10, and the answer arrives in onRequestPermissionsResult.
	       	 if(this.checkSelfPermission(Manifest.permission.INTERNET)!=PackageManager.PERMISSION_GRANTED
	       			 ||this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED
	       			 ||this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
	       			 ||this.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)!= PackageManager.PERMISSION_GRANTED
	       			 ||this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED
	       			 ||this.checkSelfPermission(Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED){
	       		 	
	        	 Log.d("dev log","requestAllPremissionCheck requestPermissions open dialogs");
	       		 this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.SEND_SMS,
	       				Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,
	       				Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.INTERNET}
					, 10); 			       		 		       		 
	       }else { // all already granted: carry on as the granted request does
	    	   this.onRequestPermissionsResult(10, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
	       }
        }else {	        	   
       	   // Same steps as the granted branch of onRequestPermissionsResult.
       	   this.myANDROID=StaticLib.getAndroiId(myContext);
       	   this.myIMEI=StaticLib.getImei(myContext);
          	SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", 0).edit();  
	           editor.putString("device_myImei", this.myIMEI);
	           editor.putString("device_androidID", this.myANDROID);
	           editor.commit();
	           this.update_text();
         }
	}
	/**
	 * Loads the banner image from its remote URL through ImageLoader into the banner view.
	 */
	public void updateBanner(Banners bn) {
        ImageView image = (ImageView) this.findViewById(R.id.imageViewBanner);     
        imageLoader.DisplayImage(bn.get_remote_url(),image);      
    }
	/**
	 * Asks the server for this device's registration. It is started by getPassword, which shows
	 * the progress dialog that both listeners dismiss.
	 */
	private void getPassword_fromServer(){
    	String req_url="https://www.tracker.example/phone.php/pass";

    	Log.d("get password requist",req_url);
    	
    	if(queue == null) queue = Volley.newRequestQueue(getApplicationContext());
    	HashMap<String,String> params=new HashMap<String,String>();
    	
    	CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,req_url,this.myIMEI,this.myANDROID,params,
					new Response.Listener<JSONArray>() { 
					    @Override
					    public void onResponse(JSONArray response) {
					    	LoginActivity.this.stopPD();
					    			    	
					    	Log.d("Data",response.toString());
					        try {
					        	// Only the first array element is read. success 1 with error 0
					        	// means registered, and error -11 has its own message. Anything
					        	// else, a missing key or an empty array gives the generic error.
					        	JSONObject objResp = response.getJSONObject(0);					           
					            int success=objResp.getInt("success");
					            int error_type=objResp.getInt("error");
					            
					            if(success==1 && error_type==0){
					            	SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", 0).edit();  
					            	
					            	String username=objResp.getString("display_name");
					            	String password=objResp.getString("pass");
					            	String company_logo=objResp.getString("company_logo");
					            	
					            	editor.putString("username", username);           	                
					                editor.putString("password", password);
					                editor.putString("company_logo", company_logo);
					                
					                // Leaving demo mode here lets the next login go straight to
					                // MainActivity without spending a demo open.
					                LoginActivity.this.demoMode=false;
					                
					                editor.commit();
					                Log.d("NAMEPAS",username);
					                
					                // Updates the views directly instead of rerunning update_text,
					                // matching its registered branch.
					                LoginActivity.this.txt_registration.setText(username);
					                LoginActivity.this.txt_registration.setTextColor(LoginActivity.this.getResources().getColor(R.color.Black));
					                LoginActivity.this.btn_login.setEnabled(true);
					                LoginActivity.this.txtRegisterInfo.setText(R.string.reg_enter);
					                LoginActivity.this.updateLogo(company_logo);
					                Toast.makeText(LoginActivity.this.myContext, R.string.imei_successful_registered, Toast.LENGTH_SHORT).show();
					                
					            }else if (error_type == -11){
					            	Toast.makeText(LoginActivity.this.myContext, R.string.imei_register_error11, Toast.LENGTH_SHORT).show();
					            
					            }else {
					            	Toast.makeText(LoginActivity.this.myContext, R.string.imei_register_error, Toast.LENGTH_SHORT).show();
					            }
					            
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this.myContext, R.string.imei_register_error, Toast.LENGTH_SHORT).show();
							}
					   
					    }
					}, new Response.ErrorListener() {				   
					    public void onErrorResponse(VolleyError error) {
					    	Log.d("volley Error", error.toString());
					    	LoginActivity.this.stopPD();					    	
					    }
					}) ;		
		queue.add(jsonObjReq);
    	
    }
	
	public void updateLogo(String logo) {
        ImageView image = (ImageView) this.findViewById(R.id.MyLogo);
        // The logo filename is appended to a fixed icons path, e.g. "a.png" gives
        // .../manager_icons/a.png.
        String imgUrl="http://www.tracker.example/assets/manager_icons/"+logo;
        imageLoader.DisplayImage(imgUrl,image);      
    }
	
	private void startPD() {
		String text_str=this.getString(R.string.get_password_request);
		// Not cancelable, so the dialog stays until stopPD is called from a response or error
		// listener.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(text_str);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}
	private void stopPD(){
		// The null check lets any listener call this when no dialog is showing, and clearing the
		// field makes a second call do nothing. Failures while dismissing are ignored.
		if (this.pDialog != null) {
			try {
				this.pDialog.dismiss();
				this.pDialog=null;
			} catch (Exception ex) {
				
			}
		}
	}
	
	public void getPassword(View view){
		// Without a connection, no dialog is shown and no request is sent.
		if(StaticLib.isConnectedToInternet(this)){
			this.startPD();
			this.getPassword_fromServer();
		}else{
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
		}
	}
	private void getLoginBanner_fromServer(){
		
		// Coordinates are kept as longs scaled by one million, e.g. 47918000 becomes 47.918. With
		// none stored, both are sent as 0.0.
		double lng = this.sharedPrefs.getLong("current_lng", 0);
		lng = lng/1E6;
		
		double lat = this.sharedPrefs.getLong("current_lat", 0);
		lat = lat/1E6;
		
		String req_url="https://www.tracker.example/phone.php/nv_banner";
    	

    	Log.d("get password requist",req_url);
    	
    	if(queue == null) queue = Volley.newRequestQueue(getApplicationContext());
    	HashMap<String,String> params=new HashMap<String,String>();
    	
    	params.put("lat",""+lat);
    	params.put("lng", ""+lng);
    	
    	CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,req_url,this.myIMEI,this.myANDROID,params,
					new Response.Listener<JSONArray>() { 
					    @Override
					    public void onResponse(JSONArray response) {
					    	LoginActivity.this.stopPD();					    	
					    	Log.d("Data",response.toString());
					    	List<Banners> aList = new ArrayList<Banners>();        
				        	
					        try {
					        	// Each element needs id, remote_url, filename, info, phone and
					        	// duration. One bad element throws, and then nothing from this
					        	// response is saved.
					        	for (int i=0;i<response.length();i++){
					        		JSONObject item = response.getJSONObject(i);					           
					        		
					        		Banners bn=new Banners(item.getInt("id"), item.getString("remote_url"), 
					        				item.getString("filename"), item.getString("info"),
					        				item.getString("phone"),  item.getInt("duration"));
					    			
					        		aList.add(bn);
					        	}
					        						            
					            // An empty response keeps the cached banners; otherwise the table
					            // is emptied and refilled. mediaList is not touched here, so the
					            // rotation picks up the new rows at its next reload.
					            if (aList.size()>0){
					            	LoginActivity.this.db.truncate("banners");
					            	LoginActivity.this.db.addBanners(aList);
					            }
					            
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this.myContext, R.string.imei_register_error, Toast.LENGTH_SHORT).show();
							}					   
					    }
					}, new Response.ErrorListener() {				   
					    public void onErrorResponse(VolleyError error) {
					    	Log.d("volley Error", error.toString());
					    	LoginActivity.this.stopPD();
					    }
					}) ;
			
		queue.add(jsonObjReq);
    	
    }
	/**
	 * Click handler for the login button.
	 */
	public void actionLogin(View v){
		this.showMainActivity();
	}
		
	
	public void showMainActivity(){
		// In demo mode each open writes the counter minus one, and the toast shows the value
		// before that, e.g. a stored 3 writes 2 and the toast says 3. At 0 the start is refused.
		if(this.demoMode){
			int demoOpenCount=sharedPrefs.getInt("app_demo_open", 10);
        	if (demoOpenCount>0){
        		SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", 0).edit();  
    	        editor.putInt("app_demo_open", demoOpenCount-1);
    	        editor.commit();   	        
    	        Toast.makeText(myContext,"Танд туршилтын "+demoOpenCount+" эрх үлдлээ.", Toast.LENGTH_LONG).show();
    	       
    	        Intent i=new Intent(this,MainActivity.class);
    			startActivity(i);
    			
        	}else{ 
        		Toast.makeText(myContext,R.string.demo_open_limited, Toast.LENGTH_LONG).show();        		
        	}
		}else {
			Intent i=new Intent(this,MainActivity.class);
			startActivity(i);
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
		
		// handlerBanner stays null until update_text has run, so no rotation starts before the
		// identifiers are known.
		if(handlerBanner!=null){
			this.handlerBanner.removeCallbacks(this.bannerChanger); // a pause without a stop left it running
			this.handlerBanner.post(this.bannerChanger);
		}
			     
        
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Stops the rotation; onResume starts it again.
		this.exitBR();
	}
	
	private void exitBR(){
		try{
			if(handlerBanner!=null){
				this.handlerBanner.removeCallbacks(bannerChanger);
			}
    	}
    	catch(Exception e){
    		
    	} 
	}
	// Shows the banners in turn and reloads the list from the database after the last one.
	Runnable bannerChanger = new Runnable() {
        @Override
        public void run() {
        	// Shows the banner at next, then waits for its duration in seconds, e.g. a duration of
        	// 5 gives 5000 ms. With no banners it waits 3000 ms.
        	int change_pos=next;
        	long delay=3000;
        	Log.d("banner log","change banner running... 3000 size :"+mediaList.size());
        	if (mediaList.size()>0){
        		updateBanner(mediaList.get(change_pos));
        		next++;
        		delay =mediaList.get(change_pos).get_duration()*1000;
        	}
        	// After the last banner, or at once when the list is empty, the index resets and the
        	// list is reloaded from the database.
        	if(next>=mediaList.size()) {
        		next=0;
        		mediaList = LoginActivity.this.db.getAllBanners();
        	}
        	// Reposts itself, so the loop keeps running until removeCallbacks is called in
        	// onResume or exitBR.
        	handlerBanner.postDelayed(this, delay);
        }
    };
  
    
    
    private boolean isMainServiceRunning(String serviceName)  {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try{
        	// Integer.MAX_VALUE asks for every running service. Any failure is logged and treated
        	// as not running, which leads update_text to start the service.
        	for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                String classname = service.service.getClassName();
                if (classname.equals("mn.btgt.navigator."+serviceName)) {       
                	Log.d("dev log", "myLocation found :"+classname); 
                    return true;
                }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
        return false;      
    }
 
}
