package com.velvivia.remi.id.game;

import com.velvivia.remi.id.util.Rng;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One player's seat at the table: the hand, the melds found in it, the cards
 * wanted from the discard pile, and the turn logic for computer players.
 */
public class Seat {
    /**
     * A TreeSet sorted by compareCards, rank first, then suit. The meld code depends on this
     * order.
     */
    private final Set<Card> hand = new TreeSet<>();
    private final Set<Card> wanted = new HashSet<>();
    private final Set<Card> melded = new HashSet<>();
    private final Set<Card> pair = new HashSet<>();
    /**
     * Scratch copy of the hand in sorted order. It assumes a hand of exactly 8 cards.
     */
    private final Card[] tmp = new Card[8];


    private int state, pos;
    private boolean computer, enabled;
    private String label;
    private Card card;
    private int ticks;

    private final List<Card> stock, discarded;

    public Seat(List<Card> stock, List<Card> discarded) {
        this.enabled = true;
        this.stock = stock;
        this.discarded = discarded;
    }

    /**
     * Picks random positions 0 to 7 until it finds a card outside melded and pair. After 100 failed
     * tries pairs are no longer protected. If all 8 cards are melded, this never ends.
     */
    private void discard() {
        int pick, index;

        boolean found = false;
        int tries = 0;

        while (!found) {
            pick = Rng.nextIndex(8);
            index = 0;
            Iterator<Card> iterator = this.hand.iterator();
            while (iterator.hasNext()) {
                Card card = iterator.next();
                if (index == pick) {
                    if (this.melded.contains(card) ||
                            this.pair.contains(card)) {
                        break;
                    }

                    iterator.remove();

                    // Layout runs after the removal, so the remaining seven close up.
                    this.layoutHand(false);

                    this.state = Seat.CARD_FLIPPING;

                    this.card = card;
                    this.card.selected = true;
                    this.card.moveTo(440, 192);
                    this.card.setFlipped(true);
                    this.discarded.add(this.card);
                    found = true;
                    break;
                }

                index++;
            }

            tries++;
            if (tries == 100) {
                // After 100 failed tries, stop protecting pairs.
                this.pair.clear();
            }
        }
    }

    /**
     * Marks groups of three or more of one rank that sit next to each other in tmp. Marked slots
     * are set to null so markSequences cannot reuse them. It stops once 7 cards are marked.
     */
    private void markSets() {
        int current, count, i, k, done;

        for (i = 0; i < 8; i++) {
            if (this.tmp[i] == null) {
                continue;
            }
            // Count the following cards of the same rank.
            current = this.tmp[i].getRank();
            k = i + 1;
            count = 1;

            while (k < 8) {
                if (this.tmp[k] == null) {
                    break;
                }
                if (this.tmp[k].getRank() != current) {
                    break;
                }
                count++;
                k++;
            }

            if (count > 2) {
                // At least three cards of one rank. Mark them
                // as ones we shouldn't play.
                this.melded.add(this.tmp[i]); // mark this too
                this.tmp[i] = null;
                // Now start marking the rest
                done = k;
                k = i + 1;
                while (k < done) {
                    this.melded.add(this.tmp[k]); // mark this
                    if (this.melded.size() == 7) {
                        // We have a case for 7 cards marked.
                        return;
                    }
                    this.tmp[k] = null; // clear the slot
                    k++;
                }
            }
        }
    }

