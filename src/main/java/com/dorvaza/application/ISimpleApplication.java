package com.dorvaza.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.dorvaza.activity.StatsLoggerActivity;

/**
 * The application. It holds the log tag and the application context, and registers the stats
 * logger's receiver so that messages are counted before the stats screen exists.
 */
public class ISimpleApplication extends Application {

    public static final String TAG = "ISimple";
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerReceiver(StatsLoggerActivity.UIBroadcastReceiver,
                new IntentFilter("TO_STATS_LOGGER_ACTIVITY_BROADCAST"));
    }

    public static Context getContext() {
        return context;
    }
}
