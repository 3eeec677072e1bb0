/*
 * Stand-in for the phone's system side, the host that Robolectric does not play: Robolectric only
 * records startActivity, startActivityForResult, startService and stopService, so this driver
 * starts the app's activities and services that were asked for, hands an activity's result to its
 * requester just before the requester is resumed, destroys finished activities and stopped
 * services, and runs the main looper. Intents for other apps (the Bluetooth settings, the home
 * screen) are only kept in systemIntents; the home screen also sends the app to the background.
 */
package com.dorvaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvaza.BluetoothChatService;
import com.dorvaza.activity.HomeScreenActivity;
import com.dorvaza.activity.ScanScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Each step turns the intents that ShadowApplication recorded into ActivityController and
 * ServiceController calls, and settle and until alternate it with idling the main looper, so the
 * screens list stands in for the system's back stack with its last entry on top; unlike Android,
 * where these transitions happen without being asked, nothing moves here until launch, passTime,
 * settle or until is called.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for activities of other apps, in the order they were asked for. */
    public final List<Intent> systemIntents = new ArrayList<>();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private final List<FmModule> modules = new ArrayList<>();
    private int startId;
    private boolean background;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen requester;
        final Intent intent;
        final int requestCode;
        /** Finished screens whose results wait for this one to be resumed. */
        final List<Screen> results = new ArrayList<>();

        Screen(ActivityController<? extends Activity> controller, Screen requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** A phone with Bluetooth on and the app's process fresh. */
    public Phone() {
        // All four permissions are granted before the app runs, where a real phone leaves these
        // runtime permissions for the user to grant or deny.
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new process: the app's static state starts at its defaults.
        BluetoothChatService.mState = ScanScreenActivity.STATE_NONE;
        BluetoothChatService.SPPTest = null;
        HomeScreenActivity.isSPPConnected = false;
        HomeScreenActivity.mConnectedDeviceName = null;
        HomeScreenActivity.HW_VERSION = null;
        HomeScreenActivity.SW_VERSION = null;
        HomeScreenActivity.SERIAL_NO = null;
        HomeScreenActivity.fmMajorValue = 0;
        HomeScreenActivity.fmMinorValue = 0;
        bluetooth(true);
    }

    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Pairs the modules with the phone; each then waits for the app to open a link. */
    public void pair(FmModule... paired) {
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (FmModule module : paired) {
            devices.add(module.device);
            modules.add(module);
            module.start();
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
    }

    /** Opens the app as the launcher does, then lets the splash's time pass. */
    public Phone launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        passTime(Duration.ofSeconds(2));
        return this;
    }

    public void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    public Activity top() {
        return topScreen().controller.get();
    }

    private Screen topScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Screen screen : screens) {
            list.add(screen.controller.get());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Runs until the app is idle: nothing to start, stop or hand back, and no message due. */
    public Phone settle() {
        long deadline = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                return this;
            } else {
                pause(10);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /** Runs the app until the condition holds. */
    public Phone until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                pause(10);
            }
        }
        return settle();
    }

    public void shutdown() throws InterruptedException {
        for (FmModule module : modules) {
            module.stop();
        }
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** What the screen on top shows: its visible texts, and the dialog over it. */
    public String screenText() {
        StringBuilder text = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        texts(top().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append("[page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private boolean step() {
        boolean busy = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            busy = true;
            start(started.intent, topScreen(), started.requestCode);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (screen.controller.get().isFinishing()) {
                busy = true;
                finish(i);
            }
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            busy = true;
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(load(name, Service.class), intent).create();
                services.put(name, controller);
            }
            // The flags are always 0 and one startId counter serves every service, whereas Android
            // numbers start requests separately for each service.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<?> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                busy = true;
                controller.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                busy = true;
                services.remove(name).destroy();
            }
        }
        return busy;
    }

    private void start(Intent intent, Screen requester, int requestCode) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            systemIntents.add(intent);
            if (intent.hasCategory(Intent.CATEGORY_HOME) && !background && !screens.isEmpty()) {
                topScreen().controller.pause().stop();
                background = true;
            }
            return;
        }
        Screen previous = background ? null : topScreen();
        background = false;
        if (previous != null) {
            previous.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), intent);
        screens.add(new Screen(controller, requester, intent, requestCode));
        controller.setup();
        if (previous != null) {
            previous.controller.stop();
        }
    }

    private void finish(int index) {
        Screen screen = screens.remove(index);
        boolean wasTop = index == screens.size();
        if (wasTop && !background) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (screen.requestCode >= 0 && screens.contains(screen.requester)) {
            screen.requester.results.add(screen);
        }
        Screen top = topScreen();
        if (background || top == null) {
            return;
        }
        if (wasTop) {
            top.controller.restart();
            handResults(top);
            top.controller.resume();
        } else if (top == screen.requester) {
            handResults(top);
        }
    }

    private static void handResults(Screen requester) {
        for (Screen finished : requester.results) {
            ShadowActivity shadow = shadowOf(finished.controller.get());
            shadowOf(requester.controller.get()).receiveResult(finished.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        requester.results.clear();
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
