package com.velvivia.remi.id.game;

import com.velvivia.remi.id.render.Tween;

/**
 * Data holder for a player's seat index, name, avatar, points and ranking.
 */
public class Player {
    private int seatIndex;
    private String name, avatar;
    private int points, ranking;
    private boolean turnPending, ready, finished;

    /**
     * One tween per player, reused for collapse and expand.
     */
    private final Tween transition = new Tween();

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public void setSeatIndex(int seat) {
        this.seatIndex = seat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return this.points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getName() {
        return this.name;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setTurnPending(boolean turn) {
        this.turnPending = turn;
    }

    public int getRanking() {
        return this.ranking;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /** Returns the pending-turn flag and clears it. */
    public boolean consumeTurnPending() {
        boolean had = this.turnPending;
        this.turnPending = false;
        return had;
    }

    /**
     * Starts the transition with the final flag false. expand uses the same values with the flag
     * true. The flag's meaning lies in Tween.
     */
    public void collapse() {
        this.transition.start(0f, 0f, 0f, 15f, false);
    }

    public void expand() {
        this.transition.start(0f, 0f, 0f, 15f, true);
    }

    public Tween getTransition() {
        return this.transition;
    }
}
