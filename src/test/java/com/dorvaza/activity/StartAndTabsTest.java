package com.dorvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaza.AppTest;
import com.dorvaza.MyBroadcastReceiver;
import com.dorvaza.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;


public class StartAndTabsTest extends AppTest {

    @Test
    public void splashShowsTheVersionThenTheLicenceOnFirstRun() {
        Intent launch = phone.app.getPackageManager().getLaunchIntentForPackage("com.dorvaza");
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        phone.launch();
        assertTrue(phone.top() instanceof EulaScreenActivity);
        assertEquals("Version 1.0.1 - BlueConnect",
                ((TextView) phone.activities().get(0).findViewById(R.id.versionId)).getText().toString());
    }

    @Test
    public void splashOpensTheTabsOnceTheLicenceIsAccepted() {
        openTabs();
        phone.top().finish();
        phone.settle();
        phone.launch();
        assertTrue(phone.top() instanceof MainTabActivity);
        assertFalse(phone.activities().stream().anyMatch(a -> a instanceof SplashScreenActivity));
    }

    @Test
    public void leavingTheSplashBeforeItsTimeOpensNothing() {
        phone.app.startActivity(phone.app.getPackageManager().getLaunchIntentForPackage("com.dorvaza"));
        phone.settle();
        phone.top().finish();
        phone.settle();
        phone.passTime(Duration.ofSeconds(2));
        assertTrue(phone.activities().isEmpty());
    }

    @Test
    public void acceptingTheLicenceStoresItAndOpensTheTabs() {
        phone.launch();
        EulaScreenActivity eula = (EulaScreenActivity) phone.top();
        assertEquals("file:///android_asset/legalDisclaimer.html",
                shadowOf((WebView) eula.findViewById(R.id.webviewId)).getLastLoadedUrl());
        click(eula, R.id.acceptId);
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("accept", false));
        assertTrue(phone.top() instanceof MainTabActivity);
        assertEquals(1, phone.activities().stream().filter(a -> a instanceof MainTabActivity).count());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aFrenchPhoneGetsTheFrenchLicence() {
        phone.launch();
        assertEquals("file:///android_asset/CLUF ISFM2201.htm",
                shadowOf((WebView) phone.top().findViewById(R.id.webviewId)).getLastLoadedUrl());
    }

    @Test
    public void eachTabStartsItsOwnFirstScreen() {
        assertTrue(openTab(0) instanceof HomeScreenActivity);
        assertTrue(openTab(1) instanceof ScanScreenActivity);
        assertTrue(openTab(2) instanceof UserGuideScreenActivity);
        assertTrue(openTab(3) instanceof InfoActivity);
        assertTrue(shadowOf(phone.app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
                .stream().anyMatch(r -> r instanceof MyBroadcastReceiver));
    }

    @Test
    public void theTabLinesHideUpToTheSelectedTab() {
        MainTabActivity main = openTabs();
        int[] expected = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE};
        openTab(1);
        for (int i = 0; i < 4; i++) {
            View line = main.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.lineView);
            assertEquals("line " + i, expected[i], line.getVisibility());
        }
        openTab(0);
        assertEquals(View.VISIBLE, main.getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.lineView).getVisibility());
    }

    @Test
    public void backPopsInsideTheTabThenAsksToExit() {
        HomeScreenActivity home = (HomeScreenActivity) openTab(0);
        ISimpleActivityStack stack = (ISimpleActivityStack) home.getParent();
        home.replaceContentView(home, new Intent(home, InfoActivity.class));
        phone.settle();
        assertEquals(2, stack.getStackSize());
        stack.onBackPressed();
        phone.settle();
        assertEquals(1, stack.getStackSize());
        assertTrue(((ActivityGroup) stack).getCurrentActivity() instanceof HomeScreenActivity);
        stack.onBackPressed();
        phone.settle();
        assertEquals(phone.app.getString(R.string.exit), dialogText());
        press(YES);
        assertEquals(Intent.CATEGORY_HOME, phone.systemIntents.get(phone.systemIntents.size() - 1).getCategories().iterator().next());
        assertFalse(phone.top() == MainTabActivity.main);
    }
}
