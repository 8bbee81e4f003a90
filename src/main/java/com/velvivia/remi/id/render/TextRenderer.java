/*
 * Draws bitmap-font text from glyph atlases. load reads glyph rectangles and texture coordinates
 * from an XML asset into maps keyed by size and charset, and uploads each atlas image once.
 * queueText stores up to 60 requests, and flush lays each request out into aligned lines within
 * its bounds and draws glyph by glyph through drawText and the shared SpriteBatch. wrapText breaks
 * text into lines and pages that fit a box. The glyph maps exist only after load, so the other
 * methods need it to have run first.
 */
package com.velvivia.remi.id.render;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.velvivia.remi.id.storage.FileStorage;

public class TextRenderer {

	/**
	 * Fraction of glyph entries read so far, from 0 to 1. load writes it through the synchronized
	 * static setter.
	 */
	private static double loadProgress;

	/**
	 * Each array holds five maps, one per charset index taken from the atlas file's id tag. Each
	 * map is keyed by character code.
	 */
	private Map<Integer, GlyphInfo>[] glyphs20;
	
	private Map<Integer, GlyphInfo>[] glyphsDefault;

	private Map<Integer, GlyphInfo>[] glyphs40;
	
	private Map<Integer, GlyphInfo>[] glyphsAlt;
	
	private TextureQuad quad;
	
	private final SpriteBatch painter;
	
	/**
	 * Pending requests for flush. queueText fills slots from 0, and flush nulls each slot it draws
	 * and then resets queued to 0.
	 */
	private final FrameInfo[] queue;

	private int queued;

	@SuppressWarnings("unused")
	private int peakQueued;
	
	/**
	 * Pixels kept clear of the box edge for left, right, top and bottom alignment. Centring
	 * ignores it.
	 */
	private final int padding = 5;

	private final int offsetX = 0;

	private final int offsetY = 0;

	public TextRenderer(SpriteBatch painter) {
		this.painter = painter;
		this.queue = new FrameInfo[60];
	}
	
	public static synchronized void setLoadProgress(double loadProgress) {
		TextRenderer.loadProgress = loadProgress;
	}
	
	/**
	 * Picks the glyph map by size (40, 20, or the default for any other value) and the colour by
	 * index 0 to 4, with white for any other index. Colour channels go to setColor on a 0 to 255
	 * scale. A character with no glyph is skipped without moving x, and speed is not used here.
	 */
	private void drawText(int charSet, int color, String line, int size, int x, int y, float speed) {
		Map<Integer, GlyphInfo> set;
		switch (size) {
		case 40:
			set = glyphs40[charSet];
			break;
		case 20:
			set = glyphs20[charSet];
			break;
		default:
			set = glyphsDefault[charSet];
			break;
		}
		float red = 0;
		float green = 0;
		float blue = 0;
		switch (color) {
		case 0:
			red = 0;
			green = 0;
			blue = 0;
			break;
		case 1:
			red = 255;
			green = 255;
			blue = 255;
			break;
		case 2:
			red = 212;
			green = 0;
			blue = 80;
			break;
		case 3:
			red = 102;
			green = 187;
			blue = 106;
			break;
		case 4:
			red = 66;
			green = 165;
			blue = 245;
			break;
		default:
			red = 255;
			green = 255;
			blue = 255;
			break;
		}
		for (int i = 0; i < line.length(); i++) {
			GlyphInfo g = set.get((int) line.charAt(i));
			if (g != null) {
				quad.setGlyph(g);
				painter.setColor(red, green, blue, 1.0f);
				painter.draw(quad, x + offsetX, y + offsetY);
				x += g.width + offsetX;
			}
		}
	}

	public int getSpaceWidth(int charSet, int size) {
		Map<Integer, GlyphInfo> set;
		switch (size) {
		case 40:
			set = glyphs40[charSet];
			break;
		case 20:
			set = glyphs20[charSet];
			break;
		default:
			set = glyphsDefault[charSet];
			break;
		}
		GlyphInfo g = set.get((int) ' ');
		// Returns the space glyph's height, not its width.
		return g.height;
	}
	
