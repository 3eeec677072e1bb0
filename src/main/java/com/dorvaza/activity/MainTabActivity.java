/*
 * Builds the main screen as four tabs (home, settings, user guide, about), each hosting its own
 * ISimpleActivityStack. It stores itself in the static main so those stacks can read the current
 * tab and close the app. A bar under each tab indicator is shown or hidden as the selection
 * changes. One broadcast receiver listens for three Bluetooth state actions from onCreate until
 * onDestroy.
 */
package com.dorvaza.activity;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.crashlytics.android.Crashlytics;
import com.dorvaza.MyBroadcastReceiver;
import com.dorvaza.R;

import io.fabric.sdk.android.Fabric;

public class MainTabActivity extends TabActivity implements TextToSpeech.OnInitListener, TabHost.OnTabChangeListener {
	
	public static final String DIALOG_EXTRA = "dialog_extra";
	TabHost tabHost;
	Intent infoIntent, settingsIntent, devicesIntent, userguideIntent;
	/**
	 * ISimpleActivityStack reads this as soon as its tab opens, so it has to be set before any tab
	 * is added.
	 */
	public static MainTabActivity main;
	private View aboutLineView;
	private View settingsLineView;
	private View homeLineView;
	private View userguideLineView;
	private int MY_DATA_CHECK_CODE = 0;
	private BroadcastReceiver mMyBroadcastReceiver;
	static boolean isSpeedOK, isSmsChecked, isEmailChecked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		Resources ressources = getResources();
		
		tabHost = getTabHost();
		// Assigned before the first addTab, since a group calls main.getTabIndexNo() when its tab
		// opens.
		main = this;
		// Devices Tab
		devicesIntent = new Intent().setClass(this, ISimpleActivityStack.class);

		final String homeString = getResources().getString(R.string.home);
		View tabview = getLayoutInflater().inflate(R.layout.tab, null);
		homeLineView = tabview.findViewById(R.id.lineView);
		// The first tab starts selected, so its bar is hidden from the start.
		homeLineView.setVisibility(View.INVISIBLE);
		ImageView imageView = (ImageView) tabview.findViewById(R.id.tabImg);
		imageView.setImageDrawable(ressources.getDrawable(R.drawable.tab_devices));
		// The tab tag is the localized string, which onTabChanged compares against to tell which
		// tab was chosen.
		final TabHost.TabSpec devices = tabHost.newTabSpec(homeString).setIndicator(tabview).setContent(devicesIntent);
		tabHost.addTab(devices);
		
		// Settings Tab
		final String settingsString = getResources().getString(R.string.settings);
		// All four tabs use the same group class; the first screen each one shows is decided by
		// the tab index when it is created.
		settingsIntent = new Intent().setClass(this, ISimpleActivityStack.class);
		View tabview2 = getLayoutInflater().inflate(R.layout.tab, null);
		settingsLineView = tabview2.findViewById(R.id.lineView);
		ImageView imageView2 = (ImageView) tabview2.findViewById(R.id.tabImg);
		imageView2.setImageDrawable(ressources.getDrawable(R.drawable.tab_settings));
		final TabHost.TabSpec settings = tabHost.newTabSpec(settingsString).setIndicator(tabview2).setContent(settingsIntent);
		tabHost.addTab(settings);

		// userguide tab
		final String userguideString = getResources().getString(R.string.userguide);
		userguideIntent = new Intent().setClass(this, ISimpleActivityStack.class);
		View tabview3 = getLayoutInflater().inflate(R.layout.tab, null);
		userguideLineView = tabview3.findViewById(R.id.lineView);
		ImageView imageView3 = (ImageView) tabview3.findViewById(R.id.tabImg);
		imageView3.setImageDrawable(ressources.getDrawable(R.drawable.tab_userguide));
		final TabHost.TabSpec userguide = tabHost.newTabSpec(userguideString).setIndicator(tabview3).setContent(userguideIntent);
		tabHost.addTab(userguide);

