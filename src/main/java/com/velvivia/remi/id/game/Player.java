package com.velvivia.remi.id.game;

import com.velvivia.remi.id.render.Tween;

/**
 * The app's shared screen state: the shown screen, offline or online play, the device's name, the
 * text typed in the dialog and whether it is open, the back key and the fade between screens.
 */
public class Player {
    private int playMode;
    private String name, inputText;
    private int screen, inputMode;
    private boolean backPressed, pendingExit, finished;

    /**
     * One tween per player, reused for fading out and in.
     */
    private final Tween transition = new Tween();

    public int getPlayMode() {
        return this.playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScreen() {
        return this.screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getName() {
        return this.name;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public int getInputMode() {
        return this.inputMode;
    }

    public String getInputText() {
        return this.inputText;
    }

    public boolean isPendingExit() {
        return this.pendingExit;
    }

    public void setPendingExit(boolean pendingExit) {
        this.pendingExit = pendingExit;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /** Returns the back-key flag and clears it. */
    public boolean consumeBackPressed() {
        boolean had = this.backPressed;
        this.backPressed = false;
        return had;
    }

    /**
     * Starts the fade overlay from clear to black; fadeIn runs it back from black to clear.
     */
    public void fadeOut() {
        this.transition.start(0f, 0f, 0f, 15f, false);
    }

    public void fadeIn() {
        this.transition.start(0f, 0f, 0f, 15f, true);
    }

    public Tween getTransition() {
        return this.transition;
    }
}
