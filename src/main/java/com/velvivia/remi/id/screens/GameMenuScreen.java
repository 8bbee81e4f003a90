/*
 * Shows three game tiles with captions and a back button over the table background, and reacts to
 * taps on them. enter starts a fade-in and resets the state to STATE_INIT. update sends each frame
 * to updateMenu while the scene transition runs, and otherwise hit-tests the current touch. A
 * tapped tile posts message code 7 with that tile's id string to the main handler. The back key or
 * back button sets STATE_EXIT and fades out, and when that fade finishes updateMenu switches to
 * screen 1.
 */
package com.velvivia.remi.id.screens;

import android.os.Message;

import com.velvivia.remi.id.AppGlobals;
import com.velvivia.remi.id.geometry.BoundsChecker;
import com.velvivia.remi.id.input.Hitbox;
import com.velvivia.remi.id.sprite.Placement;
import com.velvivia.remi.id.sprite.Sprite;
import com.velvivia.remi.id.render.SpriteBatch;
import com.velvivia.remi.id.render.Tween;
import com.velvivia.remi.id.state.GameContext;

import javax.microedition.khronos.opengles.GL10;

public class GameMenuScreen extends BaseScreen
{
	/**
	 * Sizes gameButtons and bounds the tap loop, so gameIds and gameTitles need at least this many
	 * entries, in the same order as the tiles.
	 */
	private static final int NUM_GAMES = 3;

	private static final int STATE_INIT = 0;
	private static final int STATE_FIRST = 1;
	private static final int STATE_EXIT = 2;

	private static final String[] gameIds = { "com.paragisoft.gaple", "com.paragisoft.twoworlds",
	        "com.paragisoft.kartu21" };
	private static final String[] gameTitles = { "Gaple", "Upin Ipin Dua Dunia", "Kartu 21" };

	private int menuState;

	private final Sprite[] gameButtons;
	private final Sprite backButton;

	public GameMenuScreen( GameContext context, SpriteBatch spriteBatch, float screenWidth, float screenHeight )
	{
		super( context, spriteBatch, screenWidth, screenHeight, true );

		this.background = this.textures.getRegion( "gfx/game/table.png", true );

		this.gameButtons = new Sprite[ NUM_GAMES ];

		// Tiles step 266 units to the right, giving x positions of 58, 324 and 590.
		int x = 58;

		for ( int i = 0; i < NUM_GAMES; i++ )
		{
			this.gameButtons[ i ] = new Sprite( "gfx/more_games/game_" + i + ".png", context.getAtlas() );
			this.gameButtons[ i ].x = x;
			this.gameButtons[ i ].y = 75;

			x += 266;
		}

		this.backButton = new Sprite( "gfx/title_screen/back_button.png", context.getAtlas() );
		this.backButton.x = 295;
		this.backButton.y = 365;
	}

	private void updateMenu()
	{
		Tween tween = this.scenes.getTransition();
		// The tween moves only when this is called, so each frame of the transition advances it
		// one step.
		tween.advance();

		if ( tween.isFinished() )
		{
			if ( this.menuState == STATE_INIT )
			{
				// After the fade-in ends, the state leaves STATE_INIT, so a later finished tween
				// does not re-run this branch.
				this.menuState = STATE_FIRST;
			}
			else if ( this.menuState == STATE_EXIT )
			{
				this.scenes.setScreen( 1 );
			}
		}
	}

	@Override
	public void enter()
	{
		this.scenes.fadeIn();
		this.menuState = STATE_INIT;
	}

	@Override
	public void draw( GL10 gl )
	{
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
		gl.glLoadIdentity();
		gl.glScalef( this.screenWidth, this.screenHeight, 0 );

		this.batch.enableClientState();
		this.batch.setOffset( 0, 0 );

		this.batch.draw( this.background, 0, 0 );

		this.rect.left = 0;
		this.rect.top = 225;
		this.rect.right = 266;
		this.rect.bottom = 55;
		int index = 0;

		for ( Sprite spr : this.gameButtons )
		{
			this.drawButton( spr );

			this.text.queueText( 0, 1, gameTitles[ index ], 30, this.rect, 1, 0, 0, null );

			// Caption columns start at left 0, 266 and 532, one for each tile.
			this.rect.left += this.rect.right;

			index++;
		}

		this.drawButton( this.backButton );
	}

	@Override
	public void update()
	{
		Hitbox touch = this.game.getInput().poll();
		Placement taps = new Placement( touch.left, touch.top, touch.selected );

		// Taps are ignored while a fade runs, so a fade-out cannot be interrupted by another tap.
		if ( !this.scenes.getTransition().isFinished() )
		{
			this.updateMenu();
		}
		else
		{
			Message message;
			Sprite spr;

			for ( int i = 0; i < NUM_GAMES; i++ )
			{
				spr = this.gameButtons[ i ];

				if ( BoundsChecker.isTouching( spr, taps ) )
				{
					message = Message.obtain( AppGlobals.mainHandler, 7, gameIds[ i ] );
					AppGlobals.mainHandler.sendMessage( message );

					// Only the first tile under the touch posts a message.
					break;
				}
			}

			// When the back key is consumed, the || skips the button hit test.
			if ( this.scenes.consumeBackPressed() || BoundsChecker.isTouching( this.backButton, taps ) )
			{
				this.menuState = STATE_EXIT;
				this.scenes.fadeOut();
			}
		}
	}
}
