/*
 * Shares one static Random for picking indices and shuffling lists; calls counts only nextIndex
 * uses, not shuffles.
 */
package com.velvivia.remi.id.util;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class Rng {

    private static final Random r = new Random();

    public static int calls;

    /**
     * Returns 0 to max-1; nextInt throws for max of zero or less.
     */
    public static int nextIndex(int max) {
        Rng.calls++;
        return r.nextInt(max);
    }

    public static void shuffle(List<?> cards) {
        Collections.shuffle(cards, r);
    }

}
