/*
 * Listens for Bluetooth system broadcasts and keeps a Bluetooth chat service in step with the
 * link: each known broadcast is first mirrored to a stats logger as a
 * "TO_STATS_LOGGER_ACTIVITY_BROADCAST" intent, then a connect starts BluetoothChatService and a
 * disconnect stops it, and an adapter that is off tears everything down. The static mbrHandler
 * handles messages from the connection and runs a request chain: on connect it asks for the name,
 * and each reply is stored in HomeScreenActivity's static fields and triggers the next request
 * (name, FM, hardware version, software version, serial number). After the serial number arrives
 * it sends a local "bluetooth_device_initialized" broadcast. Both parts share static state, and
 * the handler's toast relies on tempContext, which only onReceive sets.
 */
package com.dorvaza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvaza.activity.HomeScreenActivity;
import com.dorvaza.activity.ScanScreenActivity;
import com.dorvaza.application.ISimpleApplication;
import com.dorvaza.protocol.ProtocolList;

public class MyBroadcastReceiver extends BroadcastReceiver {

	private Context mContext ;
	/**
	 * Notification ID that is cancelled when the adapter is found off.
	 */
	public static final int InSeamNotificationId = 2201;
	/**
	 * Static, so it is fetched lazily once and reused by later receiver instances.
	 */
	public static NotificationManager notificationManager;
	public static Notification notification;
	private static PendingIntent pendingIntent;
	private static BluetoothAdapter btAdapter;
	/**
	 * SDK level, re-read on every broadcast, that chooses between the legacy headset path and the
	 * adapter connection path.
	 */
	public static int OS_Version ;
	/**
	 * D turns on the verbose logs; OLD is not read in this class.
	 */
	private static final boolean D = true, OLD = true;
    /**
     * Raw action and extra strings of the legacy headset broadcast, used on pre-Honeycomb devices
     * and for logging.
     */
    private static final String ACTION_BT_HEADSET_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
    private static final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";

    /**
     * Compared with the legacy headset extra; since 0 is also the default, an intent without the
     * extra counts as disconnected.
     */
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTED = 0;
    
    /**
     * Static copy of the last broadcast's context, so the static handler can show toasts and the
     * teardown can reach the notification service.
     */
    private static Context tempContext;

