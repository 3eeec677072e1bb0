/*
 * Shows the license agreement as a local HTML asset in a WebView and records its acceptance. The
 * French asset is chosen when LocaleUtil.isFrance returns true. Pressing the accept button starts
 * MainTabActivity, stores "accept" = true in the default shared preferences through
 * SplashScreenActivity's static pwdpref, returns RESULT_OK and finishes. Links are opened inside
 * the same WebView by MyCustomWebViewClient.
 */
package com.dorvaza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dorvaza.R;
import com.dorvaza.util.LocaleUtil;

public class EulaScreenActivity extends Activity {

    Button AceptedBtn;
    WebView mwebview;
    /**
     * Both URLs point into the app's assets; the French name contains a space and is passed to
     * loadUrl exactly as written.
     */
    public static String webUrl = "file:///android_asset/legalDisclaimer.html";
    public static String webUrl_fr = "file:///android_asset/CLUF ISFM2201.htm";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eula);

        // Must follow setContentView, because findViewById returns views only from the inflated
        // eula layout.
        initializeViews();

        Log.v("EulaScreen", "in onCreate method of EulaScreen class.");
        WebSettings webSettings = this.mwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mwebview.setWebViewClient(new MyCustomWebViewClient());
        mwebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mwebview.getSettings().setLoadWithOverviewMode(true);
        mwebview.getSettings().setUseWideViewPort(false);
        // Only this check picks the document; every non-France locale gets the default disclaimer.
        if(LocaleUtil.isFrance(this))
            mwebview.loadUrl(webUrl_fr);
        else
            mwebview.loadUrl(webUrl);

        AceptedBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v("EULA", "onCreate Onclick");
                Intent mainIntent = new Intent(EulaScreenActivity.this, MainTabActivity.class);
                EulaScreenActivity.this.startActivity(mainIntent);

                // Replaces the static field that SplashScreenActivity also reads, so both classes
                // then share this preferences instance.
                SplashScreenActivity.pwdpref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = SplashScreenActivity.pwdpref.edit();
                editor.putBoolean("accept", true);
                // commit writes synchronously, so the accept flag is stored before the activity
                // finishes.
                editor.commit();
                getIntent();

                // Lets a caller that used startActivityForResult see that the agreement was
                // accepted.
                setResult(Activity.RESULT_OK);
                EulaScreenActivity.this.finish();
            }
        });

    }

    private void initializeViews() {
        AceptedBtn = (Button) findViewById(R.id.acceptId);
        mwebview = (WebView) findViewById(R.id.webviewId);

    }

    /**
     * Stores acceptance and finishes exactly like the button listener, but without starting
     * MainTabActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acceptId:
                Log.e("EulaScreen", "On accept button click");

                SplashScreenActivity.pwdpref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = SplashScreenActivity.pwdpref.edit();
                editor.putBoolean("accept", true);
                editor.commit();
                getIntent();
                setResult(Activity.RESULT_OK);
                EulaScreenActivity.this.finish();
                break;
        }

    }

    /**
     * Always loads the default URL, regardless of locale, at initial scale 1 with overview mode.
     */
    private void loadLocalHTML() {

        mwebview.loadUrl(webUrl);
        mwebview.setInitialScale(1);
        mwebview.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Loads each clicked link in the same WebView and returns true, so no other app is asked to
     * handle it.
     */
    private class MyCustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
