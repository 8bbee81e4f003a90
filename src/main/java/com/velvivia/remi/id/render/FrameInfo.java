/*
 * Holds the settings for one block of text to draw: character set, color, string, size, bounds,
 * horizontal and vertical alignment, speed and an optional clip rectangle.
 */
package com.velvivia.remi.id.render;

public class FrameInfo
{
        public int charSet;
        public int color;
        public String text;
        public int size;
        public Rect bounds;
        public int align;
        public int vertAlign;
        public float speed;
        public Rect clip;
        /**
         * Copies bounds and clip into new Rect objects, so later edits to the caller's rectangles
         * do not change this instance.
         */
        public FrameInfo(int charSet, int color, String text, int size, Rect bounds,
                int align, int vertAlign, float speed, Rect clip){
                this.charSet = charSet;
                this.color = color;
                this.text = text;
                this.size = size;
                this.align = align;
                this.vertAlign = vertAlign;
                this.speed = speed;
                // bounds must not be null; clip stays null when none is given.
                this.bounds = new Rect(bounds);
                if (clip != null)
                        this.clip = new Rect(clip);
        }
}
