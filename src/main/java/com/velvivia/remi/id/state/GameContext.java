/*
 * Holds one shared instance of each service for the whole run. The player, settings, input queue,
 * log and server connection are created with the context. The asset storage and dictionary are
 * built in the constructor from the Android Context. The texture atlas and text renderer stay null
 * until their setters are called.
 */
package com.velvivia.remi.id.state;

import android.content.Context;

import com.velvivia.remi.id.game.Player;
import com.velvivia.remi.id.game.PlayerSettings;
import com.velvivia.remi.id.input.HitboxQueue;
import com.velvivia.remi.id.network.ServerConnection;
import com.velvivia.remi.id.render.TextRenderer;
import com.velvivia.remi.id.render.TextureAtlas;
import com.velvivia.remi.id.storage.FileStorage;
import com.velvivia.remi.id.util.Dictionary;
import com.velvivia.remi.id.util.TraceLog;

import java.util.Locale;

/**
 * Everything the screens share: the player, the settings, the assets, the input queue, the log and
 * the server connection, built once at start; the atlas and the text renderer are handed in by the
 * renderer once GL is up.
 */
public class GameContext {
    private final Player player = new Player();
    private final PlayerSettings settings = new PlayerSettings();
    private final FileStorage fileStorage;
    private final Dictionary dictionary;
    private final HitboxQueue input = new HitboxQueue();
    private final TraceLog logger = new TraceLog();
    private final ServerConnection serverConnection = new ServerConnection();
    /**
     * Both fields are volatile, so a value stored on one thread is seen by getters on another.
     * Each getter returns null until its setter has run.
     */
    private volatile TextureAtlas atlas;
    private volatile TextRenderer textRenderer;

    public GameContext(Context context) {
        this.fileStorage = new FileStorage(context);
        // fileStorage must be assigned first because the dictionary is handed it. The language
        // code, such as "en", is read once, so a later change of system language is not picked up.
        this.dictionary = new Dictionary(Locale.getDefault().getLanguage(), fileStorage);
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerSettings getSettings() {
        return settings;
    }

    public FileStorage getFileStorage() {
        return fileStorage;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public HitboxQueue getInput() {
        return input;
    }

    public TraceLog getLogger() {
        return logger;
    }

    public ServerConnection getServerConnection() {
        return serverConnection;
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }

    public void setAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }
}