	// Handles state and data messages from the Bluetooth connection
	public static final Handler mbrHandler = new Handler(new Handler.Callback() {
		// Returns true on every path, so the Handler never falls back to its own handleMessage.
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(ISimpleApplication.TAG, "in mbrhandler method");
			switch (msg.what) {
				case HomeScreenActivity.MESSAGE_STATE_CHANGE:
					Log.i(ISimpleApplication.TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					switch (msg.arg1) {
						case ScanScreenActivity.STATE_CONNECTED:
							Log.i(ISimpleApplication.TAG, "Message connected: " + msg.arg1);
							// A successful connect starts the read chain by asking the device for
							// its name.
							HomeScreenActivity.sendMessage("NAMEREAD", ProtocolList.NAMEREAD);
							break;
						case ScanScreenActivity.STATE_CONNECTING:
							Log.i(ISimpleApplication.TAG, "Message connecting: " + msg.arg1);
							break;
					}
					break;
				case HomeScreenActivity.MESSAGE_WRITE:
					Log.i(ISimpleApplication.TAG, "message write: " + msg.arg1);
					break;
				case HomeScreenActivity.MESSAGE_READ:
					Log.i(ISimpleApplication.TAG, "Message read: " + msg.arg1);
					// The raw bytes and the length in arg1 are split into strings: element 0 is
					// the command code as decimal text and element 1 is the payload. Code text
					// that is not numeric or lies outside -128..127 makes Byte.parseByte throw,
					// and so does a missing payload element for the cases that read it. Both are
					// caught below, and codes that no case matches are ignored.
					String[] parsedFrame = HomeScreenActivity.parseFrame((byte[]) msg.obj, msg.arg1);

					try {
						switch (Byte.parseByte(parsedFrame[0])) {
							case ProtocolList.ERROR: // error response
								
								Log.v(ISimpleApplication.TAG, "ERROR");
								// resend the last message
								HomeScreenActivity.sendMessage(HomeScreenActivity.lastSentMsg, HomeScreenActivity.lastSentId);
								 
								break;
							
							case ProtocolList.ACK: // ack
								Log.v(ISimpleApplication.TAG, "ACK");
								Log.v(ISimpleApplication.TAG, "ACK MyBroad---" + parsedFrame[1]);
								break;
							case ProtocolList.SET_NAME: // set name
								Log.v(ISimpleApplication.TAG, "SET_NAME");
								// The name is stored before the UI runnable is posted, so the
								// runnable sees the new value.
								HomeScreenActivity.mConnectedDeviceName = parsedFrame[1];
								// new Handler() binds to the looper of the thread running this
								// callback, so the runnable runs after this message has been
								// handled.
								new Handler().post(ScanScreenActivity.namerunnable);
								updateSettingsUI();

								break;
							case ProtocolList.FM_SET: // FM set confirmation
								Log.v(ISimpleApplication.TAG, "FM_SET");
								// Needs onReceive to have run in this process so that tempContext
								// is set.
								Toast.makeText(tempContext, "FM_SET_MSG", Toast.LENGTH_SHORT).show();
								// Confirms the FM set back to the device with an ACK command.
								HomeScreenActivity.sendMessage("FM_SET_MSG", ProtocolList.ACK);
                                break;
                                
							case ProtocolList.NAMEREAD: // name read confirmation
								Log.v(ISimpleApplication.TAG, "NAMEREAD :" + parsedFrame[1]);
								HomeScreenActivity.mConnectedDeviceName = parsedFrame[1];
								// Step two of the chain: once the name is known, request the FM
								// value.
								HomeScreenActivity.sendMessage("FMREAD", ProtocolList.FMRead);
								break;
							case ProtocolList.FMRead: // FM read confirmation
								Log.v(ISimpleApplication.TAG, "FM READ---" + parsedFrame[1]);
								String fmFrequencyStr = parsedFrame[1];
								Log.v(ISimpleApplication.TAG, "FM READ in Str " + fmFrequencyStr);
								// If parsing fails here, the catch below skips the HW_VERSION
								// request, so the chain stops at this step.
								int fmFrequency = Integer.valueOf(fmFrequencyStr, 10);
								Log.v(ISimpleApplication.TAG, "FM in INT fm1: " + fmFrequency);
								// From 1100 up the major value drops the last two digits, e.g.
								// 10150 gives major 101, minor 5. Below 1100 it drops the last one,
								// e.g. 1015 gives 101 and 5. A non-numeric string throws and is only
								// logged.
								if (fmFrequency >= 1100) {
									HomeScreenActivity.fmMajorValue = fmFrequency / 100;
									HomeScreenActivity.fmMinorValue = (fmFrequency / 10) % 10;
								} else {
									HomeScreenActivity.fmMajorValue = fmFrequency / 10;
									HomeScreenActivity.fmMinorValue = fmFrequency % 10;
								}
								Log.v(ISimpleApplication.TAG, "FM MAJOR IS :" + HomeScreenActivity.fmMajorValue + "\n MINOR IS :" + HomeScreenActivity.fmMinorValue);
								// Step three of the chain: request the hardware version.
								HomeScreenActivity.sendMessage("HW_VERSION", ProtocolList.HW_VERSION);
								break;
							case ProtocolList.LEARNING_MODE:
								// Learning mode reads no payload and only posts the screen's
								// runnable.
								new Handler().post(ScanScreenActivity.LModerunnable);
								break;
							case ProtocolList.HW_VERSION: // hardware version confirmation
								Log.v(ISimpleApplication.TAG, "HW_VERSION :" + parsedFrame[1]);
								HomeScreenActivity.HW_VERSION = parsedFrame[1];
								// Step four of the chain: request the software version.
								HomeScreenActivity.sendMessage("SW_VERSION", ProtocolList.SW_VERSION);
								break;
							case ProtocolList.SW_VERSION: // software version confirmation
								Log.v(ISimpleApplication.TAG, "SW_VERSION :" + parsedFrame[1]);
								HomeScreenActivity.SW_VERSION = parsedFrame[1];
								// Step five of the chain: request the serial number.
								HomeScreenActivity.sendMessage("SERIAL_NO", ProtocolList.SERIAL_NO);
								break;
							case ProtocolList.SERIAL_NO: // serial number confirmation
								HomeScreenActivity.SERIAL_NO = parsedFrame[1];
								Log.v(ISimpleApplication.TAG, "SERIAL_NO : " + parsedFrame[1]);
								// TEST_SERIAL gets the same value as SERIAL_NO.
								HomeScreenActivity.TEST_SERIAL = parsedFrame[1];
								Log.v(ISimpleApplication.TAG, "TEST_SERIAL :" + HomeScreenActivity.TEST_SERIAL);
								// Last step of the chain: tells local listeners that all device
								// fields are filled.
								updateSettingsUI();
								break;
							case ProtocolList.VAL_FAIL: // value failure
								Log.v(ISimpleApplication.TAG, "VAL_FAIL");
								// A value failure is answered with an error command.
								HomeScreenActivity.sendMessage("ERROR_CMD", ProtocolList.ERROR);
								break;
							case ProtocolList.FMREADCFM: // FM read confirm flag
								Log.v(ISimpleApplication.TAG, "FM READ CFM: " + parsedFrame[1]);
								String fmcfstr = parsedFrame[1];
								Log.v(ISimpleApplication.TAG, "FM READ CFM in Str: " + fmcfstr);
								int fmcfmInInt = Integer.valueOf(fmcfstr, 10);
								Log.v(ISimpleApplication.TAG, "FM CFD in INT fmcf: " + fmcfmInInt);
								// A 1 posts the confirm runnable and a 0 is only logged. Other
								// values do nothing.
								if (fmcfmInInt == 1) {
									new Handler().post(ScanScreenActivity.fmConfirmRunnable);
								} else if (fmcfmInInt == 0) {
									Log.v(ISimpleApplication.TAG, "FM SET FAIL");
								}
								break;
							case ProtocolList.ClearPDL: // paired list cleared
								Log.v(ISimpleApplication.TAG, "Paired device list cleared");
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(ISimpleApplication.TAG, "Tried to convert an Invalid value");
					}
					break;
				case HomeScreenActivity.MESSAGE_TOAST:
					Log.i(ISimpleApplication.TAG, "Message For Toast: ");
					break;
				case HomeScreenActivity.MESSAGE_FAIL:
					Log.i(ISimpleApplication.TAG, "Message Fail:");
					break;
			}
			return true;
		}

		// Notify local listeners that the device info has been updated.
		private void updateSettingsUI() {
			// Uses the application context instead of tempContext, so this works even before any
			// broadcast has been received. Receivers must register for this exact action string.
			LocalBroadcastManager.getInstance(ISimpleApplication.getContext()).sendBroadcast(new Intent("bluetooth_device_initialized"));
		}
	}) ;
 
	@Override
	final public void onReceive(Context context, Intent intent) {
		mContext = context;

		if(D) Log.v(ISimpleApplication.TAG, "in Broadcast Reciver");

		// Set before any branch so the teardown below and later handler messages can use it.
		tempContext = context ;

		String action;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter.isEnabled())
			Log.d(ISimpleApplication.TAG, "BT ON");
		else
			Log.d(ISimpleApplication.TAG, "BT OFF");
		OS_Version = Build.VERSION.SDK_INT;
		action = intent.getAction();

		// An intent without an action is neither logged nor acted on.
		if (action == null){
			return;
		}
		// Forward the broadcast to the stats log
		logReceivedSystemBroadcast(context, intent);

		
		// Any state other than enabled takes the teardown branch.
		if ((btAdapter != null) && (btAdapter.isEnabled())){
			// pre-Honeycomb devices
	        if(OS_Version < Build.VERSION_CODES.HONEYCOMB){
		        if (D) Log.v(ISimpleApplication.TAG, "ADROID OS VER : < 11.0 ");
        		// On this path only the legacy headset action changes the service; other actions
        		// were only logged above.
        		if (action.equals(ACTION_BT_HEADSET_STATE_CHANGED)) {
                    int state = intent.getIntExtra(EXTRA_STATE, STATE_DISCONNECTED);
                    if (state == STATE_CONNECTED) {
                		Log.v(ISimpleApplication.TAG, "INSEAM CONNECTED. going to START the SERVICE ");
                		Intent service = new Intent(context, BluetoothChatService.class);
                	    // startType tells the service to start by accepting a connection.
                	    service.putExtra("startType", "START_WITH_ACCEPT");
                	    context.startService(service);
                    }else if (state == STATE_DISCONNECTED){
                		Log.v(ISimpleApplication.TAG, "INSEAM DISCONNECTED. going to STOP the SERVICE ");
                		BluetoothChatService.stopService(context);
                    }
                }
	        }else{
	        	if (D) Log.v(ISimpleApplication.TAG, "ADROID OS VER : >= 11.0");
	        	// Only the connected and disconnected states act; intermediate states such as
	        	// connecting are ignored.
	        	if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                    if (state == BluetoothAdapter.STATE_CONNECTED) {

                		// The start is logged before the service is asked to start.
                		Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
						log_msg.putExtra("message","ACTION_RESULT_BLUETOOTH_SERVICE_START");
						context.sendBroadcast(log_msg);
                		Log.v(ISimpleApplication.TAG, "INSEAM CONNECTED. going to START the SERVICE ");
						// The device that changed state; its MAC address is handed to the service
						// to connect to.
						BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						String deviceMacAddress = bd.getAddress();
                		BluetoothChatService.startServiceWithBroadcast(context, deviceMacAddress);
                    }else if (state == BluetoothAdapter.STATE_DISCONNECTED){
                    	//stop the service
                		BluetoothChatService.stopService(context);

						// The stop is logged only after the service was asked to stop.
						Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
						log_msg.putExtra("message","ACTION_RESULT_BLUETOOTH_SERVICE_STOP");
						context.sendBroadcast(log_msg);
                    }
                }
	        	
	        }
		} else {
			Log.v(ISimpleApplication.TAG, "Bluetooth is OFF. going to STOP the SERVICE ");
			// Stops the service through Context directly, not through
			// BluetoothChatService.stopService as the other paths do.
			context.stopService(new Intent(context, BluetoothChatService.class));
			// Cleared here so other screens reading this flag see no link while the adapter is
			// off.
			HomeScreenActivity.isSPPConnected = false;
			Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
			log_msg.putExtra("message","ACTION_RESULT_BLUETOOTH_SERVICE_STOP");
			context.sendBroadcast(log_msg);
			try {
		    	if (notificationManager == null){
		    		// tempContext was just set to this broadcast's context, so the manager comes
		    		// from the current context the first time.
		    		notificationManager = (NotificationManager) tempContext.getSystemService(Context.NOTIFICATION_SERVICE);
		    	}
		    	notificationManager.cancel(InSeamNotificationId);
	    	} catch (NullPointerException e) {
	    		Log.v(ISimpleApplication.TAG, "+ Notification NULL Exception  +" );
	    	}
			// Cancels the running SPPTest, if one exists, after the service stop.
			if(BluetoothChatService.SPPTest != null){
				BluetoothChatService.SPPTest.cancel();
		    }
		}
				
	}

	/**
	 * Turns each of five Bluetooth actions, some only for certain states, into a message string
	 * sent as a global "TO_STATS_LOGGER_ACTIVITY_BROADCAST" with a "message" extra. Other actions
	 * and states send nothing. It is only called after the null check in onReceive, so action is
	 * never null here.
	 */
	private void logReceivedSystemBroadcast(Context context, Intent intent) {
		String action = intent.getAction();

		/**
		 * 1. ACTION_CONNECTION_STATE_CHANGED of BT_ADAPTER
		 */
		if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
			// A missing extra defaults to disconnected and is logged as such.
			int state=intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
			Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_CONNECTION_STATE_CHANGED ");
			if (state == BluetoothAdapter.STATE_CONNECTED){
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_CONNECTION_STATE_CHANGED extra:STATE_CONNECTED");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_CONNECTION_STATE_CHANGED:STATE_CONNECTED");
				context.sendBroadcast(log_msg);
			} else if (state == BluetoothAdapter.STATE_DISCONNECTED){
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_CONNECTION_STATE_CHANGED extra:STATE_DISCONNECTED");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_CONNECTION_STATE_CHANGED:STATE_DISCONNECTED");
				context.sendBroadcast(log_msg);
			}
		}
		/**
		 * 2. ACTION_STATE_CHANGED of BT_ADAPTER
		 */
		else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
			// A missing extra defaults to STATE_OFF, so it is logged as off.
			int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_STATE_CHANGED");
			if (state == BluetoothAdapter.STATE_ON){
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_STATE_CHANGED extra:STATE_ON or STATE_TURNING_ON");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_STATE_CHANGED:STATE_ON");
				context.sendBroadcast(log_msg);
			} else if (state == BluetoothAdapter.STATE_OFF){
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_STATE_CHANGED extra:STATE_OFF");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_STATE_CHANGED:STATE_OFF");
				context.sendBroadcast(log_msg);
			} else if (state == BluetoothAdapter.STATE_TURNING_OFF){
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_STATE_CHANGED extra:STATE TURNING OFF ");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_STATE_CHANGED:STATE_TURNING_OFF");
				context.sendBroadcast(log_msg);
			} else {
				// Any other state, such as turning on, goes only to logcat.
				Log.d(ISimpleApplication.TAG, "BT_ADAPTER -> ACTION_STATE_CHANGED extra:SOMETHING ELSE");
			}
		}
		/**
		 * 3. STATE_CHANGED of HEADSET
		 */
		else if(action.equals(ACTION_BT_HEADSET_STATE_CHANGED)){
			Log.d(ISimpleApplication.TAG, "HEADSET -> ACTION_CONNECTION_STATE_CHANGED");
			// Uses the legacy headset values 2 and 0, not the adapter constants.
			int state = intent.getIntExtra(EXTRA_STATE, STATE_DISCONNECTED);
			if (state == STATE_DISCONNECTED) {
				Log.d(ISimpleApplication.TAG, "HEADSET_STATE_DISCONNECTED");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_HEADSET_STATE_CHANGED:HEADSET_STATE_DISCONNECTED");
				context.sendBroadcast(log_msg);
			} else if (state == STATE_CONNECTED) {
				Log.d(ISimpleApplication.TAG, "HEADSET_STATE_CONNECTED");
				Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
				log_msg.putExtra("message","ACTION_HEADSET_STATE_CHANGED:HEADSET_STATE_CONNECTED");
				context.sendBroadcast(log_msg);
			}
		}
		/**
		 * 4. ACTION_ACL_CONNECTED of BT_DEVICE
		 */
		else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
			// ACL events are logged for any remote device, with no state check.
			Log.d(ISimpleApplication.TAG, "ACTION_ACL_CONNECTED ");
			Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
			log_msg.putExtra("message","ACTION_ACL_CONNECTED");
			context.sendBroadcast(log_msg);
		}
		/**
		 * 5. ACTION_ACL_DISCONNECTED of BT_DEVICE
		 */
		else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
			Log.d(ISimpleApplication.TAG, "ACTION_ACL_DISCONNECTED ");
			Intent log_msg = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
			log_msg.putExtra("message","ACTION_ACL_DISCONNECTED");
			context.sendBroadcast(log_msg);
		}

	}
}
