/*
 * Base activity that tracks the device's location through GPS and network providers and shows
 * confirmation dialogs. setProviders registers both location listeners, which write into shared
 * latitude, longitude and the static speed; removeLoctionUpdates unregisters them and does nothing
 * until setProviders has created the LocationManager. dispAlertBox builds a dialog chosen by a
 * type string, on the parent activity's context, so subclasses must run inside a parent activity.
 * The "Clear Paired list!!" dialog opens the "Clear PDL" dialog, whose yes button sends
 * ProtocolList.ClearPDL through HomeScreenActivity.sendMessage.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dorvaza.R;
import com.dorvaza.protocol.ProtocolList;

import java.util.Locale;

/**
 * Base Activity for all the activities.
 */
public class BaseActivity extends Activity {
    public static final boolean MOCK_FR_LOCALE = false;
    /**
     * Static, so one value is shared by every instance and subclass; it starts at 0 and keeps its
     * last value whenever a fix carries no speed.
     */
    public static float speed;// variable to hold the speed
    boolean gps_enabled, network_enabled;
    /**
     * Written by both listeners below, so they hold whichever provider reported most recently.
     */
    double latitude, longitude;
    LocationManager lm;
    /**
     * Receives GPS fixes once setProviders registers it; a null location is ignored and leaves the
     * stored values unchanged.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.w("GPS", "onLocationChanged");
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.w("GPS Latitude is", Double.toString(latitude));
                Log.w("GPS Longitude is", Double.toString(longitude));
                Log.w("GPS Listener", "is removed");
                Log.w("Network Prov Listener", "is removed");

                // Only fixes that report a speed update it, so a fix without one leaves the
                // previous speed in place.
                if (location.hasSpeed()) // get the velocity
                {
                    speed = location.getSpeed();
                    Log.w("Speed", Float.toString(speed));
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Log.w(provider, "Disabled");
        }

        public void onProviderEnabled(String provider) {
            Log.w(provider, "Enabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Same handling as the GPS listener, writing to the same fields, so a later network fix
     * overwrites an earlier GPS fix and the reverse.
     */
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.w("Network Provider", "onLocationChanged");
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.w("Network Provider Lat is", Double.toString(latitude));
                Log.w("Network Prov Long is", Double.toString(longitude));
                Log.w("Network Prov Listener", "is removed");
                Log.w("GPS Listener", "is removed");
                if (location.hasSpeed()) {
                    speed = location.getSpeed();
                    Log.w("Speed", Float.toString(speed));
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Log.w(provider, "Disabled");

        }

        public void onProviderEnabled(String provider) {
            Log.w(provider, "Enabled");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires currentActivity's parent to implement ISimpleActivityStack: no parent gives a
     * NullPointerException and any other parent type gives a ClassCastException. The intent is
     * pushed together with the value returned by incrementActSerial.
     */
    public void replaceContentView(Activity currentActivity, Intent i) {
        ISimpleActivityStack ag = (ISimpleActivityStack) currentActivity.getParent();
        ag.push(ag.incrementActSerial(), i);
    }

    /**
     * Reads each provider's state once per call and registers listeners with 0 ms and 0 m
     * minimums, so every fix a provider produces is delivered. When GPS is off, the enable-GPS
     * dialog is shown instead of GPS updates being requested.
     */
    public void setProviders() {
        Log.w("setProviders()", "LocationManager started");
        //Networks providers
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // This case only logs; the GPS branch below still shows the enable dialog.
        if (gps_enabled == false && network_enabled == false) {
            Log.w("GPS and Network Providers are", "Disabled");

        }

        if (gps_enabled == true) {
            Log.w("GPS", "Enabled");
            //Requesting Location Updates
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        } else {

            // devname and devadd are passed empty because the "Enable GPS" branch never reads
            // them; isCreating true lets the dialog appear.
            dispAlertBox("Enable GPS", this.getResources().getString(R.string.gps), "", "", true);
        }
        // Network updates are requested independently of the GPS result, so either or both
        // listeners can be active.
        if (network_enabled == true) {
            Log.w("Network Provider", "Enabled");
            //Requesting Location Updates
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        }
    }

    /**
     * Only the three type strings tested below do anything; any other type builds nothing. devname
     * and devadd are not read in any branch, and an exception while building or showing the dialog
     * is swallowed, leaving no dialog on screen.
     */
    public void dispAlertBox(String type, String mess, String devname, String devadd, boolean isCreating) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());
        if (type.equals("Enable GPS")) {
            // With isCreating false, "Enable GPS" shows nothing.
            if (isCreating) {
                try {
                    alertDialog.setMessage(mess);
                    alertDialog.setNegativeButton(this.getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                    alertDialog.setPositiveButton(this.getResources().getString(R.string.Enable),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Request code 1 is the value onActivityResult checks for.
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                                }
                            });
                    // Not cancelable, so the dialog closes only through its No or Enable button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
        } else if (type.equals("Clear Paired list!!")) {
            try {
                alertDialog.setMessage(mess);
                alertDialog.setNegativeButton(this.getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                alertDialog.setPositiveButton(this.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming the first dialog opens a second "Clear PDL"
                                // confirmation, so the clear command is sent only after two yes
                                // answers.
                                dispAlertBox("Clear PDL", getResources().getString(R.string.clearpdl2), "", "", true);
                            }
                        });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } catch (Exception e) {
            }
        } else if (type.equals("Clear PDL")) {
            try {
                alertDialog.setMessage(mess);
                alertDialog.setNegativeButton(this.getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                alertDialog.setPositiveButton(this.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Goes through sendMessage, which shows a toast and sends nothing
                                // while BluetoothChatService.mState is not STATE_CONNECTED.
                                HomeScreenActivity.sendMessage("ClearPDL", ProtocolList.ClearPDL);
                            }

                        });

                alertDialog.setCancelable(false);
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only logs when both codes equal 1; no other result triggers any action here.
        if (resultCode == 1) {
            if (requestCode == 1) {
                Log.w("BaseActivity", "GPS Location Serives are enabled");

            }
        }
    }

    /**
     * Stops the GPS and network location updates.
     */
    public void removeLoctionUpdates() {
        // lm stays null until setProviders runs, so calling this earlier does nothing.
        if (lm != null) {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
        }

    }

    /*
    Applies the given locale to the application's configuration.
     */
    private void mockLocale(Locale locale) {
        // Sets the JVM default locale, then on API 17 and above also sets it on the application's
        // resource configuration. Below 17, only the default locale changes.
        Locale.setDefault(locale);
        Configuration config = getApplicationContext().getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= 17) {
            // API >= 17 - set the locale
            config.setLocale(locale);
            getApplicationContext().createConfigurationContext(config);
            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        }
    }
}
