/*
 * Collects a full name and phone number, then posts them with the device identifiers held in the
 * shared preferences file to a registration endpoint through a shared Volley queue. onCreate
 * refills the fields from earlier input and shows the identifiers in a text block that shareMe can
 * send. It closes the screen at once if the stored IMEI is not numeric or has 10 characters or
 * fewer. sendMe disables its button while a request is pending. The response and error callbacks
 * hide the progress dialog and re-enable the send button unless the server reports success 1.
 */
package mn.btgt.navigator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import mn.btgt.navigator.library.CustomRequest;
import mn.btgt.navigator.library.StaticLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_register extends Activity {
	private ProgressDialog pDialog;
	private Context myContext;
	private SharedPreferences sPref;
	private String myIMEI;
	private String myANDROID;
	private String infoMsg;	
	/**
	 * Static, so instances of this screen share one queue; it is created on the first request.
	 */
	private static RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_register);
	    sPref = getSharedPreferences("navigator_preferences", MODE_PRIVATE);
	    myContext = getApplicationContext();
	    EditText  fullname = (EditText)findViewById(R.id.fullname);
	    EditText  myphone = (EditText)findViewById(R.id.myphone);
	
	    myIMEI = sPref.getString("device_myImei", "");
	    myANDROID = sPref.getString("device_androidID", "");
	    
	    fullname.setText(sPref.getString("fullname", ""));
	    myphone.setText(sPref.getString("myphone", ""));
	    
		infoMsg = "App: navigator\n"+"Ver: "+StaticLib.appV+"\n"+"Imei: "+myIMEI+"\n"+"AndroidId: "+myANDROID;
		TextView imeiInfo = (TextView)findViewById(R.id.imeiInfo);
		imeiInfo.setText(infoMsg);
		// An IMEI of 10 digits or fewer, including an empty one, closes the screen before anything
		// can be sent.
		if(!StaticLib.isNumber(myIMEI) || myIMEI.length() <= 10){
			Toast.makeText(myContext, R.string.imei_read_error, Toast.LENGTH_SHORT).show();
			finish();
		}	    	
	}
	public void closeMe(View view){
		finish();
	}

	public void sendMe(View view){
		// The button stays disabled only when a request is sent; each validation or connectivity
		// failure below re-enables it.
		view.setEnabled(false);
		EditText  fullname = (EditText)findViewById(R.id.fullname);
	    EditText  myphone = (EditText)findViewById(R.id.myphone);
		String name = fullname.getText().toString().trim();
		String phone = myphone.getText().toString().trim();
		// After trimming, the name needs at least 6 characters and the phone at least 8, so "Bat"
		// or "9911" is rejected.
		if(name.length() > 5 && phone.length() > 7){
			// Input is saved before the connectivity check, so onCreate can refill it even if no
			// request goes out.
			SharedPreferences.Editor editor = getSharedPreferences("navigator_preferences", MODE_PRIVATE).edit();
			editor.putString("fullname", name);editor.putString("myphone", phone);
			editor.commit();
			if(StaticLib.isConnectedToInternet(myContext)){
				startPD();
				getPassword_fromServer(name,phone);
			}else{
				view.setEnabled(true);
				Toast.makeText(myContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(myContext, R.string.medeelel_dutuu, Toast.LENGTH_SHORT).show();
			view.setEnabled(true);
		}

	}

	public void shareMe(View view){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, infoMsg);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "App info");
		startActivity(Intent.createChooser(shareIntent, "Share..."));
	}
	
	private void getPassword_fromServer(String fullname,String userPhone){
		String url = "https://www.navigator.example/phone.php/navi_request";
		Log.d("get password requist",url);
		if(requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
		HashMap<String, String> params = new HashMap<String, String>();	
		params.put("fullname", fullname);
	 	params.put("phone", userPhone);
	 	params.put("dev_imei", myIMEI);
	 	params.put("dev_android", myANDROID);
		CustomRequest jsObjRequest = new CustomRequest(
				Request.Method.POST,url, "1",
				myANDROID, params, new Response.Listener<JSONArray>() {
		        @Override
		        public void onResponse(JSONArray response) {
		        	stopPD();
		        	Log.d("Data",response.toString());
		    		try{
		    			// Only the first array element is read; an empty array or a missing
		    			// success or msg key throws into the JSONException branch.
		    			JSONObject jObj = response.getJSONObject(0);
		    			// On success the button stays disabled, so the form is not sent again from
		    			// this screen.
		    			if(jObj.getInt("success") != 1) findViewById(R.id.btn_send).setEnabled(true);
		    			String msg = jObj.getString("msg");
		    			Toast.makeText(myContext, msg, Toast.LENGTH_SHORT).show();
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    			Toast.makeText(myContext, R.string.imei_register_error, Toast.LENGTH_SHORT).show();
		    			findViewById(R.id.btn_send).setEnabled(true);
		    		}
		        }
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// On a network or server error the dialog is closed and the user can retry
		        	// with the re-enabled button.
		        	Log.d("volley Error",error.toString());
		        	stopPD();
		        	Toast.makeText(myContext, R.string.imei_register_error, Toast.LENGTH_SHORT).show();
		        	findViewById(R.id.btn_send).setEnabled(true);
		        }
		    });
		requestQueue.add(jsObjRequest);
	}

	private void startPD(){
		String pdmessage_get_password_request = this.getString(R.string.get_password_request);
	    pDialog = new ProgressDialog(this);
	    pDialog.setMessage(pdmessage_get_password_request);
	    pDialog.setIndeterminate(false);    
	    pDialog.setCancelable(false);
	    pDialog.show();
	}

	private void stopPD(){
		// The null check and reset make repeat calls harmless; an exception from dismiss is
		// ignored.
		if(pDialog != null){
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {}
	    }
	}		
}
