/*
 * Runs the Bluetooth module screen. It connects to a paired device or lets the user pick one, and
 * shows the module name and version labels. It lets the user rename the module, set an FM
 * frequency on two wheels, lock the screen and ask to clear the paired list. onCreate finds the
 * views, wires the listeners, loads the valid paired devices and sets up the wheels; onResume
 * registers two local broadcast receivers and then connects, shows the device list fragment, or
 * refreshes the views. Connection results come back through those receivers, which either refresh
 * the views through initBluetoothViews or show an error dialog. Commands go out through
 * HomeScreenActivity.sendMessage, and the FM values, device name, versions and connection state
 * are shared static fields of HomeScreenActivity and BluetoothChatService.
 */
package com.dorvaza.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvaza.BluetoothChatService;
import com.dorvaza.R;
import com.dorvaza.application.ISimpleApplication;
import com.dorvaza.fragment.BluetoothDeviceItemFragment;
import com.dorvaza.picker.adapters.AbstractWheelTextAdapter;
import com.dorvaza.picker.widget.OnWheelChangedListener;
import com.dorvaza.picker.widget.OnWheelScrollListener;
import com.dorvaza.picker.widget.WheelView;
import com.dorvaza.protocol.ProtocolList;
import com.dorvaza.util.LocaleUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for all of its own buttons and as the device list fragment's
 * callback, so a device the user taps in that list comes back through onListFragmentInteraction.
 */
