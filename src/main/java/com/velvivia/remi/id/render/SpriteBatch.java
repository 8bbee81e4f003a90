/*
 * Collects quads in CPU-side arrays and renders them with OpenGL ES 1.1, one indexed triangle draw
 * per batch. Each draw copies a quad's four xyz vertices, four uv pairs and four RGBA colors,
 * applies the persistent offset and the one-shot scale, rotation, spin, flip and tint, then resets
 * those one-shot values. flush copies the arrays into direct buffers, binds the single texture
 * shared by the batch and draws. draw calls flush on a texture change or at capacity, and the
 * scissor methods call it first. The vertex, texture coordinate and color client arrays must be
 * enabled, as enableClientState does, whenever flush draws.
 */
package com.velvivia.remi.id.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A SpriteBatch is used to draw 2D objects in batches.
 * 
 */
public class SpriteBatch 
{
        /**
         * Staging arrays filled by draw: per quad, 12 vertex floats (x, y, z for four corners), 8
         * texture floats (u, v per corner) and 16 color floats (RGBA per corner); the matching
         * counters mark the next free slot in each.
         */
        private final float vertices[];
        private final float texCoords[];
        private final float colors[];
        /**
         * Built once by initIndices for the full capacity and never changed afterwards, so flush
         * can draw any leading part of it.
         */
        private final short[] indices;
        /**
         * Pending tint as 0..1 RGBA, applied to the next drawn quad and then reset to opaque
         * white.
         */
        private final float color[];
        private final FloatBuffer vertexBuffer;
        private final FloatBuffer texCoordBuffer;
        private final FloatBuffer colorBuffer;
        private final ShortBuffer indexBuffer;
        private int colorCount;
        private int texCoordCount;
        private int vertexCount;
        private int quadCount;

        /**
         * Texture used for the whole pending batch, since flush binds only one; an id of 0 makes
         * flush turn texturing off.
         */
        private int textureId;
        private final GL11 gl;
        /**
         * When true, the next draw swaps that quad's u coordinates through flipUvs and clears the
         * flag.
         */
        private boolean flipPending;
        private float scale;
        private int offsetX, offsetY;

        /**
         * Degrees applied to the next drawn quad only: rotation turns it in the x/z plane, spin in
         * the x/y plane, and draw zeroes each after use.
         */
        private float rotation, spin;
        private final int capacity;

        /**
         * Creates a new SpriteBatch with a maximum capacity of maxSprites.
         *
         * @param maxSprites
         *            the maximum number of sprites
         * @param gl
         *            the GL11 instance used for rendering
         */
        public SpriteBatch( int maxSprites, GL11 gl )
        {
                this.capacity = maxSprites;
                this.gl = gl;
                // Sizes follow the per-quad layout, e.g. maxSprites 100 gives 1200 vertex floats,
                // 800 uv floats, 1600 color floats and 600 indices.
                vertices = new float[12 * maxSprites];
                texCoords = new float[8 * maxSprites];
                colors = new float[maxSprites * 16];
                indices = new short[maxSprites * 6];
                color = new float[] { 1, 1, 1, 1 };

                // GL pointer calls read from direct buffers in native byte order, so each staging
                // array gets one.
                ByteBuffer buffer = ByteBuffer.allocateDirect( vertices.length * 32 );
                buffer.order( ByteOrder.nativeOrder() );
                vertexBuffer = buffer.asFloatBuffer();

                buffer = ByteBuffer.allocateDirect( texCoords.length * 32 );
                buffer.order( ByteOrder.nativeOrder() );
                texCoordBuffer = buffer.asFloatBuffer();

                buffer = ByteBuffer.allocateDirect( colors.length * 32 );
                buffer.order( ByteOrder.nativeOrder() );
                colorBuffer = buffer.asFloatBuffer();

                // Indices must exist before they are copied into indexBuffer just below.
                initIndices();
                buffer = ByteBuffer.allocateDirect( indices.length * 32 );
                buffer.order( ByteOrder.nativeOrder() );
                indexBuffer = buffer.asShortBuffer();
                indexBuffer.put( indices );
                ((Buffer) indexBuffer).position( 0 );

                colorCount = 0;
                texCoordCount = 0;
                vertexCount = 0;
                quadCount = 0;
                // Starts at -1 so the first draw normally records its quad's texture id.
                textureId = -1;

                scale = 1.0f;		
        }

        private void swap( float[] array, int a, int b )
        {
                float temp = array[a];
                array[a] = array[b];
                array[b] = temp;
        }

