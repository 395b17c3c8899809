package com.alretia.intexsofttahograf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as a phone would: Robolectric creates the manifest's Application, then the
 * launcher intent's activity is started, and every activity that one starts is followed. The
 * screen is saved as target/screen.png. Not a test: the normal test run leaves it out; run it with
 * mvn test -Dtest=Launcher. -Dtaps=id,id:1500,id<,id>,... first touches those views one after
 * another, each for 100 ms or for the given milliseconds, or swipes across them to the left (<) or
 * to the right (>). An intent for another app (a chooser, a web page) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = follow(start(intent));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                String[] parts = tap.split(":");
                boolean swipe = tap.endsWith("<") || tap.endsWith(">");
                String id = swipe ? tap.substring(0, tap.length() - 1) : parts[0];
                View view = activity.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
                if (swipe) {
                    swipe(view, tap.endsWith("<") ? -0.5f : 0.5f);
                } else {
                    touch(view, MotionEvent.ACTION_DOWN);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(parts.length > 1 ? Long.parseLong(parts[1]) : 100));
                    touch(view, MotionEvent.ACTION_UP);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                activity = follow(activity);
            }
        }
        File file = new File("target/screen.png").getAbsoluteFile();
        Dialog dialog = ShadowDialog.getLatestDialog();
        save(activity.getWindow().getDecorView().getRootView(),
                dialog != null && dialog.isShowing() && activityOf(dialog) == activity ? dialog.getWindow().getDecorView() : null, file);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved as " + file);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Context activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Drags across the view by that share of its width, as the driver screen's swipes. */
    private static void swipe(View view, float share) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + share * view.getWidth(), 100, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + share * view.getWidth(), 100, 0));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("Handed to another app: " + next + " " + next.getParcelableExtra(Intent.EXTRA_INTENT));
                continue;
            }
            activity = start(next);
        }
        return activity;
    }

    /** Draws the screen, and the dialog over its middle when one shows. */
    private static void save(View view, View dialog, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog != null) {
            canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, (view.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
