/*
 * Device stand-in (not a real phone): starts MainActivity in Robolectric on an 800x480 landscape
 * display, hands its renderer the GL stand-in in place of the GL thread, and plays a script of
 * taps, keys and dialog input. Run it with
 *   mvn -B test -Dtest=Phone -Dphone.script=stubs/phone-example.txt -Dsurefire.failIfNoSpecifiedTests=false
 * Script lines: "wait N" (N frames), "tap X Y" (layout coordinates), "back", "type TEXT" and
 * "cancel" (for the open text dialog). It prints the app's log, each change of screen and each
 * activity the app starts. The tests share its methods.
 */
package com.velvivia.remi.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velvivia.remi.id.util.Rng;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Phone {
    /** Every activity the app has started, in order. */
    public final List<Intent> started = new ArrayList<>();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private String screen;
    private boolean finished;

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("phone.script")), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "wait":
                    frames(Integer.parseInt(words[1]));
                    break;
                case "tap":
                    String[] xy = words[1].split(" ");
                    tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    break;
                case "back":
                    back();
                    break;
                case "type":
                    type(words[1]);
                    break;
                case "cancel":
                    cancel();
                    break;
            }
        }
        stop();
    }

    /** Starts MainActivity and brings its renderer up as the GL thread would. */
    public MainActivity start() {
        ShadowLog.stream = System.out;
        started.clear();
        screen = null;
        finished = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A real GLSurfaceView passes its chosen EGLConfig here; this passes null.
        activity.renderer.onSurfaceCreated(GlStandIn.GL, null);
        activity.renderer.onSurfaceChanged(GlStandIn.GL, metrics.widthPixels, metrics.heightPixels);
        frames(1);
        return activity;
    }

    /** Pauses and ends the activity, as leaving the app does. */
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Draws n frames, letting the main looper run what the screens posted after each. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            activity.renderer.onDrawFrame(GlStandIn.GL);
            idle();
        }
    }

    /** A touch at layout coordinates, then one frame. */
    public void tap(int x, int y) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * metrics.widthPixels / 800f, y * metrics.heightPixels / 480f, 0);
        // A real touch ends with ACTION_UP or ACTION_CANCEL; this tap sends only ACTION_DOWN.
        activity.dispatchTouchEvent(down);
        down.recycle();
        frames(1);
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(1);
    }

    /** Types text into the open dialog and presses OK. */
    public void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
    }

    public void cancel() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(1);
    }

    /** First start, then the back key from the tutorial, to the title's main menu. */
    public void toTitle() {
        start();
        frames(20);
        back();
        frames(40);
    }

    /**
     * Plays the shown table until its result page, for at most five minutes: the stock draws with
     * seven cards, the first card goes with eight.
     */
    public void playToResult() {
        long end = System.currentTimeMillis() + 300_000;
        while (state() != 4 && System.currentTimeMillis() < end) {
            tap(300, 200);
            tap(130, 380);
            frames(10);
        }
    }

    /** Seeds the program's random numbers, so that a game played with the same taps repeats. */
    public static void seed(long seed) {
        try {
            Field random = Rng.class.getDeclaredField("r");
            random.setAccessible(true);
            ((Random) random.get(null)).setSeed(seed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The simple class name of the screen the renderer shows. */
    public String screen() {
        return field(activity.renderer, "current").getClass().getSimpleName();
    }

    /** The shown screen's own state number, for pages that show only there. */
    public int state() {
        return (Integer) screenField("state");
    }

    /** A field of the shown screen, read as the page shows it. */
    public Object screenField(String name) {
        return field(field(activity.renderer, "current"), name);
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent.getAction() + " " + intent.getData() + " "
                    + intent.getStringExtra(Intent.EXTRA_TEXT));
            started.add(intent);
        }
        String now = screen();
        if (!now.equals(screen)) {
            System.out.println("screen: " + activity.game.getPlayer().getScreen() + " " + now);
            screen = now;
        }
        if (activity.isFinishing() && !finished) {
            System.out.println("activity finished");
            finished = true;
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
