package com.velvivia.remi.id.screens;

import android.opengl.GLSurfaceView;

import com.velvivia.remi.id.AppGlobals;
import com.velvivia.remi.id.game.Player;
import com.velvivia.remi.id.game.PlayerSettings;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.TextRenderer;
import com.velvivia.remi.id.render.TextureAtlas;
import com.velvivia.remi.id.render.TextureLoader;
import com.velvivia.remi.id.state.GameContext;
import com.velvivia.remi.id.state.TextureCache;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GameRenderer implements GLSurfaceView.Renderer
{
    private final GameContext game;
    private final float screenWidth;
    private final float screenHeight;

    private BaseScreen titleScreen;
    private BaseScreen tutorialScreen;
    private BaseScreen aboutScreen;
    private BaseScreen tableScreen;
    private BaseScreen moreGamesScreen;
    private BaseScreen current;

    private SpriteBatch batch;

    private boolean needsInit;
    private long fpsStart;
    private long fps;
    private long frameCount;
    private long frameStart;

    public GameRenderer(GameContext gameContext, float width, float height)
    {
        game = gameContext;
        screenWidth = width;
        screenHeight = height;
        needsInit = true;
    }

    private void createResources(GL10 gl) throws IOException, ParserConfigurationException, SAXException
    {
        GL11 gl11 = (GL11) gl;

        TextureLoader textureLoader = new TextureLoader(gl11);

        TextureCache textureCache = new TextureCache(game.getFileStorage(), gl11);

        TextureAtlas textures = new TextureAtlas(game.getFileStorage(), textureCache, textureLoader);
        game.setAtlas(textures);

        // init sprite renderer

        batch = new SpriteBatch(1024, gl11);

        // init text renderer

        TextRenderer textRenderer = new TextRenderer(batch);

        textRenderer.load(textureLoader, game.getFileStorage());
        game.setTextRenderer(textRenderer);

        // init screens

        tableScreen = new GameTableScreen(game, batch, screenWidth, screenHeight);
        tutorialScreen = new TutorialScreen(game, batch, screenWidth, screenHeight);
        titleScreen = new TitleScreen(game, batch, screenWidth, screenHeight);
        aboutScreen = new AboutScreen(game, batch, screenWidth, screenHeight);
        moreGamesScreen = new GameMenuScreen(game, batch, screenWidth, screenHeight);

        // continue by showing title screen, or the tutorial if it's first time run

        PlayerSettings settings = game.getSettings();

        // The first-run flag is cleared as soon as the tutorial is chosen, so later launches open
        // the title screen.
        if (settings.isFirstRun())
        {
            current = tutorialScreen;

            settings.setFirstRun(false);
        }
        else
        {
            current = titleScreen;
        }

        // transition current screen to user

        current.enter();

        // reset timers:
        // 1) game update
        // 2) FPS counting

        frameCount = 0;
        fpsStart = System.currentTimeMillis();
        frameStart = System.currentTimeMillis();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // sleep out the rest of 16ms (about 1/60th of second) when the frame time was shorter

        long elapsed = System.currentTimeMillis() - frameStart;

        if (elapsed < 16)
        {
            try { Thread.sleep(16 - elapsed); } catch (InterruptedException ignored) { }
        }

        // ignore until surface create/change were processed to init game

        if (needsInit) return;

        frameStart = System.currentTimeMillis();

        // read game state of current screen that might have changed by user interaction

        Player player = game.getPlayer();

        int state = player.getScreen();

        // update the current screen

        this.current.update();

        // refresh frames-per-second performance counter display

        this.current.fps = fps;

        // render screen unless the screen changed the state during its update

        if (player.getScreen() == state)
        {
            this.current.draw(gl);
        }

        // flush batched text and sprites, draw the fade overlay and reset GL state

        this.current.finishFrame(gl);

        // support for performance counter shown with unit Frame-Per-Second

        frameCount += 1;

        // fps holds the number of frames counted in the last full second or more. It is shown one
        // frame late, because it is copied to the screen before this check.
        if (System.currentTimeMillis() - fpsStart >= 1000)
        {
            fps = frameCount;
            frameCount = 0;
            fpsStart = System.currentTimeMillis();
        }

        // transition to screen matching screen state set at the end of current frame render
        
        if (player.getScreen() != state)
        {
            switch (player.getScreen())
            {
                case 1:
                    this.current = titleScreen;
                    break;
                case 2:
                    this.current = tableScreen;
                    break;
                case 3:
                    this.current = tutorialScreen;
                    break;
                case 4:
                    this.current = aboutScreen;
                    break;
                case 5:
                    this.current = moreGamesScreen;
                    break;
            }

            this.current.enter();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // setup onscreen rectangle in pixel size

        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();

        // Top and bottom are swapped, so y grows downward and the origin is the top-left pixel.
        gl.glOrthof(0.0F, width, height, 0.0F, 1.0F, -1.0F);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();

        // create OpenGL graphics resources on the first call

        synchronized (game.getPlayer())
        {
            if (needsInit)
            {
                try
                {
                    createResources(gl);
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException during setup is reported to the main thread with
                    // message -2. Other failures are rethrown and stop the render thread.
                    e.printStackTrace();
                    AppGlobals.mainHandler.sendEmptyMessage(-2);
                    return;
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

                needsInit = false;
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        gl.glClearColor(0.1F, 0.1F, 0.1F, 0.0F);
        gl.glShadeModel(GL11.GL_SMOOTH);
        gl.glClearDepthf(1.0F);
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
    }
}
