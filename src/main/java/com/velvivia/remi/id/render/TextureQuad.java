/*
 * Holds one glyph's drawable shape. setGlyph builds a width-by-height rectangle from the origin,
 * with the matching atlas texture coordinates and texture id.
 */
package com.velvivia.remi.id.render;

public class TextureQuad {
	
	public final float[] vertices;
	
	public final float[] texCoords;
	
	public int width;
	
	public int height;

	private int textureId;	
	
	public TextureQuad() {
		// Four corners of three floats each. Only the width and height entries are ever written,
		// so the rest stay zero.
		this.vertices = new float[12];
		this.texCoords = new float[8];
	}
	
	public TextureQuad(GlyphInfo info) {
		this();
		setGlyph(info);
	}
	
	public int getTextureId() {
		return textureId;
	}
	
	public void setGlyph(GlyphInfo info) {
		width = info.width;
		height = info.height;
		vertices[3] = info.width;
		vertices[7] = info.height;
		vertices[9] = info.width;
		vertices[10] = info.height;
		texCoords[0] = info.u1;
		texCoords[1] = info.v1;
		texCoords[2] = info.u2;
		texCoords[3] = info.v1;
		texCoords[4] = info.u1;
		texCoords[5] = info.v2;
		texCoords[6] = info.u2;
		texCoords[7] = info.v2;
		this.textureId = info.textureId;
	}
}
