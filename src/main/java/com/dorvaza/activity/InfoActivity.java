/*
 * Shows the app version and a legal text from the app's assets in a WebView, choosing the French
 * page when LocaleUtil.isFrance reports a French locale. Links inside the page open in the same
 * WebView through the custom client.
 */
package com.dorvaza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvaza.R;
import com.dorvaza.util.LocaleUtil;

public class InfoActivity extends Activity {

	WebView mwebview;
	TextView versionTxt;
	/**
	 * Loads each tapped URL into the same view and returns true, so no outside browser takes over.
	 */
	private class MyCustomWebViewClient extends WebViewClient { 
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        view.loadUrl(url);
	        return true;
	    }
	}
	public static String webUrl = "file:///android_asset/legalDisclaimer.html";
	public static String webUrl_fr = "file:///android_asset/CLUF ISFM2201.htm";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		initializeViews();
		
		try {
			// Text is the version label followed by a space and the package's version name. If the
			// package lookup fails, the error is logged and the view keeps its layout text.
			String versionInfo = " "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			versionTxt.setText(this.getResources().getString(R.string.version)+versionInfo);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tag",e.getMessage());
		}
		WebSettings webSettings = mwebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mwebview.setWebViewClient(new MyCustomWebViewClient());
		mwebview.setScrollBarStyle(0);
		mwebview.getSettings().setLoadWithOverviewMode(true);
		mwebview.getSettings().setUseWideViewPort(false);
		if(LocaleUtil.isFrance(InfoActivity.this)){
		    mwebview.loadUrl(webUrl_fr);
		}else
		    mwebview.loadUrl(webUrl);
		
	}
	
	private void initializeViews() {
		mwebview = (WebView) findViewById(R.id.webviewId);
		versionTxt = (TextView) findViewById(R.id.verId);
		
	}
	private void loadLocalHTML() {
		mwebview.setInitialScale(1);
		mwebview.getSettings().setLoadWithOverviewMode(true);
	}
	/**
	 * Returns the package's version code, or 1 when the package cannot be found.
	 */
	private int getVersionCode(){
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException exception)
		{

			return 1;
		}
	}

}
