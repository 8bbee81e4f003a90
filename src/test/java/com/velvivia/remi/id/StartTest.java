package com.velvivia.remi.id;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    private final Phone phone = new Phone();

    @Test
    public void firstStartShowsTutorialPageByPageAndLaterStartsTheTitle() {
        phone.start();
        assertEquals("TutorialScreen", phone.screen());
        phone.frames(20);
        for (int page = 1; page < 15; page++) {
            phone.tap(400, 240);
            assertEquals("TutorialScreen", phone.screen());
        }
        phone.tap(400, 240);
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
        phone.stop();

        phone.start();
        assertEquals("TitleScreen", phone.screen());
    }

    @Test
    public void backKeyLeavesTheTutorialAtOnce() {
        phone.start();
        phone.frames(20);
        phone.back();
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
    }
}