		// About tab
		final String aboutString = getResources().getString(R.string.About);
		infoIntent = new Intent().setClass(this,ISimpleActivityStack.class);
		View tabview1 = getLayoutInflater().inflate(R.layout.tab, null);
		aboutLineView = tabview1.findViewById(R.id.lineView);
		ImageView imageView1 = (ImageView) tabview1.findViewById(R.id.tabImg);
		imageView1.setImageDrawable(ressources.getDrawable(R.drawable.tab_info));
		final TabHost.TabSpec about = tabHost.newTabSpec(aboutString).setIndicator(tabview1).setContent(infoIntent);
		tabHost.addTab(about);
		tabHost.setCurrentTab(0);
		
		// One receiver instance is registered for three actions; unregistering it once in
		// onDestroy removes all three registrations.
		mMyBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter btFilter1= new IntentFilter("android.bluetooth.headset.action.STATE_CHANGED");
		IntentFilter btFilter2= new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
		IntentFilter btFilter3= new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
		registerReceiver(mMyBroadcastReceiver, btFilter1);
		registerReceiver(mMyBroadcastReceiver, btFilter2);
		registerReceiver(mMyBroadcastReceiver, btFilter3);
		// Set after the tabs exist, so the selection made during setup does not call onTabChanged.
		tabHost.setOnTabChangedListener(this);
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMyBroadcastReceiver);
		super.onDestroy();
	}

	@Override
    public void onTabChanged(String tabId) {
        // Bars of the chosen tab and every tab to its left are hidden, and those to its right are
        // shown. Example: choosing the user guide tab hides the home, settings and user guide bars
        // and leaves only the about bar visible.
        if(getResources().getString(R.string.home).equals(tabId)){
            homeLineView.setVisibility(View.INVISIBLE);
            if(settingsLineView!=null)settingsLineView.setVisibility(View.VISIBLE);
            if(userguideLineView!=null)userguideLineView.setVisibility(View.VISIBLE);
            if(aboutLineView!=null)aboutLineView.setVisibility(View.VISIBLE);
        }if(getResources().getString(R.string.settings).equals(tabId)){
            homeLineView.setVisibility(View.INVISIBLE);
            if(settingsLineView!=null)settingsLineView.setVisibility(View.INVISIBLE);
            if(userguideLineView!=null)userguideLineView.setVisibility(View.VISIBLE);
            if(aboutLineView!=null)aboutLineView.setVisibility(View.VISIBLE);
        }if(getResources().getString(R.string.userguide).equals(tabId)){
            homeLineView.setVisibility(View.INVISIBLE);
            if(settingsLineView!=null)settingsLineView.setVisibility(View.INVISIBLE);
            if(userguideLineView!=null)userguideLineView.setVisibility(View.INVISIBLE);
            if(aboutLineView!=null)aboutLineView.setVisibility(View.VISIBLE);
        }if(getResources().getString(R.string.About).equals(tabId)){
            homeLineView.setVisibility(View.INVISIBLE);
            if(settingsLineView!=null)settingsLineView.setVisibility(View.INVISIBLE);
            if(userguideLineView!=null)userguideLineView.setVisibility(View.INVISIBLE);
            if(aboutLineView!=null)aboutLineView.setVisibility(View.INVISIBLE);
        }
        
    }

	public void closeApp() {
		try {
		    // Removes every tab's group, finishes this activity, then sends the user to the
		    // device's launcher through ACTION_MAIN with CATEGORY_HOME.
		    final LocalActivityManager lam = getLocalActivityManager();
		    lam.removeAllActivities();
		    Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            MainTabActivity.this.finish();
            startActivity(intent);
		
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}

	/**
	 * Index of the selected tab in the order the tabs were added: 0 home, 1 settings, 2 user
	 * guide, 3 about.
	 */
	public int getTabIndexNo() {
		return tabHost.getCurrentTab();
	}
	 
	 /**
	  * Switches tabs by index; opening a tab for the first time creates its group.
	  */
	 public void goToTargetTab(int tabIndex){
	     tabHost.setCurrentTab(tabIndex);
	 }

	@Override
	public void onInit(int status) {
		// Text-to-speech setup callback; it only logs whether the engine started.
		if (status == TextToSpeech.SUCCESS) {
			Log.d("ttsActivity", "Text-To-Speech engine is initialized");
		} else if (status == TextToSpeech.ERROR) {
			Log.d("ttsActivity", "Error occurred while initializing Text-To-Speech engine");
		}
	}
}
