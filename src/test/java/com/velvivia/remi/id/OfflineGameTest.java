/*
 * Plays an offline game entered from the title screen. One test seeds Phone, plays to the result
 * page and checks that OK returns to the title with exactly one win or one loss recorded. The
 * other opens the in-game menu, checks that No closes it and play goes on, then that Yes leaves
 * for the title with nothing recorded.
 */
package com.velvivia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineGameTest {
    /** The table screen's play and result pages. */
    private static final int PLAY = 3;
    private static final int RESULT = 4;

    private final Phone phone = new Phone();

    private void playOffline() {
        phone.toTitle();
        phone.tap(230, 190);
        phone.frames(40);
        assertEquals("GameTableScreen", phone.screen());
    }

    @Test
    public void gamePlaysToItsResultAndOkRecordsIt() {
        // Seeded before playOffline so the game starts from a fixed seed.
        Phone.seed(1);
        playOffline();
        phone.playToResult();
        assertEquals(RESULT, phone.state());
        phone.tap(400, 290);
        phone.frames(40);
        assertEquals("TitleScreen", phone.screen());
        String xml = phone.activity.game.getSettings().toXml();
        // Either count may be 1, because the test checks that a result was recorded, not who won.
        assertTrue(xml, xml.contains("<wins>1</wins><losses>0</losses>")
                || xml.contains("<wins>0</wins><losses>1</losses>"));
    }

    @Test
    public void quitDialogNoGoesOnAndYesLeavesWithNothingRecorded() {
        playOffline();
        // Frames run until the table reaches its play page before the menu is opened.
        while (phone.state() != PLAY) {
            phone.frames(1);
        }
        phone.tap(770, 25);
        assertEquals(true, phone.screenField("menuOpen"));
        phone.tap(400, 340);
        assertEquals(false, phone.screenField("menuOpen"));
        // After 100 frames the page must still be PLAY, so No neither left nor ended the game.
        phone.frames(100);
        assertEquals(PLAY, phone.state());
        phone.tap(770, 25);
        phone.tap(400, 250);
        phone.frames(40);
        assertEquals("TitleScreen", phone.screen());
        assertTrue(phone.activity.game.getSettings().toXml().contains("<wins>0</wins><losses>0</losses>"));
    }
}
