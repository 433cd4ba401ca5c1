package com.briletor.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (README): starts the backend stand-in, launches the app from its launcher
 * under Robolectric, follows it through the welcome screen to the main screen, writes a picture of that
 * screen to target/start-screen.png and prints its visible text. Its static helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final long TIMEOUT_MS = 30000;

    @Test
    public void start() throws Exception {
        Activity shown = launchToMain();
        idleFor(1000);
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        writePicture(shown, png);
        System.out.println("Screen reached: " + shown.getClass().getName());
        System.out.println("Picture: " + png.getAbsolutePath());
        System.out.println("Visible text:");
        System.out.println(visibleText(shown.getWindow().getDecorView()));
    }

    /** Starts the backend stand-in (once) and launches the app from its launcher to the main screen. */
    public static HanXinWealthyActivity launchToMain() throws Exception {
        backend.BackendServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomPageActivity.class);
        Activity welcome = Robolectric.buildActivity(WelcomPageActivity.class, launcher).setup().get();
        return follow(welcome, HanXinWealthyActivity.class);
    }

    /** Runs the main looper until the app starts an activity of the given class, and brings it up. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        Activity shown = from;
        while (!target.isInstance(shown)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + target.getSimpleName() + " started; showing " + shown.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
            } else {
                Thread.sleep(20);
            }
        }
        return target.cast(shown);
    }

    /** Lets the app's background threads and the main looper run for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView below the view, a line each. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void writePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