	/**
	 * bounds.right and bounds.bottom act as the box width and height, since each is added to left
	 * or top.
	 */
	public void flush() {
		int top;
		String[] lines;
		int totalHeight;
		GlyphInfo space;
		int maxWidth = 0;
		for (int i = 0; i < queued; i++) {
			if (queue[i] == null) {
				continue;
			}
			if (queue[i].text == null) {
				continue;
			}
			// The clip is set before this request's lines and cleared after them, so it applies to
			// this request only.
			Rect p = queue[i].clip;
			if (p != null) {
				painter.setScissor(p.left, p.top, p.right, p.bottom);
			}
			int size = queue[i].size;
			lines = queue[i].text.split("\n");
			Map<Integer, GlyphInfo> set;
			switch (size) {
			case 40:
				set = glyphs40[queue[i].charSet];
				break;
			case 20:
				set = glyphs20[queue[i].charSet];
				break;
			default:
				set = glyphsDefault[queue[i].charSet];
				break;
			}
			space = set.get((int) ' ');
			// vertical alignment: 0 = top, 1 = centre, otherwise bottom
			top = queue[i].bounds.top;
			if (queue[i].vertAlign == 0) {
				top += padding;
			} else if (queue[i].vertAlign == 1) {
				totalHeight = space.height * lines.length;
				if (queue[i].speed != 0) {
					totalHeight *= 0.75;
				}
				// For example, top 100, bottom 200 and three lines with a space height of 20 give
				// a 60-pixel block and a top of 170. A nonzero speed shrinks the block to 45,
				// giving a top of 177, which matches the 0.75 line step below.
				top = queue[i].bounds.top + (queue[i].bounds.bottom - totalHeight) / 2;
			} else {
				totalHeight = space.height * lines.length;
				top = queue[i].bounds.top + queue[i].bounds.bottom - totalHeight - padding;
			}
			for (int j = 0; j < lines.length; j++) {
				String s = lines[j];
				int lw = 0;
				for (int k = 0; k < s.length(); k++) {
					GlyphInfo g = set.get((int) s.charAt(k));
					if (g != null) {
						lw += g.width + offsetX;
						if (lw > maxWidth) {
							maxWidth = lw;
						}
					}
				}
				// horizontal alignment: 0 = left, 2 = right, otherwise centre
				int x;
				// With left 10, right 300 and a line width of 100, left alignment puts x at 15,
				// right alignment at 205 and centring at 110.
				if (queue[i].align == 0) {
					x = queue[i].bounds.left + padding;
				} else if (queue[i].align == 2) {
	 				x = queue[i].bounds.left + queue[i].bounds.right - lw - padding;
				} else {
					x = queue[i].bounds.left + (queue[i].bounds.right - lw) / 2;
				}
				drawText(queue[i].charSet, queue[i].color, s, size, x, top, queue[i].speed);
				top = (int) (top + (queue[i].speed != 0 ? space.height * 0.75 : space.height));
			}
			queue[i] = null;
			if (p != null) {
				painter.clearScissor();
			}
		}
		queued = 0;
	}
	
	public void queueText(int fontId, int color, String text, int size, Rect bounds, int align, int vertAlign, float speed, 
			Rect clip) {
		// Requests beyond the 60 slots are dropped without notice until the next flush.
		if (queued >= queue.length) {
			return;
		}
		queue[queued++] = new FrameInfo(fontId, color, text, size, bounds, align, vertAlign, speed, clip);
		if (queued > peakQueued) {
			peakQueued = queued;
		}
	}

