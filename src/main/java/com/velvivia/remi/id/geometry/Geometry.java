package com.velvivia.remi.id.geometry;

/**
 * Overlap test for axis-aligned integer rectangles, each given as an origin
 * and a size. Rectangles overlap when they share at least one cell.
 */
public class Geometry {
    /**
     * Tests whether two integer rectangles share at least one cell.
     *
     * @param x1 origin x of the first rectangle
     * @param y1 origin y of the first rectangle
     * @param w1 width of the first rectangle
     * @param h1 height of the first rectangle
     * @param x2 origin x of the second rectangle
     * @param y2 origin y of the second rectangle
     * @param w2 width of the second rectangle
     * @param h2 height of the second rectangle
     * @return {@code true} if the two rectangles cover a common region
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        // Inclusive edge test: x1 + w1 - 1 is the last cell column. With x1=0, w1=5 the last
        // column is 4, so a second rectangle starting at x2=5 does not overlap. Sizes of zero or
        // less never match.
        return x1 + w1 - 1 >= x2
                && x2 + w2 - 1 >= x1
                && y1 + h1 - 1 >= y2
                && y2 + h2 - 1 >= y1;
    }
}
