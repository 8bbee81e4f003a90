/*
 * Runs the title menu over a table of 52 moving cards and drives online matchmaking. An int state
 * picks the page: update reads one polled pointer per frame and moves state on taps, back presses
 * or typed text, draw renders the page for that state, and handleReturn completes fade transitions
 * by showing the menu or switching screens. Each of the three matchmaking methods starts a worker
 * thread that connects, sends one request and reads server lines, filling playerNames and writing
 * state from that thread while draw and update read them on theirs. Both sides lock the name list
 * itself when touching its contents.
 */
package com.velvivia.remi.id.screens;

import android.os.Message;

import com.velvivia.remi.id.AppGlobals;
import com.velvivia.remi.id.geometry.BoundsChecker;
import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.game.Mover;
import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.sprite.Sprite;
import com.velvivia.remi.id.network.ServerConnection;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.SpriteDrawer;
import com.velvivia.remi.id.render.TextureQuad;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Menu screen whose constructor loads every texture and button sprite once; enter starts the
 * fade-in, sets state to 0 and restarts every card path.
 */
public class TitleScreen extends BaseScreen {

    /**
     * Top-left corners of the four name slots on page 14, paired by index with playerNameY; each x
     * is one pixel right of its name box image (33 or 492), and the length caps the shown names at
     * four.
     */
    private static final int[] playerNameX = { 34, 493, 34, 493 };
    private static final int[] playerNameY = { 168, 168, 243, 243 };

    /**
     * Card faces: index k holds gfx/game/(k+1).png, and draw picks one through each mover's id.
     */
    private final TextureQuad gameCardImages[];
    private final Mover cards[];

    /**
     * Index into throbberImages for pages 3, 12, 13 and 14; only update changes it.
     */
    private int throbberIndex;
    /**
     * Counts down once per update on loading pages; when it falls below 0 the index advances and
     * it resets to 4, so each image lasts five updates (4, 3, 2, 1, 0, then -1 advances).
     */
    private int throbberFrameCounter;
    private final TextureQuad throbberImages[];

    private final TextureQuad logoImage;
    private final TextureQuad joiningPublicGameImage;
    private final TextureQuad creatingPrivateGameImage;
    private final TextureQuad joiningPrivateGameImage;
    private final TextureQuad chooseAnotherNameImage;
    private final TextureQuad noSuchPrivateGameImage;
    private final TextureQuad waitingForPlayersImage;
    private final TextureQuad failedImage;
    private final TextureQuad serverFullImage;
    private final TextureQuad playerNameBoxImage;

    /**
     * Names from the latest type 19 server message; the worker thread rebuilds it and draw reads
     * it, each inside a lock on this list.
     */
    private final List<String> playerNames;

    /**
     * Current page or step, judged by what draw and update do: 0 fading in, 1 main menu, 5 online
     * menu, 6 options, 3, 12 and 13 waiting on a request, 14 waiting for players, 8 and 9 waiting
     * for typed text, 4, 10, 11 and 16 error pages with a back button, and 2, 7, 15 and 17 fading
     * out to another screen.
     */
    private int state;

    private final Sprite playOfflineButton;
    private final Sprite playOnlineButton;
    private final Sprite optionsButton;
    private final Sprite rateButton;
    private final Sprite exitButton;
    private final Sprite cancelButton;
    private final Sprite cancelJoinButton;
    private final Sprite editNameButton;
    private final Sprite helpButton;
    private final Sprite moreGamesButton;
    private final Sprite shareButton;
    private final Sprite aboutButton;
    private final Sprite backButton;
    private final Sprite joinPublicGameButton;
    private final Sprite joinPrivateGameButton;
    private final Sprite createPrivateGameButton;

