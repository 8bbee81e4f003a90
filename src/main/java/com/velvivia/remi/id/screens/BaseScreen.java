/*
 * Base for every screen: the constructor pulls the shared player, settings, atlas, text renderer
 * and dictionary from GameContext, and subclasses implement enter, update and draw. GameRenderer
 * calls update each frame, calls draw only if the screen id is unchanged, and then always calls
 * finishFrame. finishFrame flushes queued text and sprites, draws the fade overlay from the
 * player's transition tween and disables client state, texturing and blending. The shared rect is
 * scratch space that subclasses overwrite for text layout.
 */
package com.velvivia.remi.id.screens;

import com.velvivia.remi.id.game.Player;
import com.velvivia.remi.id.game.PlayerSettings;
import com.velvivia.remi.id.sprite.Sprite;
import com.velvivia.remi.id.util.Dictionary;
import com.velvivia.remi.id.render.Rect;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.SpriteDrawer;
import com.velvivia.remi.id.render.TextRenderer;
import com.velvivia.remi.id.render.TextureAtlas;
import com.velvivia.remi.id.render.TextureQuad;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class BaseScreen
{
    protected TextureQuad background;
    protected Rect rect;
    protected final float screenWidth;
    protected final float screenHeight;
    /**
     * Holds the screen id and the transition tween that every screen reads for fades.
     */
    protected Player scenes;
    protected PlayerSettings settings;
    protected GameContext game;
    protected TextureAtlas textures;
    protected SpriteBatch batch;
    protected TextRenderer text;
    /**
     * GameRenderer writes the last measured frames-per-second count here before each draw.
     */
    public long fps;
    protected Dictionary dictionary;
    protected TextureQuad[] throbbers;
    protected NumberFormat numberFormat;
    protected int level;

    /**
     * With allocateGraphics false, textures, text, throbbers, numberFormat and dictionary stay
     * null. finishFrame uses text, so it needs a screen built with true.
     */
    public BaseScreen(GameContext gameContext, SpriteBatch spriteBatch, float width, float height, boolean allocateGraphics)
    {
        game = gameContext;
        scenes = gameContext.getPlayer();
        settings = gameContext.getSettings();
        
        batch = spriteBatch;
        screenWidth = width;
        screenHeight = height;

        rect = new Rect();

        // Screens built without graphics keep textures, text, throbbers, numberFormat and
        // dictionary as null.
        if (allocateGraphics)
        {
            textures = gameContext.getAtlas();
         
            throbbers = new TextureQuad[8];
            for (int i=0; i < throbbers.length; i++)
            {
                // i runs 0 to 7 after a literal "0", giving progress_throbber00.png through
                // progress_throbber07.png.
                throbbers[i] = textures.getRegion("gfx/ui/progress_throbber0" + i + ".png", true);
            }

            text = gameContext.getTextRenderer();
            numberFormat = DecimalFormat.getInstance();
            // Limits output to one fraction digit, so 3.14 formats as 3.1 in a dot-decimal locale.
            numberFormat.setMaximumFractionDigits(1);
            dictionary = gameContext.getDictionary();
        }
    }

    public abstract void enter();

    /**
     * flipped selects the sprite's frame instead of its image; both are drawn at the sprite's x
     * and y.
     */
    protected void drawButton(Sprite button)
    {
        if (button.flipped)
        {
            batch.draw(button.frame, button.x, button.y);
        }
        else
        {
            batch.draw(button.image, button.x, button.y);
        }
    }

    public abstract void draw(GL10 gl);
    
    public abstract void update();

    protected void finishFrame(GL10 gl)
    {
        // flush text, then draw the fade-in/out overlay

        text.flush();

        Tween fadeAnimation = scenes.getTransition();

        if (!fadeAnimation.isFinished())
        {
            // The overlay colour comes from the tween's red, green and blue, with progress as
            // alpha. It is queued after the first text flush so it covers the frame's text.
            SpriteDrawer.drawSprite(0, 0, 800, 480, fadeAnimation.red, fadeAnimation.green, fadeAnimation.blue, fadeAnimation.progress, batch);
        }

        // flush remaining batched geometry

        text.flush();
        // The batch is flushed after the second text flush, so the overlay and any remaining
        // geometry reach GL before client state is disabled.
        batch.flush();

        // reset GL graphics state

        batch.disableClientState();

        // Texturing and blending are left disabled at the end of every frame.
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_BLEND);
    }
}