        /**
         * Rotates the quad just appended (the last 12 vertex floats) by spin degrees in the x/y
         * plane, around corner 0 plus integer halves of width and height; z is untouched. E.g.
         * with spin 90, a corner at x=10, y=0 relative to the center goes to x'=10*0-0*1=0,
         * y'=10*1+0*0=10.
         */
        private void rotateSpriteSpin(int width,int height)
        {
                // calculated image center
                int initialVertex = vertexCount-12;
                float centerX = vertices[initialVertex] + (width/2);
                float centerY = vertices[initialVertex+1] + (height/2);
                double sin = Math.sin(Math.toRadians(spin));
                double cos = Math.cos(Math.toRadians(spin));
                float x,y;
                for(int i=0; i < 12;i+=3)
                {
                        x = vertices[initialVertex+i] - centerX;
                        y = vertices[initialVertex+i+1] - centerY;
                        vertices[initialVertex+i] = (float)(x * cos - y * sin);
                        vertices[initialVertex+i+1] = (float)(x * sin + y * cos);

                        // Adding back the components subtracted above
                        vertices[initialVertex+i] += centerX;
                        vertices[initialVertex+i+1] += centerY;
                }		
        }

        /**
         * Rotates the quad just appended by rotation degrees in the x/z plane, around x equal to
         * corner 0's x plus width/2 (integer) and z equal to corner 0's z; y is untouched. With 90
         * degrees, a corner dx to the right of that pivot ends at the pivot's x with z increased
         * by dx.
         */
        private void rotateSpriteRotation(int width,int height)
        {				

                int initialVertex = vertexCount-12;
                // Rotates in the x/z plane around the horizontal center of the sprite
                float centerX = vertices[initialVertex];
                float centerY = vertices[initialVertex+2];
                double sin = Math.sin(Math.toRadians(rotation));
                double cos = Math.cos(Math.toRadians(rotation));
                float x,y;
                for(int i=0; i < 12;i+=3)
                {
                        x = vertices[initialVertex+i] - centerX - (width/2);
                        y = vertices[initialVertex+i+2] - centerY;
                        vertices[initialVertex+i] = (float)(x * cos - y * sin);
                        vertices[initialVertex+i+2] = (float)(x * sin + y * cos);

                        // Adding back the components subtracted above
                        vertices[initialVertex+i] += centerX + (width/2);
                        vertices[initialVertex+i+2] += centerY;
                }
        }

        /**
         * Two triangles per quad share corners s+1 and s+2, matching the four vertices per quad
         * that draw writes: for the second quad (i=6, s=4) the indices are 4,5,6 and 5,6,7.
         */
        private void initIndices()
        {
                int s = 0;
                for( int i = 0; i < indices.length; i += 6, s += 4 )
                {
                        indices[i + 0] = (short)( s + 0 );
                        indices[i + 1] = (short)( s + 1 );
                        indices[i + 2] = (short)( s + 2 );

                        indices[i + 3] = (short)( s + 1 );
                        indices[i + 4] = (short)( s + 2 );
                        indices[i + 5] = (short)( s + 3 );
                }
        }

        /**
         * Swaps the u values of corners 0 and 1 (slots 0 and 2) and of corners 2 and 3 (slots 4
         * and 6) of the last appended quad, leaving v alone; it must run after that quad's uvs are
         * copied.
         */
        private void flipUvs()
        {
                int initial = texCoordCount - 8;
                swap( texCoords, initial + 0, initial + 2 );
                swap( texCoords, initial + 4, initial + 6 );
        }

        /**
         * Clears the currently active scissor region. This method flushes first.
         */
        public void clearScissor()
        {
                // Flushing first makes the already queued quads draw under the scissor state that
                // was active when they were added.
                flush();
                gl.glDisable( GL11.GL_SCISSOR_TEST );
        }

        /** Sets the rotation of the sprite. **/
        public void setRotation(float rotation)
        {
                this.rotation = rotation;
        }

        /**
         * Sets the color used to tint the next image added to the SpriteBatch. The color
         * is reset to white after each draw.
         * @param r the red component (0-255)
         * @param g the green component (0-255)
         * @param b the blue component (0-255)
         * @param a the alpha component (0-1)
         */
        public void setColor( float r, float g, float b, float a)
        {
                // RGB are divided by 255 but alpha is taken as given, e.g. (255, 128, 0, 0.5)
                // becomes (1, 0.502, 0, 0.5); RGB are not multiplied by alpha here.
                color[0] = r / 255;
                color[1] = g / 255;
                color[2] = b / 255;
                color[3] = a;
        }

        /** Sets the offset of the sprite. **/
        public void setOffset(int x, int y)
        {
                // Unlike tint, rotation and spin, the offset persists across draws until set again
                // and is added to every later quad.
                this.offsetX = x;
                this.offsetY = y;
        }	

        /**
         * Sets the scissor region. All pixels outside this rectangle will not
         * be drawn. The region is given in OpenGL screen coordinates with the origin being 
         * in the lower left corner.
         * This method does not flip the y-axis for you!
         */
        public void setScissor( int x, int y, int width, int height )
        {
                // Same reason as in clearScissor: queued quads keep the clip that was active when
                // they were added.
                flush();
                gl.glScissor( x, y, width, height );
                gl.glEnable( GL11.GL_SCISSOR_TEST );
        }

