/*
 * Shows a local HTML page and opens each tapped link as a new instance of this activity, so back
 * returns to the page before it. The page comes from the intent's "url" extra, or from index.html
 * in the assets when there is no extra.
 */
package com.dorvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvaza.R;

public class LoadWebViewActivity extends Activity {

	WebView mwebview;

	public static String webUrl = "file:///android_asset/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadwebview);
		initializeViews();
		loadLocalHTML();
		mwebview.setWebChromeClient(new WebChromeClient() {

		});

		mwebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				Log.w("url", url);
				// The new instance gets the tapped URL in its intent, and this one keeps its page.
				startActivity(new Intent(LoadWebViewActivity.this, LoadWebViewActivity.class).putExtra("url", url));
				return true;
			}
		});
		

	}
	
	private void initializeViews() {
		mwebview = (WebView) findViewById(R.id.webviewId);
	}

	private void loadLocalHTML() {
		// The first launch has no extra, so the default page loads; later instances get the tapped
		// URL.
		String url = getIntent().getStringExtra("url");
		mwebview.loadUrl(url != null ? url : webUrl);
		mwebview.setInitialScale(1);
		mwebview.getSettings().setLoadWithOverviewMode(true);
	}
	
}
