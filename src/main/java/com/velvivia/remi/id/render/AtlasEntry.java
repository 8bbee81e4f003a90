package com.velvivia.remi.id.render;

/**
 * An image uploaded as a texture of its own: its pixel size, texture id and UV corners.
 */
public class AtlasEntry {
    public int width, height, textureId;
    /**
     * TextureCache sets these from 0,0 to 1,1, which is the whole texture.
     */
    public float coordX1, coordY1, coordX2, coordY2;
}
