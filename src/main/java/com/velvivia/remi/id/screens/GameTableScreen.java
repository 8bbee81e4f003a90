/*
 * Runs a four-player card table in one of two play modes, read from scenes.getPlayMode(). Mode 0
 * drives a local Match, and the other mode drives a GameTable fed by a server. One state field
 * moves through init, ready, dealing, play, result and end. update advances it through
 * updateMatchState while the scene tween runs, and otherwise handles the quit menu, the exit
 * button and the turn logic for the current mode. Online, a reader thread started after the
 * fade-in fills playerSeat, playerNames, deadline and incomingCards, then queues server lines in
 * pendingMessages. The frame thread consumes both lists under the same locks. draw renders the
 * piles and hands of the active model, then the status overlays and the quit dialog.
 */
package com.velvivia.remi.id.screens;

import com.velvivia.remi.id.AppGlobals;
import com.velvivia.remi.id.geometry.BoundsChecker;
import com.velvivia.remi.id.geometry.Geometry;
import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.game.Card;
import com.velvivia.remi.id.game.GameTable;
import com.velvivia.remi.id.game.Match;
import com.velvivia.remi.id.game.Seat;
import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.sprite.Sprite;
import com.velvivia.remi.id.util.Rng;
import com.velvivia.remi.id.network.ServerConnection;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.SpriteDrawer;
import com.velvivia.remi.id.render.TextureQuad;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class GameTableScreen extends BaseScreen
{
	/**
	 * If the current seat has no current card and holds exactly this many cards, handleCardTap
	 * treats a tap as a draw from one of two pile areas; any other hand size makes a tap pick a
	 * card to play.
	 */
	private static final int HAND_SIZE_WITH_CURRENT = 7;
	/**
	 * Online, once seconds left drop to this value or below during GO_NEXT, the timer text
	 * replaces the turn image.
	 */
	private static final int TIMER_WARNING_THRESHOLD = 10;
	private static final int PLAYER_COUNT = 4;
	private static final int BACK_VARIANTS = 5;
	private static final float OVERLAY_ALPHA_30 = 0.3f;

	private static final int STATE_INIT = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_DEALING = 2;
	private static final int STATE_PLAY = 3;
	private static final int STATE_RESULT = 4;
	private static final int STATE_SOLO_NEXT_GAME = 5;
	private static final int STATE_CONNECTION_LOST = 6;
	private static final int STATE_END = 7;

	/**
	 * Set by the frame thread and also set to STATE_CONNECTION_LOST from the reader thread started
	 * in receiveOnlineState.
	 */
	private int state;
	private boolean menuOpen;
	private int playerSeat;
	/**
	 * Frames left in solo STATE_READY before the match starts; set to 60 in enter and when a next
	 * game is prepared.
	 */
	private int countdown;
	/**
	 * Absolute time in milliseconds from the server; updateCountdown subtracts
	 * System.currentTimeMillis() from it.
	 */
	private long deadline;
	private String timerText;
	private long secondsLeft;
	/**
	 * Holds the last second shown, so timerText is rebuilt only when the whole-second value
	 * changes.
	 */
	private long lastSecondsLeft;
	/**
	 * Picks one entry of cardBacks for every face-down card during this visit to the screen.
	 */
	private int backIndex;

	private final TextureQuad[] cardFaces;
	private final TextureQuad[] cardBacks;
	private final TextureQuad readyImage;
	private final TextureQuad synchingImage;
	private final TextureQuad youWinImage;
	private final TextureQuad youLoseImage;
	private final TextureQuad quitImage;
	private final TextureQuad waitImage;
	private final TextureQuad yourTurnImage;
	private final TextureQuad connectionLostImage;

	private final Sprite okButton;
	private final Sprite yesButton;
	private final Sprite noButton;
	private final Sprite exitButton;

	private final Match soloGame;
	private final GameTable onlineGame;

	private final List<String> pendingMessages;
	private final List<Card> incomingCards;
	private final String[] playerNames;

	public GameTableScreen( GameContext context, SpriteBatch spriteBatch, float screenWidth, float screenHeight )
	{
		super( context, spriteBatch, screenWidth, screenHeight, true );

		this.background = this.textures.getRegion( "gfx/game/table.png", true );

		this.cardFaces = new TextureQuad[ 52 ];
		for ( int i = 0; i < cardFaces.length; i++ )
		{
			// Image files are numbered from 1, so cardId 0 uses 1.png and 51 uses 52.png; the
			// reader rejects ids outside 0 to 51 for this reason.
			this.cardFaces[ i ] = this.textures.getRegion( "gfx/game/" + ( i + 1 ) + ".png", true );
		}

		this.cardBacks = new TextureQuad[ BACK_VARIANTS ];
		for ( int i = 0; i < cardBacks.length; i++ )
		{
			this.cardBacks[ i ] = this.textures.getRegion( "gfx/game/back_" + i + ".png", true );
		}

		this.readyImage = this.textures.getRegion( "gfx/game/ready.png", true );
		this.synchingImage = this.textures.getRegion( "gfx/game/synching.png", true );
		this.youWinImage = this.textures.getRegion( "gfx/game/you_win.png", true );
		this.youLoseImage = this.textures.getRegion( "gfx/game/you_lose.png", true );
		this.quitImage = this.textures.getRegion( "gfx/game/quit.png", true );
		this.waitImage = this.textures.getRegion( "gfx/game/wait.png", true );
		this.yourTurnImage = this.textures.getRegion( "gfx/game/your_turn.png", true );
		this.connectionLostImage = this.textures.getRegion( "gfx/game/connection_lost.png", true );

		this.okButton = new Sprite( "gfx/game/ok_button.png", context.getAtlas() );
		this.okButton.x = 295;
		this.okButton.y = 247;
		this.yesButton = new Sprite( "gfx/game/yes_button.png", context.getAtlas() );
		this.yesButton.x = 295;
		this.yesButton.y = 206;
		this.noButton = new Sprite( "gfx/game/no_button.png", context.getAtlas() );
		this.noButton.x = 295;
		this.noButton.y = 296;
		this.exitButton = new Sprite( "gfx/game/exit_button.png", context.getAtlas() );
		this.exitButton.x = 748;
		this.exitButton.y = 4;

		this.soloGame = new Match( context );
		this.onlineGame = new GameTable( context );
		this.pendingMessages = new ArrayList<String>();
		this.incomingCards = new ArrayList<Card>();
		this.playerNames = new String[ PLAYER_COUNT ];
	}

	private void sendChoice( final int choice )
	{
		// The network write runs on its own thread, so the frame loop does not wait on the socket.
		new Thread()
		{
			@Override
			public void run()
			{
				GameTableScreen.this.game.getServerConnection().sendDiscard( choice );
			}
		}.start();
	}

	/**
	 * Draws a card face up or face down, or skips it when it is the selected card. If selected is
	 * null, equals returns false by its contract, so every card is drawn. If the selected card's
	 * selected flag is false, it still passes the second clause and is drawn in place.
	 */
	private void drawCard( Card card, Card selected )
	{
		// A selected card is skipped here and drawn last, on top of the others
		if ( !card.equals( selected ) || ( selected != null && !selected.selected && card.equals( selected ) ) )
		{
			// Rotation is set per card before each draw, so each card keeps its own angle.
			this.batch.setRotation( card.angle );

			if ( card.isFlipped() )
			{
				this.batch.draw( this.cardFaces[ card.cardId ], (int) card.posX, (int) card.posY );
			}
			else
			{
				// Every face-down card uses the same back design, chosen in enter.
				this.batch.draw( this.cardBacks[ this.backIndex ], (int) card.posX, (int) card.posY );
			}
		}
	}

	/**
	 * Online turn loop. The result and connection-lost states only wait for the OK button.
	 * Otherwise at most one queued server message is applied per frame, and only once dealing has
	 * finished and no card is mid-flip, so moves are replayed in order.
	 */
	private void handleOnlineTurn( Placement taps )
	{
		if ( this.state == STATE_CONNECTION_LOST )
		{
			// Only a tap on OK leaves this state; no result is recorded for a lost connection.
			if ( !BoundsChecker.isTouching( okButton, taps ) )
			{
				return;
			}

			this.state = STATE_END;
			this.scenes.fadeOut();

			return;
		}
		else if ( this.state == STATE_RESULT )
		{
			if ( !BoundsChecker.isTouching( okButton, taps ) )
			{
				return;
			}

			// The same isLocalTurn value also decides whether draw shows the win or lose image, so
			// the recorded result matches what was shown.
			settings.recordResult( this.onlineGame.isLocalTurn() );

			this.state = STATE_END;
			this.scenes.fadeOut();

			return;
		}

		// Messages stay queued while cards are dealing or moving, so a move never starts on top of
		// an animation.
		if ( this.onlineGame.isDealt() && !this.onlineGame.anyCardMoving() )
		{
			synchronized ( this.pendingMessages )
			{
				if ( !this.pendingMessages.isEmpty() )
				{
					// Removing index 0 takes the oldest line first, in the order the reader
					// appended them.
					String message = this.pendingMessages.remove( 0 );
					this.game.getLogger().logMessage( "Received message: " + message );
					String[] parts = message.split( ":" );
					// The seat is read before the message is applied, so a turn change in this
					// message affects only the next one.
					Seat currentSeat = this.onlineGame.getCurrentSeat();

					try
					{
						// Any Integer or Long parse failure lands in the catch below; the line is
						// already removed, so a bad line is dropped rather than retried.
						int messageType = Integer.valueOf( parts[ 0 ] );

						switch ( messageType )
						{
						// The index is applied only when one is present and in range, but the seat
						// reset, the phase change and the DONE line happen in every case.
						case 14:
							if ( parts.length == 2 )
							{
								int playedIndex = Integer.valueOf( parts[ 1 ] );

								if ( isHandIndex( currentSeat, playedIndex ) )
								{
									currentSeat.playCardAt( playedIndex );
								}
							}

							currentSeat.reset();
							this.onlineGame.endLocalTurn();
							this.sendDone();
							break;

						case 7:
							if ( parts.length < 2 )
							{
								break;
							}

							// For example, "7:2" advances the turn to seat 2 and keeps the
							// deadline. "7:12:45000" also sets deadline to 45000 and clears
							// timerText. "7:12" alone is ignored before advanceTurn runs.
							int nextSeat = Integer.valueOf( parts[ 1 ] );
							long nextDeadline = this.deadline;

							if ( nextSeat == 12 )
							{
								if ( parts.length < 3 )
								{
									break;
								}

								nextDeadline = Long.valueOf( parts[ 2 ] );
							}

							this.onlineGame.advanceTurn( nextSeat );

							if ( nextSeat == 12 )
							{
								this.deadline = nextDeadline;
								this.timerText = "";
							}

							break;

						case 4:
							if ( parts.length < 2 )
							{
								break;
							}

							// "4:1" passes true, and any other integer, such as "4:0", passes
							// false.
							boolean fromStock = Integer.valueOf( parts[ 1 ] ) == 1;

							currentSeat.drawCard( fromStock );

							break;

						case 5:
							if ( parts.length < 2 )
							{
								break;
							}

							// Unlike type 14, this plays a card without resetting the seat or
							// sending DONE. Message types other than 14, 7, 4 and 5 fall through
							// with no effect.
							int cardIndex = Integer.valueOf( parts[ 1 ] );

							if ( isHandIndex( currentSeat, cardIndex ) )
							{
								currentSeat.playCardAt( cardIndex );
							}
							break;
						}
					}
					catch ( NumberFormatException e )
					{
						this.game.getLogger().logMessage( "Ignored malformed message: " + message );
					}
				}
			}
		}

		// The table model updates every frame, whether or not a message was applied.
		this.onlineGame.update();
		int onlinePhase = this.onlineGame.getPhase();

		if ( onlinePhase == GameTable.TABLE_EMPTY )
		{
			// This lock matches the reader's, which also guards the first writes to deadline and
			// timerText, so a round starts with both values set.
			synchronized ( this.incomingCards )
			{
				if ( !this.incomingCards.isEmpty() )
				{
					this.onlineGame.startRound( this.playerSeat, this.playerNames, this.incomingCards );
					this.state = STATE_PLAY;
				}
			}
		}
		else if ( onlinePhase == GameTable.FINISHED )
		{
			this.state = STATE_RESULT;
		}
		else if ( onlinePhase == GameTable.GO_NEXT )
		{
			// Phase 4 is the local player's turn. The countdown refreshes, taps are handled, and
			// once the seat settles the phase moves on and DONE is sent.
			this.updateCountdown();
			this.handleCardTap( taps );

			Seat current = this.onlineGame.getCurrentSeat();

			// settle returning true is the point where the local turn ends and DONE goes to the
			// server, the same steps type 14 takes for a remote turn.
			if ( current.settle() )
			{
				this.onlineGame.endLocalTurn();
				this.sendDone();
			}
		}
	}

	private static boolean isHandIndex( Seat seat, int index )
	{
		// For a hand of 7 cards, indexes 0 to 6 pass, and -1 or 7 are rejected, so a bad server
		// index cannot reach playCardAt.
		return index >= 0 && index < seat.getHand().size();
	}

	private void handleSoloTurn( Placement taps )
	{
		if ( this.state == STATE_READY )
		{
			// Counts down once per update, so with 60 the match starts on the 60th frame after
			// entering STATE_READY.
			this.countdown--;

			if ( this.countdown <= 0 )
			{
				this.soloGame.startGame();
				this.state = STATE_DEALING;
			}
		}
		else if ( this.state == STATE_DEALING )
		{
			this.soloGame.update();

			// Dealing ends as soon as the match reaches state 3 or 4, whichever comes first.
			if ( this.soloGame.getState() == 3 || this.soloGame.getState() == 4 )
			{
				this.state = STATE_PLAY;
			}
		}
		else if ( this.state == STATE_PLAY )
		{
			// Taps are passed on only when the match is in state 4 and the touch is not disabled.
			if ( this.soloGame.getState() == 4 && !taps.disabled )
			{
				this.handleCardTap( taps );
			}

			this.soloGame.update();

			// Match state 7 moves the screen to the result overlay, where only OK continues.
			if ( this.soloGame.getState() == 7 )
			{
				this.state = STATE_RESULT;
			}
		}
		else if ( this.state == STATE_RESULT )
		{
			if ( BoundsChecker.isTouching( okButton, taps ) )
			{
				settings.recordResult( this.soloGame.isLocalTurn() );
				this.state = STATE_END;
				this.scenes.fadeOut();
			}
		}
		else if ( this.state == STATE_SOLO_NEXT_GAME )
		{
			this.soloGame.update();

			if ( this.soloGame.getState() == 0 )
			{
				this.countdown = 60;
				this.state = STATE_READY;
			}
		}
	}

	private void updateCountdown()
	{
		// Integer division truncates toward zero. For example, 12500 ms left gives 12, and -300 ms
		// gives 0. A later deadline miss such as -1500 ms gives -1, which the next line shows as
		// "0".
		this.secondsLeft = ( this.deadline - System.currentTimeMillis() ) / 1000;

		if ( this.lastSecondsLeft != this.secondsLeft )
		{
			this.lastSecondsLeft = this.secondsLeft;
			this.timerText = this.secondsLeft < 0 ? "0" : String.valueOf( this.secondsLeft );
		}
	}

	private void handleCardTap( Placement taps )
	{
		Seat currentSeat;

		// Mode 1 reads the seat from the online table, and any other mode reads it from the solo
		// match.
		if ( this.scenes.getPlayMode() == 1 )
		{
			currentSeat = this.onlineGame.getCurrentSeat();
		}
		else
		{
			currentSeat = this.soloGame.getCurrentSeat();
		}

		Set<Card> currentHand = currentSeat.getHand();

		// Taps do nothing while the seat already has a current card.
		if ( currentSeat.getCurrent() == null )
		{
			if ( currentHand.size() == HAND_SIZE_WITH_CURRENT )
			{
				// A small 5 by 5 box at the touch is tested against a 69 by 96 area. The area at x
				// 291 draws with true, and the one at x 440 draws with false. Online, the server
				// is told on this thread before the local model changes.
				if ( Geometry.overlaps( taps.x, taps.y, 5, 5, 291, 192, 69, 96 ) )
				{
					if ( this.scenes.getPlayMode() == 1 )
					{
						this.game.getServerConnection().sendDraw( true );
					}

					currentSeat.drawCard( true );
				}
				else if ( Geometry.overlaps( taps.x, taps.y, 5, 5, 440, 192, 69, 96 ) )
				{
					if ( this.scenes.getPlayMode() == 1 )
					{
						this.game.getServerConnection().sendDraw( false );
					}

					currentSeat.drawCard( false );
				}
			}
			else
			{
				int selectedIndex = -1;
				int index = 0;

				// Cards are tested in the Set's iteration order and the first hit wins. The index
				// passed to playCardAt and sendChoice is the card's position in that order.
				for ( Card c : currentHand )
				{
					if ( Geometry.overlaps( taps.x, taps.y, 5, 5, (int) c.posX, (int) c.posY, 69, 96 ) )
					{
						selectedIndex = index;
						break;
					}

					index++;
				}

				if ( selectedIndex != -1 )
				{
					currentSeat.playCardAt( selectedIndex );

					if ( this.scenes.getPlayMode() == 1 )
					{
						this.sendChoice( selectedIndex );
					}
				}
			}
		}
	}

	private void sendDone()
	{
		// Like sendChoice, DONE is written on a new thread so the frame loop does not block.
		new Thread()
		{
			@Override
			public void run()
			{
				GameTableScreen.this.game.getServerConnection().sendDone();
			}
		}.start();
	}

	/**
	 * Background reader. It sends READY, parses the opening line, then loops reading '@'-terminated
	 * batches into pendingMessages until the connection drops. Any parse or range failure switches
	 * the screen to the connection-lost state.
	 */
	private void receiveOnlineState()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				ServerConnection connection = GameTableScreen.this.game.getServerConnection();
				connection.sendReady();

				String response;
				// Connection state is checked after sendReady, so a failed send skips reading.
				boolean connected = connection.isConnected();

				if ( connected )
				{
					response = connection.readResponseToken();
					connected = connection.isConnected();

					if ( connected )
					{
						// Seat, four player names, turn deadline, then the dealt cards
						String[] raw = response.split( ":" );

						// Field 0 is not read. Field 1 is the seat, 2 to 5 are names, 6 is the
						// deadline, and 7 onward are card ids. For example,
						// "x:2:A:B:C:D:30000:5:17" gives seat 2, deadline 30000 and cards 5 and
						// 17. With exactly 7 fields, no cards are dealt, so startRound never
						// fires.
						if ( raw.length < 7 )
						{
							GameTableScreen.this.state = STATE_CONNECTION_LOST;
							return;
						}

						int seat;
						long turnDeadline;
						List<Card> dealt = new ArrayList<Card>();

						try
						{
							seat = Integer.valueOf( raw[ 1 ] );
							turnDeadline = Long.valueOf( raw[ 6 ] );

							for ( int i = 7; i < raw.length; i++ )
							{
								int cardId = Integer.valueOf( raw[ i ] );

								if ( cardId < 0 || cardId >= GameTableScreen.this.cardFaces.length )
								{
									GameTableScreen.this.state = STATE_CONNECTION_LOST;
									return;
								}

								dealt.add( new Card( cardId ) );
							}
						}
						catch ( NumberFormatException e )
						{
							GameTableScreen.this.state = STATE_CONNECTION_LOST;
							return;
						}

						// These are written before the locked block, and the frame thread reads
						// them only after it sees cards under that lock, so it finds them filled.
						GameTableScreen.this.playerSeat = seat;
						GameTableScreen.this.playerNames[ 0 ] = raw[ 2 ];
						GameTableScreen.this.playerNames[ 1 ] = raw[ 3 ];
						GameTableScreen.this.playerNames[ 2 ] = raw[ 4 ];
						GameTableScreen.this.playerNames[ 3 ] = raw[ 5 ];

						synchronized ( GameTableScreen.this.incomingCards )
						{
							GameTableScreen.this.deadline = turnDeadline;
							GameTableScreen.this.timerText = "";
							GameTableScreen.this.incomingCards.addAll( dealt );
						}

						do
						{
							response = connection.readResponse();

							// A null or partial line, one without a trailing '@', is dropped, and
							// only the connection flag is refreshed.
							if ( ( response == null ) || !response.endsWith( "@" ) )
							{
								connected = connection.isConnected();
								continue;
							}

							synchronized ( GameTableScreen.this.pendingMessages )
							{
								// String.split drops trailing empty strings, so "14:3@7:1@" yields
								// exactly "14:3" and "7:1".
								raw = response.split( "@" );

								for ( String s : raw )
								{
									GameTableScreen.this.pendingMessages.add( s );
								}
							}
						} while ( connected );

						// The loop ends only when isConnected reports false.
						GameTableScreen.this.state = STATE_CONNECTION_LOST;

						return;
					}
				}

				GameTableScreen.this.state = STATE_CONNECTION_LOST;
			}
		}.start();
	}

	/**
	 * Runs while the scene tween plays. When it ends from the init state, the screen becomes ready
	 * and online mode starts the reader thread. When it ends from the end state, the connection
	 * closes and the screen returns to 1, the title.
	 */
	private void updateMatchState()
	{
		Tween tween = this.scenes.getTransition();
		tween.advance();

		if ( tween.isFinished() )
		{
			if ( this.state == STATE_INIT )
			{
				this.state = STATE_READY;

				if ( this.scenes.getPlayMode() == 1 )
				{
					this.receiveOnlineState();
				}
			}
			else if ( this.state == STATE_END )
			{
				// The connection is closed before leaving the screen, whether the session was solo
				// or online.
				this.game.getServerConnection().close();
				this.scenes.setScreen( 1 );

				if ( this.scenes.isPendingExit() )
				{
					// The flag is cleared before message 2 is posted, so a later exit from this
					// screen does not post it again.
					this.scenes.setPendingExit( false );
					AppGlobals.mainHandler.sendEmptyMessage( 2 );
				}
			}
		}
	}

	@Override
	public void enter()
	{
		this.scenes.fadeIn();
		// Clearing both queues keeps lines and cards from an earlier session from being replayed.
		this.incomingCards.clear();
		this.pendingMessages.clear();
		this.state = STATE_INIT;
		this.countdown = 60;
		this.onlineGame.reset();
		this.soloGame.prepareNextGame();
		this.menuOpen = false;
		this.backIndex = Rng.nextIndex( BACK_VARIANTS );
	}

	@Override
	public void draw( GL10 gl )
	{
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		gl.glLoadIdentity();
		gl.glScalef( this.screenWidth, this.screenHeight, 0 );

		this.batch.enableClientState();
		this.batch.setOffset( 0, 0 );

		this.batch.draw( background, 0, 0 );

		// Mode 0 draws from the solo match with fixed CPU labels, and the else branch draws from
		// the online table with seat names.
		if ( this.scenes.getPlayMode() == 0 )
		{
			if ( this.state == STATE_PLAY || this.state == STATE_END )
			{
				if ( this.soloGame.getState() == 4 )
				{
					this.batch.draw( this.yourTurnImage, 360, 192 );
				}
				else
				{
					this.batch.draw( this.waitImage, 360, 192 );
				}
			}

			this.rect.left = 291;
			this.rect.top = 126;
			this.rect.right = 218;
			this.rect.bottom = 33;
			this.text.queueText( 0, 1, "CPU2", 20, this.rect, 1, 1, 0, null );

			this.rect.left = 102;
			this.rect.top = 126;
			this.rect.right = 23;
			this.rect.bottom = 228;
			this.text.queueText( 0, 1, "C\nP\nU\n1", 20, this.rect, 1, 1, 90, null );

			this.rect.left = 674;
			this.rect.top = 126;
			this.rect.right = 23;
			this.rect.bottom = 228;
			this.text.queueText( 0, 1, "C\nP\nU\n3", 20, this.rect, 1, 1, 90, null );

			this.rect.left = 291;
			this.rect.top = 321;
			this.rect.right = 218;
			this.rect.bottom = 33;
			this.text.queueText( 0, 1, "Kamu", 20, this.rect, 1, 1, 0, null );
			this.text.flush();

			Card selectedCard = this.soloGame.getCurrentSeat().getCurrent();

			for ( Card c : this.soloGame.getDrawPile() )
			{
				this.drawCard( c, selectedCard );
			}

			for ( Card c : this.soloGame.getDiscardPile() )
			{
				this.drawCard( c, selectedCard );
			}

			for ( int i = 0; i < PLAYER_COUNT; i++ )
			{
				for ( Card c : this.soloGame.getHand( i ) )
				{
					this.drawCard( c, selectedCard );
				}
			}

			// Passing null makes drawCard draw the card, so a lifted card is drawn after, and on
			// top of, every pile and hand.
			if ( selectedCard != null && selectedCard.selected )
			{
				this.drawCard( selectedCard, null );
			}

			if ( this.state == STATE_READY )
			{
				this.batch.draw( this.readyImage, 296, 201 );
			}
			else if ( this.state == STATE_RESULT )
			{
				SpriteDrawer.drawSprite( 0, 0, 800, 480, 0, 0, 0, OVERLAY_ALPHA_30, this.batch );

				if ( this.soloGame.isLocalTurn() )
				{
					this.batch.draw( this.youWinImage, 256, 165 );
				}
				else
				{
					this.batch.draw( this.youLoseImage, 245, 165 );
				}

				this.drawButton( this.okButton );
			}
		}
		else
		{
			// secondsLeft is refreshed only in GO_NEXT by updateCountdown, and this test is
			// checked in that phase only.
			if ( this.onlineGame.getPhase() == GameTable.GO_NEXT && this.secondsLeft <= TIMER_WARNING_THRESHOLD )
			{
				this.rect.left = 360;
				this.rect.top = 192;
				this.rect.right = 80;
				this.rect.bottom = 96;
				this.text.queueText( 0, 1, this.timerText, 30, this.rect, 1, 1, 0, null );
			}
			else if ( this.onlineGame.getPhase() == GameTable.GO_NEXT
			        || this.onlineGame.getPhase() == GameTable.STABLE || this.state == STATE_END )
			{
				if ( this.onlineGame.getPhase() == GameTable.GO_NEXT )
				{
					this.batch.draw( this.yourTurnImage, 360, 192 );
				}
				else
				{
					this.batch.draw( this.waitImage, 360, 192 );
				}
			}

			this.rect.left = 291;
			this.rect.top = 126;
			this.rect.right = 218;
			this.rect.bottom = 33;
			this.text.queueText( 0, 1, this.onlineGame.getSeatName( 2 ), 20, this.rect, 1, 1, 0, null );

			this.rect.left = 102;
			this.rect.top = 126;
			this.rect.right = 23;
			this.rect.bottom = 228;
			this.text.queueText( 0, 1, this.onlineGame.getSeatName( 1 ), 20, this.rect, 1, 1, 90, null );

			this.rect.left = 674;
			this.rect.top = 126;
			this.rect.right = 23;
			this.rect.bottom = 228;
			this.text.queueText( 0, 1, this.onlineGame.getSeatName( 3 ), 20, this.rect, 1, 1, 270, null );

			this.rect.left = 291;
			this.rect.top = 321;
			this.rect.right = 218;
			this.rect.bottom = 33;
			this.text.queueText( 0, 1, this.onlineGame.getSeatName( 0 ), 20, this.rect, 1, 1, 0, null );
			this.text.flush();

			Card selectedCard = this.onlineGame.getCurrentSeat().getCurrent();

			for ( Card c : this.onlineGame.getDeck() )
			{
				this.drawCard( c, selectedCard );
			}

			for ( Card c : this.onlineGame.getDiscard() )
			{
				this.drawCard( c, selectedCard );
			}

			for ( int i = 0; i < PLAYER_COUNT; i++ )
			{
				for ( Card c : this.onlineGame.getSeatCards( i ) )
				{
					this.drawCard( c, selectedCard );
				}
			}

			if ( selectedCard != null && selectedCard.selected )
			{
				this.drawCard( selectedCard, null );
			}

			if ( this.state == STATE_READY )
			{
				this.batch.draw( this.synchingImage, 245, 200 );
			}
			else if ( this.state == STATE_CONNECTION_LOST )
			{
				SpriteDrawer.drawSprite( 0, 0, 800, 480, 0, 0, 0, OVERLAY_ALPHA_30, this.batch );
				this.batch.draw( this.connectionLostImage, 209, 45 );
				this.drawButton( this.okButton );
			}
			else if ( this.state == STATE_RESULT )
			{
				SpriteDrawer.drawSprite( 0, 0, 800, 480, 0, 0, 0, OVERLAY_ALPHA_30, this.batch );

				if ( this.onlineGame.isLocalTurn() )
				{
					this.batch.draw( this.youWinImage, 256, 165 );
				}
				else
				{
					this.batch.draw( this.youLoseImage, 245, 165 );
				}

				this.drawButton( this.okButton );
			}
		}

		// The quit dialog is drawn after the table, and the exit button is drawn last so it stays
		// visible above the dim layer.
		if ( this.menuOpen )
		{
			SpriteDrawer.drawSprite( 0, 0, 800, 480, 0, 0, 0, OVERLAY_ALPHA_30, this.batch );
			this.batch.draw( this.quitImage, 312, 110 );
			this.drawButton( this.yesButton );
			this.drawButton( this.noButton );
		}

		this.drawButton( this.exitButton );
	}

	@Override
	public void update()
	{
		Hitbox touch = this.game.getInput().poll();
		// A new Placement is built from each frame's polled touch; handleSoloTurn and the hit
		// tests read its disabled, x and y fields.
		Placement taps = new Placement( touch.left, touch.top, touch.selected );

		if ( !this.scenes.getTransition().isFinished() )
		{
			this.updateMatchState();
		}
		else
		{
			if ( this.menuOpen )
			{
				if ( BoundsChecker.isTouching( this.yesButton, taps ) )
				{
					this.state = STATE_END;
					this.scenes.fadeOut();
					// Returning here skips the turn logic for the frame in which the player
					// confirms quitting.
					return;
				}

				if ( BoundsChecker.isTouching( this.noButton, taps ) )
				{
					this.menuOpen = false;
				}
			}

			if ( this.scenes.consumeBackPressed() || BoundsChecker.isTouching( this.exitButton, taps ) )
			{
				// The menu toggles only during play; in other states the back key is consumed and
				// ignored.
				if ( this.state == STATE_PLAY )
				{
					this.menuOpen = !this.menuOpen;
				}
			}

			// Turn logic keeps running while the quit menu is open, since nothing above returns
			// unless yes was tapped.
			if ( this.scenes.getPlayMode() == 0 )
			{
				this.handleSoloTurn( taps );
			}
			else
			{
				this.handleOnlineTurn( taps );
			}
		}
	}
}
