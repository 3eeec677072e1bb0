/*
 * Host stand-in: Robolectric gives every Bluetooth device one shared socket. This shadow gives each
 * device the socket that the module stand-in at its address waits on, so that the app reaches the
 * module it asked for.
 */
package com.dorvaza.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class ModuleSockets extends ShadowBluetoothDevice {

    static final Map<String, BluetoothSocket> WAITING = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = WAITING.get(realDevice.getAddress());
        if (socket == null || !FmModule.SPP.equals(uuid)) {
            throw new IOException("no service " + uuid + " at " + realDevice.getAddress());
        }
        return socket;
    }
}
