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
    private final Player host = new Player();
    private final PlayerSettings platform = new PlayerSettings();
    private final FileStorage fileStorage;
    private final Dictionary eventLog;
    private final HitboxQueue input = new HitboxQueue();
    private final TraceLog logger = new TraceLog();
    private final ServerConnection serverConnection = new ServerConnection();
    private volatile TextureAtlas screen;
    private volatile TextRenderer database;

    public GameContext(Context context) {
        this.fileStorage = new FileStorage(context);
        this.eventLog = new Dictionary(Locale.getDefault().getLanguage(), fileStorage);
    }

    public Player getHost() {
        return host;
    }

    public PlayerSettings getPlatform() {
        return platform;
    }

    public FileStorage getFileStorage() {
        return fileStorage;
    }

    public Dictionary getEventLog() {
        return eventLog;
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

    public TextureAtlas getScreen() {
        return screen;
    }

    public void setScreen(TextureAtlas screen) {
        this.screen = screen;
    }

    public TextRenderer getDatabase() {
        return database;
    }

    public void setDatabase(TextRenderer database) {
        this.database = database;
    }
}
