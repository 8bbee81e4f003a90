/*
 * Buffers hitboxes offered by one thread until another polls. offer and poll are synchronized on
 * the instance, and poll hands back only the newest entry.
 */
package com.velvivia.remi.id.input;

import java.util.ArrayList;
import java.util.List;

public class HitboxQueue {

    private boolean paused;
    private final List<Hitbox> queue = new ArrayList<>();

    public synchronized void offer(Hitbox pos) {
        queue.add(pos);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getPaused() {
        return paused;
    }

    /** Drains the queue and returns a copy of the last entry, or an off-screen one if empty. */
    public synchronized Hitbox poll() {
        Hitbox resp = new Hitbox();
        resp.left = -500;
        resp.top = -500;

        // Drains every entry; earlier ones are dropped and only the last one's fields end up in
        // the result.
        while (!queue.isEmpty()) {
            Hitbox current = queue.remove(0);
            resp.left = current.left;
            resp.top = current.top;
            resp.selected = current.selected;
            resp.right = current.right;
            resp.bottom = current.bottom;
        }

        return resp;
    }
}
