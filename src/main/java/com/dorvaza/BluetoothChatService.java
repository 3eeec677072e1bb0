/*
 * Runs one SPP link at a time from a started service. The static start methods put a module
 * address in the intent, and onStartCommand replaces any other link with a new SPPThread. That
 * thread connects, then loops reading and posting each chunk to MyBroadcastReceiver.mbrHandler.
 * Outgoing frames arrive as MESSAGE_SEND on serverHandler, which writes them through whichever
 * SPPThread is current. SPPTest and mState are shared between the main thread and the link thread.
 * Each thread checks SPPTest == this before reporting, so a replaced or destroyed link ends
 * without sending state or failure messages.
 */
package com.dorvaza;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvaza.activity.HomeScreenActivity;
import com.dorvaza.activity.ScanScreenActivity;
import com.dorvaza.application.ISimpleApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the serial port (SPP) link to the FM module. It connects to the module whose address it
 * is started with, reports state changes and every read to MyBroadcastReceiver.mbrHandler with
 * HomeScreenActivity's message codes, and writes the frames that serverHandler receives.
 */
public class BluetoothChatService extends Service {

    /** The serial port profile, offered by a valid module and used to open the link. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String EXTRA_ADDRESS = "address";
    public static final int MESSAGE_SEND = 111;

    /**
     * Written only by setState, from both the main thread and SPPThread, hence volatile; holds a
     * ScanScreenActivity state constant.
     */
    public static volatile int mState = ScanScreenActivity.STATE_NONE;
    /** The running link, or null. */
    public static volatile SPPThread SPPTest;

    /** Message 111 carries a frame (obj, arg1 bytes long) that is written to the link. */
    public static final Handler serverHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Reads the field once so that a link cleared on another thread between the null check
            // and the write can't cause a NullPointerException; frames sent with no link are
            // dropped.
            SPPThread link = SPPTest;
            if (msg.what == MESSAGE_SEND && link != null) {
                link.write((byte[]) msg.obj, msg.arg1);
            }
        }
    };

    /** Starts the service for the first valid paired module. */
    public static void startServiceWithButton(Context context) {
        // Stays null when there is no adapter or no bonded device offers SPP, and onStartCommand
        // then reports a failed connection.
        String address = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (isValidPairedDevice(device)) {
                    address = device.getAddress();
                    break;
                }
            }
        }
        startServiceWithButton(context, address);
    }

    public static void startServiceWithButton(Context context, String address) {
        context.startService(new Intent(context, BluetoothChatService.class).putExtra(EXTRA_ADDRESS, address));
    }

    public static void startServiceWithBroadcast(Context context, String mac) {
        startServiceWithButton(context, mac);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, BluetoothChatService.class));
    }

    public static boolean isValidPairedDevice(BluetoothDevice device) {
        // getUuids can return null, for example when the device's services are not yet known; such
        // a device counts as invalid.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (SPP_UUID.equals(uuid.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_ADDRESS);
        SPPThread link = SPPTest;
        // A start for the same address while connecting or connected keeps the current link; a
        // null address never matches, so it falls through to the failure below.
        if (link != null && mState != ScanScreenActivity.STATE_NONE && link.device.getAddress().equals(address)) {
            return START_NOT_STICKY; // already linked, or linking, to that module
        }
        // The old link is closed before being replaced; its thread then finds that SPPTest no
        // longer points at it and exits quietly.
        if (link != null) {
            link.cancel();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws on a malformed address, so the format is checked first.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(ISimpleApplication.TAG, "No module to connect to: " + address);
            SPPTest = null;
            connectionFailed(this);
            return START_NOT_STICKY;
        }
        // Set before the thread starts, so a second start for this address during connect returns
        // at the check above.
        setState(ScanScreenActivity.STATE_CONNECTING);
        SPPTest = new SPPThread(this, adapter.getRemoteDevice(address), MyBroadcastReceiver.mbrHandler);
        SPPTest.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing SPPTest before cancel makes the thread's own checks fail, so only this method
        // reports the final STATE_NONE.
        SPPThread link = SPPTest;
        SPPTest = null;
        if (link != null) {
            link.cancel();
        }
        setState(ScanScreenActivity.STATE_NONE);
    }

    private static void setState(int state) {
        mState = state;
        // arg1 carries the new state; every state change goes through here, so the handler sees
        // each one.
        MyBroadcastReceiver.mbrHandler.obtainMessage(HomeScreenActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Reports the failure three ways: state NONE, MESSAGE_FAIL on the handler, and a local
     * broadcast.
     */
    private static void connectionFailed(Context context) {
        setState(ScanScreenActivity.STATE_NONE);
        MyBroadcastReceiver.mbrHandler.obtainMessage(HomeScreenActivity.MESSAGE_FAIL).sendToTarget();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("bluetooth_device_failed_connection"));
    }

    /** Connects to one module, then reads from it until the link ends. */
    public static class SPPThread extends Thread {
        private final Context context;
        private final BluetoothDevice device;
        private final Handler handler;
        private volatile BluetoothSocket socket;
        /**
         * Null until connect succeeds; write checks it to drop frames meant for a link that is not
         * open yet.
         */
        private volatile OutputStream out;

        SPPThread(Context context, BluetoothDevice device, Handler handler) {
            super("SPPThread");
            this.context = context.getApplicationContext();
            this.device = device;
            this.handler = handler;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                // An ongoing discovery slows down connect, so it is stopped first.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(ISimpleApplication.TAG, "SPP connect failed", e);
                cancel();
                if (SPPTest == this) {
                    SPPTest = null;
                    connectionFailed(context);
                }
                return;
            }
            // Replaced or destroyed while connecting: close the new socket and report nothing.
            // This also covers a cancel that came before the socket existed, when cancel had
            // nothing to close.
            if (SPPTest != this) {
                cancel();
                return;
            }
            HomeScreenActivity.isSPPConnected = true;
            setState(ScanScreenActivity.STATE_CONNECTED);
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                // The loop ends when read returns -1 at end of stream or throws, as it does once
                // cancel closes the socket.
                while ((bytes = in.read(buffer)) >= 0) {
                    // The buffer is reused by the next read before the handler runs, so each
                    // message gets its own copy of exactly bytes bytes; a 6-byte read sends a
                    // 6-byte array with arg1 6.
                    handler.obtainMessage(HomeScreenActivity.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(ISimpleApplication.TAG, "SPP link lost", e);
            }
            cancel();
            // Only the current link clears SPPTest and reports STATE_NONE.
            if (SPPTest == this) {
                SPPTest = null;
                setState(ScanScreenActivity.STATE_NONE);
            }
        }

        /**
         * Called from serverHandler on the main thread; writes the first length bytes of frame,
         * then echoes the same array as MESSAGE_WRITE only if the write succeeded.
         */
        void write(byte[] frame, int length) {
            OutputStream stream = out;
            if (stream == null) {
                // A frame queued for an earlier link reached this one before it is open.
                Log.w(ISimpleApplication.TAG, "SPP not open yet, frame dropped");
                return;
            }
            try {
                stream.write(frame, 0, length);
                handler.obtainMessage(HomeScreenActivity.MESSAGE_WRITE, length, -1, frame).sendToTarget();
            } catch (IOException e) {
                Log.e(ISimpleApplication.TAG, "SPP write failed", e);
            }
        }

        /** Closes the socket, which ends the link. */
        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(ISimpleApplication.TAG, "SPP close failed", e);
            }
        }
    }
}
