package com.velvivia.remi.id.sprite;

public class Placement {

    public int x;
    public int y;
    public boolean disabled;

    /**
     * Plain holder; disabled is stored as given, with no range check on x or y.
     */
    public Placement(int x, int y, boolean disabled) {
        this.x = x;
        this.y = y;
        this.disabled = disabled;
    }
}
