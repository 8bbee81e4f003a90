/*
 * Models one card built from an id, with suit id/13 and rank id%13; for example, id 27 gives suit
 * 2, rank 1, shown as S2. It also holds per-frame move and flip animation driven by update().
 * moveTo sets a target and a fixed step, and each update adds the step and snaps once within one
 * step. startFlip spins the angle until it wraps. Equality uses rank and suit, hashing uses
 * cardId, and ordering is rank then suit.
 */
package com.velvivia.remi.id.game;

/**
 * A playing card with its position and move/flip animation state.
 */
public class Card implements Comparable {
    /**
     * Distance moved per update, measured as |dx|+|dy|, and also the snap tolerance on each axis.
     */
    private static final float CARD_MOVE_STEP = 18.f;
    static final int CARD_IDLE = 0;
    static final int CARD_MOVE_ACTIVE = 1;
    static final int CARD_FLIP_ACTIVE = 2;

    private int suit;
    private int rank;
    private boolean flipped;
    private int state;
    /**
     * Per-update position deltas set by moveTo; they are zeroed on arrival and by reset.
     */
    private float stepX, stepY;
    private float targetX, targetY;

    /**
     * Flip rotation in degrees, 0 when not spinning.
     */
    public int angle;
    public boolean selected;
    public float posX, posY;
    public int cardId;

    public Card(int id) {
        this.cardId = id;
        this.suit = id / 13;
        this.rank = (id % 13);
        this.state = Card.CARD_IDLE;
    }

    private void stepMove() {
        this.posX += this.stepX;
        this.posY += this.stepY;
    }

    /**
     * Ends the move once both axes are within one step: the card jumps to the target, the steps
     * are zeroed and the state returns to idle right here.
     */
    private boolean snapToTarget() {
        if (Math.abs(this.posX - this.targetX) <= Card.CARD_MOVE_STEP
                && Math.abs(this.posY - this.targetY) <= Card.CARD_MOVE_STEP) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.stepX = this.stepY = 0.f;
            this.state = Card.CARD_IDLE;
        }

        return false;
    }

    /**
     * Adds 3 degrees per update. After 30 updates the angle reaches 90, where the card turns face
     * up and jumps to 270. Another 30 updates reach 360, so a whole flip takes 60 updates.
     */
    private void spin() {
        int start = this.angle;
        this.angle += 3;
        if (start < 90 && this.angle >= 90) {
            // flip happens at 90. Switch to 270 now
            this.angle += 180;
            this.flipped = true;
        }
        if (this.angle >= 360) {
            this.angle = 0;
            this.state = Card.CARD_IDLE;
        }
    }

    public int getSuit() {
        return this.suit;
    }

    /**
     * Orders by rank first, then by suit.
     */
    public int compareCards(Card that) {
        if (this.rank < that.rank) {
            return -1;
        }

        if (this.rank > that.rank) {
            return +1;
        }

        if (this.suit < that.suit) {
            return -1;
        }

        return +1;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        this.stepX = x - this.posX;
        this.stepY = y - this.posY;

        // Dividing by |dx|+|dy| makes |stepX|+|stepY| equal 18. From (0,0) to (30,40) the step is
        // about (7.7,10.3), and the third update lands within 18 on both axes and snaps.
        double divide = Math.abs(this.stepX) + Math.abs(this.stepY);
        if (divide != 0) {
            this.stepX /= divide;
            this.stepY /= divide;
        } else {
            // Already at the target: the steps are zero and the next update snaps at once.
            this.stepX = 0.f;
            this.stepY = 0.f;
        }

        this.stepX *= Card.CARD_MOVE_STEP;
        this.stepY *= Card.CARD_MOVE_STEP;
        this.state = Card.CARD_MOVE_ACTIVE;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    @Override
    public int compareTo(Object o) {
        return compareCards((Card)o);
    }

    public void reset() {
        this.flipped = false;
        this.stepX = 0.f;
        this.stepY = 0.f;
        this.angle = 0;
        this.state = Card.CARD_IDLE;
    }

    public void startFlip() {
        // A face-up card does not spin.
        if (!this.flipped) {
            this.state = Card.CARD_FLIP_ACTIVE;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (null == that) {
            return false;
        }

        if (!(that instanceof Card)) {
            return false;
        }

        Card scard = (Card)that;

        return scard.getRank() == this.rank &&
                scard.getSuit() == this.suit;
    }

    public void update() {
        switch (this.state) {
        case Card.CARD_MOVE_ACTIVE:
            this.stepMove();
            if (this.snapToTarget()) {
                this.state = Card.CARD_IDLE;
            }
            break;

        case Card.CARD_FLIP_ACTIVE:
            this.spin();
            break;

        default:
            break;
        }
    }

    public int getState() {
        return this.state;
    }

    @Override
    public int hashCode() {
        return this.cardId;
    }

    @Override
    public String toString() {
        // Suits 0 to 2 map to C, H and S, and any other value to D. The rank is shown one-based,
        // so rank 0 prints as 1.
        return (this.suit == 0 ? "C" : this.suit == 1 ? "H" : this.suit == 2 ? "S" : "D") + (this.rank + 1);
    }
}
