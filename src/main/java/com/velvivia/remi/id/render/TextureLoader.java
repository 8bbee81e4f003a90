/*
 * Turns bitmaps or encoded image streams into OpenGL ES textures and returns the generated texture
 * id; calls need the thread that holds the current GL context.
 */
package com.velvivia.remi.id.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

public class TextureLoader
{
        private final GL11 gl;
        public TextureLoader(GL11 gl)
        {
                this.gl = gl;
        }

        /**
         * Leaves the new texture bound, filters nearest when shrinking and linear when enlarging,
         * uploads only mip level 0, and recycles bmp, so the caller must not use it afterwards.
         */
        public int uploadBitmap(Bitmap bmp)
        {
                int textures[] = new int[1];
                gl.glGenTextures(1, textures, 0);

                int currentTexture = textures[0];

                gl.glBindTexture(GL11.GL_TEXTURE_2D, currentTexture);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

                GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bmp, 0);

                bmp.recycle();	

                return currentTexture;
        }

        /**
         * The stream is not closed here; the caller keeps ownership and closes it.
         */
        public int uploadStream(InputStream is)
        {
                Bitmap bmp  = BitmapFactory.decodeStream(is);
                return uploadBitmap(bmp);
        }
}