	public void load(TextureLoader textureLoader, FileStorage storage) throws IOException, ParserConfigurationException, 
			SAXException {
		glyphs20 = new Map[5];
		glyphsDefault = new Map[5];
		glyphs40 = new Map[5];
		glyphsAlt = new Map[5];
		for (int i = 0; i < 5; i++) {
			glyphs20[i] = new HashMap<Integer, GlyphInfo>();
			glyphsDefault[i] = new HashMap<Integer, GlyphInfo>();
			glyphs40[i] = new HashMap<Integer, GlyphInfo>();
			glyphsAlt[i] = new HashMap<Integer, GlyphInfo>();
		}
		quad = new TextureQuad();
		DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder(); 
		// Each texture element yields one glyph: its charset (id, which must be 0 to 4), character
		// code, size, atlas number, pixel rectangle and texture coordinates. If a child tag is
		// absent, item(0) returns null and the following getTextContent throws.
		Document doc = b.parse(storage.getAssets().open("gfx/font_atlas_coords.xml"));
		NodeList textures = doc.getElementsByTagName("texture");
		// atlas number -> uploaded texture id, so each atlas is loaded once
		Map<Integer, Integer> atlasMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < textures.getLength(); i++) {
			Element texture = (Element) textures.item(i);
			Element id = (Element) texture.getElementsByTagName("id").item(0);
			Element atlasId = (Element) texture.getElementsByTagName("atlasID").item(0);
			Element c = (Element) texture.getElementsByTagName("character").item(0);
			Element size = (Element) texture.getElementsByTagName("size").item(0);
			Element x = (Element) texture.getElementsByTagName("x").item(0);
			Element y = (Element) texture.getElementsByTagName("y").item(0);
			Element w = (Element) texture.getElementsByTagName("w").item(0);
			Element h = (Element) texture.getElementsByTagName("h").item(0);
			Element u1 = (Element) texture.getElementsByTagName("coordX1").item(0);
			Element v1 = (Element) texture.getElementsByTagName("coordY1").item(0);
			Element u2 = (Element) texture.getElementsByTagName("coordX2").item(0);
			Element v2 = (Element) texture.getElementsByTagName("coordY2").item(0);
			int charSet = Integer.parseInt(id.getTextContent());
			int character = Integer.parseInt(c.getTextContent());
			int charSize = Integer.parseInt(size.getTextContent());
			int atlas = Integer.parseInt(atlasId.getTextContent());
			int glyphX = Integer.parseInt(x.getTextContent());
			int glyphY = Integer.parseInt(y.getTextContent());
			int glyphW = Integer.parseInt(w.getTextContent());
			int glyphH = Integer.parseInt(h.getTextContent());
			float coordU1 = Float.parseFloat(u1.getTextContent());
			float coordV1 = Float.parseFloat(v1.getTextContent());
			float coordU2 = Float.parseFloat(u2.getTextContent());
			float coordV2 = Float.parseFloat(v2.getTextContent());
			GlyphInfo g = new GlyphInfo();
			g.x = glyphX;
			g.y = glyphY;
			g.width = glyphW;
			g.height = glyphH;
			g.u1 = coordU1;
			g.v1 = coordV1;
			g.u2 = coordU2;
			g.v2 = coordV2;
			int atlasTextureId;
			// Glyphs that share an atlas number reuse the texture id from that atlas's first
			// upload.
			if (atlasMap.containsKey(atlas)) {
				atlasTextureId = atlasMap.get(atlas);
			} else {
				try (InputStream in = storage.getAssets().open("gfx/font_atlas_" + atlas + ".png")) {
					atlasTextureId = textureLoader.uploadStream(in);
				}
				atlasMap.put(atlas, atlasTextureId);
			}
			g.textureId = atlasTextureId;
			Map<Integer, GlyphInfo> set;
			switch (charSize) {
			case 40:
				set = glyphs40[charSet];
				break;
			case 20:
				set = glyphs20[charSet];
				break;
			default:
				set = glyphsDefault[charSet];
				break;
			}
			set.put(character, g);
			// Progress uses the index before this entry, so it stays below 1 until the final set
			// after the loop.
			TextRenderer.setLoadProgress((double) i / textures.getLength());
		}
		TextRenderer.setLoadProgress(1.0f);
	}

	/**
	 * Returns pages, each a string of lines joined by newlines. bounds.right minus 10 is the
	 * usable width and bounds.bottom is the page height. A null text gives a single empty page.
	 * Words are split on single spaces and each one keeps a trailing space.
	 */
	public String[] wrapText(int charSet, String text, int size, Rect box) {
		if (text == null) {
			return new String[] { "" };
		}
		Map<Integer, GlyphInfo> set;
		switch (size) {
		case 40:
			set = glyphs40[charSet];
			break;
		case 20:
			set = glyphs20[charSet];
			break;
		default:
			set = glyphsDefault[charSet];
			break;
		}
		int width = box.right;
		StringBuilder output = new StringBuilder();
		String[] words = text.split(" ");
		GlyphInfo space = set.get((int) ' ');
		int lineHeight = space.height;
		int spaceWidth = space.width;
		width -= 10;
		int stringWidth = 0;
		int totalHeight = 0;
		// '|' separates pages in the result, '\n' separates lines
		for (String word : words) {
			boolean split = false;
			int newLines = 0;
			int wordWidth = 0;
			for (int j = 0; j < word.length(); j++) {
				char c = word.charAt(j);
				if (c == '|') {
					split = true;
				} else if (c == '\n') {
					newLines++;
				} else {
					GlyphInfo g = set.get((int) c);
					if (g != null) {
						wordWidth += g.width;
					}
				}
			}
			// A word that would reach or pass the width starts a new line, unless it is first on
			// its line or starts with [image]. A new line that would not fit in the page height
			// becomes a page break instead. For example, a line height of 20 and a box height of
			// 60 give newlines after lines one and two and a page break after line three.
			if (stringWidth + wordWidth >= width) {
				if (!word.startsWith("[image]")) {
					if (stringWidth > 0) {
						totalHeight += lineHeight;
						if ((totalHeight + lineHeight) > box.bottom) {
							output.append("|");
							totalHeight = 0;
						} else {
							output.append("\n");
						}
						stringWidth = 0;
					}
				}
			}
			output.append(word);
			// A | inside the word already ends the page, so the height and width counters start
			// again.
			if (split) {
				totalHeight = 0;
				stringWidth = 0;
			} else if (newLines > 0) {
				// Each embedded newline adds one line of height. If a newline would overflow the
				// page, a | is added after the word and the remaining newlines are not counted.
				for (int j = 0; j < newLines; j++) {
					totalHeight += lineHeight;
					if ((totalHeight + lineHeight) > box.bottom) {
						output.append("|");
						totalHeight = 0;
						stringWidth = 0;
						break;
					}
					stringWidth = 0;
				}
			} else {
				output.append(' ');
				stringWidth += wordWidth + spaceWidth;
			}
			// A word that goes on after its line or page break still gets its space.
			if ((split || newLines > 0) && "\n|".indexOf(output.charAt(output.length() - 1)) < 0) {
				output.append(' ');
			}
		}
		// Splitting on | turns both added and embedded page markers into separate array entries.
		return output.toString().split("\\|");
	}

}