public class ScanScreenActivity extends BaseActivity implements View.OnClickListener,
        BluetoothDeviceItemFragment.OnListFragmentInteractionListener {

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    protected static final String TAG = "ScanScreen";
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    // Connection states
    public static final int STATE_NONE = 0;        // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    /**
     * Lowest value on the major wheel: wheel index n maps to n + 88 MHz, which matches getMajors
     * starting at "88".
     */
    public static final int FREQ_MAJOR_DEFAULT =88;
    /**
     * Minor wheel index and tenth digit are the same number, so 0 serves both as the default index
     * and as the default digit.
     */
    public static final int FREQ_MINOR_DEFAULT=0;


    InputStream instr;
    OutputStream outstr;
    BluetoothSocket mBluetoothSocket;
    /**
     * Static, and reassigned by initializeViews each time the activity is created.
     */
    static Button switchBtn;
    Button ChangeBtn;
    Button ProgrMDBtn;
    Button learnModeBtn;
    Button ClearPDLBtn;
    private TextView sw_ver;
    private TextView hw_ver;
    private TextView notConLble;
    private RelativeLayout mScanContainer;

    public EditText modName;
    ScrollView scrlView;
    Button noneIdValue, selectIdValue;
    LinkedHashMap<String, LinkedHashMap<String, String>> carModels;
    LinkedHashMap<String, String> adcvalhm;
    /**
     * Whether the screen is locked; set from the stored password in onCreate and flipped by the
     * switch button in onClick.
     */
    boolean Lock = false;
    static RelativeLayout notConnectedView;
    /**
     * Overlay shown while locked; its click listener is this activity, but onClick has no case for
     * its id, so taps on it are consumed with no action.
     */
    static RelativeLayout transparentView;
    Button mConfirm;
    /*FM Popup value*/
    ConstraintLayout FMPopUpValue;
    private WheelView freqMajorIdValue;
    private WheelView freqMinorIdValue;
    private TextView majorIdValue;
    private TextView minorIdValue;
    FreqMajorAdapter FMajor;
    FreqMinorAdapter FMinor;
    /**
     * Set when a wheel scroll finishes or by the cancel button; setFMId reads the wheel positions
     * directly rather than these fields.
     */
    private static int finalMajorValue;
    private static int finalMinorValue;
    /**
     * True between scroll start and scroll finish on either wheel; the change listeners test it
     * but their bodies are empty.
     */
    private boolean scrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan);
        initializeViews();
        setListeners();
        // Must run before onResume, which picks its connection path from the size of
        // mPairedDevices.
        loadPairedDevices();

        // Wheel setup needs the wheel views that initializeViews has just found.
        FMFreqMajorSetup();
        FMFreqMinorSetup();

        // Published so other code can reach this instance; the adapters built in
        // initBluetoothViews also use it as their context.
        scanscreen = this;
        isScFront=true;


        // Reads the FM values when it runs, not when it is built, so the alert shows the stored
        // frequency at that moment; 98 and 5 give "98.5 MHz.".
        fmConfirmRunnable = new Runnable() {
            @Override
            public void run() {
                dispAlertBoxPM("FM CFM", getResources().getString(R.string.fmalertlbl) + " " + Integer.toString(HomeScreenActivity.fmMajorValue) + "." + Integer
                        .toString(HomeScreenActivity.fmMinorValue) + " MHz.", "", "", true);
            }
        };

        // After a save, shows the saved dialog, puts the rename button back to its edit label and
        // takes focus off the name field.
        namerunnable = new Runnable() {
            @Override
            public void run() {
                showSettingsSavedDialog();
                ChangeBtn.setText(R.string.editModuleName);
                modName.clearFocus();
            }
        };

        LModerunnable = new Runnable() {
            @Override
            public void run() {
                dispAlertBoxPM("Learning Mode activated", getResources().getString(R.string.learnact), "", "", true);
            }
        };
        /*Check for the password*/

        Resources res = getResources();
        // A non-empty stored password starts the screen locked, with the lock icon and the overlay
        // covering the controls; an empty one starts it unlocked with the overlay gone.
        if (!PasswordScreenActivity.getLockPwd(scanscreen).equals("")) {
            Lock = true;
            // getIdentifier looks the drawable up by name in package com.dorvaza and returns 0 if
            // either name changes.
            switchBtn.setBackgroundResource(res.getIdentifier ("lock", "drawable", "com.dorvaza"));
            transparentView.setVisibility(View.VISIBLE);

        } else {
            Lock = false;
            switchBtn.setBackgroundResource(res.getIdentifier ("unlock", "drawable", "com.dorvaza"));
            transparentView.setVisibility(View.GONE);
        }
        // Stays hidden until initBluetoothViews finds no connection; onResume checks this label to
        // decide whether to request data.
        notConLble.setVisibility(View.GONE);

    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        Log.d(ISimpleApplication.TAG,"- ON RESUME -");
        isScFront = true;
        // The label is visible only after a refresh found no connection, so resuming in that state
        // sends an FMREAD request with the NAMEREAD protocol code.
        if(notConLble.getVisibility() == View.VISIBLE){
            Log.d(ISimpleApplication.TAG, "- LOADING DATA -");
            HomeScreenActivity.sendMessage("FMREAD", ProtocolList.NAMEREAD);
        }

        // Registered here and unregistered in onPause, so connection results reach this screen
        // only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectReceiver,
                new IntentFilter("bluetooth_device_initialized"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFailedConnectReceiver,
                new IntentFilter("bluetooth_device_failed_connection"));


        // Exactly one valid paired device connects straight away, and more than one shows the
        // picker. When already connected, or when nothing is paired, the views are refreshed.
        if(BluetoothChatService.mState != STATE_CONNECTED && mPairedDevices != null && mPairedDevices.size() == 1){ //Checks if connected or not the backgroudn service handles connection
            BluetoothChatService.startServiceWithButton(this);
        } else if(BluetoothChatService.mState != STATE_CONNECTED && mPairedDevices != null && mPairedDevices.size() > 1){
            Log.d(ISimpleApplication.TAG,"ScanScreenActivity onResume STATE not equal to connected loading fragment STATE:"+Integer.toString(BluetoothChatService.mState));
            loadDeviceListFragment();
        } else {
            initBluetoothViews();
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d(ISimpleApplication.TAG,"- ON PAUSE -");
        // isScFront is cleared here and again in onStop and onDestroy; it is set in onCreate and
        // onResume.
        isScFront = false;

        // Pairs with the two registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFailedConnectReceiver);


    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(ISimpleApplication.TAG,"-- ON STOP --");
        isScFront=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(ISimpleApplication.TAG,"ScanScreen--- ON DESTROY ---");
        isScFront=false;
    }


    /**
     * Finds every view the screen uses; it must run after setContentView and before setListeners
     * and the wheel setup, which use these references.
     */
    private void initializeViews() {
        this.mScanContainer = (RelativeLayout) findViewById(R.id.scanContainer);

        this.mConfirm = (Button) findViewById(R.id.confirmId);
        this.ChangeBtn = (Button) findViewById(R.id.changeId);
        this.modName = (EditText) findViewById(R.id.edtId);
        this.noneIdValue = (Button) findViewById(R.id.noneId);

        this.selectIdValue = (Button) findViewById(R.id.setFMId);
        this.FMPopUpValue = (ConstraintLayout) findViewById(R.id.FMPopUp);
        switchBtn = (Button) findViewById(R.id.SwitchId);
        this.ClearPDLBtn = (Button) findViewById(R.id.ClearPDLId);
        transparentView = (RelativeLayout) findViewById(R.id.transparentId);
        notConnectedView = (RelativeLayout) findViewById(R.id.notConnectedId);

        // When LocaleUtil.isFrance is true, these three buttons use text size 13.
        if(LocaleUtil.isFrance(this)){
            mConfirm.setTextSize(13);
            ChangeBtn.setTextSize(13);
            ClearPDLBtn.setTextSize(13);
        }

        this.freqMajorIdValue = (WheelView) findViewById(R.id.freqMajorId);
        this.freqMinorIdValue = (WheelView) findViewById(R.id.freqMinorId);

        TextView freqLabel = (TextView) findViewById(R.id.freqId);
        this.majorIdValue = (TextView) findViewById(R.id.majorId);
        this.minorIdValue = (TextView) findViewById(R.id.minorId);
        TextView mhLabel = (TextView) findViewById(R.id.mhId);

        // The same locale check shrinks the frequency labels in the FM popup to size 13.
        if(LocaleUtil.isFrance(this)){
            freqLabel.setTextSize(13);
            majorIdValue.setTextSize(13);
            minorIdValue.setTextSize(13);
            mhLabel.setTextSize(13);
        }

        this.sw_ver=(TextView) findViewById(R.id.SWNoId);
        this.hw_ver=(TextView) findViewById(R.id.HWNoId);
        this.notConLble=(TextView) findViewById(R.id.notConId);

        this.mProgressBar = findViewById(R.id.progressBar);

        modName.setBackgroundResource(R.drawable.edit_text_border);
    }

    /**
     * Every button goes to onClick, which dispatches on the view id.
     */
    private void setListeners(){
        mConfirm.setOnClickListener(this);
        ChangeBtn.setOnClickListener(this);
        noneIdValue.setOnClickListener(this);
        selectIdValue.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        ClearPDLBtn.setOnClickListener(this);
        transparentView.setOnClickListener(this);

        modName.setOnClickListener(this);
        modName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Captured on both gaining and losing focus, so it holds the text as it stood at
                // the last focus change; the change button restores it when the field is left
                // empty.
                mPreviousModuleName = modName.getText().toString();
                if (hasFocus) {
                    ChangeBtn.setText(R.string.save_bluetooth_name);
                }
            }
        });
        modName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit whose resulting text has 15 or more characters: typing the
                // 15th character shows the warning, and each later edit shows it again.
                if (s.length() >= 15) {
                    showMaxLengthWarning();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    /**
     * Refreshes the screen from the shared connection state. The work is posted with
     * runOnUiThread, so it can be called from any thread, and the progress bar is shown and hidden
     * within the same run.
     */
    private void initBluetoothViews() {
        runOnUiThread (new Runnable() {
            public void run() {
                Log.d(ISimpleApplication.TAG, "-In Handler handler -");
                mProgressBar.setVisibility(View.VISIBLE);
                modName.clearFocus();
                // Placeholder text, replaced below by the module's versions when a connection
                // exists and those versions are known.
                sw_ver.setText(" " + getResources().getString(R.string.app_name));
                hw_ver.setText(" " + getResources().getString(R.string.app_name));
                Log.d(ISimpleApplication.TAG, " init Bluetooth views Connection State: " + BluetoothChatService.mState);
                // When not connected, the name is cleared and the not-connected view and label are
                // shown; when connected, the device name and versions are shown and the device
                // list fragment is removed.
                if (BluetoothChatService.mState != STATE_CONNECTED) {
                    modName.setText("");
                    notConnectedView.setVisibility(View.VISIBLE);
                    notConLble.setVisibility(View.VISIBLE);
                } else {
                    modName.setText(HomeScreenActivity.mConnectedDeviceName);

                    notConnectedView.setVisibility(View.GONE);
                    notConLble.setVisibility(View.GONE);

                    if (HomeScreenActivity.SW_VERSION != null) {
                        sw_ver.setText(" " + HomeScreenActivity.SW_VERSION);
                    }
                    if (HomeScreenActivity.HW_VERSION != null) {
                        hw_ver.setText(" " + HomeScreenActivity.HW_VERSION);
                    }
                    removeDeviceListFragment();
                }
                /*Hide FM value popup*/
                FMPopUpValue.setVisibility(View.GONE);

				/*Calling FM Adapter*/
                FMajor = new FreqMajorAdapter(ScanScreenActivity.scanscreen);
                FMinor = new FreqMinorAdapter(ScanScreenActivity.scanscreen);
                // getIndexMajor looks up the stored major value as text: 98 sits at index 10,
                // while a stored 0 is not in the list and gives -1.
                freqMajorIdValue.setCurrentItem(FMajor.getIndexMajor(Integer.toString(HomeScreenActivity.fmMajorValue)));
                freqMinorIdValue.setCurrentItem(FMinor.getIndexMinor(Integer.toString(HomeScreenActivity.fmMinorValue)));
                // The labels are built from the wheel positions, not the stored values, so they
                // match the wheels; indices 10 and 5 give "98" and ".5".
                majorIdValue.setText(Integer.toString(getMajorPosValue(freqMajorIdValue.getCurrentItem())));
                minorIdValue.setText("." + Integer.toString(getMinorPosValue(freqMinorIdValue.getCurrentItem())));
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SwitchId:

                    Intent in = new Intent(ScanScreenActivity.this, PasswordScreenActivity.class);
                    Resources res = getResources();
                    scrlView = (ScrollView) findViewById(R.id.scrollId);
                    String myImageName = switchBtn.getResources().getResourceName (R.id.SwitchId);
                    Log.v ("ImageName", myImageName);
                    // Unlocking clears Lock and opens the password screen. Locking sets Lock,
                    // opens that screen only when no password is stored, and then shows the
                    // overlay and the lock icon.
                    if (Lock) {
                        Lock = false;
                        startActivity(in);
                    } else {

                        Lock = true;
                        if(PasswordScreenActivity.getLockPwd(this).equals("")) startActivity(in);

                        transparentView.setVisibility(View.VISIBLE);


                        switchBtn.setBackgroundResource (res.getIdentifier ("lock", "drawable", "com.dorvaza"));

                    }
                break;
                
            case R.id.noneId:
                {
                    // Cancel: hides the popup and puts the wheels and labels back on the stored
                    // frequency, discarding any scrolling done in the popup.
                    FMPopUpValue.setVisibility(View.GONE);
                    if (FMajor == null) {
                        freqMajorIdValue.setCurrentItem(0); // index 0 is FREQ_MAJOR_DEFAULT
                    } else {
                        freqMajorIdValue.setCurrentItem(FMajor.getIndexMajor(Integer.toString(HomeScreenActivity.fmMajorValue)));
                    }

                    if (FMinor == null) {
                        freqMinorIdValue.setCurrentItem(FREQ_MINOR_DEFAULT);

                    } else {
                        freqMinorIdValue.setCurrentItem(FMinor.getIndexMinor(Integer.toString(HomeScreenActivity.fmMinorValue)));
                    }
                    try {

                        if (Integer.toString(HomeScreenActivity.fmMajorValue) != null) {
                            if (Integer.toString(HomeScreenActivity.fmMinorValue) != null) {
                                // A stored 0 and 0 is shown as 88.0, the lowest value on the
                                // wheels, because 0 is not an entry on the major wheel.
                                if (Integer.toString(HomeScreenActivity.fmMajorValue).equals("0")
                                        && Integer.toString(HomeScreenActivity.fmMinorValue).equals("0")) {
                                    majorIdValue.setText("88");
                                    minorIdValue.setText(".0");
                                } else {
                                    majorIdValue.setText(Integer.toString(HomeScreenActivity.fmMajorValue));
                                    minorIdValue.setText("." + Integer.toString(HomeScreenActivity.fmMinorValue));
                                }

                                // Copies the stored values, so finalMajorValue and finalMinorValue
                                // once more match the frequency held in HomeScreenActivity.
                                finalMajorValue = HomeScreenActivity.fmMajorValue;
                                finalMinorValue = HomeScreenActivity.fmMinorValue;


                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                
            case R.id.setFMId:
                {
                    // Reads the current wheel positions; indices 10 and 5 give "98" and "5".
                    String majorValue = Integer.toString(getMajorPosValue(freqMajorIdValue.getCurrentItem()));
                    String minorValue = Integer.toString(getMinorPosValue(freqMinorIdValue.getCurrentItem()));
                    // The minor digit and a trailing "0" are appended, so 98.5 becomes "9850" and
                    // 100.3 becomes "10030".
                    String message = majorValue.concat(minorValue).concat("0");
                    Log.d("ScanScreen", message);
                    HomeScreenActivity.sendMessage(message, ProtocolList.FM_SET);
                    // The stored frequency is updated as soon as the command is sent, without
                    // waiting for a reply from the module.
                    HomeScreenActivity.fmMajorValue = Integer.valueOf(majorValue, 10);
                    HomeScreenActivity.fmMinorValue = Integer.valueOf(minorValue, 10);
                    FMPopUpValue.setVisibility(View.GONE);
                }
                break;
                
            case R.id.confirmId:
                {
                    // Opens the picker with the wheels on the stored frequency, as the cancel path
                    // does; a stored 0 and 0 shows 88.0 in the labels.
                    FMPopUpValue.setVisibility(View.VISIBLE);
                    FMPopUpValue.requestFocus();
                    if (FMajor == null) {
                        freqMajorIdValue.setCurrentItem(0); // index 0 is FREQ_MAJOR_DEFAULT
                    } else {
                        freqMajorIdValue.setCurrentItem(FMajor.getIndexMajor(Integer.toString(HomeScreenActivity.fmMajorValue)));
                    }

                    if (FMinor == null) {
                        freqMinorIdValue.setCurrentItem(FREQ_MINOR_DEFAULT);
                    } else {
                        freqMinorIdValue.setCurrentItem(FMinor.getIndexMinor(Integer.toString(HomeScreenActivity.fmMinorValue)));
                    }
                    try {
                        if (Integer.toString(HomeScreenActivity.fmMajorValue).equals("0")
                                && Integer.toString(HomeScreenActivity.fmMinorValue).equals("0")) {
                            majorIdValue.setText("88");
                            minorIdValue.setText(".0");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case R.id.changeId:
                // Two-step rename: the first tap switches the label to the save text and focuses
                // the field, and the next tap, seeing that label, sends the text with SET_NAME.
                // The label is compared ignoring case.
                if (modName.getText().length() > 0) {
                    if (ChangeBtn.getText().toString().equalsIgnoreCase(getString(R.string.save_bluetooth_name))) {
                        String message = modName.getText().toString();
                        // The keyboard is hidden before the name is sent; the field keeps focus
                        // until namerunnable clears it.
                        hideSoftKeyboard();
                        HomeScreenActivity.sendMessage(message, ProtocolList.SET_NAME);
                    } else {
                        ChangeBtn.setText(R.string.save_bluetooth_name);
                        modName.requestFocus();
                    }
                    break;
                } else {
                    // An empty field restores the name captured at the last focus change, resets
                    // the label, moves focus to the container and warns the user.
                    modName.setText(mPreviousModuleName);
                    ChangeBtn.setText(getString(R.string.editModuleName));
                    mScanContainer.requestFocus();
                    hideSoftKeyboard();
                    Toast.makeText(this, "Bluetooth Device Name cannot be empty.", Toast.LENGTH_LONG).show();
                    break;
                }

            case R.id.ClearPDLId:
                    // Asks for confirmation before the paired list is cleared; the dialog and its
                    // action come from dispAlertBox.
                    dispAlertBox("Clear Paired list!!", getResources().getString(R.string.clearpairdevices), "", "", true);
                break;

        }
    }

    /**
     * Shows a connection error unless a connection already exists. The intent's "message" extra,
     * when present, replaces the default text, and pressing OK re-enables the device list so
     * another device can be picked.
     */
    public void showFailedToConnectDialog(Intent i){
        if (BluetoothChatService.mState == STATE_CONNECTED){
            return;
        }
        String msg = getString(R.string.failed_to_connect);
        if(i.hasExtra("message")){
            msg = i.getStringExtra("message");
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ScanScreenActivity.this);
        builder1.setMessage(msg)
                .setTitle(R.string.error);
        builder1.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enableDeviceList();
                    }
                }
        );

        AlertDialog alert11 = builder1.create();
        // From KitKat on, the dialog uses an application panel window type; on older versions it
        // uses a system alert window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        } else {
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alert11.show();
    }

    /**
     * Filled once in onCreate; it stays empty when there is no Bluetooth adapter or when no bonded
     * device passes BluetoothChatService.isValidPairedDevice.
     */
    private List<BluetoothDevice> mPairedDevices;
    private void loadPairedDevices() {
        this.mPairedDevices = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null){
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if(BluetoothChatService.isValidPairedDevice(device)){
                        this.mPairedDevices.add(device);
                    }
                }
            }
        }
    }

    /**
     * Replaces the contents of scanContainer with the device list, tagged so enableDeviceList and
     * removeDeviceListFragment can find it; nothing is added to the back stack.
     */
    public void loadDeviceListFragment(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment deviceFrag = BluetoothDeviceItemFragment.getInstance(this.mPairedDevices);
        transaction.replace(R.id.scanContainer, deviceFrag, BluetoothDeviceItemFragment.TAG);
        transaction.commit();
    }

    /**
     * Does nothing when the list fragment is absent or not visible; otherwise it unlocks the list
     * and hides its progress bar.
     */
    public void enableDeviceList(){
        FragmentManager fM = getFragmentManager();
        Fragment dListFrag = fM.findFragmentByTag(BluetoothDeviceItemFragment.TAG);
        if(dListFrag != null){
            if(dListFrag.isVisible()){
                ((BluetoothDeviceItemFragment) dListFrag).enableRecyclerView();
                ((BluetoothDeviceItemFragment) dListFrag).hideProgressBar();
            }
        }
    }

    public void removeDeviceListFragment(){
        Log.d(ISimpleApplication.TAG,"Removing Device List Fragment");
        FragmentManager fM = getFragmentManager();
        Fragment dListFrag = fM.findFragmentByTag(BluetoothDeviceItemFragment.TAG);
        if(dListFrag != null){
            Log.d(ISimpleApplication.TAG,"Removed Fragment");

            // Removes the tagged fragment and also pops the back stack.
            fM.beginTransaction().remove(dListFrag).commit();
            fM.popBackStack();

        } else {
            Log.d(ISimpleApplication.TAG,"Could NOT find Fragment");
        }
    }

    /** Shows a dialog confirming that the settings were saved. */
    public void showSettingsSavedDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ScanScreenActivity.this);
        builder1.setMessage(R.string.saved_successfully).setTitle(R.string.app_name);
        builder1.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        // The window type is chosen by the same version check as in showFailedToConnectDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        } else {
            alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alert11.show();
    }

    public void hideSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            // Uses the window token of whichever view currently has focus.
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showMaxLengthWarning() {
        // Built on MainTabActivity.main rather than on this activity, so the warning appears in
        // that activity's window.
        AlertDialog.Builder maxLengthBuilder = new AlertDialog.Builder(MainTabActivity.main);
        maxLengthBuilder.setTitle(R.string.app_name);
        maxLengthBuilder.setTitle(R.string.module_character_limit);
        maxLengthBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = maxLengthBuilder.create();
        alert.show();
    }

    /**
     * Picks a dialog by exact title string and builds it on the parent activity. A false type or
     * an unmatched title shows nothing, every shown dialog is not cancelable, and any exception
     * while building or showing it is swallowed.
     */
    public void dispAlertBoxPM(String title,String txt,String x,String y,boolean type){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());

        // Tapping yes chains to a second dialog titled "Firmawre update Alert2" that shows the
        // follow-steps text.
        if(title.equals("Firmawre update")){
            if(type){
                try{
                    alertDialog.setMessage(txt);
                    alertDialog.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dispAlertBoxPM("Firmawre update Alert2", getResources().getString(R.string.followsteps),"","",true);


                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                catch(Exception ex){
                }
            }
        }else if(title.equals("Firmawre update Alert2")){

            if(type){
                try{
                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // EnterPM is sent only while connected; otherwise a toast appears on
                            // HomeScreenActivity.navActivity.
                            if(BluetoothChatService.mState == STATE_CONNECTED)
                                HomeScreenActivity.sendMessage("Enter", ProtocolList.EnterPM);
                            else
                                Toast.makeText(HomeScreenActivity.navActivity,getResources().getString(R.string.sorrynodevice),Toast.LENGTH_SHORT ).show();
                        }


                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                catch(Exception ex){
                }
            }
        }else if (title.equals("restart")) {

            if (type) {
                try {
                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } catch (Exception ex) {
                }
            } else if (title.equals("module_name_updated") && type) {
                try {
                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } catch (Exception ex) {
                }
            }

        }  else if (title.equals("FM CFM")) {
            // Only acknowledges; the text comes from fmConfirmRunnable with the frequency already
            // filled in.
            Log.i(ISimpleApplication.TAG,"Alert for FM Cfm ");
            if(type){
                try{
                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                catch(Exception ex){
                }
            }

        } else if (title.equals("clearpdl")) {
            Log.i(ISimpleApplication.TAG,"clearpdl alert");
            if(type){
                try{
                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                catch(Exception ex){
                }
            }
        }else if (title.equals("Enter learning mode")) {
            // Tapping yes sends the learning mode command with LEARNING_MODE; tapping no only
            // closes the dialog.
            if(type){
                try{
                    alertDialog.setMessage(txt);
                    alertDialog.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Log.v(ISimpleApplication.TAG, "In Enter learning mode Alert");
                            HomeScreenActivity.sendMessage("LearningMode", ProtocolList.LEARNING_MODE);
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                catch(Exception ex){
                }
            }
        }else if(title.equals("Learning Mode activated")) {

            // Reached through LModerunnable; tapping OK only logs.
            if (type) {
                try {

                    alertDialog.setMessage(txt);
                    alertDialog.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            Log.v(ISimpleApplication.TAG, "Learning mode activated");
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } catch (Exception ex) {

                }

            }
        }
    }

    /*****************************************************************/
    /* FM Frequency setup
    */
    private void FMFreqMajorSetup() {
        // Three rows are visible, and the adapter supplies 20 labels, from 88 to 107.
        freqMajorIdValue.setVisibleItems(3); // Number of items
        freqMajorIdValue.setViewAdapter(new FreqMajorAdapter(this));

        freqMajorIdValue.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!ScanScreenActivity.this.scrolling) {

                }
            }
        });

        freqMajorIdValue.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                // Marks a scroll in progress until onScrollingFinished clears the flag.
                ScanScreenActivity.this.scrolling = true;

            }

            public void onScrollingFinished(WheelView wheel) {
                ScanScreenActivity.this.scrolling = false;
                // The final wheel index is turned into a value when scrolling stops; index 12
                // gives 100, shown as "100".
                int n = freqMajorIdValue.getCurrentItem();
                finalMajorValue = getMajorPosValue(n);
                majorIdValue.setText(Integer.toString(finalMajorValue));
            }
        });

    }

    @Override
    public void onListFragmentInteraction(BluetoothDevice item) {
        Log.d(ISimpleApplication.TAG,"Bluetooth Device Manually Selected.");
        // Connects to the picked device by its address; the result comes back through the two
        // broadcast receivers.
        BluetoothChatService.startServiceWithButton(this,item.getAddress());
    }

    private void FMFreqMinorSetup() {
        freqMinorIdValue.setVisibleItems(3); // Number of items
        // Same setup as the major wheel, but with the ten minor digits.
        freqMinorIdValue.setViewAdapter(new FreqMinorAdapter(this));

        freqMinorIdValue.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!ScanScreenActivity.this.scrolling) {

                }
            }
        });

        freqMinorIdValue.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                ScanScreenActivity.this.scrolling = true;

            }

            public void onScrollingFinished(WheelView wheel) {
                ScanScreenActivity.this.scrolling = false;
                int n = freqMinorIdValue.getCurrentItem();
                // Index and digit are the same, so index 7 shows ".7".
                finalMinorValue = getMinorPosValue(n);
                minorIdValue.setText("." + Integer.toString(finalMinorValue));

            }
        });

    }

    /**
     * Twenty entries from 88 to 107 in wheel order; getMajorPosValue relies on entry n being n +
     * 88.
     */
    private String[] getMajors() {
        String majorArray[] = {"88", "89", "90", "91", "92", "93", "94", "95", "96", "97", "98", "99", "100", "101", "102", "103", "104", "105", "106", "107",};
        return majorArray;
    }

    /**
     * Ten entries from 0 to 9, so entry n is n.
     */
    private String[] getMinors() {
        String minorArray[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",};
        return minorArray;
    }

    /**
     * Inverse of the adapter order: index 0 gives 88 and index 19 gives 107.
     */
    private int getMajorPosValue(int n) {
        return (n + FREQ_MAJOR_DEFAULT);
    } //Here FREQ_MAJOR_DEFAULT is the start of the wheel. In this case 88
    private int getMinorPosValue(int n) {
        return n;
    }

    //Adapter class
    public class FreqMajorAdapter extends AbstractWheelTextAdapter {
        /**
         * Built from getMajors when the adapter is created, so the item text and the index lookup
         * use the same order.
         */
        String[] majorArray = getMajors();

        protected FreqMajorAdapter(Context context) {
            super(context, R.layout.freqmajor_layout, 0);
            setItemTextResource(R.id.freqmajor_name);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return majorArray.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return majorArray[index];
        }

        /**
         * Returns -1 when the text is not in the list, for example for "0".
         */
        public int getIndexMajor(String val) {
            return Arrays.asList(majorArray).indexOf(val);
        }
    }

    /**
     * Works like FreqMajorAdapter but holds the ten minor digits; it reuses the same row layout
     * and text view.
     */
    public class FreqMinorAdapter extends AbstractWheelTextAdapter {
        String[] minorArray = getMinors();

        protected FreqMinorAdapter(Context context) {
            super(context, R.layout.freqmajor_layout, 0);
            setItemTextResource(R.id.freqmajor_name);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return minorArray.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return minorArray[index];
        }

        /**
         * Returns -1 for any text other than "0" to "9", for example "10".
         */
        public int getIndexMinor(String val) {
            return Arrays.asList(minorArray).indexOf(val);
        }
    }

    /*****************************************************************/
    private BroadcastReceiver mConnectReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the "bluetooth_device_initialized" broadcast; the refresh also removes the
            // device list when a connection exists.
            initBluetoothViews();
        }
    };

    private BroadcastReceiver mFailedConnectReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(ISimpleApplication.TAG,"Failed Connect");
            // Receives the "bluetooth_device_failed_connection" broadcast; the dialog returns
            // early when a connection already exists.
            showFailedToConnectDialog(intent);
        }
    };

    /**
     * These three runnables are built in onCreate around this instance and show their dialogs
     * through it when they run.
     */
    public static Runnable LModerunnable;
    public static Runnable fmConfirmRunnable;
    public static Runnable namerunnable;
    private View mProgressBar;
    private String mPreviousModuleName;
    /**
     * Set in onCreate; initBluetoothViews passes it as the adapters' context.
     */
    public static ScanScreenActivity scanscreen = null;
    /**
     * True while this screen is in front: set in onCreate and onResume, and cleared in onPause,
     * onStop and onDestroy.
     */
    public static boolean isScFront = false;
}