        /**
         * Draws a TextureQuad
         *
         * @param quad the TextureQuad to render
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        public void draw( TextureQuad quad, int x, int y)
        {
                // A batch holds one texture, so quads already queued are drawn before the id
                // changes; consecutive draws with the same texture keep batching.
                if (quad.getTextureId() != textureId) 
                {     
                        flush();
                        textureId = quad.getTextureId();
                }

                // The quad's floats are copied, so the caller may reuse or change the quad right
                // after draw returns.
                for( int i = 0; i < 12; i++ )
                {
                        vertices[vertexCount] = quad.vertices[i];
                        if (scale != 1.0f) // unused
                        {
                                // Only x of corner 1, y of corner 2 and x and y of corner 3 are
                                // scaled, before the translation below.
                                if (i == 3 || i == 7 || i == 9 || i == 10) 
                                {
                                        vertices[vertexCount] *= scale;
                                }						
                        }                
                        // x components get x+offsetX, y components get y+offsetY, and z components
                        // (i%3==2) are copied unchanged.
                        if( i % 3 == 0 )
                                vertices[vertexCount] += x + offsetX; 
                        else if( i % 3 == 1 )
                                vertices[vertexCount] += y + offsetY;
                        vertexCount++;
                }
                scale = 1.0f; // reset
                for( int i = 0; i < 8; i++ )
                {
                        texCoords[texCoordCount++] = quad.texCoords[i];
                }
                // Rotation runs before spin and both after translation, so each pivots on the
                // already translated corner 0.
                if(rotation != 0)
                {
                        rotateSpriteRotation(quad.width, quad.height);
                        rotation = 0;
                }
                if(spin != 0)
                {
                        rotateSpriteSpin(quad.width, quad.height);
                        spin = 0;
                }

                if( flipPending )
                {
                        flipUvs();
                        flipPending = false;
                }

                // The one tint is written four times, once per corner, so the whole quad gets the
                // same color.
                for( int i = 0; i < 16; i += 4 )
                {
                        System.arraycopy( color, 0, colors, colorCount + i, 4 );
                }

                // Reset to opaque white so a later draw without setColor is untinted.
                color[0] = 1;
                color[1] = 1;
                color[2] = 1;
                color[3] = 1;
                colorCount += 16;

                quadCount++;
                // Flushing at capacity keeps the next draw from writing past the staging arrays
                // and the prebuilt indices.
                if( quadCount >= capacity )
                                flush();
        }

        /**
         * Causes the batched sprites to be rendered. This is automatically called
         * when switching textures, changing the scissor region or when the batch is full.
         */
        public void flush()
        {
                // An empty batch makes no GL calls but still reaches the counter reset below.
                if( quadCount > 0 )
                {
                        // Each buffer is filled from position 0 and rewound afterwards so the
                        // pointer calls read the fresh data from its start.
                        vertexBuffer.put( vertices, 0, vertexCount );
                        ((Buffer) vertexBuffer).position( 0 );
                        texCoordBuffer.put( texCoords, 0, texCoordCount );
                        ((Buffer) texCoordBuffer).position( 0 );
                        colorBuffer.put( colors, 0, colorCount );
                        ((Buffer) colorBuffer).position( 0 );
                        // Texture id 0 draws quads from vertex colors alone; any other id enables
                        // 2D texturing.
                        if (textureId != 0)
                        {
                                gl.glEnable(GL11.GL_TEXTURE_2D);
                        }
                        else
                        {
                                gl.glDisable(GL11.GL_TEXTURE_2D);
                        }
                        gl.glEnable(GL11.GL_BLEND);
                        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);  // premultiplied blend

                        gl.glBindTexture( GL11.GL_TEXTURE_2D, textureId );
                        gl.glFrontFace(GL11.GL_CW);
                        gl.glVertexPointer( 3, GL11.GL_FLOAT, 0, vertexBuffer );
                        gl.glTexCoordPointer( 2, GL11.GL_FLOAT, 0, texCoordBuffer );
                        gl.glColorPointer( 4, GL11.GL_FLOAT, 0, colorBuffer );
                        // Reads quadCount*6 indices from the prebuilt list, e.g. 3 quads use the
                        // first 18 indices, which reference vertices 0 to 11.
                        gl.glDrawElements( GL11.GL_TRIANGLES, quadCount * 6, GL11.GL_UNSIGNED_SHORT, indexBuffer );
                }

                // Counters reset so the next draw fills the arrays from slot 0.
                colorCount = 0;
                texCoordCount = 0;
                vertexCount = 0;
                quadCount = 0;
        }

        /**
         * Enables the three arrays that flush points GL at; they must be on before any flush
         * draws, and disableClientState turns them off.
         */
        public void enableClientState()
        {
                gl.glEnableClientState( GL11.GL_VERTEX_ARRAY );
                gl.glEnableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
                gl.glEnableClientState( GL11.GL_COLOR_ARRAY );
        }	

        public void disableClientState()
        {
                gl.glDisableClientState( GL11.GL_TEXTURE_COORD_ARRAY );
                gl.glDisableClientState( GL11.GL_VERTEX_ARRAY );
                gl.glDisableClientState( GL11.GL_COLOR_ARRAY );			
        }		
}
