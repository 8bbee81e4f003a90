/*
 * Touch rectangle whose edges all start at -500, off-screen; toString gives left:top.
 */
package com.velvivia.remi.id.input;

public class Hitbox {

    public int left = -500, top = -500, right = -500, bottom = -500;
    public boolean selected;

    @Override
    public String toString() {
        return left + ":" + top;
    }
}
