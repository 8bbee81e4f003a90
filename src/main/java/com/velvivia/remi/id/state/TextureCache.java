/*
 * Decodes an asset image, uploads it as a GL texture of its own and keeps the entry under its
 * asset name. Later calls for the same name return the stored entry without reading the asset or
 * touching GL again.
 */
package com.velvivia.remi.id.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvivia.remi.id.render.AtlasEntry;
import com.velvivia.remi.id.render.TextureLoader;
import com.velvivia.remi.id.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * Loads single asset images as textures of their own, each once.
 */
public class TextureCache {
    private final FileStorage storage;
    private final TextureLoader loader;
    /**
     * Entries are only added, never removed, so each texture stays cached as long as the cache
     * exists.
     */
    private final Map<String, AtlasEntry> entries = new HashMap<>();

    public TextureCache(FileStorage storage, GL11 gl) {
        this.storage = storage;
        this.loader = new TextureLoader(gl);
    }

    public AtlasEntry getTexture(String name) {
        AtlasEntry entry = entries.get(name);
        if (entry != null) {
            return entry;
        }
        Bitmap bitmap;
        try (InputStream in = storage.getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An asset that cannot be opened becomes an unchecked RuntimeException wrapping the
            // IOException.
            throw new RuntimeException(e);
        }
        entry = new AtlasEntry();
        entry.width = bitmap.getWidth();
        entry.height = bitmap.getHeight();
        entry.textureId = loader.uploadBitmap(bitmap);
        // The UVs cover the whole texture, 0 to 1 on both axes, because the image fills it alone.
        entry.coordX1 = 0f;
        entry.coordY1 = 0f;
        entry.coordX2 = 1f;
        entry.coordY2 = 1f;
        entries.put(name, entry);
        return entry;
    }
}
