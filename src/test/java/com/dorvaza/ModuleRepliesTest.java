/*
 * Has a paired module reply with chosen frames and checks what the app sends back or shows.
 * Entries in module.received read as an id and a name joined by a colon. Most tests first connect
 * from the settings tab and wait until SERIAL_NO is set.
 */
package com.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.dorvaza.activity.HomeScreenActivity;
import com.dorvaza.activity.ScanScreenActivity;
import com.dorvaza.host.FmModule;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ModuleRepliesTest extends AppTest {

    private final FmModule module = module("00:11:22:33:44:55", "Car FM");

    /**
     * Opening tab 1 is what starts the connection here.
     */
    private void connectFromSettings() {
        phone.pair(module);
        openTab(1);
        phone.until(() -> HomeScreenActivity.SERIAL_NO != null);
    }

    @Test
    public void anErrorReplyResendsTheLastFrame() {
        connectFromSettings();
        // Id 0 asks for the last frame again, so frame 53 (SERIAL_NO) shows up twice.
        module.send(0, "");
        phone.until(() -> Collections.frequency(module.received, "53:SERIAL_NO") == 2);
    }

    @Test
    public void aValueFailureOrABadFrameIsAnsweredWithTheErrorCommand() {
        connectFromSettings();
        module.send(34, "");
        phone.until(() -> module.received.contains("0:ERROR_CMD"));
        module.received.clear();
        // Only the start byte is wrong: the checksum of one 'A' is 'A' itself, and length 1
        // matches the payload.
        module.sendRaw(new byte[] {0x12, 55, 1, 'A', 'A'});
        phone.until(() -> module.received.contains("0:ERROR_CMD"));
        // The link and the module's name survive a bad frame.
        assertEquals("Car FM", HomeScreenActivity.mConnectedDeviceName);
    }

    @Test
    public void learningModeReplyShowsItsDialog() {
        connectFromSettings();
        module.send(57, "OK");
        phone.until(() -> dialogText() != null);
        assertEquals(phone.app.getString(R.string.learnact), dialogText());
    }

    private List<String> statsMessages() {
        // The messages the app broadcast to the stats logger, in sending order.
        return shadowOf(phone.app).getBroadcastIntents().stream()
                .filter(i -> "TO_STATS_LOGGER_ACTIVITY_BROADCAST".equals(i.getAction()))
                .map(i -> i.getStringExtra("message")).collect(Collectors.toList());
    }

    private void connectionState(int state) {
        // Sends the system connection-state broadcast for this module as the OS would.
        phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, module.device));
        phone.settle();
    }

    @Test
    public void systemConnectionBroadcastsStartAndStopTheService() {
        phone.pair(module);
        openTabs();
        connectionState(BluetoothAdapter.STATE_CONNECTED);
        phone.until(() -> HomeScreenActivity.SERIAL_NO != null);
        // The first frame after connecting is id 55, NAMEREAD.
        assertEquals("55:NAMEREAD", module.received.get(0));
        connectionState(BluetoothAdapter.STATE_DISCONNECTED);
        assertNull(phone.service(BluetoothChatService.class));
        assertEquals(ScanScreenActivity.STATE_NONE, BluetoothChatService.mState);
        // The stats log records each system broadcast followed by the service start or stop it
        // caused.
        assertEquals(List.of("ACTION_CONNECTION_STATE_CHANGED:STATE_CONNECTED", "ACTION_RESULT_BLUETOOTH_SERVICE_START",
                "ACTION_CONNECTION_STATE_CHANGED:STATE_DISCONNECTED", "ACTION_RESULT_BLUETOOTH_SERVICE_STOP"), statsMessages());
    }

    @Test
    public void bluetoothOffStopsTheServiceAndCancelsTheNotification() {
        connectFromSettings();
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(MyBroadcastReceiver.InSeamNotificationId, new Notification.Builder(phone.app, "fm").build());
        phone.bluetooth(false);
        // With Bluetooth off, this ACL broadcast makes the receiver stop the service, clear
        // isSPPConnected and cancel the notification.
        phone.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        phone.settle();
        assertNull(phone.service(BluetoothChatService.class));
        assertFalse(HomeScreenActivity.isSPPConnected);
        assertNull(shadowOf(notifications).getNotification(MyBroadcastReceiver.InSeamNotificationId));
        assertTrue(statsMessages().containsAll(List.of("ACTION_ACL_CONNECTED", "ACTION_RESULT_BLUETOOTH_SERVICE_STOP")));
    }
}
