/*
 * Drives the menus through Phone, which taps in layout coordinates, types into or cancels the text
 * dialog, sends the back key, runs frames and records started intents. The tests cover editing the
 * name and keeping it across a restart, the empty and cancelled cases, and leaving the about
 * screen by tap and by key. They also check the store, share and rate intents and finishing by the
 * exit button and by the back key.
 */
package com.velvivia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvivia.remi.id.screens.GameMenuScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest {
    private final Phone phone = new Phone();

    private void toOptions() {
        // Every caller starts from the title with this one tap, and later taps assume the page it
        // reaches.
        phone.toTitle();
        phone.tap(200, 300);
    }

    @Test
    public void typedNameIsKeptAndSurvivesRestart() {
        toOptions();
        phone.tap(400, 70);
        phone.type("Budi");
        assertEquals("Budi", phone.activity.game.getSettings().getPlayerName());
        // The check after stop and start expects the typed name to have outlived the restart.
        phone.stop();
        phone.start();
        assertEquals("Budi", phone.activity.game.getSettings().getPlayerName());
    }

    @Test
    public void emptyNameFallsBackToPlayer() {
        toOptions();
        phone.tap(400, 70);
        phone.type("");
        phone.stop();
        phone.start();
        // askText stores the empty text as typed, so this expects the settings themselves to turn
        // an empty name into the default "Player".
        assertEquals("Player", phone.activity.game.getSettings().getPlayerName());
    }

    @Test
    public void cancelChangesNothingAndTheMenuGoesOn() {
        toOptions();
        phone.tap(400, 70);
        phone.cancel();
        assertEquals("Player", phone.activity.game.getSettings().getPlayerName());
        // The about screen still opening after the cancel shows the dialog left the menu working.
        phone.tap(560, 300);
        phone.frames(20);
        assertEquals("AboutScreen", phone.screen());
    }

    @Test
    public void aboutReturnsByTapAndByKey() {
        toOptions();
        phone.tap(560, 300);
        // Frames run before each screen check so the screen change has time to finish.
        phone.frames(40);
        assertEquals("AboutScreen", phone.screen());
        phone.tap(400, 400);
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
        phone.frames(20);
        phone.tap(200, 300);
        phone.tap(560, 300);
        phone.frames(40);
        // back only sets the player's flag, so frames must run before the title can show.
        phone.back();
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
    }

    @Test
    public void moreGamesOpensTheGamesStorePageAndBackReturns() throws Exception {
        toOptions();
        phone.tap(560, 190);
        phone.frames(40);
        assertEquals("GameMenuScreen", phone.screen());
        phone.tap(400, 150);
        // gameIds is read by reflection as a static field, get(null), and the store intent must
        // carry its entry at index 1.
        Field ids = GameMenuScreen.class.getDeclaredField("gameIds");
        ids.setAccessible(true);
        Intent store = phone.started.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ((String[]) ids.get(null))[1], store.getDataString());
        phone.tap(400, 400);
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
    }

    @Test
    public void shareSendsTheStoreLink() {
        toOptions();
        phone.tap(200, 300);
        Intent share = phone.started.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velvivia.remi.id",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensThisGamesStorePage() {
        phone.toTitle();
        phone.tap(560, 300);
        assertEquals("market://details?id=com.velvivia.remi.id", phone.started.get(0).getDataString());
    }

    @Test
    public void exitButtonAndBackKeyFinish() {
        phone.toTitle();
        assertFalse(phone.activity.isFinishing());
        phone.tap(400, 400);
        assertTrue(phone.activity.isFinishing());
        // A fresh start is needed because the first activity is already finishing.
        phone.stop();
        phone.start();
        phone.frames(20);
        // The back key on the title must finish the app as the exit button did.
        phone.back();
        assertTrue(phone.activity.isFinishing());
    }
}
