/*
 * Base class for the app's Robolectric tests. Each test drives a fresh Phone through the launcher
 * and screens by clicking views, then calls settle so that posted work finishes before it asserts.
 * The phone is shut down after each test.
 */
package com.dorvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorvaza.activity.MainTabActivity;
import com.dorvaza.host.FmModule;
import com.dorvaza.host.Phone;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app on the phone stand-in, from its launcher, as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Phone phone = new Phone();

    @After
    public void shutdown() throws InterruptedException {
        phone.shutdown();
    }

    protected static FmModule module(String address, String name) {
        // Every module built here gets 1015, the serial "SN-" plus its name, and true.
        return new FmModule(address, name, 1015, "SN-" + name, true);
    }

    /** Launches the app, accepts the licence and returns the tab host. */
    protected MainTabActivity openTabs() {
        phone.launch();
        click(phone.top(), R.id.acceptId);
        phone.settle();
        return (MainTabActivity) phone.top();
    }

    /** Taps tab index and returns the first screen of its stack. */
    protected Activity openTab(int index) {
        // Reuses the tab host when an activity is already open, so a test can open several tabs in
        // turn.
        MainTabActivity main = openTabsOnce();
        main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        phone.settle();
        // Each tab holds an ActivityGroup, and the screen is that group's current activity.
        return ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
    }

    private MainTabActivity openTabsOnce() {
        return phone.activities().isEmpty() ? openTabs() : (MainTabActivity) phone.top();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        phone.settle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogText() {
        AlertDialog dialog = dialog();
        // Null when no dialog has been shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    protected void press(int button) {
        dialog().getButton(button).performClick();
        phone.settle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
