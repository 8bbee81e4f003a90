/*
 * Runs one four-seat card round as a frame-driven state machine. Each update call first animates
 * every card and then runs the step for the current state, and most steps wait until the relevant
 * cards are idle before changing state. startGame shuffles all 52 cards into the draw pile, picks
 * a random starting seat and starts dealing. Seats share the draw and discard lists handed to them
 * at construction. Turns rotate until the current seat reports it has melded; hands are then
 * flipped and logged and the state reaches ended, and prepareNextGame drives it back to setup.
 */
package com.velvivia.remi.id.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.velvivia.remi.id.util.Rng;
import com.velvivia.remi.id.util.TraceLog;
import com.velvivia.remi.id.state.GameContext;

public class Match {
	
	/**
	 * State codes held in state. STATE_MELDED is numbered 9 but is entered from a turn, before
	 * STATE_LAYED, in the flow run by update.
	 */
	private static final int STATE_SETUP = 0;
	
	private static final int STATE_SHUFFLING = 1;
	
	private static final int STATE_RUNNING = 2;
	
	private static final int STATE_THINKING = 3;
	
	private static final int STATE_MELDED = 9;
	
	private static final int STATE_LAYING = 4;
	
	private static final int STATE_LAYED = 5;
	
	private static final int STATE_SCORING = 6;
	
	private static final int STATE_ENDED = 7;
	
	private static final int STATE_RESETTING = 8;
	
	private final GameContext game;

	private final List<Card> allCards;

	/**
	 * Four seats indexed 0 to 3. currentSeat indexes this array and wraps from 3 back to 0.
	 */
	private final Seat[] seats;
	
	private int currentSeat;
	
	/**
	 * Counts frames before the next deal, or before the reveal once a seat has melded.
	 */
	private int delayTimer;

	private int turnCount;
	
	private final List<Card> drawPile;

	private final List<Card> discardPile;
	
	/**
	 * Dealing stops at 29 cards, handed out in seat order from the starting seat. That seat gets 8
	 * cards and the others 7, because 29 is 7 times 4 plus 1.
	 */
	private int cardsDealt;
	
	private int state;

	public Match(GameContext game) {
		this.game = game;
		this.seats = new Seat[4];
		this.allCards = new ArrayList<Card>(52);
		this.drawPile = new ArrayList<Card>(52);
		this.discardPile = new ArrayList<Card>(52);
		for (int i = 0; i < 4; i++) {
			// Every seat receives the same two list objects, so piles changed by a seat are the
			// ones this class clears and refills.
			this.seats[i] = new Seat(this.drawPile, this.discardPile);
		}
		for (int i = 0; i < 52; i++) {
			Card card = new Card(i);
			this.allCards.add(card);
			this.drawPile.add(card);
			card.setFlipped(false);
			card.posX = 291.0f;
			card.posY = 192;
		}
	}

	/**
	 * Called once the current seat's tick or settle reports its turn done. A seat that has melded
	 * ends play instead of passing the turn.
	 */
	private void advanceTurn() {
		turnCount++;
		if (seats[currentSeat].isMelded()) {
			state = STATE_MELDED;
		} else {
			currentSeat++;
			if (currentSeat >= 4) {
				currentSeat = 0;
			}
			// Computer seats are handled by tick, the others by settle, each returning true when the
			// turn is over.
			state = seats[currentSeat].isComputer() ? STATE_THINKING : STATE_LAYING;
		}
	}

	private void dealNextCard() {
		// After the last card no more are drawn; this step only polls until every card is idle and
		// then lays out the hands.
		if (cardsDealt >= 29) {
			// wait until every dealt card has stopped moving
			boolean done = true;
			for (Card card : allCards) {
				if (card.getState() != Card.CARD_IDLE) {
					done = false;
					break;
				}
			}
			if (done) {
				for (int i = 0; i < 4; i++) {
					seats[i].layoutHand(false);
					state = STATE_RUNNING;
				}
			}
			return;
		}
		
		delayTimer--;
		if (delayTimer <= 0) {
			// Takes from the end of the shuffled list, so the draw pile works as a stack.
			Card card = drawPile.remove(drawPile.size() - 1);
			// Only cards dealt to the player's seat are shown face up.
			if (!seats[currentSeat].isComputer()) {
				card.setFlipped(true);
			}
			seats[currentSeat].addToHand(card);
			cardsDealt++;
			// The seat that gets card 29 stays current, and that is the starting seat holding 8
			// cards, so it plays first.
			if (cardsDealt < 29) {
				currentSeat++;
				if (currentSeat >= 4) {
					currentSeat = 0;
				}
				// Leaves three frames between deals.
				delayTimer = 3;
			}
		}
	}

