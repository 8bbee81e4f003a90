/*
 * Builds a name-to-quad lookup from an XML atlas description and the atlas images it points to,
 * and hands out quads by name. The constructor parses gfx/atlas_coords.xml at once; each texture
 * entry gives a region's pixel rectangle, uv corners, atlas number and whether it is stored
 * rotated. Each atlas image is uploaded through TextureLoader once per load and shared by its
 * regions, and rotated regions get swapped dimensions and vertices turned -90 degrees. getRegion
 * either returns a parsed quad or, when asked for a non-cacheable one, builds it from TextureCache
 * and stores it under that name.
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

import com.velvivia.remi.id.state.TextureCache;
import com.velvivia.remi.id.storage.FileStorage;

public class TextureAtlas
{		
        /**
         * Keyed by region name; a later entry or non-cacheable load with the same name replaces
         * the earlier quad.
         */
        private Map<String,TextureQuad> regions;
        private final FileStorage assets;
        private final TextureCache textureCache;
        private final TextureLoader textureLoader;

        /**
         * Load fraction from 0 to 1, shared by all instances; writes go through the synchronized
         * setter.
         */
        private static double progress;

        public TextureAtlas(FileStorage assets, TextureCache textureCache, TextureLoader textureLoader)
        {
                regions = new HashMap<String,TextureQuad>() ;
                this.assets = assets;
                this.textureCache = textureCache;
                this.textureLoader = textureLoader;
                // Any parse, I/O or format failure aborts construction as an unchecked exception,
                // so no partly loaded atlas object is returned.
                try
                {
                        loadAtlas();
                }
                catch(Exception e)
                {
                        throw new RuntimeException(e);
                }						
        }	


        /**
         * Builds a fresh quad from the cache entry for key, placed at x=y=0 with the entry's size,
         * uv corners and texture id; no rotation is applied.
         */
        public static TextureQuad loadRegion(String key, TextureCache textureCache)
        {		
                 AtlasEntry entry = textureCache.getTexture(key);

                GlyphInfo quad = new GlyphInfo();
                quad.x=0;
                quad.y=0;
                quad.width=entry.width;
                quad.height=entry.height;
                quad.u1=entry.coordX1;
                quad.v1=entry.coordY1;
                quad.u2=entry.coordX2;
                quad.v2=entry.coordY2;
                quad.textureId=entry.textureId;

                return new TextureQuad(quad);
        }	

        private void loadAtlas() throws IOException, ParserConfigurationException, SAXException
        {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(assets.getAssets().open("gfx/atlas_coords.xml"));
                // Each texture element is one region, handled in document order.
                NodeList entries = doc.getElementsByTagName("texture");

                regions = new HashMap<String,TextureQuad>();
                Map<Integer, Integer> textureIDs = new HashMap<Integer, Integer>();

                for (int i=0; i < entries.getLength(); i++)
                {

                        // Each field is the first child element with that tag; a missing one
                        // yields null, its getTextContent call then throws, and the whole load
                        // aborts.
                        Element entry = (Element)entries.item(i);
                        Element atlasIDElement = (Element)entry.getElementsByTagName("atlasID").item(0);
                        Element nameElement = (Element)entry.getElementsByTagName("name").item(0);
                        Element rotatedElement = (Element)entry.getElementsByTagName("rotated").item(0);
                        Element xElement = (Element)entry.getElementsByTagName("x").item(0);
                        Element yElement = (Element)entry.getElementsByTagName("y").item(0);
                        Element wElement = (Element)entry.getElementsByTagName("w").item(0);
                        Element hElement = (Element)entry.getElementsByTagName("h").item(0);
                        Element coordX1Element = (Element)entry.getElementsByTagName("coordX1").item(0);
                        Element coordY1Element = (Element)entry.getElementsByTagName("coordY1").item(0);
                        Element coordX2Element = (Element)entry.getElementsByTagName("coordX2").item(0);
                        Element coordY2Element = (Element)entry.getElementsByTagName("coordY2").item(0);

                        String name = nameElement.getTextContent();

                        // parseBoolean gives true only for "true" in any letter case, so any other
                        // text loads the region unrotated.
                        boolean rotated = Boolean.parseBoolean(rotatedElement.getTextContent());

                        int atlasID = Integer.parseInt(atlasIDElement.getTextContent());

                        int x = Integer.parseInt(xElement.getTextContent());
                        int y = Integer.parseInt(yElement.getTextContent());
                        int w = Integer.parseInt(wElement.getTextContent());
                        int h = Integer.parseInt(hElement.getTextContent());

                        float coordX1 = Float.parseFloat(coordX1Element.getTextContent());
                        float coordY1 = Float.parseFloat(coordY1Element.getTextContent());
                        float coordX2 = Float.parseFloat(coordX2Element.getTextContent());
                        float coordY2 = Float.parseFloat(coordY2Element.getTextContent());

                        GlyphInfo region = new GlyphInfo();
                        region.x=x;
                        region.y=y;
                        region.width=w;
                        region.height=h;
                        region.u1=coordX1;
                        region.v1=coordY1;
                        region.u2=coordX2;
                        region.v2=coordY2;

                        // upload each atlas texture only once
                        int texture;
                        // Maps atlas number to uploaded texture id, so e.g. ten regions with
                        // atlasID 2 open and upload gfx/atlas_2.png only once; the map lives only
                        // for this load.
                        if (textureIDs.containsKey(atlasID)) {
                                texture = textureIDs.get(atlasID);
                        } else {
                                // try-with-resources closes the image stream even when decoding or
                                // upload throws.
                                try (InputStream in = assets.getAssets().open("gfx/atlas_" + atlasID + ".png")) {
                                        texture = textureLoader.uploadStream(in);
                                }
                                textureIDs.put(atlasID, texture);
                        }
                        region.textureId = texture;
                        TextureQuad quad = new TextureQuad(region);
                        // The quad takes the swapped dimensions and its vertices are turned -90
                        // degrees around corner 0.
                        if (rotated)
                        {
                                quad.width = h; // flip height and width
                                quad.height = w;
                                rotateSpriteMinus90(quad);
                        }
                        regions.put( name, quad);
                        // Counts entries finished before this one, e.g. with 10 entries the loop
                        // ends at 0.9; the 1.0 after the loop also covers a file with no entries.
                        setProgress((double)i / entries.getLength());
                }
                setProgress(1.0);				
        }

        public static synchronized void setProgress(double value)
        {
                progress = value;
        }

        /**
         * Turns the quad's four corners by -90 degrees in the x/y plane around corner 0, editing
         * the quad in place and leaving z alone. A relative point (x, y) becomes about (y, -x),
         * e.g. (10, 0) becomes about (0, -10), since the double cosine of -90 degrees is tiny but
         * not exactly 0.
         */
        private void rotateSpriteMinus90(TextureQuad spr)
        {
                int initialVertex = 0;
                float centerX = spr.vertices[initialVertex];
                float centerY = spr.vertices[initialVertex+1];
                double sin = Math.sin(Math.toRadians(-90));
                double cos = Math.cos(Math.toRadians(-90));
                float x,y;
                for(int i=0; i < 12;i+=3)
                {
                        x = spr.vertices[initialVertex+i] - centerX;
                        y = spr.vertices[initialVertex+i+1] - centerY;
                        spr.vertices[initialVertex+i] = (float)(x * cos - y * sin);
                        spr.vertices[initialVertex+i+1] = (float)(x * sin + y * cos);

                        // Adding back the components subtracted above
                        spr.vertices[initialVertex+i] += centerX;
                        spr.vertices[initialVertex+i+1] += centerY;
                }
        }

        /**
         * With cacheable true only the preloaded map is consulted, and an unknown name gives null.
         * Otherwise a fresh quad is built from TextureCache and overwrites the map entry, so later
         * cacheable lookups of that name return the cache-built quad.
         */
        public TextureQuad getRegion(String name, boolean cacheable)
        {
                if (cacheable)
                {
                        return regions.get(name);
                }
                else 
                {
                        TextureQuad region = loadRegion(name, textureCache);
                        regions.put(name, region);
                        return region;
                }
        }
}
