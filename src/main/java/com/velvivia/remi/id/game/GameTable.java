package com.velvivia.remi.id.game;

import com.velvivia.remi.id.state.GameContext;
import com.velvivia.remi.id.util.TraceLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Model of the card table: the four seats, the deck, the discard pile and
 * the phase of the current round.
 */
public class GameTable {
    /**
     * Phase values for update. Only DEAL_CARDS, GO_FIRST, SHOW_CARD, END_SOON and END do work each
     * frame.
     */
    public static final int TABLE_EMPTY = 0;
    public static final int DEAL_CARDS = 1;
    public static final int GO_FIRST = 2;
    public static final int STABLE = 3;
    public static final int GO_NEXT = 4;
    public static final int END_SOON = 5;
    public static final int END = 6;
    public static final int FINISHED = 7;
    public static final int SHOW_CARD = 8;

    private final Seat[] seats;
    private final List<Card> allCards;
    private final List<Card> stock;
    private final List<Card> discardPile;

    private int state;
    private boolean started;
    private int currentSeat;
    private int turn;
    private final GameContext game;

    private int cardsDealt;
    private int cooldown;

    public GameTable(GameContext game) {
        this.game = game;
        this.seats = new Seat[4];
        this.allCards = new ArrayList<>(52);

        // stock and discardPile are shared between this class and every
        // Seat.
        this.stock = new ArrayList<>(52);
        this.discardPile = new ArrayList<>(52);
        for (int seat = 0; seat < 4; seat++) {
            this.seats[seat] = new Seat(this.stock, this.discardPile);
        }
        this.state = GameTable.TABLE_EMPTY;
    }

    public void reset() {
        int c;

        this.allCards.clear();

        this.stock.clear();
        this.discardPile.clear();
        for (c = 0; c < 4; c++) {
            // Seats are rebuilt so that no hand or meld state survives a reset.
            this.seats[c] = new Seat(this.stock, this.discardPile);
        }

        this.started = false;
        this.state = GameTable.TABLE_EMPTY;

    }

    /**
     * Special value 12 goes to GO_NEXT, 11 to STABLE, and 13 arranges the current seat's melds and
     * shows cards. In the SHOW_CARD phase the current seat does not advance, so the winner stays
     * current.
     */
    public void advanceTurn(int special) {
        this.turn++;

        switch (special) {
        case 12:
            this.state = GameTable.GO_NEXT;
            break;
        case 11:
            this.state = GameTable.STABLE;
            break;
        case 13:
            this.seats[this.currentSeat].arrangeMelds();
            this.state = GameTable.SHOW_CARD;
            break;
        default:
            break;
        }

        this.seats[this.currentSeat].reset();

        if (this.state != GameTable.SHOW_CARD) {
            this.currentSeat++;
            if (this.currentSeat >= 4) {
                this.currentSeat = 0;
            }
        }
    }

    /**
     * Sets up a new round with the given player names and cards. Names of the
     * side seats are written one letter per line.
     */
    public void startRound(int turnOrder, String[] playerNames, List<Card> startingCards) {
        // playerNames needs at least four entries.
        for (int pos = 0; pos < 4; pos++) {
            this.seats[pos].setPosition(pos);
            this.seats[pos].setEnabled(pos == 0);

            // Seat positions 1 and 3 are the side seats, so their labels are stacked one character
            // per line.
            if (pos == 1 || pos == 3) {
                StringBuilder name = new StringBuilder();
                for (int letter = 0; letter < playerNames[pos].length(); letter++) {
                    if (name.length() != 0) {
                        name.append("\n");
                    }
                    name.append(playerNames[pos].charAt(letter));
                }
                this.seats[pos].setLabel(name.toString());
            } else {
                this.seats[pos].setLabel(playerNames[pos]);
            }
        }

        this.allCards.clear();

        this.discardPile.clear();
        this.stock.clear();
        // Cards start face down at the deck position, 291,192. allCards and stock hold the same
        // card objects.
        for (Card card : startingCards) {
            this.allCards.add(card);
            this.stock.add(card);
            card.setFlipped(false);
            card.posX = 291;
            card.posY = 192;
        }

        TraceLog logger = this.game.getLogger();
        if (turnOrder == 0) {
            logger.logMessage("Local player will go first.");
        }
        logger.logMessage("Local player will go " + turnOrder);
        // Maps the local player's turn order to the seat that is dealt first: 0 to seat 0, 1 to 3,
        // 2 to 2, anything else to 1.
        switch (turnOrder) {
        case 1:
            this.currentSeat = 3;
            break;

        case 2:
            this.currentSeat = 2;
            break;

        case 0:
            this.currentSeat = 0;
            break;

        default:
            this.currentSeat = 1;
            break;
        }

        logger.logMessage("Setting current player to " + this.currentSeat);

        this.cardsDealt = 0;

        this.cooldown = 0;
        this.state = GameTable.DEAL_CARDS;
    }

    public int getPhase() {
        return this.state;
    }

    public Set<Card> getSeatCards(int seat) {
        return this.seats[seat].getHand();
    }

    public String getSeatName(int seat) {
        return this.seats[seat].getLabel();
    }

