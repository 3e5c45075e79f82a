/*
 * The host's part, which Android does on a device and Robolectric does not: settings that point at
 * this machine, the platform stand-in, the service binders, the stand-in wristbands in range,
 * idling the paused main looper, starting the activity that the app asked for, and reading what
 * the screen shows. The launcher and the tests both use it.
 */
package com.edu.ustc.iai.pg_data_sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.Wristband;
import com.edu.ustc.iai.pg_data_sync.service.BluetoothService;
import com.google.gson.Gson;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private Host() {
    }

    /** Settings, platform stand-in and service binders; call first in a run. */
    public static void start() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("mqtt.host") == null) {
            System.setProperty("mqtt.host", "tcp://127.0.0.1:1883");
        }
        try {
            PlatformServer.start(18080, Paths.get(System.getProperty("platform.data", "stubs/platform.json")));
        } catch (BindException alreadyServing) {
            // started by an earlier run in this JVM
        }
        Application app = RuntimeEnvironment.getApplication();
        bind(app, new Intent(app, BluetoothService.class), BluetoothService.class);
        Intent mqtt = new Intent();
        mqtt.setClassName(app, "org.eclipse.paho.android.service.MqttService");
        bind(app, mqtt, MqttService.class);
        BleManager.getInstance().clearRange();
    }

    private static void bind(Application app, Intent intent, Class<? extends android.app.Service> service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(service).onBind(intent));
    }

    /** Puts the wristbands of a data file in range: [{"mac", "rssi", "records": [[heart rate, steps], ...]}]. */
    public static void putInRange(Path file) throws IOException {
        for (Band band : new Gson().fromJson(Files.readString(file), Band[].class)) {
            Wristband wristband = new Wristband(band.mac, band.rssi);
            for (int[] record : band.records) {
                wristband.store(record[0], record[1]);
            }
            BleManager.getInstance().putInRange(wristband);
        }
    }

    private static class Band {
        String mac;
        int rssi;
        int[][] records;
    }

    /** Runs the main looper for about this long, as the device's would run. */
    public static void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return start(Robolectric.buildActivity(activity));
    }

    private static <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** Destroys every activity the run started, as Android does when the app's task ends. */
    public static void stop() {
        started.forEach(ActivityController::destroy);
        started.clear();
    }

    /**
     * The app's next activity that the app asked for, started as Android would; null if none.
     * System screens (the permission request) are passed over.
     */
    public static Activity follow() throws ClassNotFoundException {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next == null) {
            return null;
        }
        Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(Robolectric.buildActivity(activity, next));
    }

    /** Lays the window out at its screen size. */
    public static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        return decor;
    }

    /** Every text the screen shows, in layout order, then the last toast and the open dialog's message. */
    public static List<String> screenText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(layout(activity), texts);
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            texts.add("[dialog] " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the screen; needs GraphicsMode NATIVE. */
    public static void screenshot(Activity activity, Path png) throws IOException {
        View decor = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Files.createDirectories(png.toAbsolutePath().getParent());
        try (FileOutputStream out = new FileOutputStream(png.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
