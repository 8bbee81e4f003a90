/*
 * Loads one region from a texture atlas and copies its width and height into the sprite; frame,
 * position and flipped keep their defaults, and ready is set only once the region has been fetched
 * without an exception.
 */
package com.velvivia.remi.id.sprite;

import com.velvivia.remi.id.render.TextureAtlas;
import com.velvivia.remi.id.render.TextureQuad;

public class Sprite {

    public TextureQuad frame;
    public TextureQuad image;
    public int width;
    public int height;
    public int x;
    public int y;
    public boolean flipped;
    public boolean ready;

    public Sprite(String path, TextureAtlas atlas) {
        image = atlas.getRegion(path, true);
        width = image.width;
        height = image.height;
        ready = true;
    }

}
