/*
 * Starts the game and links Android to it. onCreate installs the crash reporter, builds the
 * GameContext, loads saved settings and sets the player's name from the device's Android ID. It
 * then creates the main-thread handler that requests are posted to and shows the renderer in a
 * GLSurfaceView. Touches are mapped from display pixels to 800x480 layout units and queued on the
 * context's input queue, while the back key only sets a flag. Settings are read from a private XML
 * file at creation and written on every pause and after a name edit.
 */
package com.velvivia.remi.id;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvivia.remi.id.crash.CrashReporter;
import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.screens.GameRenderer;
import com.velvivia.remi.id.state.GameContext;
import com.velvivia.remi.id.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start: builds the GameContext and the renderer, shows them in a GLSurfaceView, feeds the
 * screens touches and the back key, and does what the screens ask through AppGlobals.mainHandler.
 */
public class MainActivity extends Activity {
    /**
     * loadSettings finds this file with getFileStreamPath and saveSettings writes it with
     * openFileOutput, so both use the app's private files directory.
     */
    private static final String SETTINGS_FILE = "settings.xml";

    /**
     * Package-visible so tests reach it as phone.activity.game.
     */
    GameContext game;
    GameRenderer renderer;
    private GLSurfaceView view;
    /**
     * Display pixels per layout unit, set in onCreate. On a 1600x960 display both are 2, so a
     * touch at (800, 600) is queued as (400, 300).
     */
    private float scaleX, scaleY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup, so an uncaught exception on any thread from here on
        // reaches the crash reporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

        game = new GameContext(this);
        // A missing or unreadable file leaves the settings as constructed.
        loadSettings();
        // The Android ID goes to the Player; the name edited in askText is the settings'
        // playerName, a different value.
        game.getPlayer().setName(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // Bound to the main looper, so handleRequest runs on the UI thread, which finish,
        // startActivity and dialogs need, whatever thread posts the message.
        AppGlobals.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleRequest(msg);
            }
        };

        // the screens draw an 800x480 layout that the renderer scales to the display
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The two axes are scaled separately: at 1280x720, scaleX is 1.6 and scaleY is 1.5, so the
        // layout is stretched to fill the display.
        scaleX = metrics.widthPixels / 800f;
        scaleY = metrics.heightPixels / 480f;
        renderer = new GameRenderer(game, scaleX, scaleY);

        view = new GLSurfaceView(this);
        view.setRenderer(renderer);
        setContentView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger down is queued; every other event is still consumed, because true
        // is returned for all of them.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only left and top are set, so the touch is queued as a point.
            Hitbox touch = new Hitbox();
            touch.left = (int) (event.getX() / scaleX);
            touch.top = (int) (event.getY() / scaleY);
            game.getInput().offer(touch);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true blocks the default back handling, so the activity finishes only if a
        // finish request is posted later.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the screens consume the flag as their back action
            game.getPlayer().setBackPressed(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are written before the GL thread pauses, on every pause.
        saveSettings();
        view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    private void handleRequest(Message msg) {
        // Message codes that are not listed are ignored; -1 and -2 both finish the activity.
        switch (msg.what) {
            case -1:
            case -2:
                finish();
                break;
            case 3:
                // The shared text is the store link built from this package's name.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(share);
                break;
            case 4:
                openStorePage(getPackageName());
                break;
            // msg.obj must hold a String package name, or the cast throws.
            case 7:
                openStorePage((String) msg.obj);
                break;
            case 6:
                // msg.obj is the field code that askText expects.
                askText((String) msg.obj);
                break;
        }
    }

    private void openStorePage(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** "0" edits the player name; "1" and "2" hand the typed room name to the title screen. */
    private void askText(final String field) {
        // For field "0" the box is prefilled with the current name; for any other field it starts
        // empty.
        final EditText input = new EditText(this);
        if ("0".equals(field)) {
            input.setText(game.getSettings().getPlayerName());
        }
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    String text = input.getText().toString();
                    if ("0".equals(field)) {
                        game.getSettings().setPlayerName(text);
                        // Written at once, so the new name is on disk before the next pause.
                        saveSettings();
                    } else {
                        // Any other field hands the typed text to the player as it is, even when
                        // it is empty.
                        game.getPlayer().setInputText(text);
                    }
                    // Input mode returns to 0 on OK here and on cancel below, so the dialog ends
                    // with the same mode whichever way it closes.
                    game.getPlayer().setInputMode(0);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    // Cancel and the back key both reach this listener, since the Cancel button
                    // calls dialog.cancel(), and both leave the input text empty.
                    game.getPlayer().setInputText("");
                    game.getPlayer().setInputMode(0);
                })
                .show();
    }

    private void loadSettings() {
        File file = getFileStreamPath(SETTINGS_FILE);
        if (!file.exists()) {
            return;
        }
        // Reads the whole file into memory as UTF-8, because XmlUtil.parseXml is given a String.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            game.getSettings().load(XmlUtil.parseXml(out.toString("UTF-8")).getDocumentElement());
        } catch (Exception e) {
            // Exception is caught, not just IOException, so bad XML or a bad value is logged and
            // startup goes on.
            game.getLogger().logException(e);
        }
    }

    private void saveSettings() {
        // openFileOutput truncates the file first, and MODE_PRIVATE keeps it readable only by this
        // app.
        try (FileOutputStream out = openFileOutput(SETTINGS_FILE, MODE_PRIVATE)) {
            out.write(game.getSettings().toXml().getBytes("UTF-8"));
        } catch (IOException e) {
            game.getLogger().logException(e);
        }
    }
}
