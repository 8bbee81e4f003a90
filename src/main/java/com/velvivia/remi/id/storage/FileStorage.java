/*
 * Reads files bundled in the app's assets through the AssetManager. readText returns a whole file
 * decoded as UTF-8 and turns an IOException into a ReportException. getAssets exposes the manager
 * for other reads, such as the image decoding in TextureCache.
 */
package com.velvivia.remi.id.storage;

import android.content.Context;
import android.content.res.AssetManager;

import com.velvivia.remi.id.crash.ReportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files shipped in the app's assets.
 */
public class FileStorage implements AssetReader {
    private final AssetManager assets;

    public FileStorage(Context context) {
        this.assets = context.getAssets();
    }

    public AssetManager getAssets() {
        return assets;
    }

    @Override
    public String readText(String path) throws ReportException {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Loops until -1 because one read may return fewer bytes than remain; an empty asset
            // gives an empty string.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ReportException(e);
        }
    }
}