    public void update() {
        for (Card card : this.allCards) {
            card.update();
        }

        switch (this.state) {
        case GameTable.DEAL_CARDS:
            this.dealCard();
            break;
        case GameTable.GO_FIRST:
            this.startPlay();
            break;
        case GameTable.SHOW_CARD:
            this.showWinningHand();
            break;
        case GameTable.END_SOON:
            this.countdownToEnd();
            break;
        case GameTable.END:
            this.finishGame();
            break;
        default:
            break;
        }
    }

    public boolean anyCardMoving() {
        for (Card card : this.allCards) {
            if (card.getState() == Card.CARD_MOVE_ACTIVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deals one card each time the cooldown runs out. Once all 29 cards are
     * dealt and have settled, lays out every hand and moves on to GO_FIRST.
     */
    private void dealCard() {
        // 29 cards in total: 8 to the seat dealt first and 7 to each of the others, since dealing
        // starts at currentSeat. After the last card currentSeat is not advanced, so the seat
        // holding 8 stays current.
        if (this.cardsDealt >= 29) {
            // All cards are dealt; wait until they stop moving.
            boolean settled = true;
            for (Card card : this.allCards) {
                if (card.getState() != Card.CARD_IDLE) {
                    settled = false;
                    break;
                }
            }

            if (settled) {
                for (int pos = 0; pos < 4; pos++) {
                    this.seats[pos].layoutHand(false);
                    this.state = GameTable.GO_FIRST;
                }
            }

            return;
        }

        this.cooldown--;

        if (this.cooldown <= 0) {
            // Deals from the end of the stock. allCards keeps every card, so dealt cards go on
            // being animated.
            Card card = this.stock.remove(this.stock.size() - 1);

            // Only the local seat's cards are turned face up.
            if (this.currentSeat == 0) {
                card.setFlipped(true);
            }

            this.seats[this.currentSeat].addToHand(card);

            this.cardsDealt++;

            if (this.cardsDealt < 29) {
                this.currentSeat++;
                if (this.currentSeat >= 4) {
                    this.currentSeat = 0;
                }

                // Three-frame gap between dealt cards.
                this.cooldown = 3;
            }
        }
    }

    /** Once all cards are idle, starts play with the local player's first action phase. */
    private void startPlay() {
        boolean settled = true;
        for (Card card : this.allCards) {
            if (card.getState() != Card.CARD_IDLE) {
                settled = false;
                break;
            }
        }

        if (settled) {
            this.turn = 0;
            // The local seat holding 8 cards means it was dealt first and must discard, so play
            // starts in GO_NEXT.
            this.state = this.seats[0].getHand().size() == 8 ? GameTable.GO_NEXT : GameTable.STABLE;
            this.started = true;
        }
    }

    /** Once all cards are idle, flips the current seat's hand and starts the end countdown. */
    private void showWinningHand() {
        boolean settled = true;
        for (Card card : this.allCards) {
            if (card.getState() != Card.CARD_IDLE) {
                settled = false;
                break;
            }
        }

        if (settled) {
            this.seats[this.currentSeat].flipHand();
            this.cooldown = 60;
            this.state = GameTable.END_SOON;
        }
    }

    /** Waits until the current hand has settled, counts down, then flips every hand. */
    private void countdownToEnd() {
        // Start the flip when everything is idle
        boolean settled = true;
        // Only the current seat is watched. Any movement resets the 60-frame countdown, so the end
        // begins 60 idle frames after the hand settles.
        for (Card card : this.seats[this.currentSeat].getHand()) {
            if (card.getState() != Card.CARD_IDLE) {
                settled = false;
                this.cooldown = 60;
                break;
            }
        }

        if (settled) {
            this.cooldown--;

            if (this.cooldown <= 0) {
                // Time to flip cards
                for (int pos = 0; pos < 4; pos++) {
                    this.seats[pos].flipHand();
                }
                this.state = GameTable.END;
            }
        }
    }

    /**
     * Waits for all flip animations to complete, then logs per-player hands
     * and transitions to FINISHED.
     */
    private void finishGame() {
        boolean settled = true;
        for (int pos = 0; pos < 4; pos++) {
            for (Card card : this.seats[pos].getHand()) {
                if (card.getState() != Card.CARD_IDLE) {
                    settled = false;
                    break;
                }
            }
        }

        TraceLog logger = this.game.getLogger();
        if (settled) {
            logger.logMessage("Ended after " + this.turn);

            for (int pos = 0; pos < 4; pos++) {
                // Hands print through Card.toString, e.g. C1 or S13.
                logger.logMessage("Player " + pos + " had " + this.seats[pos].getHand());
            }

            this.state = GameTable.FINISHED;
        }
    }

    public boolean isDealt() {
        return this.started;
    }

    public boolean isLocalTurn() {
        return this.currentSeat == 0;
    }

    public void endLocalTurn() {
        this.state = GameTable.STABLE;
    }

    public Seat getCurrentSeat() {
        return this.seats[this.currentSeat];
    }

    /**
     * Returns the draw (stock) pile (top of deck = last element).
     */
    public List<Card> getDeck() {
        return this.stock;
    }

    /**
     * Returns the discard pile (top = last element).
     */
    public List<Card> getDiscard() {
        return this.discardPile;
    }
}
