package com.dorvaza.activity;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorvaza.BluetoothChatService;
import com.dorvaza.MyBroadcastReceiver;
import com.dorvaza.R;
import com.dorvaza.application.ISimpleApplication;
import com.dorvaza.protocol.ProtocolList;

import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class HomeScreenActivity extends BaseActivity implements View.OnClickListener {

    public static byte lastSentId; // global variable
    public static String lastSentMsg; // global variable
    public static String localLang = null;

    public static String HW_VERSION;
    public static String SERIAL_NO;

    public static String SW_VERSION;
    public static String ADC_DEF;
    public static String ADC_SKP;
    public static String ADC_MDINC;
    public static String ADC_MDACT;
    public static String ADC_SKM;
    public static int fmMajorValue, fmMinorValue;
    public static String TEST_SERIAL = null;

    private static final String TAG = "NavigationScrenn";
    private static final boolean D = true;
    // Member object for the chat services
    public static BluetoothChatService mChatService = null;
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_FAIL = 6;
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    // Name of the connected device
    public static String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set in onCreate. The static sendMessage uses it for toasts and for stopping the service, so
     * it is null until the first onCreate.
     */
    public static HomeScreenActivity navActivity;
    public static Context navScContext;
    boolean mBounded;
    private static final boolean IS_DEBUG_BUILD = false;
    public static boolean isSPPConnected; // added to check whether the devie was connected at least once in current run time of the app.
    private Button connectClientButton;
    private Button connectServerButton;
    private Button seeLogButton;
    private Button devicesImageIdValue;
    private Button settingsImageIdValue;
    private Button userguideImageIdValue;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttonslay);

        initializeViews();
        setListeners();
        navActivity = this;
        navScContext = getApplicationContext();

        // Stores the language's display name, not its code.
        localLang = Locale.getDefault().getDisplayLanguage();
        Log.v(ISimpleApplication.TAG, "THE CURRENT DEVICE LANGUAGE IS :" + localLang);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Without an adapter the screen closes right after the toast.
            Toast.makeText(this, getResources().getString(R.string.btnot), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    } // end of onCreate()

    public void onStart() {
        if (D)
            Log.v(ISimpleApplication.TAG, "onStart().");
        super.onStart();

        if (D)
            Log.v(ISimpleApplication.TAG, "++ ON START ++");
        // If BT is not on, request that it be enabled.
        if (mBluetoothAdapter != null) // if device has a BT
            if (!mBluetoothAdapter.isEnabled()) {
                // The answer arrives in onActivityResult under REQUEST_ENABLE_BT.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
    }

    public synchronized void onResume() {
        super.onResume();
        if (D)
            Log.v(ISimpleApplication.TAG, "+ ON RESUME +");
    }

    public synchronized void onPause() {
        super.onPause();
        if (D)
            Log.v(ISimpleApplication.TAG, "+ ON PAUSE +");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(ISimpleApplication.TAG, "Navigation Screen--- ON DESTROY ---");
        if (!isSPPConnected) // if the phone is not connected to the device at least once.
        {
            try {
                // The manager is created here if MyBroadcastReceiver has not set it yet. Only the
                // notification with id InSeamNotificationId is cancelled.
                if (MyBroadcastReceiver.notificationManager == null) {
                    MyBroadcastReceiver.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                }
                MyBroadcastReceiver.notificationManager.cancel(MyBroadcastReceiver.InSeamNotificationId);
            } catch (NullPointerException e) {
                Log.v(ISimpleApplication.TAG, "+ Notification NULL Exception  +");
            }

        }
        // Make sure we're not doing discovery anymore
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    public static void sendMessage(String message, byte ID) {
        // Check that we're actually connected before trying anything
        if (BluetoothChatService.mState != ScanScreenActivity.STATE_CONNECTED) {
            // While not connected, a toast is shown and nothing is sent; SERIAL_NO also stops
            // BluetoothChatService. If navActivity is still null, the NullPointerException is
            // caught and logged.
            try {
                Toast.makeText(navActivity, R.string.sorrynodevice, Toast.LENGTH_SHORT).show();
                if (ID == ProtocolList.SERIAL_NO) {
                    Log.v(ISimpleApplication.TAG, "+TESTING THE SPP con Fails, EXIT APP +");
                    Intent in = new Intent(navActivity, BluetoothChatService.class);
                    navActivity.stopService(in);
                }
            } catch (NullPointerException e) {
                Log.v(ISimpleApplication.TAG, "+ in sendMessage +");
                e.printStackTrace();
            }

            return;
        }
        // Check that there's actually something to send
        if (message.length() > 0) {
            lastSentMsg = message;
            lastSentId = ID;
            try {
                // Every send waits 200 ms on the calling thread, which blocks the UI when called
                // from it.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The frame goes to serverHandler as the message obj, with its length in arg1.
            byte[] sendBuffer = createFrame(message, ID);

            // Tell the BluetoothChatService to write the frame
            Message msg = BluetoothChatService.serverHandler.obtainMessage(BluetoothChatService.MESSAGE_SEND, sendBuffer.length, -1, sendBuffer);
            msg.sendToTarget();
        }
    }

    /**
     * Does not call super, so BaseActivity.onActivityResult never runs for this screen. Code 1,
     * shared by REQUEST_CONNECT_DEVICE and the GPS settings request, is not handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D)
            Log.d(ISimpleApplication.TAG, "onActivityResult " + resultCode);
        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(ISimpleApplication.TAG, "BT not enabled");
                    // Bluetooth is required, so declining closes the screen.
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }

    }

	/**
	 * XOR of all bytes in the platform default encoding; an empty string gives 0. Example: "AB"
	 * gives 0x41 ^ 0x42 = 0x03.
	 */
	public static byte createChecksumByte(String message) {
		byte[] bytes = message.getBytes();
		byte result = 0;
		for (int i = 0; i < bytes.length; i++) {
			result ^= bytes[i];
		}
		return result;
	}


	 /**
	  * A CRC32 value fits in 32 bits, so the first four of the eight returned bytes are always 0
	  * and the rest hold the value big-endian. Example: 0x12345678 gives 00 00 00 00 12 34 56 78.
	  */
	 public static byte[] createCheckSum(String message)
	 {
		 // get message as bytes
		  byte[] bytes = message.getBytes();
		  
		  Checksum checksum = new CRC32();
		  // update the current checksum with the specified array of bytes
		  checksum.update(bytes, 0, bytes.length);
		  // get the current checksum value
		  long result = checksum.getValue();
		  Log.v(ISimpleApplication.TAG,"CRC32 checksum for long vale is :" + result);
		   Log.v(ISimpleApplication.TAG,"CRC32 checksum for Hex value is :" + Long.toHexString(result).toUpperCase());
		  byte[] crcByte= {
			    (byte)(result>>>56),
			    (byte)(result>>>48),
			    (byte)(result>>>40),
			    (byte)(result>>>32),
			    (byte)(result>>>24),
			    (byte)(result>>>16),
			    (byte)(result>>>8),
			    (byte)(result>>>0)
			};

	  return crcByte;
	 }

	/**
	 * Reads the first length bytes, so length must not exceed bytes.length. Each byte becomes two
	 * uppercase hex digits plus a space; {0x0A, 0xFF} with length 2 gives "0A FF ".
	 */
	public static String bytes2HexString(byte[] bytes,int length)

	   {

	       String result = "";

	       for (int i=0; i<length; i++)
	       {

	           String hex=Integer.toHexString(0xFF & bytes[i]);

	           if(hex.length()==1)

	           {
	               // if calculated hex string lenght is 1, we will add a leading zero

	               hex='0' + hex;
	           }
	           result+=hex.toUpperCase();
	           result+=" ";

	       }

	       return result;

	   }
	
	/**
	 * Frame layout is 0x11, id, payload byte count, payload bytes, then the XOR checksum. Example:
	 * "AB" with id 5 gives 11 05 02 41 42 03, six bytes.
	 */
	public static byte[] createFrame(String txtMsg,byte txtMsgId)
	{
		Log.v("TAG","In creating frame");
		byte[] startByte = new byte[3];
		byte[] checksum = new byte[txtMsg.length()];
		startByte[0] = ProtocolList.START;
		startByte[1] = txtMsgId;
		// The count is cast to a byte, so payloads over 127 bytes store a negative value and those
		// over 255 wrap.
		startByte[2] = (byte) txtMsg.getBytes().length;
		byte[] payload = txtMsg.getBytes();
		    
		byte checksumByte =  createChecksumByte(txtMsg);
		
		// create byte array to hold entire frame
		    byte[] frame = new byte[startByte.length + payload.length + 1];
		
		    System.arraycopy(startByte, 0, frame, 0, startByte.length); // copy the header to the start of the frame
		    System.arraycopy(payload, 0, frame, startByte.length, payload.length);
		   frame[frame.length-1] = checksumByte; // checksum goes in the last byte
		    return frame;
    }
	
	/**
	 * Reverses createFrame over the first count bytes. Returns the id as a decimal string plus the
	 * payload; any failure returns VAL_FAIL ("34") with an empty payload.
	 */
	public static String[] parseFrame(byte[] inputFrame,int count)
	{
            String[] temp = new String[2];
            Log.v(ISimpleApplication.TAG, "Received Msg is :" + inputFrame.toString());
            // A valid frame needs at least the 3-byte header and the checksum byte; an empty
            // payload still passes.
            if (count < 4) {
                //if invalid return an error code
                temp[0] = Byte.toString(ProtocolList.VAL_FAIL);
                temp[1] = "";

                return temp;
            } else {
                // extract the payload from inpuFrame
                byte[] payload = new byte[count - 4];
                byte startByte = inputFrame[0]; // get the startByte
                byte txtMsgId = inputFrame[1]; // get the id 
                byte length = inputFrame[2];  // get the length of payload
                byte checksum;
                int k = 0;
                for (int i = 0; i <= count - 5; i++)
                    // start at payload byte position.. and copy the rest of bytes
                {
                    payload[k] = inputFrame[i + 3];   // copy all the payload bytes
                    k++;
                }
                String msg = new String(payload); // convert new byte array into a string
                checksum = createChecksumByte(msg);
                int msgLen = payload.length;

                // Checks run in this order: start byte, checksum, length. The first failure
                // decides the result.
                if (startByte != ProtocolList.START) // if the startByte is invalid
                {
                    //if invalid return an error code
                    temp[0] = Byte.toString(ProtocolList.VAL_FAIL);
                    temp[1] = "";
                } else {
                    Log.v("TAG", "start byte is valid");
                    if (checksum != inputFrame[count - 1]) // check the checksum
                    {
                        temp[0] = Byte.toString(ProtocolList.VAL_FAIL);
                        //if invalid return an error code

                        temp[1] = "";
                    } else {
                        Log.v("TAG", "CheckSum is valid");

                        // The length byte is compared with the payload's byte count, cast to a
                        // byte as createFrame stores it.
                        if (length != (byte) msgLen) {
                            //if invalid return an error code
                            temp[0] = Byte.toString(ProtocolList.VAL_FAIL);
                            temp[1] = "";
                        } else {
                            Log.v("TAG", "Length is valid");

                            temp[0] = Byte.toString(txtMsgId);
                            temp[1] = msg;
                        }
                    }
                }
            }
            return temp;
        }
	


	/**
	 * Accepts hex digits in either case: "1f" gives 16*1 + 15 = 31, and an empty string gives 0. A
	 * character outside 0-9 or A-F counts as digit -1, and more than 8 digits overflow int.
	 */
	public static int hex2decimal(String s) {
	    String digits = "0123456789ABCDEF";
	    s = s.toUpperCase();
	    int val = 0;
	    for (int i = 0; i < s.length(); i++)
	    {
	        char c = s.charAt(i);
	        int d = digits.indexOf(c);
	        val = 16*val + d;
	    }
	    return val;
	}
	
	/**
	 * Must run after setContentView and before setListeners, which dereferences these buttons.
	 */
	private void initializeViews() {

        devicesImageIdValue = (Button) findViewById(R.id.devicesImageId);

        settingsImageIdValue = (Button) findViewById(R.id.settingsImageId);
        userguideImageIdValue = (Button) findViewById(R.id.userguideImageId);
    }

    /**
     * Only these three buttons are given this click listener here.
     */
    private void setListeners() {
        devicesImageIdValue.setOnClickListener(this);

        settingsImageIdValue.setOnClickListener(this);
        userguideImageIdValue.setOnClickListener(this);
    }

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.connectClientButtonId:
			// Starts the service, then broadcasts CONNECT_BUTTON_PRESSED on the
			// TO_STATS_LOGGER_ACTIVITY_BROADCAST action.
			BluetoothChatService.startServiceWithButton(HomeScreenActivity.this);
			Intent intent1 = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
			intent1.putExtra("message", "CONNECT_BUTTON_PRESSED");
			navScContext.sendBroadcast(intent1);
			
			break;

		case R.id.connectServerButtonId:
			// The stop broadcast goes out before the service is stopped.
			Intent intent2 = new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST");
			intent2.putExtra("message", "STOP_BLUTOOTH_CHAT_SERVICE_BUTTON_PRESSED");
			navScContext.sendBroadcast(intent2);

			Intent in = new Intent(navScContext, BluetoothChatService.class);
			navScContext.stopService(in);
			break;
		case R.id.seeLogButtonId:
			Intent intent3 = new Intent(HomeScreenActivity.this, StatsLoggerActivity.class);
			startActivity(intent3);
			
			break;
		case R.id.devicesImageId:
			Intent i = new Intent();
			i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(i);

			break;
		case R.id.settingsImageId:
			// Switches tabs through the static MainTabActivity.main instead of starting an
			// activity.
			MainTabActivity.main.goToTargetTab(1);
			break;

		case R.id.userguideImageId:
			MainTabActivity.main.goToTargetTab(2);
			break;

		}

	}
	
}
