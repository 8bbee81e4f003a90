/*
 * Checks that Seat.arrangeMelds accepts seven-card hands made only of sets and runs and rejects
 * loose ones, and that a computer seat discards the one card outside its melds. Both tests build
 * seats through seat(), which gives every seat the shared stock and discard lists held in the
 * fields.
 */
package com.velvivia.remi.id.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SeatTest {
    private final List<Card> stock = new ArrayList<>();
    private final List<Card> discards = new ArrayList<>();

    /** A seat holding the cards with these ids (suit * 13 + rank, rank 0 the ace). */
    private Seat seat(int... ids) {
        Seat seat = new Seat(stock, discards);
        seat.setPosition(1);
        for (int id : ids) {
            seat.addToHand(new Card(id));
        }
        return seat;
    }

    @Test
    public void meldsNeedSevenCardsInSetsAndRuns() {
        // four sevens, and 3-4-5 of suit 1
        Seat full = seat(6, 19, 32, 45, 15, 16, 17);
        full.arrangeMelds();
        assertTrue(full.isMelded());

        // four twos, and queen-king-ace of suit 2
        Seat aceHigh = seat(1, 14, 27, 40, 37, 38, 26);
        aceHigh.arrangeMelds();
        assertTrue(aceHigh.isMelded());

        // Ace of suit 0, three of suit 1, five of suit 2, seven of suit 3, ten of suit 0, queen of
        // suit 1 and king of suit 3. No rank repeats and no suit has three in a row, so nothing
        // melds.
        Seat loose = seat(0, 15, 30, 45, 9, 24, 51);
        loose.arrangeMelds();
        assertFalse(loose.isMelded());
    }

    @Test
    public void computerSeatDiscardsItsLooseCard() {
        // The melded hand above plus 50, the queen of suit 3, which fits neither the sevens nor
        // 3-4-5 of suit 1.
        Seat computer = seat(6, 19, 32, 45, 15, 16, 17, 50);
        computer.setComputer(true);
        int ticks = 0;
        // The loop stops when tick returns true. Cards are updated between ticks, and the count
        // fails the test after 10,000 rounds instead of hanging.
        while (!computer.tick()) {
            for (Card card : computer.getHand()) {
                card.update();
            }
            for (Card card : discards) {
                card.update();
            }
            assertTrue(++ticks < 10_000);
        }
        assertEquals(1, discards.size());
        assertEquals(new Card(50), discards.get(0));
        // Eight cards less the one discarded leaves seven, and they still meld.
        assertEquals(7, computer.getHand().size());
        assertTrue(computer.isMelded());
    }
}
