/*
 * Counts broadcast messages that arrive as a "message" string extra, tallies each recognised
 * message text in its own counter, and appends every message to a scrolling on-screen console. All
 * state lives in static fields, so the public static receiver can count and log whether or not the
 * screen is open. onCreate binds the views into those static fields and raises the flag that lets
 * the receiver refresh them. updateUIInfo copies the counters and console text into the views, and
 * writeToTVConsole appends a numbered entry. The clear buttons reset counters or replace the
 * console text, then refresh.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvaza.R;
import com.dorvaza.application.ISimpleApplication;

public class StatsLoggerActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "MainActivity";

	/**
	 * Static so the static receiver and updateUIInfo can reach them; they are only assigned in
	 * onCreate, so updateUIInfo must not run before then, which UI_initiate_flag guards.
	 */
	private static TextView TvConnectionState, TvDeviceID , TvBroadcastRecived1 ,
	         TvBroadcastRecived2, TvIOExceptionCount , TvConnectionFialedCount ;

	private static TextView TvConsole;
	private static BroadcastStats mBroadcastStats;
	private static String deviceIDString = "Not Avaiable";
	/**
	 * Accumulated console text; each message appends a line, and it keeps growing until the
	 * clear-console button replaces it.
	 */
	private static String TvConsoleString =  "APP START:" ;
	/**
	 * Set true in onCreate once the views are bound; until then the receiver still counts and logs
	 * but skips the view refresh.
	 */
	private static boolean UI_initiate_flag = false;
	/**
	 * Index of the next console entry; clearing the console does not reset it, so numbering
	 * continues after a clear.
	 */
	private static  int TvConsoleLogCount = 0;
	private Button BtnConnect, BtnDisconnect , BtnClearStats, BtnClearConsole;
	private static String connectionState = "DISCONNECTED";
	private static int connectionfailedCount = 0;
	private static int broadCastReceivedOneCount = 0;
	private static int broadCastReceivedTwoCount = 0;
	private static int IOExceptionCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.statslogger);

		TvConnectionState = (TextView) findViewById(R.id.TvConnectionState);
		TvDeviceID = (TextView) findViewById(R.id.TvDeviceID);
		TvBroadcastRecived1 = (TextView) findViewById(R.id.TvBroadcastRecived1);
		TvBroadcastRecived2 = (TextView) findViewById(R.id.TvBroadcastRecived2);
		TvIOExceptionCount = (TextView) findViewById(R.id.TvIOExceptionCount);
		TvConnectionFialedCount = (TextView) findViewById(R.id.TvConnectionFialedCount);
		TvConsole = (TextView) findViewById(R.id.TVConsole);
		// Lets the console scroll once the appended log outgrows the view's height.
		TvConsole.setMovementMethod(new ScrollingMovementMethod());
		BtnConnect = (Button) findViewById(R.id.BtnConnect);
		BtnConnect.setOnClickListener(this);

		BtnDisconnect = (Button) findViewById(R.id.BtnDisconnect);
		BtnDisconnect.setOnClickListener(this);

		BtnClearStats = (Button) findViewById(R.id.BtnClearStats);
		BtnClearStats.setOnClickListener(this);

		BtnClearConsole = (Button) findViewById(R.id.BtnClearConsole);
		BtnClearConsole.setOnClickListener(this);

		// From here on the receiver refreshes the views itself; this first refresh shows counts
		// and log entries gathered before the screen opened.
		UI_initiate_flag  = true ;
		updateUIInfo();
	}

	/**
	 * One counter per recognised message text; the fields are static, so resetStats on any
	 * instance clears the shared values.
	 */
	private static class BroadcastStats{

		static int ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED                   = 0;
		static int ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED                = 0;
		static int ACTION_STATE_CHANGED_STATE_ON                                    = 0;
		static int ACTION_STATE_CHANGED_STATE_OFF                                   = 0;
		static int ACTION_STATE_CHANGED_STATE_TURNING_OFF                            = 0;
		static int ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_DISCONNECTED           = 0;
		static int ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_CONNECTED               = 0;
		static int ACTION_ACL_CONNECTED		                                        = 0;
		static int ACTION_ACL_DISCONNECTED		                                    = 0;
		static int ACTION_RESULT_BLUETOOTH_SERVICE_START                             = 0;
		static int ACTION_RESULT_BLUETOOTH_SERVICE_STOP                              = 0;

		public void resetStats()
		{
			//clear all counters			
			ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED                   = 0;
			ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED                = 0;
			ACTION_STATE_CHANGED_STATE_ON                                    = 0;
			ACTION_STATE_CHANGED_STATE_OFF                                   = 0;
			ACTION_STATE_CHANGED_STATE_TURNING_OFF                            = 0;
			ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_DISCONNECTED           = 0;
			ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_CONNECTED               = 0;
			ACTION_ACL_CONNECTED		                                        = 0;
			ACTION_ACL_DISCONNECTED		                                    = 0;
			ACTION_RESULT_BLUETOOTH_SERVICE_START                             = 0;
			ACTION_RESULT_BLUETOOTH_SERVICE_STOP                              = 0;
		}
	}

	/**
	 * Matches the message text exactly with equals; an unrecognised text bumps no category counter
	 * but is still totalled and logged, while a null message is only written to Log.d.
	 */
	public static BroadcastReceiver UIBroadcastReceiver = new BroadcastReceiver()  {
		public void onReceive(Context context, Intent intent) {

			String message = intent.getExtras().getString("message");
			Log.d(ISimpleApplication.TAG, "message "+ message);
			if(message !=null)
			{
				if (message.equals("ACTION_CONNECTION_STATE_CHANGED:STATE_CONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_CONNECTION_STATE_CHANGED_STATE_CONNECTED ++;
				}  else if (message.equals("ACTION_CONNECTION_STATE_CHANGED:STATE_DISCONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_CONNECTION_STATE_CHANGED_STATE_DISCONNECTED ++;										

				} else if (message.equals("ACTION_STATE_CHANGED:STATE_ON")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_STATE_CHANGED_STATE_ON ++;										

				} else if (message.equals("ACTION_STATE_CHANGED:STATE_OFF")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_STATE_CHANGED_STATE_OFF ++;										

				} else if (message.equals("ACTION_STATE_CHANGED:STATE_TURNING_OFF")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_STATE_CHANGED_STATE_TURNING_OFF ++;										

				} else if (message.equals("ACTION_HEADSET_STATE_CHANGED:HEADSET_STATE_DISCONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_DISCONNECTED ++;										

				} else if (message.equals("ACTION_HEADSET_STATE_CHANGED:HEADSET_STATE_CONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_HEADSET_STATE_CHANGED_HEADSET_STATE_CONNECTED ++;										

				} else if (message.equals("ACTION_ACL_CONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_ACL_CONNECTED ++;										

				} else if (message.equals("ACTION_ACL_DISCONNECTED")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_ACL_DISCONNECTED ++;										

				} else if (message.equals("ACTION_RESULT_BLUETOOTH_SERVICE_START")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_RESULT_BLUETOOTH_SERVICE_START ++;										

				}  else if (message.equals("ACTION_RESULT_BLUETOOTH_SERVICE_STOP")) {
					//Increment the counter for this category.
					BroadcastStats.ACTION_RESULT_BLUETOOTH_SERVICE_STOP ++;										
				}
				// Counts every non-null message, recognised or not; for example
				// "ACTION_ACL_CONNECTED" twice and then "X" leave ACTION_ACL_CONNECTED at 2 and
				// this total at 3.
				broadCastReceivedOneCount++;
				// Appended before the refresh below so the new entry shows in the same update.
				writeToTVConsole(message); 
				
				if(UI_initiate_flag){
				    updateUIInfo();
				}
			}
		}
	};	

    private static void updateUIInfo() {
    	
    	// Passing offset 0 and the full length displays the whole string.
    	TvConnectionState.setText(connectionState.toCharArray(),0,connectionState.length());	
    	TvDeviceID.setText(deviceIDString.toCharArray(),0,connectionState.length());	
    	
    	// For example, a count of 5 shows "T1 Bcast cnt:5".
    	String str = "T1 Bcast cnt:" +  Integer.toString(broadCastReceivedOneCount);   	
        TvBroadcastRecived1.setText(str.toCharArray(),0,str.length());	
    	
    	str = "T2 Bcast cnt:" +  Integer.toString(broadCastReceivedTwoCount);   	
        TvBroadcastRecived2.setText(str.toCharArray(),0,str.length());	
      
    	str = "IOEx cnt:" +  Integer.toString(IOExceptionCount);   	
        TvIOExceptionCount.setText(str.toCharArray(),0,str.length());	
    	
    	str = "Cnnect Fail cnt:" +  Integer.toString(connectionfailedCount);
        TvConnectionFialedCount.setText(str.toCharArray(),0,str.length());	
        
 	    // Redraws the entire accumulated console text on every call, not just the newest entry.
 	    TvConsole.setText(TvConsoleString.toCharArray(), 0, TvConsoleString.length());
        

	}

	private static void writeToTVConsole( String strLog) 
    {
    	
    	// For example, the first message after start turns the text into "APP START:\nLog[0]:
    	// ACTION_ACL_CONNECTED".
    	TvConsoleString =  TvConsoleString + "\nLog[" + Integer.toString(TvConsoleLogCount) + "]: " + strLog;      
		TvConsoleLogCount++;
		 
    }

	/**
	 * Zeroes only the four counters shown on screen; the BroadcastStats category counters and the
	 * console text stay as they are.
	 */
	private void resetUIStats() {
		broadCastReceivedOneCount = 0;
		broadCastReceivedTwoCount = 0;
		IOExceptionCount = 0;
		connectionfailedCount = 0;

		updateUIInfo();
	}


	@Override
	public void onClick(View v) {

		// Ids other than the two clear buttons match no case, so those clicks change nothing.
		switch (v.getId()) 
		{
		case R.id.BtnClearStats:
			resetUIStats();
			break;

		case R.id.BtnClearConsole:
			// Replaces the whole log with a marker; later entries are appended after it, numbered
			// from the current TvConsoleLogCount.
			TvConsoleString = "CLEARED";
			updateUIInfo();
			break;
		}
	}
}
