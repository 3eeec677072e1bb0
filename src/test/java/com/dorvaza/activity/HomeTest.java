/*
 * Drives the home tab: its image buttons, the Bluetooth-enable and no-adapter paths, connecting
 * and stopping the service from its buttons, and the stats log screen reached from it. Each test
 * starts from the home screen returned by openTab(0).
 */
package com.dorvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dorvaza.AppTest;
import com.dorvaza.BluetoothChatService;
import com.dorvaza.R;
import com.dorvaza.host.FmModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    @Test
    public void homeButtonsOpenBluetoothSettingsAndSwitchTabs() {
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        click(home, R.id.devicesImageId);
        // The devices image sends the system Bluetooth settings intent, recorded as the phone's
        // first system intent.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.systemIntents.get(0).getAction());
        click(home, R.id.settingsImageId);
        // The settings and user guide images switch MainTabActivity to tabs 1 and 2.
        assertEquals(1, MainTabActivity.main.getTabIndexNo());
        assertTrue(MainTabActivity.main.getCurrentActivity() instanceof ISimpleActivityStack);
        click(home, R.id.userguideImageId);
        assertEquals(2, MainTabActivity.main.getTabIndexNo());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndDecliningCloses() {
        phone.bluetooth(false);
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        // With Bluetooth off, the home screen asks to enable it when opened; a cancelled result
        // then shows a toast and the exit dialog.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, phone.systemIntents.get(0).getAction());
        home.onActivityResult(HomeScreenActivity.REQUEST_ENABLE_BT, Activity.RESULT_CANCELED, null);
        phone.settle();
        assertEquals(phone.app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertEquals(phone.app.getString(R.string.exit), dialogText());
    }

    @Test
    public void noBluetoothAdapterToasts() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        openTab(0);
        assertEquals(phone.app.getString(R.string.btnot), ShadowToast.getTextOfLatestToast());
        // With no adapter, the static adapter stays null after the toast.
        assertNull(HomeScreenActivity.mBluetoothAdapter);
    }

    @Test
    public void connectStopAndSeeLog() {
        FmModule module = module("00:11:22:33:44:55", "Car FM");
        phone.pair(module);
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        click(home, R.id.connectClientButtonId);
        phone.until(() -> HomeScreenActivity.SERIAL_NO != null);
        assertEquals(ScanScreenActivity.STATE_CONNECTED, BluetoothChatService.mState);
        // The first frame sent after connecting is id 55, NAMEREAD.
        assertEquals("55:NAMEREAD", module.received.get(0));
        // The server button stops the service, which also resets the state to NONE.
        click(home, R.id.connectServerButtonId);
        assertNull(phone.service(BluetoothChatService.class));
        assertEquals(ScanScreenActivity.STATE_NONE, BluetoothChatService.mState);
        click(home, R.id.seeLogButtonId);
        StatsLoggerActivity log = (StatsLoggerActivity) phone.top();
        String console = ((TextView) log.findViewById(R.id.TVConsole)).getText().toString();
        // (?s) lets .* span lines, so the two button presses must appear in this order with
        // anything between them.
        assertTrue(console, console.matches("(?s).*Log\\[\\d+\\]: CONNECT_BUTTON_PRESSED\n.*Log\\[\\d+\\]: STOP_BLUTOOTH_CHAT_SERVICE_BUTTON_PRESSED.*"));
    }

    @Test
    public void statsLogCountsAndClears() {
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        click(home, R.id.seeLogButtonId);
        StatsLoggerActivity log = (StatsLoggerActivity) phone.top();
        TextView console = log.findViewById(R.id.TVConsole);
        TextView count = log.findViewById(R.id.TvBroadcastRecived1);
        phone.app.sendBroadcast(new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST").putExtra("message", "ACTION_ACL_CONNECTED"));
        phone.app.sendBroadcast(new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST").putExtra("message", "hello"));
        phone.settle();
        // The console ends with the two messages, each on its own Log[n] line.
        assertTrue(console.getText().toString().matches("(?s).*Log\\[(\\d+)\\]: ACTION_ACL_CONNECTED\nLog\\[\\d+\\]: hello"));
        int counted = Integer.parseInt(count.getText().toString().replace("T1 Bcast cnt:", ""));
        // At least 2 rather than exactly 2, since the receiver also counts any message sent before
        // these.
        assertTrue(counted >= 2);
        click(log, R.id.BtnClearStats);
        // Clearing stats zeroes only the count; clearing the console replaces its text with
        // CLEARED, and later messages are appended after it.
        assertEquals("T1 Bcast cnt:0", count.getText().toString());
        click(log, R.id.BtnClearConsole);
        assertEquals("CLEARED", console.getText().toString());
        phone.app.sendBroadcast(new Intent("TO_STATS_LOGGER_ACTIVITY_BROADCAST").putExtra("message", "again"));
        phone.settle();
        assertEquals("T1 Bcast cnt:1", count.getText().toString());
        assertTrue(console.getText().toString().matches("CLEARED\nLog\\[\\d+\\]: again"));
    }
}
