/*
 * Shows the about screen: the table background dimmed by a dark overlay, a column of info text and
 * a back button. Screen switches wait for the shared transition tween. update first lets
 * handleBack advance any running fade. Once the tween is finished, a back key press or a touch on
 * the button sets phase 2 and starts a fade-out. handleBack then requests screen 1 when that fade
 * ends. enter must run first, since it starts the fade-in and resets phase to 0.
 */
package com.velvivia.remi.id.screens;

import com.velvivia.remi.id.geometry.BoundsChecker;
import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.sprite.Sprite;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.SpriteDrawer;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AboutScreen extends BaseScreen
{
    /**
     * Each entry takes one line step, so the empty strings leave a vertical gap that pushes the
     * final line further down.
     */
    private static final String[] infoLines =
    {
        "Remi Indonesia",

        "Versi 1.1",

        "(C) Acme Games 2018",

        "",
        "",
        "",
        "",

        "Remi Indonesia, Permainan Rummy 7 Kartu Khas Indonesia"
    };
    private final Sprite backButton;
    // 0: fading in, 1: shown, 2: fading out before returning to the title screen
    private int phase;

    public AboutScreen(GameContext gameContext, SpriteBatch batch, float width, float height)
    {
        super(gameContext, batch, width, height, true);

        background = textures.getRegion("gfx/game/table.png", true);

        backButton = new Sprite("gfx/title_screen/back_button.png", gameContext.getAtlas());

        backButton.x = 295;
        backButton.y = 365;
    }

    /**
     * Advances the shared tween one step per update call. A finished fade-in moves phase 0 to 1,
     * and a finished fade-out in phase 2 requests screen 1. Phase 1 does nothing here.
     */
    private void handleBack()
    {
        Tween backAnimation = scenes.getTransition();

        backAnimation.advance();

        if (backAnimation.isFinished())
        {
            if (phase == 0)
            {
                phase = 1;
                return;
            }

            if (phase == 2)
            {
                scenes.setScreen(1);
            }
        }
    }

    @Override
    public void enter()
    {
        scenes.fadeIn();
        phase = 0;
    }

    @Override
    public void draw(GL10 gl)
    {
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(screenWidth, screenHeight, 0.0F);

        batch.enableClientState();
        batch.setOffset(0, 0);

        batch.draw(background, 0, 0);

        // A full 800x480 black quad at alpha 0.3 dims the table behind the text.
        SpriteDrawer.drawSprite(0, 0, 800, 480, 0.0F, 0.0F, 0.0F, 0.3F, batch);

        rect.left = 77;
        rect.top = 25;
        rect.right = 646;
        rect.bottom = 100;

        int spaceWidth = text.getSpaceWidth(0, 20);

        for (String line: infoLines)
        {
            text.queueText(0, 1, line, 20, rect, 1, 1, 0.0F, null);

            // With a step of s, the fifth entry's top is 25 + 4s.
            rect.top += spaceWidth;
        }

        drawButton(backButton);
    }

    @Override
    public void update()
    {
        Hitbox touchArea = game.getInput().poll();

        Placement backTest = new Placement(touchArea.left, touchArea.top, touchArea.selected);

        // Input is ignored while any fade runs, so the screen cannot leave during its own fade-in.
        if (!scenes.getTransition().isFinished())
        {
            handleBack();
            return;
        }

        // The screen leaves when the back key is pressed or the back button is touched. The
        // state change itself waits for the fade-out in handleBack.
        if (!scenes.consumeBackPressed() && !BoundsChecker.isTouching(backButton, backTest)) return;

        // Phase 2 is what lets handleBack switch screens once the fade-out completes.
        phase = 2;

        scenes.fadeOut();
    }
}
