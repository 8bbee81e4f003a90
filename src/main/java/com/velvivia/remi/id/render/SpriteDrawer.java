/*
 * Queues a width-by-height quad tinted with 0-255 RGB and 0-1 alpha by resizing one shared static
 * quad; draw copies its vertices, so reuse cannot change sprites already queued.
 */
package com.velvivia.remi.id.render;

public class SpriteDrawer 
{
	private static final TextureQuad sprite = new TextureQuad();
	private static final GlyphInfo region = new GlyphInfo();
	
	public static void drawSprite (int x, int y, int width, int height, float red, float green, float blue, float alpha, SpriteBatch spriteBatch)
	{
		region.width = width;
		region.height = height;
		sprite.setGlyph(region);
		spriteBatch.setColor(red, green, blue, alpha);
		spriteBatch.draw(sprite, x, y);
	}
}