	private void beginRound() {
		boolean done = true;
		for (Card card : allCards) {
			if (card.getState() != Card.CARD_IDLE) {
				done = false;
				break;
			}
		}
		if (done) {
			turnCount = 0;
			state = seats[currentSeat].isComputer() ? STATE_THINKING : STATE_LAYING;
		}
	}

	private void finishTurn() {
		boolean done = true;
		for (Card card : allCards) {
			if (card.getState() != Card.CARD_IDLE) {
				done = false;
				break;
			}
		}
		if (done) {
			seats[currentSeat].flipHand();
			// Gives a 60-frame pause before every hand is turned. countdownToReveal restarts the
			// count while the melded seat's cards still move.
			delayTimer = 60;
			state = STATE_LAYED;
		}
	}

	private void countdownToReveal() {
		boolean done = true;
		for (Card card : seats[currentSeat].getHand()) {
			if (card.getState() != Card.CARD_IDLE) {
				done = false;
				delayTimer = 60;
				break;
			}
		}
		if (done) {
			delayTimer--;
			if (delayTimer <= 0) {
				for (int i = 0; i < 4; i++) {
					seats[i].flipHand();
				}
				state = STATE_SCORING;
			}
		}
	}

	private void scoreRound() {
		boolean done = true;
		for (int i = 0; i < 4; i++) {
			for (Card card : seats[i].getHand()) {
				if (card.getState() != Card.CARD_IDLE) {
					done = false;
					break;
				}
			}
		}
		if (done) {
			TraceLog logger = game.getLogger();
			logger.logMessage("Ended after " + turnCount);
			for (int i = 0; i < 4; i++) {
				logger.logMessage("Player " + i + " had " + seats[i].getHand());
			}
			state = STATE_ENDED;
		}
	}

	/**
	 * Turns cards face down until it meets one that is still moving. The scan repeats on the next
	 * update, so every card is face down by the time state returns to setup.
	 */
	private void resetRound() {
		boolean done = true;
		for (Card card : allCards) {
			if (card.getState() != Card.CARD_IDLE) {
				done = false;
				break;
			} else {
				card.setFlipped(false);
			}
		}
		if (done) {
			state = STATE_SETUP;
		}
	}
	
	public Set<Card> getHand(int player) {
		return seats[player].getHand();
	}
	
	public void startGame() {
		// Seat 0 is the player's (waits for taps) and the rest are the computer's.
		for (int i = 0; i < 4; i++) {
			seats[i].setComputer(i != 0);
			seats[i].setPosition(i);
		}

		discardPile.clear();
		drawPile.clear();
		for (Card card : allCards) {
			card.reset();
			card.posX = 291.0f;
			card.posY = 192;
			drawPile.add(card);
		}
		
		Rng.shuffle(drawPile);
		state = STATE_SETUP;
		// The starting seat is random, so the seat that receives the extra card changes from game
		// to game.
		currentSeat = Rng.nextIndex(4);
		cardsDealt = 0;
		delayTimer = 0;
		state = STATE_SHUFFLING;
	}
	
	public int getState() {
		return state;
	}
	
	public void update() {
		// Cards are animated before the state step, so the idle checks in that step see this
		// frame's movement.
		for (Card card : allCards) {
			card.update();
		}
		switch (state) {
		case STATE_SHUFFLING:
			dealNextCard();
			break;
		case STATE_RUNNING:
			beginRound();
			break;
		case STATE_THINKING:
			if (seats[currentSeat].tick()) {
				advanceTurn();
			}
			break;
		case STATE_LAYING:
			if (seats[currentSeat].settle()) {
				advanceTurn();
			}
			break;
		case STATE_MELDED:
			finishTurn();
			break;
		case STATE_LAYED:
			countdownToReveal();
			break;
		case STATE_SCORING:
			scoreRound();
			break;
		case STATE_RESETTING:
			resetRound();
			break;
		default:
			break;
		}
	}

	public boolean isLocalTurn() {
		return !seats[currentSeat].isComputer();
	}

	/**
	 * Only sets state to resetting. resetRound completes over later updates and stops in setup, so
	 * startGame is needed to deal again.
	 */
	public void prepareNextGame() {
		for (Card card : allCards) {
			if (card.getRank() == 13) {
				card.setRank(0);
			}
			card.reset();
			card.posX = 291.0f;
			card.posY = 192;
		}
		state = STATE_RESETTING;
	}

	public Seat getCurrentSeat() {
		return seats[currentSeat];
	}

	public List<Card> getDrawPile() {
		return drawPile;
	}

	public List<Card> getDiscardPile() {
		return discardPile;
	}

}
