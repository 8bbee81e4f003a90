package com.velvivia.remi.id.geometry;

import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.sprite.Sprite;

/**
 * Determines whether a sprite is currently resting on a placement.
 */
public class BoundsChecker extends Geometry {
    /**
     * Tests whether the given sprite overlaps the 5x5 area at the placement's
     * position. Disabled sprites and placements never match.
     *
     * @param sprite the sprite being tested
     * @param placement the placement being examined
     * @return {@code true} if the sprite rests on the placement
     */
    public static boolean isTouching(Sprite sprite, Placement placement) {
        // Disabled placements are rejected before the sprite is read, so a disabled placement
        // never matches whatever the sprite holds.
        if (placement.disabled) {
            return false;
        }

        // The placement always counts as a fixed 5x5 area at its origin, e.g. origin 10,10 covers
        // cells 10 to 14 on each axis.
        return sprite.ready && Geometry.overlaps(sprite.x, sprite.y, sprite.width, sprite.height,
                placement.x, placement.y, 5, 5);
    }
}