    /**
     * Marks same-suit sequences of three or more, skipping cards of other suits in between. Rank 0
     * is the ace, which can also follow a king. If that completes 7 cards, the ace is re-ranked to
     * 13 and re-sorted.
     */
    private void markSequences() {
        int i, k, count, current, suit;
        Map<Integer, Card> aces;

        // Make a place to store an ace.
        aces = new HashMap<>(4);

        // Collect the aces by suit.
        for (i = 0; i < 8; i++) {
            if (this.tmp[i] == null) {
                continue;
            }

            if (this.tmp[i].getRank() != 0) {
                continue;
            }

            aces.put(this.tmp[i].getSuit(), this.tmp[i]);
        }

        // Track runs per suit
        for (i = 0; i < 8; i++) {
            // Count the following cards that continue the sequence
            // in the same suit.
            if (this.tmp[i] == null) {
                continue;
            }

            current = this.tmp[i].getRank() + 1;
            suit = this.tmp[i].getSuit();
            k = i + 1;
            count = 1;

            while (k < 8) {
                if (this.tmp[k] == null) {
                    k++;
                    continue;
                }
                // Only walk cards in the same suit.
                if (this.tmp[k].getSuit() != suit) {
                    k++;
                    continue;
                }
                if (this.tmp[k].getRank() != current) {
                    break;
                }
                current++;
                count++;

                // This check is never true here, since count is at least 2 after the increment.
                if (count < 2) {
                    k++;
                    continue;
                }

                // The sequence reached the king. Check to see
                // if we could add an ace.
                if (current == 13) {
                    Card card = aces.get(suit);
                    if (card != null &&
                        !this.melded.contains(card)) {
                        // An unused ace can follow the king.
                        count++;
                        break;
                    }
                }
                k++;
            }

            if (count > 2) {
                int rank = this.tmp[i].getRank() + 1;

                // At least three cards in sequence. Mark them
                // as ones we shouldn't play.
                this.melded.add(this.tmp[i]); // mark this too
                this.tmp[i] = null;
                // Now start marking the rest
                k = i + 1;
                while (k < 8) {
                    // Skip empty slots.
                    if (this.tmp[k] == null) {
                        k++;
                        continue;
                    }
                    // Only walk cards in the same suit.
                    if (this.tmp[k].getSuit() != suit) {
                        k++;
                        continue;
                    }

                    if (this.tmp[k].getRank() != rank) {
                        break;
                    }

                    rank++;

                    this.melded.add(this.tmp[k]); // mark this
                    if (this.melded.size() == 7) {
                        // We have a case for 7 cards marked.
                        return;
                    }
                    this.tmp[k] = null; // clear the slot
                    if (rank == 13) {
                        // See if we have an ace to add.
                        Card card = aces.get(suit);
                        if (card != null &&
                             !this.melded.contains(card)) {
                            this.melded.add(card);

                            if (this.melded.size() == 7) {
                                // We have a case for 7 cards marked.
                                // Re-sort the ace after the king.
                                Iterator<Card> iterator = this.hand.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().equals(card)) {
                                        iterator.remove();
                                    }
                                }
                                // Removal happens before the re-rank, because a TreeSet would lose
                                // track of a card whose sort key changed in place.
                                card.setRank(13);
                                this.hand.add(card);

                                this.layoutHand(false);
                                return;
                            }
                        }
                    }

                    k++;
                }
            }
        }
    }

    /**
     * Fills tmp from the hand, then protects the first adjacent equal-rank pair that is not
     * already in a meld. tmp must be full, or the i+1 access fails on null.
     */
    private void markPairs() {
        int i, j = 0, rank = -1;

        for (Card card : this.hand) {
            this.tmp[j++] = card;
        }

        for (i = 0; i < 8; i++) {
            // Two neighbouring cards of one rank that are not
            // already part of a meld or another pair.
            if (i + 1 < 8 &&
                    this.tmp[i + 1].getRank() ==
                    this.tmp[i].getRank() &&

                    // Don't pair up within itself.
                    !this.melded.contains(this.tmp[i]) &&
                    !this.pair.contains(this.tmp[i]) &&
                    !this.melded.contains(this.tmp[i + 1]) &&
                    !this.pair.contains(this.tmp[i + 1])) {
                // Two neighboring cards match.
                // Mark them together.
                this.pair.add(this.tmp[i]);
                this.pair.add(this.tmp[i + 1]);

                rank = this.tmp[i].getRank();
                break;
            }
        }

        if (rank == -1) {
            return;
        }

        // Want the cards of this rank in every suit from the discard pile.
        for (i = 0; i < 4; i++) {
            // Builds cards with ids suit*13 + rank. Wanted cards are matched by rank and suit
            // through equals, and by hash, so lookup depends on cardId matching as well.
            this.wanted.add(new Card(i * 13 + rank));
        }

        // But not the paired cards themselves.
        for (Card currentCard : this.pair) {
            this.wanted.remove(currentCard);
        }
    }

    /**
     * Tries sets first, then sequences. If that does not reach 7 cards, it tries the other order.
     * tmp is refilled because both passes clear the slots they use.
     */
    public void arrangeMelds() {
        int j = 0, i = 0;
        for (Card card : this.hand) {
            this.tmp[i++] = card;
        }

        // Look for sets first, then sequences.
        this.melded.clear();
        this.markSets();
        this.markSequences();

        if (this.melded.size() != 7) {
            // We did not have 7. Try sequences first, then sets.
            for (Card card : this.hand) {
                this.tmp[j++] = card;
            }
            this.melded.clear();
            this.markSequences();
            this.markSets();
        }
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void addToHand(Card card) {
        this.hand.add(card);

        // Dealt cards all head to a single point per seat. layoutHand spreads them out once
        // dealing is done.
        switch (this.pos) {
        case 0:
            // we are running along the x-axis
            card.moveTo(366, 354);
            break;
        case 1:
            // we are running along the y-axis
            card.moveTo(33, 192);
            break;
        case 2:
            // we are running in the opposite direction
            // along the x-axis
            card.moveTo(366, 30);
            break;
        case 3:
            // we are running in the opposite direction
            // along the y-axis
            card.moveTo(698, 192);
            break;
        }
    }

    /**
     * Also clears the hand and meld state, and restarts the 30-tick delay.
     */
    public void setPosition(int pos) {
        this.pos = pos;
        this.hand.clear();

        this.wanted.clear();
        this.melded.clear();
        this.pair.clear();

        this.enabled = true;
        this.state = Seat.CARD_IDLE;
        this.ticks = 30;
    }

    public void setComputer(boolean computer) {
        this.computer = computer;
    }

    public Card getCurrent() {
        return this.card;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Plays the card at this sorted index. An index past the hand does nothing.
     */
    public void playCardAt(int index) {
        Iterator<Card> iterator = this.hand.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Card play = iterator.next();
            if (i == index) {
                iterator.remove();

                this.layoutHand(false);

                this.state = Seat.CARD_FLIPPING;
                this.card = play;
                this.card.selected = true;
                this.card.moveTo(440, 192);
                this.card.setFlipped(true);
                this.discarded.add(this.card);

                break;
            }

            i++;
        }
    }

    public Set<Card> getHand() {
        return this.hand;
    }

    public void drawCard(boolean fromStock) {
        // Draws from the stock pile if true, otherwise from the discard pile.

        if (fromStock) {
            // Takes from the end of the stock, the top. If this empties the stock, the discard
            // pile is recycled at once.
            this.card = this.stock.remove(this.stock.size() - 1);

            // Stock exhausted: turn the discard pile into the new stock.
            if (this.stock.isEmpty()) {
                this.returnToDeck();
            }
        } else {
            this.card = this.discarded.remove(this.discarded.size() - 1);
        }

        this.card.selected = false;
        // The card is shown face up only on an enabled seat, which is the local one.
        this.card.setFlipped(this.enabled);
        this.hand.add(this.card);

        this.layoutHand(false);

        this.state = Seat.CARD_MOVING;
    }

    public boolean isComputer() {
        return this.computer;
    }

    /** Spreads the hand along the seat's edge; places cards directly if {@code deal}, else animates them. */
    public void layoutHand(boolean deal) {
        int spacing;
        int projectX = 0, projectY = 0;

        switch (this.pos) {
        case 2:
            projectX = 125;
            spacing = 549 - this.hand.size() * 69;
            if (this.hand.size() > 1) {
                spacing /= (this.hand.size() - 1);
            }
            for (Card card : this.hand) {
                if (deal) {
                    card.posX = projectX;
                    card.posY = this.pos == 2 ? 30 : 354;
                } else {
                    card.moveTo(projectX, this.pos == 2 ? 30 : 354);
                }
                projectX += 69 + spacing;
            }
            break;
        case 0:
            projectX = 125;
            spacing = 549 - this.hand.size() * 69;
            if (this.hand.size() > 1) {
                spacing /= (this.hand.size() - 1);
            }
            for (Card card : this.hand) {
                if (deal) {
                    card.posX = projectX;
                    card.posY = this.pos == 2 ? 30 : 354;
                } else {
                    card.moveTo(projectX, this.pos == 2 ? 30 : 354);
                }
                projectX += 69 + spacing;
            }
            break;

        default:
            projectY = 69;
            // Along y with 8 cards: 342 - 768 = -426, and -426/7 = -60, so the cards overlap with
            // a 36-unit pitch.
            spacing = 342 - this.hand.size() * 96;
            if (this.hand.size() > 1) {
                spacing /= (this.hand.size() - 1);
            }
            for (Card card : this.hand) {
                if (deal) {
                    card.posX = this.pos == 1 ? 33 : 698;
                    card.posY = projectY;
                } else {
                    card.moveTo(this.pos == 1 ? 33 : 698, projectY);
                }
                projectY += 96 + spacing;
            }
            break;
        }
    }

    public static final int CARD_IDLE = 0;
    public static final int CARD_MOVING = 1;
    public static final int CARD_FLIPPING = 2;


    /**
     * Runs one step of a computer player's turn. Returns {@code true} once the
     * discarded card has settled and the turn is over.
     */
    public boolean tick() {
        // Each phase waits out a 30-tick delay. Idle with fewer than 8 cards means draw; with 8 it
        // means discard.
        if (this.state == Seat.CARD_IDLE) {
            this.ticks--;

            if (this.ticks > 0) {
                return false;
            }

            if (this.hand.size() < 8) {
                boolean discardCard = false;

                if (!this.discarded.isEmpty()) {
                    Card top =
                        this.discarded.get(this.discarded.size() - 1);
                    // wanted uses equals, rank and suit, so any card object of the same rank and
                    // suit matches.
                    if (this.wanted.contains(top)) {
                        // The wanted card is on top of the discard pile.
                        this.wanted.remove(top);
                        this.discarded.remove(this.discarded.size() - 1);
                        this.card = top;
                        discardCard = true;
                    }
                }

                if (!discardCard) {
                    this.card = this.stock.remove(this.stock.size() - 1);
                    // Stock exhausted: turn the discard pile into the new stock.
                    if (this.stock.isEmpty()) {
                        this.returnToDeck();
                    }
                }

                this.card.selected = false;

                this.hand.add(this.card);

                this.layoutHand(false);

                this.state = Seat.CARD_MOVING;
            } else {
                this.arrangeMelds();
                this.markPairs();
                this.discard();
            }
        } else {
            // Only proceeds once the moving card has come to rest.
            if (this.card.getState() == Card.CARD_IDLE) {
                this.ticks--;

                if (this.ticks > 0) {
                    return false;
                }

                if (this.state == Seat.CARD_MOVING) {
                    this.card.setFlipped(false);

                    this.arrangeMelds();
                    this.markPairs();
                    this.discard();
                    return false;
                } else {
                    this.card = null;
                    this.state = Seat.CARD_IDLE;
                    this.ticks = 30;

                    return true;
                }
            }
        }

        // Reached while the card is still moving, and when idle draws or discards start, so the
        // delay restarts.
        this.ticks = 30;
        return false;
    }

    /**
     * Checks the local player's drawn or discarded card. Returns {@code true}
     * once a discarded card has settled.
     */
    public boolean settle() {
        // A drawn card has arrived in the hand.
        if (this.state == Seat.CARD_MOVING && this.card != null &&
                this.card.getState() == Card.CARD_IDLE) {
            this.card = null;
        }

        if (this.state == Seat.CARD_FLIPPING &&
                this.card.getState() == Card.CARD_IDLE) {
            this.state = Seat.CARD_IDLE;
            this.card = null;

            this.arrangeMelds();
            return true;
        }

        return false;
    }

    public void reset() {
        this.state = Seat.CARD_IDLE;
        this.card = null;
    }

    public boolean isMelded() {
        return this.melded.size() == 7;
    }

    public void flipHand() {
        for (Card card : this.hand) {
            card.startFlip();
        }
    }

    /**
     * Discards are recycled face down to the deck position. Reversing makes the oldest discard the
     * new top. The discard list is then emptied, so the pile starts empty.
     */
    private void returnToDeck() {
        for (Card deckCard : this.discarded) {
            deckCard.setFlipped(false);
            deckCard.moveTo(291, 192);
            this.stock.add(deckCard);
        }

        Collections.reverse(this.stock);
        this.discarded.clear();
    }
}
