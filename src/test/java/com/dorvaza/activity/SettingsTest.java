package com.dorvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.AppTest;
import com.dorvaza.BluetoothChatService;
import com.dorvaza.R;
import com.dorvaza.host.FmModule;
import com.dorvaza.picker.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SettingsTest extends AppTest {

    private final FmModule module = module("00:11:22:33:44:55", "Car FM");

    /** Opens Settings with one module paired and waits for the handshake to end. */
    private ScanScreenActivity connected() {
        phone.pair(module);
        ScanScreenActivity scan = (ScanScreenActivity) openTab(1);
        phone.until(() -> HomeScreenActivity.SERIAL_NO != null);
        return scan;
    }

    private static String text(ScanScreenActivity scan, int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsConnectsToTheModuleAndShowsItsInfo() {
        ScanScreenActivity scan = connected();
        assertEquals(ScanScreenActivity.STATE_CONNECTED, BluetoothChatService.mState);
        assertTrue(HomeScreenActivity.isSPPConnected);
        assertEquals(Arrays.asList("55:NAMEREAD", "40:FMREAD", "2:HW_VERSION", "3:SW_VERSION", "53:SERIAL_NO"), module.received);
        assertEquals("SN-Car FM", HomeScreenActivity.SERIAL_NO);
        assertEquals("Car FM", text(scan, R.id.edtId));
        assertEquals(" HW1.2", text(scan, R.id.HWNoId));
        assertEquals(" SW3.4", text(scan, R.id.SWNoId));
        assertEquals("101", text(scan, R.id.majorId));
        assertEquals(".5", text(scan, R.id.minorId));
        assertEquals(View.GONE, scan.findViewById(R.id.notConnectedId).getVisibility());
    }

    @Test
    public void severalModulesAreListedAndATapConnectsThatOne() {
        FmModule other = module("66:77:88:99:AA:BB", "Van FM");
        FmModule noSerialPort = new FmModule("12:34:56:78:9A:BC", "Headset", 0, "", false);
        phone.pair(module, other, noSerialPort);
        ScanScreenActivity scan = (ScanScreenActivity) openTab(1);
        RecyclerView list = scan.findViewById(R.id.deviceList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Van FM", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        assertEquals("66:77:88:99:AA:BB", ((TextView) row.findViewById(R.id.deviceAddress)).getText().toString());
        row.performClick();
        phone.until(() -> HomeScreenActivity.SERIAL_NO != null);
        assertEquals("SN-Van FM", HomeScreenActivity.SERIAL_NO);
        assertTrue(module.received.isEmpty());
        assertEquals("Van FM", text(scan, R.id.edtId));
    }

    @Test
    public void aTapWithBluetoothOffShowsTheError() {
        phone.pair(module, module("66:77:88:99:AA:BB", "Van FM"));
        ScanScreenActivity scan = (ScanScreenActivity) openTab(1);
        RecyclerView list = scan.findViewById(R.id.deviceList);
        list.layout(0, 0, 480, 800);
        phone.bluetooth(false);
        list.getChildAt(0).performClick();
        phone.settle();
        assertEquals(phone.app.getString(R.string.bt_not_enabled), dialogText());
        assertTrue(list.isClickable());
    }

    @Test
    public void aRefusedConnectionShowsTheFailureAndReenablesTheList() {
        phone.pair(module, module("66:77:88:99:AA:BB", "Van FM"));
        module.refuse();
        ScanScreenActivity scan = (ScanScreenActivity) openTab(1);
        RecyclerView list = scan.findViewById(R.id.deviceList);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertFalse(list.isClickable());
        phone.until(() -> dialogText() != null);
        assertEquals(phone.app.getString(R.string.failed_to_connect), dialogText());
        assertEquals(ScanScreenActivity.STATE_NONE, BluetoothChatService.mState);
        press(YES);
        assertTrue(((RecyclerView) scan.findViewById(R.id.deviceList)).isClickable());
    }

    @Test
    public void renamingTheModuleSavesIt() {
        ScanScreenActivity scan = connected();
        EditText name = scan.findViewById(R.id.edtId);
        click(scan, R.id.changeId);
        assertEquals(phone.app.getString(R.string.save_bluetooth_name), text(scan, R.id.changeId));
        name.setText("Kitchen");
        click(scan, R.id.changeId);
        phone.until(() -> "Kitchen".equals(module.name()) && dialogText() != null);
        assertEquals(phone.app.getString(R.string.saved_successfully), dialogText());
        assertEquals("Kitchen", HomeScreenActivity.mConnectedDeviceName);
        assertEquals(phone.app.getString(R.string.editModuleName), text(scan, R.id.changeId));
    }

    @Test
    public void anEmptyNameIsRefusedAndALongOneWarned() {
        ScanScreenActivity scan = connected();
        EditText name = scan.findViewById(R.id.edtId);
        name.requestFocus();
        name.setText("");
        click(scan, R.id.changeId);
        assertEquals("Car FM", name.getText().toString());
        assertEquals("Bluetooth Device Name cannot be empty.", ShadowToast.getTextOfLatestToast());
        name.setText("A name far too long");
        phone.settle();
        assertEquals(phone.app.getString(R.string.module_character_limit), shadowOf(dialog()).getTitle().toString());
        assertFalse(module.received.contains("5:A name far too long"));
    }

    private void drag(WheelView wheel, int rows) {
        float move = rows * wheel.getHeight() / 3f + Math.signum(rows);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 - move, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 - move, 0));
    }

    @Test
    public void theWheelsSetTheFrequency() {
        ScanScreenActivity scan = connected();
        click(scan, R.id.confirmId);
        View popup = scan.findViewById(R.id.FMPopUp);
        assertEquals(View.VISIBLE, popup.getVisibility());
        WheelView major = scan.findViewById(R.id.freqMajorId);
        WheelView minor = scan.findViewById(R.id.freqMinorId);
        assertTrue(major.getHeight() > 0);
        drag(major, 2);
        drag(minor, -3);
        assertEquals("103", text(scan, R.id.majorId));
        assertEquals(".2", text(scan, R.id.minorId));
        click(scan, R.id.setFMId);
        phone.until(() -> dialogText() != null);
        assertTrue(module.received.contains("4:10320"));
        assertEquals(1032, module.frequency());
        assertEquals(phone.app.getString(R.string.fmalertlbl) + " 103.2 MHz.", dialogText());
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void cancelPutsBackTheStoredFrequency() {
        ScanScreenActivity scan = connected();
        click(scan, R.id.confirmId);
        WheelView major = scan.findViewById(R.id.freqMajorId);
        drag(major, -4);
        assertEquals("97", text(scan, R.id.majorId));
        click(scan, R.id.noneId);
        assertEquals("101", text(scan, R.id.majorId));
        assertEquals(13, major.getCurrentItem());
        assertEquals(View.GONE, scan.findViewById(R.id.FMPopUp).getVisibility());
    }

    @Test
    public void clearingThePairedListAsksTwice() {
        ScanScreenActivity scan = connected();
        click(scan, R.id.ClearPDLId);
        assertEquals(phone.app.getString(R.string.clearpairdevices), dialogText());
        press(YES);
        assertEquals(phone.app.getString(R.string.clearpdl2), dialogText());
        press(YES);
        phone.until(() -> module.received.contains("39:ClearPDL"));
    }

    private void typePassword(String digits) {
        PasswordScreenActivity screen = (PasswordScreenActivity) phone.top();
        EditText field = screen.findViewById(R.id.passwordId);
        field.setText(digits);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        phone.settle();
    }

    @Test
    public void lockingAsksForAPasswordAndUnlockingNeedsIt() {
        ScanScreenActivity scan = (ScanScreenActivity) openTab(1);
        View overlay = scan.findViewById(R.id.transparentId);
        click(scan, R.id.SwitchId);
        assertTrue(phone.top() instanceof PasswordScreenActivity);
        typePassword("12");
        assertEquals(phone.app.getString(R.string.pwdmin3), ShadowToast.getTextOfLatestToast());
        typePassword("1234");
        assertEquals(phone.app.getString(R.string.retypepwd), ((EditText) phone.top().findViewById(R.id.passwordId)).getHint().toString());
        typePassword("1234");
        assertTrue(phone.top() instanceof MainTabActivity);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.lock, shadowOf(scan.findViewById(R.id.SwitchId).getBackground()).getCreatedFromResId());
        click(scan, R.id.SwitchId);
        typePassword("999");
        assertEquals(phone.app.getString(R.string.pwdnotmatch), ShadowToast.getTextOfLatestToast());
        typePassword("1234");
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(R.drawable.unlock, shadowOf(scan.findViewById(R.id.SwitchId).getBackground()).getCreatedFromResId());
    }
}
