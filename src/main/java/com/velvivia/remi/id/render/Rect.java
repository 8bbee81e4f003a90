/*
 * Mutable integer rectangle stored as its four edges; the no-argument constructor gives all zeros
 * and the copy constructor duplicates another Rect's edges.
 */
package com.velvivia.remi.id.render;

public class Rect
{
        public int bottom;
        public int right;
        public int top;
        public int left;

        public Rect()
        {
                left = 0;
                top = 0;
                right = 0;
                bottom = 0;
        }

        public Rect(Rect r)
        {
                left = r.left;
                top = r.top;
                right = r.right;
                bottom = r.bottom;
        }	
}
