package com.velvivia.remi.id.sprite;

public class Placement {

    public int x;
    public int y;
    public boolean faceUp;

    /**
     * Plain holder; faceUp is stored as given, with no range check on x or y.
     */
    public Placement(int x, int y, boolean faceUp) {
        this.x = x;
        this.y = y;
        this.faceUp = faceUp;
    }
}
