package com.velvivia.remi.id;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvivia.remi.id.render.Rect;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.TextureQuad;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL11;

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
        // Each of these fourteen taps must leave the tutorial showing, so the fifteenth tap below
        // is the one that leaves it.
        for (int page = 1; page < 15; page++) {
            phone.tap(400, 240);
            assertEquals("TutorialScreen", phone.screen());
        }
        phone.tap(400, 240);
        // Twenty frames let the screen change finish before the title is checked.
        phone.frames(20);
        assertEquals("TitleScreen", phone.screen());
        phone.stop();

        // A second start builds a new activity, and the title must come up at once, so the
        // finished tutorial has to outlast stop.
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

    @Test
    public void wrappedTextKeepsTheSpaceAfterALineBreakInsideAWord() {
        phone.start();
        Rect box = new Rect();
        box.right = 646;
        box.bottom = 107;
        String[] pages = phone.activity.game.getTextRenderer().wrapText(0, "Satu dua.\nTiga empat", 20, box);
        // With a 646 by 107 box at size 20, both lines fit on the first page, which ends in a
        // space.
        assertEquals("Satu dua.\nTiga empat ", pages[0]);
    }

    @Test
    public void aSpriteDrawnWithoutATintIsOpaqueWhite() {
        float[] colors = new float[16];
        GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
                (proxy, method, args) -> {
                    // In glColorPointer(size, type, stride, pointer) the fourth argument is the
                    // buffer. Sixteen floats are four vertices times RGBA.
                    if (method.getName().equals("glColorPointer")) {
                        ((FloatBuffer) args[3]).get(colors);
                    }
                    return null;
                });
        SpriteBatch batch = new SpriteBatch(4, gl);
        batch.draw(new TextureQuad(), 0, 0);
        batch.flush();
        float[] white = new float[16];
        // Opaque white is 1 in each of R, G, B and A, for all four vertices.
        Arrays.fill(white, 1f);
        assertArrayEquals(white, colors, 0f);
    }
}
