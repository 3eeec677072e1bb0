/*
 * Shows the app version, then after two seconds opens the main tabs if the user has accepted the
 * EULA, or the EULA screen otherwise. Acceptance is a boolean "accept" in the default shared
 * preferences. It is written only when the EULA screen returns RESULT_OK, so any other result
 * leaves the splash open and the EULA is shown again on the next start. A helper reads a text
 * asset into one string.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.dorvaza.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class SplashScreenActivity extends Activity  {
    
	TextView verId;
	
   
	public static  SharedPreferences pwdpref;
	public static LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> hmJobjRet;
	public static LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> adcValHm;
	ArrayList<LinkedHashMap<String, LinkedHashMap<String, String>>> arrNew;
	private final Handler handler = new Handler();
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        initializeViews();
        Log.d("SplashScreen", "in onCreate method of SplashScreen class.");
        
        try {
            
            String verName =" "+ this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            verId.setText(getResources().getString(R.string.version) + verName);
              
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag",e.getMessage());
        }
   
		
		 // Delay in milliseconds before the acceptance check runs.
		 int SPLASH_TIME_OUT = 2000;
	    handler.postDelayed(new Runnable() {
	    	
            public void run() {
                // Also stores the preferences in the static pwdpref, which onActivityResult uses
                // later; that result can only arrive after this runnable has started the EULA
                // screen.
                pwdpref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean isaccept =  pwdpref.getBoolean("accept", false);
                Log.d("Splash", String.valueOf(isaccept == false ? "false" : "true"));
                if(!isaccept){
                	Log.d("Splash", "Launch EulaScreen");
            		// Started for a result with request code 1, so the splash stays underneath to
            		// receive it.
            		startActivityForResult(new Intent(SplashScreenActivity.this,EulaScreenActivity.class),1);
            		
                }else{
                	Log.d("Splash", "Launch Main");
                	startActivity(new Intent(SplashScreenActivity.this, MainTabActivity.class));
                	// Finished so that back from the main tabs does not return to the splash.
                	finish();
                }
                
            }
   },  SPLASH_TIME_OUT);
		
		
	}
		
	
       @Override
       public synchronized void  onResume(){  
          super.onResume();
         
    }

    @Override
    protected void onDestroy() {
        // A splash left or recreated during the delay opens nothing; a new one posts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
  

    private void initializeViews(){
    	  verId = (TextView)findViewById(R.id.versionId);
    	
    }
    
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any OK result counts as acceptance; other results leave the preference unset and the
    	// splash on screen.
    	if (resultCode == RESULT_OK) {
    	    Log.d("RESULT_OK", "RESULT_OK");
    		SharedPreferences.Editor e = pwdpref.edit();
    		e.putBoolean("accept", true);
    		e.commit();
    		startActivity(new Intent(SplashScreenActivity.this, MainTabActivity.class));
    		finish();
    	}
    }
    
    /**
     * Reads the named asset line by line into one string with the line breaks dropped, using an
     * 8192-character buffer. If opening or reading fails, the error is printed and whatever was
     * read so far is returned, which is an empty string if nothing was read.
     */
    public String readJSON(String name) throws JSONException {
        String storageStr = null;
        StringBuffer buffer = new StringBuffer();
        String line = new String();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(this.getAssets().open(name)),8192);
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
          // Closes the reader even after a read failure; the reader stays null if the asset never
          // opened.
          try {
              if (reader != null) {
                  reader.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
        }
        
        storageStr = buffer.toString();
        Log.e("JSON DATA IS ", storageStr);
        return storageStr;
    }
}