    /**
     * Loads each image with getRegion and places each button at fixed coordinates; buttons sharing
     * a spot, such as playOfflineButton and helpButton at 125,151, never appear on the same page,
     * so update only tests the buttons of the current page.
     */
    public TitleScreen(GameContext context, SpriteBatch batch, float screenWidth, float screenHeight) {
        super(context, batch, screenWidth, screenHeight, true);
        logoImage = textures.getRegion("gfx/title_screen/logo.png", true);
        // background is an inherited field that draw paints first, under the cards.
        background = textures.getRegion("gfx/game/table.png", true);

        joiningPublicGameImage = textures.getRegion("gfx/title_screen/joining_public_game.png", true);
        creatingPrivateGameImage = textures.getRegion("gfx/title_screen/creating_private_game.png", true);
        joiningPrivateGameImage = textures.getRegion("gfx/title_screen/joining_private_game.png", true);
        chooseAnotherNameImage = textures.getRegion("gfx/title_screen/choose_another_name.png", true);
        noSuchPrivateGameImage = textures.getRegion("gfx/title_screen/no_such_private_game.png", true);
        waitingForPlayersImage = textures.getRegion("gfx/title_screen/waiting_for_other_players.png", true);
        failedImage = textures.getRegion("gfx/title_screen/failed.png", true);
        serverFullImage = textures.getRegion("gfx/title_screen/server_full.png", true);
        playerNameBoxImage = textures.getRegion("gfx/title_screen/player_name_box.png", true);

        gameCardImages = new TextureQuad[52];
        cards = new Mover[gameCardImages.length];

        // Every card follows the same path around the table, offset by its index
        for (int i = 0; i < gameCardImages.length;) {
            // The pre-increment builds file numbers 1 to 52 for slots 0 to 51: with i at 0 this
            // loads "gfx/game/1.png" into slot 0, then i is 1, so cards[i - 1] below is cards[0].
            gameCardImages[i] = textures.getRegion("gfx/game/" + (++i) + ".png", true);
            // Mover receives the zero-based index and four times that index; the movers differ
            // only in these two values, since each one gets the same 23 waypoints inside x 125 to
            // 605 and y 30 to 354.
            cards[i - 1] = new Mover(i - 1, 4 * (i - 1));
            cards[i - 1].addWaypoint(605, 30);
            cards[i - 1].addWaypoint(605, 354);
            cards[i - 1].addWaypoint(125, 354);
            cards[i - 1].addWaypoint(125, 30);
            cards[i - 1].addWaypoint(605, 354);
            cards[i - 1].addWaypoint(605, 30);
            cards[i - 1].addWaypoint(125, 354);
            cards[i - 1].addWaypoint(125, 30);
            // The vertical sweeps from here step x by 69: 194, 263, 332, 401, 470, 539.
            cards[i - 1].addWaypoint(194, 30);
            cards[i - 1].addWaypoint(194, 354);
            cards[i - 1].addWaypoint(263, 354);
            cards[i - 1].addWaypoint(263, 30);
            cards[i - 1].addWaypoint(332, 30);
            cards[i - 1].addWaypoint(332, 354);
            cards[i - 1].addWaypoint(401, 354);
            cards[i - 1].addWaypoint(401, 30);
            cards[i - 1].addWaypoint(470, 30);
            cards[i - 1].addWaypoint(470, 354);
            cards[i - 1].addWaypoint(539, 354);
            cards[i - 1].addWaypoint(539, 30);
            cards[i - 1].addWaypoint(605, 30);
            cards[i - 1].addWaypoint(605, 354);
            cards[i - 1].addWaypoint(125, 30);
        }

        playerNames = new ArrayList<String>();

        throbberImages = new TextureQuad[8];

        for (int i = 0; i < throbberImages.length; i++) {
            // i runs 0 to 7, so the names need only the fixed "0" plus one digit.
            throbberImages[i] = textures.getRegion("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
        }

        playOfflineButton = new Sprite("gfx/title_screen/play_offline_button.png", context.getAtlas());
        playOfflineButton.x = 125;
        playOfflineButton.y = 151;

        playOnlineButton = new Sprite("gfx/title_screen/play_online_button.png", context.getAtlas());
        playOnlineButton.x = 464;
        playOnlineButton.y = 151;

        optionsButton = new Sprite("gfx/title_screen/options_button.png", context.getAtlas());
        optionsButton.x = 125;
        optionsButton.y = 258;

        rateButton = new Sprite("gfx/title_screen/rate_button.png", context.getAtlas());
        rateButton.x = 464;
        rateButton.y = 258;

        exitButton = new Sprite("gfx/title_screen/exit_button.png", context.getAtlas());
        exitButton.x = 295;
        exitButton.y = 365;

        // Shown with the throbber on pages 3, 12 and 13.
        cancelButton = new Sprite("gfx/title_screen/cancel_button.png", context.getAtlas());
        cancelButton.x = 295;
        cancelButton.y = 315;

        // Same image as cancelButton but drawn lower, at y 368 under the player name boxes, on the
        // waiting page (state 14) only.
        cancelJoinButton = new Sprite("gfx/title_screen/cancel_button.png", context.getAtlas());
        cancelJoinButton.x = 295;
        cancelJoinButton.y = 368;

        editNameButton = new Sprite("gfx/title_screen/edit_name_button.png", context.getAtlas());
        editNameButton.x = 125;
        editNameButton.y = 44;

        helpButton = new Sprite("gfx/title_screen/help_button.png", context.getAtlas());
        helpButton.x = 125;
        helpButton.y = 151;

        moreGamesButton = new Sprite("gfx/title_screen/more_games_button.png", context.getAtlas());
        moreGamesButton.x = 464;
        moreGamesButton.y = 151;

        shareButton = new Sprite("gfx/title_screen/share_button.png", context.getAtlas());
        shareButton.x = 125;
        shareButton.y = 258;

        aboutButton = new Sprite("gfx/title_screen/about_button.png", context.getAtlas());
        aboutButton.x = 464;
        aboutButton.y = 258;

        backButton = new Sprite("gfx/title_screen/back_button.png", context.getAtlas());
        backButton.x = 295;
        backButton.y = 365;

        joinPublicGameButton = new Sprite("gfx/title_screen/join_public_game_button.png", context.getAtlas());
        joinPublicGameButton.x = 295;
        joinPublicGameButton.y = 44;

        joinPrivateGameButton = new Sprite("gfx/title_screen/join_private_game_button.png", context.getAtlas());
        joinPrivateGameButton.x = 295;
        joinPrivateGameButton.y = 151;

        createPrivateGameButton = new Sprite("gfx/title_screen/create_private_game_button.png", context.getAtlas());
        createPrivateGameButton.x = 295;
        createPrivateGameButton.y = 258;
    }

    /**
     * Starts a thread that asks the server to create a room under the typed code, then waits there
     * for players. The caller sets state 12 first; connection loss drops to page 4 only while
     * state is still 12, or 14 later, so a cancel that already moved to page 5 is not overwritten.
     * Result 17 leads to page 10 (choose-another-name image) and result 2 to page 16 (server-full
     * image), each closing the connection; any other result enters the wait loop.
     */
    private void createPrivateGame(final String gameCode) {
        // Runs on the calling thread before the worker starts, so names from an earlier room never
        // show on page 14.
        playerNames.clear();

        new Thread() {
            public void run() {
                // Only a loop flag: -1 keeps reading, 0 once a type 3 message arrives.
                int gameState = -1;

                final ServerConnection connection = game.getServerConnection();

                connection.connect();

                if (!connection.isConnected()) {
                    if (state == 12) {
                        state = 4;
                    }

                    return;
                }

                // Sends the stored player name, the typed code and scenes.getName(), and blocks
                // this worker, not the frame loop, until a result comes back.
                int result = connection.requestCreateRoom(settings.getPlayerName(), gameCode, scenes.getName());

                if (!connection.isConnected()) {
                    if (state == 12) {
                        state = 4;
                    }

                    return;
                }

                if (result == 17) {
                    state = 10;

                    connection.close();

                    return;
                } else if (result == 2) {
                    state = 16;

                    connection.close();

                    return;
                }

                // Page 14 draws the name boxes and takes cancelJoinButton as its cancel.
                state = 14;

                // Read server messages until type 3 arrives; type 19 lists the joined players
                while (gameState != 0 && connection.isConnected()) {
                    String message = connection.readResponse();

                    if (message == null) {
                        return;
                    }

                    // Keeps only the text before the first '@', then splits on ':'; for example
                    // "19:p1:p2@x" gives tokens 19, p1 and p2, and the names p1 and p2.
                    message = message.split("@")[0];

                    String[] tokens = message.split(":");

                    try {
                        // A non-numeric first token, including an empty line, throws
                        // NumberFormatException, which is caught so the line is skipped.
                        int messageType = Integer.parseInt(tokens[0]);

                        game.getLogger().logMessage("Got back " + message);

                        if (messageType == 3) {
                            gameState = 0;
                        } else if (messageType == 19) {
                            // Clearing and refilling under the lock that draw takes means page 14
                            // never iterates a half-built list.
                            synchronized (playerNames) {
                                playerNames.clear();

                                for (int i = 1; i < tokens.length; i++) {
                                    playerNames.add(tokens[i]);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                // The loop also ends on disconnection; this check tells that case apart from a
                // type 3 message.
                if (!connection.isConnected()) {
                    if (state == 14) {
                        state = 4;
                    }

                    return;
                }

                // Play mode 1 is online; the offline path in update sets 0.
                scenes.setPlayMode(1);
                scenes.fadeOut();

                // With state 2 set, handleReturn switches to screen 2 once the fade-out ends.
                state = 2;
            }
        }.start();
    }

    /**
     * Same flow as createPrivateGame, but joins an existing room by code with state 13 as the
     * waiting page; result 18 leads to page 11 (no-such-private-game image) and result 2 to page
     * 16.
     */
    private void joinPrivateGame(final String gameCode) {
        playerNames.clear();

        new Thread() {
            public void run() {
                int gameState = -1;

                final ServerConnection connection = game.getServerConnection();

                connection.connect();

                if (!connection.isConnected()) {
                    if (state == 13) {
                        state = 4;
                    }

                    return;
                }

                // Sends the stored player name, the typed code and scenes.getName().
                int result = connection.requestJoinRoom(settings.getPlayerName(), gameCode, scenes.getName());

                if (!connection.isConnected()) {
                    if (state == 13) {
                        state = 4;
                    }

                    return;
                }

                if (result == 18) {
                    state = 11;

                    connection.close();

                    return;
                } else if (result == 2) {
                    state = 16;

                    connection.close();

                    return;
                }

                state = 14;

                // Read server messages until type 3 arrives; type 19 lists the joined players
                while (gameState != 0 && connection.isConnected()) {
                    String message = connection.readResponse();

                    if (message == null) {
                        return;
                    }

                    // Same parsing as in createPrivateGame: text before '@', then ':'-separated
                    // tokens with the type first.
                    message = message.split("@")[0];

                    String[] tokens = message.split(":");

                    try {
                        int messageType = Integer.parseInt(tokens[0]);

                        game.getLogger().logMessage("Got back " + message);

                        if (messageType == 3) {
                            gameState = 0;
                        } else if (messageType == 19) {
                            synchronized (playerNames) {
                                playerNames.clear();

                                for (int i = 1; i < tokens.length; i++) {
                                    playerNames.add(tokens[i]);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                if (!connection.isConnected()) {
                    if (state == 14) {
                        state = 4;
                    }

                    return;
                }

                // Play mode 1 marks an online match, as in createPrivateGame.
                scenes.setPlayMode(1);
                scenes.fadeOut();

                state = 2;
            }
        }.start();
    }

    /**
     * Same flow as joinPrivateGame but with no code: the server picks a public room. State 3 is
     * the waiting page, and only result 2 is handled apart, leading to page 16.
     */
    private void joinPublicGame() {
        playerNames.clear();

        new Thread() {
            public void run() {
                int gameState = -1;

                final ServerConnection connection = game.getServerConnection();

                connection.connect();

                if (!connection.isConnected()) {
                    if (state == 3) {
                        state = 4;
                    }

                    return;
                }

                // Sends only the stored player name and scenes.getName().
                int result = connection.requestPublicRoom(settings.getPlayerName(), scenes.getName());

                if (!connection.isConnected()) {
                    if (state == 3) {
                        state = 4;
                    }

                    return;
                }

                if (result == 2) {
                    state = 16;

                    connection.close();

                    return;
                } else if (!connection.isConnected()) {
                    if (state == 3) {
                        state = 4;
                    }

                    return;
                }

                state = 14;

                // Read server messages until type 3 arrives; type 19 lists the joined players
                while (gameState != 0 && connection.isConnected()) {
                    String message = connection.readResponse();

                    if (message == null) {
                        return;
                    }

                    // Same parsing as the private flows: text before '@', then ':'-separated
                    // tokens.
                    message = message.split("@")[0];

                    String[] tokens = message.split(":");

                    try {
                        int messageType = Integer.parseInt(tokens[0]);

                        game.getLogger().logMessage("Got back " + message);

                        if (messageType == 3) {
                            gameState = 0;
                        } else if (messageType == 19) {
                            synchronized (playerNames) {
                                playerNames.clear();

                                for (int i = 1; i < tokens.length; i++) {
                                    playerNames.add(tokens[i]);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                if (!connection.isConnected()) {
                    if (state == 14) {
                        state = 4;
                    }

                    return;
                }

                scenes.setPlayMode(1);
                scenes.fadeOut();

                state = 2;
            }
        }.start();
    }

    /**
     * Closing the shared connection ends the worker's read loop through its isConnected checks,
     * and state 5 makes its guarded fallbacks, which test for 3, 12, 13 or 14, leave the online
     * menu showing.
     */
    private void cancelJoin() {
        game.getServerConnection().close();

        state = 5;
    }

    /**
     * Steps the shared transition once per call; update calls it only while the transition is
     * unfinished, and when it ends the state chooses the menu or the next screen.
     */
    private void handleReturn() {
        Tween transition = scenes.getTransition();

        transition.advance();

        if (transition.isFinished()) {
            // State 0 is set by enter, so the end of the fade-in opens the main menu.
            if (state == 0) {
                state = 1;
            } else if (state == 2) {
                // The play target, reached after the offline button or a completed online join.
                scenes.setScreen(2);
            } else if (state == 7) {
                // States 15 and 17 come from the about and more games buttons.
                scenes.setScreen(3);
            } else if (state == 15) {
                scenes.setScreen(4);
            } else if (state == 17) {
                scenes.setScreen(5);
            }
        }
    }

    /**
     * Restarting every mover makes the card animation start from its beginning each time this
     * screen is shown.
     */
    @Override
    public void enter() {
        scenes.fadeIn();

        state = 0;

        for (Mover card : cards) {
            card.restart();
        }
    }

    /**
     * Paints in layers: table, cards, an 800 by 480 rectangle with values 0, 0, 0, 0.3, then the
     * controls for the current page; states 0, 2, 7, 15 and 17 match no case and show only the
     * first three layers.
     */
    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(screenWidth, screenHeight, 0);
        batch.enableClientState();
        batch.setOffset(0, 0);
        batch.draw(background, 0, 0);

        for (Mover card : cards) {
            // Positions are truncated to whole pixels; card.id must stay within 0 to 51 to index
            // gameCardImages.
            batch.draw(gameCardImages[card.id], (int) card.x, (int) card.y);
        }

        SpriteDrawer.drawSprite(0, 0, 800, 480, 0f, 0f, 0f, 0.3f, batch);

        switch (state) {
            case 1:
                batch.draw(logoImage, 180, 56);

                drawButton(playOfflineButton);
                drawButton(playOnlineButton);
                drawButton(optionsButton);
                drawButton(rateButton);
                drawButton(exitButton);

                break;
            case 3:
                batch.draw(joiningPublicGameImage, 194, 33);
                batch.draw(throbberImages[throbberIndex], 365, 216);

                drawButton(cancelButton);

                break;
            case 4:
                batch.draw(failedImage, 209, 33);
                drawButton(backButton);

                break;
            // Pages 8 and 9 keep the online menu visible while the text dialog is open.
            case 5:
            case 8:
            case 9:
                drawButton(joinPublicGameButton);
                drawButton(createPrivateGameButton);
                drawButton(joinPrivateGameButton);
                drawButton(backButton);

                break;
            case 6:
                // rect and text are inherited; this rect spans x 102 to 596 and y 44 to 68 for the
                // stored player name.
                rect.left = 102;
                rect.top = 44;
                rect.right = 596;
                rect.bottom = 68;

                text.queueText(0, 1, settings.getPlayerName(), 30, rect, 1, 1, 0, null);

                drawButton(editNameButton);
                drawButton(shareButton);
                drawButton(moreGamesButton);
                drawButton(helpButton);
                drawButton(aboutButton);
                drawButton(backButton);

                break;
            case 10:
                batch.draw(chooseAnotherNameImage, 172, 33);

                drawButton(backButton);

                break;
            case 11:
                batch.draw(noSuchPrivateGameImage, 229, 33);

                drawButton(backButton);

                break;
            case 12:
                batch.draw(creatingPrivateGameImage, 183, 33);
                batch.draw(throbberImages[throbberIndex], 365, 216);

                drawButton(cancelButton);

                break;
            case 13:
                batch.draw(joiningPrivateGameImage, 183, 33);
                batch.draw(throbberImages[throbberIndex], 365, 216);

                drawButton(cancelButton);

                break;
            case 14:
                batch.draw(waitingForPlayersImage, 63, 45);
                batch.draw(playerNameBoxImage, 33, 168);
                batch.draw(playerNameBoxImage, 492, 168);
                batch.draw(playerNameBoxImage, 33, 243);
                batch.draw(playerNameBoxImage, 492, 243);

                // Same lock the worker holds while rebuilding the list.
                synchronized (playerNames) {
                    // Every slot shares this right and bottom; only left and top change per name.
                    rect.right = 273;
                    rect.bottom = 66;

                    int i = 0;

                    for (String name : playerNames) {
                        // With five names, the fifth stops the loop; with three, slots 0, 1 and 2
                        // fill at (34,168), (493,168) and (34,243).
                        if (i >= playerNameX.length || i >= playerNameY.length) {
                            break;
                        }

                        rect.left = playerNameX[i];
                        rect.top = playerNameY[i];

                        text.queueText(0, 1, name, 30, rect, 1, 1, 0, null);

                        i++;
                    }
                }

                batch.draw(throbberImages[throbberIndex], 365, 216);

                drawButton(cancelJoinButton);

                break;
            case 16:
                batch.draw(serverFullImage, 224, 81);
                drawButton(backButton);

                break;
        }
    }

    /**
     * Runs once per frame: polls the pointer, waits out transitions, handles the page's controls,
     * then moves every card.
     */
    @Override
    public void update() {
        // Polled on every call, including calls that return early below.
        final Hitbox pointer = game.getInput().poll();
        final Placement placement = new Placement(pointer.left, pointer.top, pointer.selected);

        if (scenes.isFinished()) {
            return;
        }

        Tween transition = scenes.getTransition();

        // This return comes before the mover loop, so the cards stand still during a fade.
        if (!transition.isFinished()) {
            handleReturn();

            return;
        }

        switch (state) {
            case 1:
                // The else-if chain lets only the first matching control act in a frame.
                if (BoundsChecker.isTouching(playOfflineButton, placement)) {
                    // Play mode 0 is offline, the counterpart of mode 1 set by the worker threads.
                    scenes.setPlayMode(0);
                    state = 2;
                    scenes.fadeOut();
                } else if (BoundsChecker.isTouching(playOnlineButton, placement)) {
                    state = 5;
                } else if (BoundsChecker.isTouching(optionsButton, placement)) {
                    state = 6;
                } else if (scenes.consumeBackPressed() || BoundsChecker.isTouching(exitButton, placement)) {
                    // The menu signals outside actions with message codes to
                    // AppGlobals.mainHandler: -1 from exit here, 4 from rate.
                    AppGlobals.mainHandler.sendEmptyMessage(-1);
                } else if (BoundsChecker.isTouching(rateButton, placement)) {
                    AppGlobals.mainHandler.sendEmptyMessage(4);
                }

                break;
            case 3:
                throbberFrameCounter--;

                // The cancel test runs only on frames where the counter does not wrap.
                if (throbberFrameCounter < 0) {
                    throbberIndex++;

                    if (throbberIndex >= throbbers.length) {
                        throbberIndex = 0;
                    }

                    throbberFrameCounter = 4;
                } else if (scenes.consumeBackPressed() || BoundsChecker.isTouching(cancelButton, placement)) {
                    cancelJoin();
                }

                break;
            case 4:
                if (scenes.consumeBackPressed() || BoundsChecker.isTouching(backButton, placement)) {
                    state = 5;
                }

                break;
            case 5:
                if (BoundsChecker.isTouching(joinPublicGameButton, placement)) {
                    // Set before the thread starts, so a worker that fails at once finds state 3
                    // and shows the failure page.
                    state = 3;

                    joinPublicGame();
                } else if (BoundsChecker.isTouching(createPrivateGameButton, placement)) {
                    // Input mode 1 marks the text dialog as open; the "1" message for create and
                    // "2" for join tell the handler which prompt, and page 8 or 9 then waits for
                    // input mode to return to 0.
                    scenes.setInputMode(1);

                    final Message message = Message.obtain(AppGlobals.mainHandler, 6, "1");

                    AppGlobals.mainHandler.sendMessage(message);

                    state = 8;
                } else if (BoundsChecker.isTouching(joinPrivateGameButton, placement)) {
                    scenes.setInputMode(1);

                    final Message message = Message.obtain(AppGlobals.mainHandler, 6, "2");

                    AppGlobals.mainHandler.sendMessage(message);

                    state = 9;
                } else if (scenes.consumeBackPressed() || BoundsChecker.isTouching(backButton, placement)) {
                    state = 1;
                }

                break;
            case 6:
                // While the input dialog is open, input mode 1, the menu takes no taps.
                if (scenes.getInputMode() == 0) {
                    if (BoundsChecker.isTouching(editNameButton, placement)) {
                        scenes.setInputMode(1);

                        // "0" requests the name-editing prompt; the new name shows through
                        // settings.getPlayerName() on this page.
                        final Message message = Message.obtain(AppGlobals.mainHandler, 6, "0");

                        AppGlobals.mainHandler.sendMessage(message);
                    } else if (BoundsChecker.isTouching(helpButton, placement)) {
                        state = 7;

                        scenes.fadeOut();
                    } else if (BoundsChecker.isTouching(shareButton, placement)) {
                        // Code 3 comes from the share button; the screen itself does not change.
                        AppGlobals.mainHandler.sendEmptyMessage(3);
                    } else if (BoundsChecker.isTouching(aboutButton, placement)) {
                        state = 15;

                        scenes.fadeOut();
                    } else if (BoundsChecker.isTouching(moreGamesButton, placement)) {
                        state = 17;

                        scenes.fadeOut();
                    } else if (scenes.consumeBackPressed() || BoundsChecker.isTouching(backButton, placement)) {
                        state = 1;
                    }
                }

                break;
            case 8:
            case 9:
                // Acts once the dialog has closed and input mode is back to 0.
                if (scenes.getInputMode() == 0) {
                    String gameName = scenes.getInputText();

                    // A null or empty entry, as when the dialog is closed with no text, returns to
                    // the online menu without contacting the server.
                    if (gameName == null || gameName.length() <= 0) {
                        state = 5;
                    } else {
                        // State still tells which dialog was opened: 8 from create, 9 from join.
                        if (state == 8) {
                            // Set before the worker starts so its failure checks, which test for
                            // 12 or 13, find it.
                            state = 12;

                            createPrivateGame(gameName);
                        } else {
                            state = 13;

                            joinPrivateGame(gameName);
                        }
                    }
                }

                break;
            case 10:
            case 11:
                if (scenes.consumeBackPressed() || BoundsChecker.isTouching(backButton, placement)) {
                    state = 5;
                }

                break;
            case 12:
            case 13:
            case 14:
                throbberFrameCounter--;

                if (throbberFrameCounter < 0) {
                    throbberIndex++;

                    if (throbberIndex >= throbbers.length) {
                        throbberIndex = 0;
                    }

                    throbberFrameCounter = 4;
                } else if (scenes.consumeBackPressed() || BoundsChecker.isTouching(state == 14 ? cancelJoinButton : cancelButton, placement)) {
                    cancelJoin();
                }

                break;
            case 16:
                if (scenes.consumeBackPressed() || BoundsChecker.isTouching(backButton, placement)) {
                    state = 5;
                }

                break;
        }

        // Each mover advances one step per update on every page once transitions are done.
        for (Mover card : cards) {
            card.update();
        }
    }
}
