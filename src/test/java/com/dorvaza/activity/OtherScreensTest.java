/*
 * Covers the remaining screens and helpers: the user guide's PDF view, the about page, web pages
 * that open links in new pages, the listening dialog, JSON parsing into maps, reading assets, and
 * location updates on the home screen.
 */
package com.dorvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaza.AppTest;
import com.dorvaza.R;
import com.dorvaza.dialog.ListeningDialog;
import com.dorvaza.util.ParseJSON;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class OtherScreensTest extends AppTest {

    @Test
    public void userGuideHandsTheManualFromTheAssetsToTheRenderer() {
        // Tab 2 is the user guide, and its PDF view must be visible and laid out with a size.
        UserGuideScreenActivity guide = (UserGuideScreenActivity) openTab(2);
        View pdf = guide.findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertTrue(pdf.getWidth() > 0 && pdf.getHeight() > 0);
        // The asset is found and opened; only pdfium's native renderer is missing on this host.
        phone.until(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PDFView").get(0).throwable instanceof UnsatisfiedLinkError);
    }

    @Test
    public void aboutShowsTheVersionAndTheLicence() {
        InfoActivity about = (InfoActivity) openTab(3);
        // Tab 3 shows the version line and loads InfoActivity.webUrl in its web view.
        assertEquals("Version 1.0.1 - BlueConnect", ((TextView) about.findViewById(R.id.verId)).getText().toString());
        assertEquals(InfoActivity.webUrl, shadowOf((WebView) about.findViewById(R.id.webviewId)).getLastLoadedUrl());
    }

    @Test
    public void aTappedLinkOpensANewWebPage() {
        openTabs();
        phone.app.startActivity(new Intent(phone.app, LoadWebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        LoadWebViewActivity page = (LoadWebViewActivity) phone.top();
        WebView web = page.findViewById(R.id.webviewId);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        // True means the page handles the link itself by opening a new page that loads that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/legalDisclaimer.html"));
        phone.settle();
        // The link opened on a new page rather than in the first one.
        assertNotSame(page, phone.top());
        assertEquals("file:///android_asset/legalDisclaimer.html",
                shadowOf((WebView) phone.top().findViewById(R.id.webviewId)).getLastLoadedUrl());
        phone.app.startActivity(new Intent(phone.app, LoadWebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        // A fresh start loads index.html again, not the last link followed.
        assertEquals("file:///android_asset/index.html",
                shadowOf((WebView) phone.top().findViewById(R.id.webviewId)).getLastLoadedUrl());
    }

    @Test
    public void listeningDialogShowsStatusAndWiresStop() {
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        ListeningDialog dialog = new ListeningDialog(home);
        dialog.show();
        dialog.setText("Listening");
        dialog.setLevel("7");
        AtomicBoolean stopped = new AtomicBoolean();
        dialog.setStoppable(false);
        dialog.prepare(v -> stopped.set(true));
        assertEquals("Listening", ((TextView) dialog.findViewById(R.id.text_listeningStatus)).getText().toString());
        // setLevel("7") leaves the level view empty here; the test checks only that the status
        // text shows and that the stop button calls the listener given to prepare.
        assertEquals("", ((TextView) dialog.findViewById(R.id.text_recordLevel)).getText().toString());
        assertFalse(dialog.isRecording());
        dialog.findViewById(R.id.btn_listeningStop).performClick();
        assertTrue(stopped.get());
        // A dialog on the activity at the top of the stack must also show without throwing.
        new ListeningDialog(phone.top()).show();
    }

    @Test
    public void jsonBecomesOrderedMapsAndAssetsAreRead() throws Exception {
        ParseJSON parser = new ParseJSON();
        parser.parseJSON(new JSONObject("{\"cars\":{\"2015\":{\"B\":{\"y\":2,\"x\":1}},\"2014\":{\"A\":{\"z\":\"3\"}}}}"));
        parser.parseAdcJSON(new JSONObject("{\"ADCValues\":{\"car\":{\"type\":{\"up\":10}}}}"));
        // Keys keep the input's order (2015 before 2014, y before x), and a number and a string
        // print alike.
        assertEquals("{2015={B={y=2, x=1}}, 2014={A={z=3}}}", parser.getJsonFullData().toString());
        assertEquals("{car={type={up=10}}}", parser.getAdcFullData().toString());
        // A second parse adds to the same map: 2016 joins after the earlier years, and 2017, whose
        // value is 5 rather than an object, is left out.
        parser.parseJSON(new JSONObject("{\"cars\":{\"2016\":{\"C\":{\"k\":1}},\"2017\":{\"D\":5}}}"));
        assertEquals("[2015, 2014, 2016]", parser.getJsonFullData().keySet().toString());
        phone.launch();
        SplashScreenActivity splash = (SplashScreenActivity) phone.activities().get(0);
        // readJSON returns the asset's text as one line, and a missing asset gives an empty
        // string.
        String page = splash.readJSON("index.html");
        assertTrue(page.startsWith("<!DOCTYPE html><html>"));
        assertFalse(page.contains("\n"));
        assertEquals("", splash.readJSON("missing.json"));
    }

    @Test
    public void locationUpdatesSetSpeedAndPositionAndGpsOffAsks() {
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The providers are read again after their enabled flags change.
        home.setProviders();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setSpeed(12.5f);
        // A simulated fix sets the screen's latitude and longitude and the shared
        // BaseActivity.speed.
        shadowOf(manager).simulateLocation(fix);
        phone.settle();
        assertEquals(48.85, home.latitude, 0);
        assertEquals(2.35, home.longitude, 0);
        assertEquals(12.5f, BaseActivity.speed, 0);
        home.removeLoctionUpdates();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, setProviders asks for it with the gps dialog.
        home.setProviders();
        phone.settle();
        assertEquals(phone.app.getString(R.string.gps), dialogText());
    }
}
