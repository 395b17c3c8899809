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
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as a phone would: Robolectric creates the manifest's Application, then the
 * launcher intent's activity is started, and every activity that one starts is followed. The
 * screen is saved as target/screen.png, and with a dialog over it, without the dialog as
 * target/screen-under-dialog.png too. Not a test: the normal test run leaves it out; run it with
 * mvn test -Dtest=Launcher. -Dtaps=id,id:1500,id<,id>,... first touches those views one after
 * another, each for 100 ms or for the given milliseconds, or swipes across them to the left (<) or
 * to the right (>), +minutes moves the clock on, and back presses the back key. An intent for
 * another app (a chooser, a web page) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The activities started, the one on screen last; each one under it is stopped. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = follow(start(intent));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.startsWith("+")) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(Long.parseLong(tap.substring(1))));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } else if (tap.equals("back")) {
                activity.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                if (activity.isFinishing() && stack.size() > 1) {
                    stack.pop().pause().stop().destroy();
                    activity = stack.peek().restart().resume().get();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } else if (!tap.isEmpty()) {
                String[] parts = tap.split(":");
                boolean swipe = tap.endsWith("<") || tap.endsWith(">");
                String id = swipe ? tap.substring(0, tap.length() - 1) : parts[0];
                View view = activity.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
                if (swipe) {
                    Screens.swipe(view, tap.endsWith("<") ? -0.5f : 0.5f);
                } else {
                    Screens.touch(view, MotionEvent.ACTION_DOWN);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(parts.length > 1 ? Long.parseLong(parts[1]) : 100));
                    Screens.touch(view, MotionEvent.ACTION_UP);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                activity = follow(activity);
            }
        }
        File file = new File("target/screen.png").getAbsoluteFile();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = activity.getWindow().getDecorView().getRootView();
        boolean showing = dialog != null && dialog.isShowing() && activityOf(dialog) == activity;
        save(screen, showing ? dialog.getWindow().getDecorView() : null, file);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved as " + file);
        if (showing) {
            File under = new File("target/screen-under-dialog.png").getAbsoluteFile();
            save(screen, null, under);
            System.out.println("The screen under its dialog saved as " + under);
        }
    }

    private static Context activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return stack.peek().get();
    }

    private Activity follow(Activity activity) throws ClassNotFoundException {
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
