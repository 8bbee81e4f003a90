package com.velvivia.remi.id.render;

/**
 * A glyph or image region: its pixel rectangle in the atlas, the texture holding it and its UV
 * corners.
 */
public class GlyphInfo {
    public int x, y, width, height, textureId;
    /**
     * The texture coordinates of the same rectangle as x, y, width and height.
     */
    public float u1, v1, u2, v2;
}
