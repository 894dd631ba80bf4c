/*
 * A custom Android view that runs a solitaire-style card game: it builds a deck, four goal piles
 * and a difficulty-dependent number of work piles, lets the player drag one card at a time between
 * them, and draws the board, clock, buttons and end animations. Each accepted move is appended as
 * a two-digit code to mGameHistory. pause stores that history with the deal seed, and a restore
 * rebuilds the deck from the seed and replays the codes. setSharedPreferences, setAdView,
 * setUndoView and setMetrics must all be called before the first onSizeChanged, because reset and
 * clearUndo use what they set. A Timer redraws once per second so the clock keeps moving.
 */
package com.evrilio.a234;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View
{
	/**
	 * Uses a hardware layer and installs the touch handling. ACTION_DOWN picks up the top card of
	 * the touched pile and falls through to ACTION_MOVE, so the card is placed under the finger at
	 * once. ACTION_UP then offers the card to the piles in list order.
	 */
	public GameView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		setOnTouchListener(new OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					final Pile touchedPile = getTouchPile(event.getX(), event.getY());
					mDraggingCard = DraggingCard.drawCard(touchedPile);
					// Taking a card from the deck discards any pending undo, so the previous move
					// can no longer be reverted.
					if (mDraggingCard != null && touchedPile instanceof DeckPile)
						clearUndo();
					// Swapping the touched pile to the end of mPiles makes it the last pile tested
					// when a card is dropped.
					movePileToFront(touchedPile);
					//noinspection fallthrough
				case MotionEvent.ACTION_MOVE:
					if (mDraggingCard != null)
					{
						// The card is centred under the finger horizontally and lifted 7/6 of a
						// card height above it. It is then clamped to the screen width and kept
						// between 18/30 of a card height and the full view height. For example,
						// with 100 px cards on a 1000 px screen, a touch at x = 20 gives -30,
						// which is clamped to 0.
						final float newCardX = event.getX() - mResources.mCardWidth / 2;
						final float newCardY = event.getY() - 7.0F * mResources.mCardHeight / 6.0F; // Lift up
						final float cardX = Math.max(0, Math.min(newCardX, mResources.mScreenWidth - mResources.mCardWidth));
						final float cardY = Math.max(18.0f * mResources.mCardHeight / 30.0f, Math.min(newCardY, mFullScreenHeight - mResources.mCardHeight));
						mDraggingCard.mCard.moveTo(cardX, cardY);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (mDraggingCard != null)
					{
						// A cancelled gesture drops nowhere.
						for (int i = 0; event.getAction() == MotionEvent.ACTION_UP && i < mPiles.size(); ++i)
						{
							final Pile pile = mPiles.get(i);
							if (pile.isCardInside(mDraggingCard) && pile.canDropCard(mDraggingCard))
							{
								pile.dropCard(mDraggingCard);
								// The move is recorded before victory or defeat is checked, so the
								// final move is also in the history.
								addMoveHistory(mDraggingCard.mSourcePile, pile);
								// checkVictory and checkDefeat call winGame or loseGame
								// themselves, and both of those clear the undo. Defeat is only
								// tested when there is no victory, and an Undo is created only
								// while play goes on.
								if (!mDisableUndo && !checkVictory() && !checkDefeat())
									mUndo = new Undo(mDraggingCard, pile);
								mDraggingCard = null;
								mLastDrawPile = pile;
								break;
							}
						}
						// No pile accepted the card, so it goes back to its source pile, and that
						// pile is drawn on top.
						if (mDraggingCard != null)
						{
							mDraggingCard.returnCard();
							mLastDrawPile = mDraggingCard.mSourcePile;
							mDraggingCard = null;
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The full height is kept for clamping drags and for the end animations. The drawing
		// resources get the height less 50 density-independent pixels; at density 2, a height of
		// 1600 gives 1500.
		mFullScreenHeight = h;
		if (mDisplayMetrics != null)
		{
			mResources = new DrawingResources(getContext(), w, (int) (h - 50 * mDisplayMetrics.density));
			// Load background
			final Bitmap originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.background);
			// Scales the background to the view width and keeps its aspect ratio: an 800x400 image
			// at w = 1080 becomes 1080x540.
			mBackgroundBitmap = Bitmap.createScaledBitmap(originalBitmap, w, w * originalBitmap.getHeight() / originalBitmap.getWidth(), true);
			// Applies the work pile count to the new resources before reset lays out the piles.
			setDifficulty(mDifficulty);
			reset();
		}
	}

	/**
	 * Appends one move as two digits. The source is 0 for the deck or n for work pile index n-1.
	 * The destination is 0-3 for a goal pile or n+4 for work pile index n. For example, work pile
	 * index 1 to goal index 3 gives "23". With at most six work piles, every code stays one digit.
	 */
	private void addMoveHistory(Pile sourcePile, Pile destPile)
	{
		if (sourcePile != mDeckPile)
		{
			for (int i = 0; i < mWorkPiles.size(); ++i)
				if (sourcePile == mWorkPiles.get(i))
				{
					mGameHistory += String.valueOf(i + 1);
					break;
				}
		}
		else
			mGameHistory += "0";

		for (int i = 0; i < mGoalPiles.size(); ++i)
			if (destPile == mGoalPiles.get(i))
			{
				mGameHistory += String.valueOf(i);
				break;
			}

		for (int i = 0; i < mWorkPiles.size(); ++i)
			if (destPile == mWorkPiles.get(i))
			{
				mGameHistory += String.valueOf(i + 4);
				break;
			}
	}

	/**
	 * Replays the saved history onto a deck that reset has just rebuilt from the same seed. Sound
	 * is muted and Movable disabled while the replay runs, and both are turned back on at the end.
	 */
	private void restoreGame()
	{
		SoundManager.getInstance().mute();
		Movable.disable();
		// Take first 4 cards
		for (int i = 0; i < 4; ++i)
		{
			final Card card = mDeckPile.drawCard();
			final GoalPile pile = mGoalPiles.get(i);
			// Deals the same first four cards that a new game sends to the goal piles with a
			// delay, but without animation.
			pile.dropCard(card, false);
		}

		// Make the moves
		int move;
		for (move = 0; move < mGameHistory.length(); move += 2)
		{
			// Each pair of characters is one move, read as digits in the encoding that
			// addMoveHistory writes.
			final int sourceInt = mGameHistory.charAt(move) - '0';
			final int destInt = mGameHistory.charAt(move + 1) - '0';

			final Pile sourcePile;
			if (sourceInt == 0)
				sourcePile = mDeckPile;
			else
				sourcePile = mWorkPiles.get(sourceInt - 1);

			mDraggingCard = DraggingCard.drawCard(sourcePile);

			final Pile destPile;
			if (destInt < 4)
				destPile = mGoalPiles.get(destInt);
			else
				destPile = mWorkPiles.get(destInt - 4);

			destPile.dropCard(mDraggingCard);

			// After the last move, a deck card that was visible at pause is shown again by drawing
			// it and putting it back. Otherwise the Undo for that move is rebuilt. Earlier moves
			// leave mDraggingCard to be overwritten by the next move.
			if (move == mGameHistory.length() - 2) // Last move
			{
				if (mSharedPreferences.getBoolean("deckvisible", false))
					mDeckPile.returnCard(mDeckPile.drawCard());
				else if (destInt < 4)
					mUndo = new Undo(mDraggingCard, mGoalPiles.get(destInt));
				else
					mUndo = new Undo(mDraggingCard, mWorkPiles.get(destInt - 4));
				mDraggingCard = null;
			}
		}
		Movable.enable();
		SoundManager.getInstance().unMute();
	}

	void setOnGameFinishedListener(OnGameFinished listener) { mOnGameFinishedListener = listener; }

	/**
	 * Rebuilds every pile from scratch. The list order (deck, four goal piles, then work piles)
	 * sets both the hit-test order and the drop order.
	 */
	void reset()
	{
		mFinished = false;
		mVictoryNotified = false;

		mPiles.clear();
		mGoalPiles.clear();
		mWorkPiles.clear();
		mLastDrawPile = null;

		if (mDefeatAnimation != null)
		{
			mDefeatAnimation.cancel();
			mDefeatAnimation = null;
			SoundManager.getInstance().stop();
		}

		if (mVictoryAnimation != null)
		{
			mVictoryAnimation.cancel();
			mVictoryAnimation = null;
			SoundManager.getInstance().stop();
		}

		if (mTutorialAnimation != null)
		{
			mTutorialAnimation.cancel();
			mTutorialAnimation = null;
			mTutorial = false;
		}

		if (!mTutorial)
			mAdView.setVisibility(View.VISIBLE);

		// A fresh deal picks a new seed unless retry asked to keep it, which redeals the same
		// game, and it empties the history. A restore keeps the seed and history set earlier.
		if (!mRestoreGame)
		{
			SoundManager.getInstance().shuffle();

			if (!mRetry)
				mSeed = mRandom.nextLong();
			mGameHistory = "";
		}

		final float deckX = mResources.mCardPosX[3];
		// Positions are derived from card size, for example the deck sits 2/3 of a card height
		// above the bottom of the resource area.
		final float deckY = mResources.mScreenHeight - mResources.mCardHeight * 2.0f / 3.0f;
		mDeckPile = new DeckPile(deckX, deckY, mResources, this, mSeed, mRestoreGame, mTutorial);
		mPiles.add(mDeckPile);

		for (int i = 0; i < 4; ++i)
		{
			final float goalX = mResources.mCardPosX[i];
			final float goalY = mResources.mCardHeight * 2.0f / 3.0f;
			final GoalPile goalPile = new GoalPile(goalX, goalY, i + 1, mResources, this);
			mGoalPiles.add(goalPile);
			mPiles.add(goalPile);
		}

		for (int i = 0; i < mResources.mWorkPilesCount; ++i)
		{
			final float workX = mResources.mWorkPilePosX[i];
			final float workY = 7.0f * mResources.mCardHeight / 3.0f;
			final float workBottomY = mResources.mScreenHeight - mResources.mCardHeight * 5.0F / 6.0F;
			final float workScale = mResources.mWorkPilesScale;
			final WorkPile pile = new WorkPile(workX, workY, workBottomY, workScale, mResources, this);
			mWorkPiles.add(pile);
			mPiles.add(pile);

			// Centres the background image vertically on the first work pile.
			if (i == 0) // Record this for background image
				mBackgroundBitmapY = pile.y + (pile.mHeight - mBackgroundBitmap.getHeight()) / 2.0f;
		}

		if (mRestoreGame)
			restoreGame();
		else
			clearUndo();

		mDraggingCard = null;
		// restartTimer reads mRestoreGame, so it must run before the flag is cleared below.
		restartTimer();
		invalidate();

		// A new deal moves the first four deck cards to the goal piles one by one, at 600, 900,
		// 1200 and 1500 ms, unless another deal has come meanwhile.
		if (!mRestoreGame)
		{
			// Pop first 4 cards
			final DeckPile deck = mDeckPile;
			// The cards leave the deck at once and only land on the goal piles later.
			final Card[] cards = new Card[4];
			for (int i = 0; i < 4; ++i)
				cards[i] = mDeckPile.drawCard();
			for (int i = 0; i < 4; ++i)
			{
				final int pos = i;
				postDelayed(new Runnable()
				{
					@Override public void run()
					{
						if (deck == mDeckPile)
							mGoalPiles.get(pos).dropCard(cards[pos], true);
					}
				}, 600 + i * 300);
			}
		}
		// mRestoreGame is a one-shot flag that covers a single reset.
		mRestoreGame = false;
	}

	/**
	 * Runs the tutorial through the restore path with an empty history on the easy layout (six
	 * work piles). mStartTime = 0 hides the clock.
	 */
	public void tutorial(ImageView tutorialView)
	{
		mAdView.setVisibility(View.INVISIBLE);
		mRestoreGame = true;
		mGameHistory = "";
		mStartTime = 0;
		// The old animation is dropped before mTutorial is set, because reset clears mTutorial
		// whenever it finds a tutorial animation.
		if (mTutorialAnimation != null)
		{
			mTutorialAnimation.cancel();
			mTutorialAnimation = null;
		}
		mTutorial = true;
		setDifficulty(0);
		clearUndo();
		reset();
		mTutorialAnimation = new TutorialAnimation(this, tutorialView);
	}

	/**
	 * mVictoryNotified is cleared here so that onDraw reports the win once, 10.5 s after it
	 * happens.
	 */
	public void winGame()
	{
		mFinished = true;
		mVictoryNotified = false;
		mFinishTime = SystemClock.elapsedRealtime();
		clearUndo();
		saveScore();
		mAdView.setVisibility(View.INVISIBLE);
		SoundManager.getInstance().victory();
		mVictoryAnimation = new VictoryAnimation(mResources.mScreenWidth, mFullScreenHeight, this);
	}

	/**
	 * Stores the win count and best time in seconds under keys per difficulty, such as "wins.1". A
	 * missing best time reads as Long.MAX_VALUE, so the first win always sets it. For example,
	 * start 1000 ms and finish 95500 ms give 94 s. mHighScore stays true until onDraw passes it
	 * on.
	 */
	public void saveScore()
	{
		mElapsedTime = (mFinishTime - mStartTime) / 1000;
		final long oldHighScore = mSharedPreferences.getLong("highscore." + mDifficulty, Long.MAX_VALUE);
		final int oldWins = mSharedPreferences.getInt("wins." + mDifficulty, 0);
		final SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("wins." + mDifficulty, oldWins + 1);
		if (mElapsedTime < oldHighScore)
		{
			mHighScore = true;
			editor.putLong("highscore." + mDifficulty, mElapsedTime);
		}
		editor.apply();
	}

	public void loseGame()
	{
		mFinished = true;
		mFinishTime = SystemClock.elapsedRealtime();
		clearUndo();
		mAdView.setVisibility(View.INVISIBLE);
		SoundManager.getInstance().defeat();
		mDefeatAnimation = new DefeatAnimation(mResources.mScreenWidth, mFullScreenHeight, this);
		// The game-lost callback runs one second after the defeat animation starts.
		postDelayed(new Runnable()
		{
			@Override public void run()
			{
				if (mOnGameFinishedListener != null)
					mOnGameFinishedListener.onGameLost();
			}
		}, 1000);
	}

	/**
	 * A restored game keeps the start time that was set from preferences. The old timer is
	 * cancelled so only one thread keeps calling postInvalidate each second.
	 */
	private void restartTimer()
	{
		if (!mRestoreGame)
			mStartTime = SystemClock.elapsedRealtime();
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override public void run() { postInvalidate(); }
		}, 1000, 1000);
	}

	@Override protected void onDetachedFromWindow()
	{
		// The clock's timer thread ends with the view.
		super.onDetachedFromWindow();
		if (mTimer != null)
			mTimer.cancel();
	}

	/**
	 * Returns the first pile in list order that contains the point, or null if none does.
	 */
	Pile getTouchPile(float x, float y)
	{
		for (Pile pile : mPiles)
			if (pile.isPointInside(x, y))
				return pile;
		return null;
	}

	/**
	 * Swaps rather than rotates, so the pile that was last takes the touched pile's old place. A
	 * pile that is already last, or null, changes nothing.
	 */
	void movePileToFront(Pile pile)
	{
		for (int i = 0; i < mPiles.size() - 1; ++i)
			if (mPiles.get(i) == pile)
			{
				Collections.swap(mPiles, i, mPiles.size() - 1);
				break;
			}
	}

	@SuppressLint("DefaultLocale") @Override protected void onDraw(Canvas canvas)
	{
		if (mResources == null)
			return;

		// Background
		final int viewWidth = getWidth();
		final float viewHeight = getHeight();
		canvas.drawRect(0, 0, viewWidth, viewHeight, mResources.mBackgroundPaint);
		canvas.drawBitmap(mBackgroundBitmap, 0, mBackgroundBitmapY, null);

		// Text
		if (mStartTime != 0)
		{
			// Once the game is finished, the clock stops at the finish time.
			final long now = mFinished ? mFinishTime : SystemClock.elapsedRealtime();
			final int elapsedSeconds = (int) ((now - mStartTime) / 1000);
			final String text = TimeHelper.formatTime(elapsedSeconds);
			final float x = mResources.mWorkPilePosX[0];
			final float y = mResources.mScreenHeight - mResources.mCardHeight * 21.0f / 30.0f;
			canvas.drawText(text, x, y, mResources.mTimeFont);
		}

		// Normal pile drawing (all except the last drawn pile)
		for (Pile pile : mPiles)
		{
			// The last pile played from or to is skipped here and drawn later, above the others.
			if (mLastDrawPile != null && pile == mLastDrawPile) // Draw on top
				continue;
			pile.draw(canvas, mResources, mDraggingCard);
		}

		// Undo button
		final float dm = mDisplayMetrics.density;
		// Sizes are in dp. At density 3 the undo circle's centre is 204 px from the left and
		// bottom edges, with a radius of 108 px.
		final float centerOffset = 68 * dm;
		canvas.drawCircle(centerOffset, viewHeight - centerOffset, 36 * dm, mResources.mUndoBackground);
		mResources.mUndoIcon.draw(canvas);

		// Menu button
		final float buttonWidth = 100 * dm;
		canvas.drawRect((mResources.mScreenWidth - buttonWidth) / 2, viewHeight - 48 * dm, (mResources.mScreenWidth + buttonWidth) / 2, viewHeight, mResources.mMenuButtonBackground);
		mResources.mMenuButtonIcon.draw(canvas);

		// Tutorial
		if (mTutorialAnimation != null && mLastDrawPile == mDeckPile)
			mTutorialAnimation.draw(canvas);

		// Last drawn pile on top
		if (mLastDrawPile != null)
			mLastDrawPile.draw(canvas, mResources, mDraggingCard);

		if (mTutorialAnimation != null && mLastDrawPile != mDeckPile)
			mTutorialAnimation.draw(canvas);

		if (mDraggingCard != null)
			mDraggingCard.mCard.draw(canvas, mResources);

		if (mVictoryAnimation != null)
		{
			if (mVictoryAnimation.isFinished())
			{
				mVictoryAnimation = null;
				mAdView.setVisibility(View.VISIBLE);
			}
			else
				mVictoryAnimation.draw(canvas, mResources);

			// The win is reported on the first frame at least 10.5 s after the finish that still
			// enters this block.
			if (mOnGameFinishedListener != null && !mVictoryNotified)
				if (SystemClock.elapsedRealtime() - mFinishTime >= 10000 + 500)
				{
					mOnGameFinishedListener.onGameWon(mElapsedTime, mHighScore, mDifficulty);
					mHighScore = false;
					mVictoryNotified = true;
				}
		}

		if (mDefeatAnimation != null)
		{
			if (mDefeatAnimation.isFinished())
			{
				mDefeatAnimation = null;
				mAdView.setVisibility(View.VISIBLE);
			}
			else
				mDefeatAnimation.draw(canvas, mResources);
		}
	}

	public void setAdView(AdView adView)
	{
		mAdView = adView;
	}

	public void setMetrics(DisplayMetrics displayMetrics) { mDisplayMetrics = displayMetrics; }

	/**
	 * An undo is used once: it reverts one move and then disables the button.
	 */
	public void undo()
	{
		if (mUndo != null)
		{
			mUndo.undo();
			clearUndo();
		}
	}

	/**
	 * Callers must have set mResources and mUndoView, because the delayed task uses both.
	 */
	public void clearUndo()
	{
		mUndo = null;
		// Greys out and disables the undo button 100 ms later, unless an Undo made meanwhile has
		// enabled it.
		postDelayed(new Runnable()
		{
			@Override public void run()
			{
				if (mUndo != null)
					return;
				mResources.mUndoIcon.setColorFilter(0xffB0B0B0, PorterDuff.Mode.SRC_ATOP);
				mUndoView.setClickable(false);
			}
		}, 100);
	}

	public void setUndoView(View undoView)
	{
		mUndoView = undoView;
		mUndoView.setClickable(false);
	}

	/**
	 * Difficulty 0 gives six work piles, 1 gives five, and any other value gives four. Before the
	 * first size change the resources are null, and onSizeChanged applies the count again.
	 */
	public void setDifficulty(int difficulty)
	{
		mDifficulty = difficulty;

		// Set workpile count
		int workPileCount;
		if (difficulty == 0) // Easy
			workPileCount = 6;
		else if (difficulty == 1) // Medium
			workPileCount = 5;
		else // Difficult
			workPileCount = 4;
		if (mResources != null)
			mResources.setWorkpileCount(workPileCount);
	}

	/**
	 * Victory means every goal pile is finished. A tutorial never wins.
	 */
	private boolean checkVictory()
	{
		if (mTutorial)
			return false;

		boolean victory = true;
		for (GoalPile goalPile : mGoalPiles)
		{
			if (!goalPile.isFinished())
			{
				victory = false;
				break;
			}
		}
		if (victory)
		{
			winGame();
			return true;
		}
		return false;
	}

	/**
	 * Defeat means the deck cannot draw and no work pile's top card fits any goal pile. Moves
	 * between work piles are not considered.
	 */
	private boolean checkDefeat()
	{
		if (mTutorial)
			return false;

		if (mDeckPile.canDrawCard())
			return false;
		for (WorkPile workPile : mWorkPiles)
			for (GoalPile goalPile : mGoalPiles)
				if (workPile.canDrawCard() && goalPile.canDropCard(workPile.peekCard()))
					return false;
		loseGame();
		return true;
	}

	/**
	 * An empty history marks the game as finished, so the next launch deals a new one. Otherwise
	 * the seed, the moves, the elapsed milliseconds and the deck visibility are saved for a
	 * restore.
	 */
	public void pause()
	{
		if (mTutorial)
			return;
		if (mDefeatAnimation != null)
		{
			mDefeatAnimation.cancel();
			mDefeatAnimation = null;
			SoundManager.getInstance().stop();
		}
		if (mVictoryAnimation != null)
		{
			mVictoryAnimation.cancel();
			mVictoryAnimation = null;
			SoundManager.getInstance().stop();
		}
		mAdView.setVisibility(View.VISIBLE);
		mPauseTime = SystemClock.elapsedRealtime();
		if (mSharedPreferences != null)
		{
			final SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("sound", SoundManager.getInstance().isOn());
			editor.putInt("difficulty", mDifficulty);
			if (mGameHistory.isEmpty())
				editor.putBoolean("finished", true);
			else
			{
				editor.putLong("seed", mSeed);
				editor.putString("game", mGameHistory);
				editor.putLong("elapsed", mPauseTime - mStartTime);
				if (mDeckPile != null)
					editor.putBoolean("deckvisible", mDeckPile.visibleCard());
				editor.putBoolean("finished", mFinished);
			}
			editor.apply();
		}
	}

	/**
	 * Moves the start time forward by the paused span so that the clock leaves the pause out. For
	 * example, start 10000, pause 40000 and resume 55000 give a start of 25000, so the elapsed 30
	 * s is unchanged.
	 */
	public void resume()
	{
		if (mPauseTime != 0 && !mFinished && !mTutorial)
		{
			mStartTime += SystemClock.elapsedRealtime() - mPauseTime;
			mPauseTime = 0;
		}
	}

	/**
	 * This must be called before the first reset, because it sets the restore flags that reset
	 * reads. With "first_exec" set, the game restores seed 0 with no moves. An unfinished saved
	 * game is restored from its seed and moves, with the start time set back by the saved elapsed
	 * time.
	 */
	public void setSharedPreferences(SharedPreferences sharedPreferences)
	{
		mSharedPreferences = sharedPreferences;

		if (mSharedPreferences.getBoolean("sound", true))
			SoundManager.getInstance().soundsOn();
		else
			SoundManager.getInstance().soundsOff();

		mDifficulty = mSharedPreferences.getInt("difficulty", 0);
		if (mDifficulty != 0)
			setDifficulty(mDifficulty);

		if (mSharedPreferences.getBoolean("first_exec", true))
		{
			mRestoreGame = true;
			mSeed = 0;
			mGameHistory = "";
			mStartTime = SystemClock.elapsedRealtime();
		}
		else if (!mSharedPreferences.getBoolean("finished", true))
		{
			mRestoreGame = true;
			mSeed = mSharedPreferences.getLong("seed", 0);
			mGameHistory = mSharedPreferences.getString("game", "");
			final long elapsed = mSharedPreferences.getLong("elapsed", 0);
			mStartTime = SystemClock.elapsedRealtime() - elapsed;
		}
	}

	/**
	 * mRetry is true only while reset runs, so reset keeps the current seed.
	 */
	public void retry()
	{
		mRetry = true;
		reset();
		mRetry = false;
	}

	void setOnUndoListener(OnUndo listener) { mOnUndoListener = listener; }

	/**
	 * Holds one move. Creating it removes the grey filter from the undo icon and makes the button
	 * clickable.
	 */
	class Undo
	{
		Undo(DraggingCard card, Pile pile)
		{
			mTargetPile = pile;
			mDraggingCard = card;
			mResources.mUndoIcon.clearColorFilter();
			mUndoView.setClickable(true);
		}

		private final Pile mTargetPile;
		private final DraggingCard mDraggingCard;

		/**
		 * Takes the top card off the target pile and drops it back onto its source. It then
		 * removes that move's two history characters so a later save matches the board.
		 */
		void undo()
		{
			mTargetPile.drawCard();
			mDraggingCard.mSourcePile.dropCard(mDraggingCard);
			mLastDrawPile = mDraggingCard.mSourcePile;
			if (!mGameHistory.isEmpty())
				mGameHistory = mGameHistory.substring(0, mGameHistory.length() - 2);

			if (mOnUndoListener != null)
				mOnUndoListener.onUndo();
		}
	}

	DrawingResources mResources;
	OnGameFinished mOnGameFinishedListener;
	private OnUndo mOnUndoListener;
	Undo mUndo;
	DeckPile mDeckPile;
	Random mRandom = new Random();
	long mSeed;
	/**
	 * Piles in the order used for hit-testing, dropping and drawing; movePileToFront reorders
	 * them.
	 */
	final List<Pile> mPiles = new ArrayList<>();
	final List<GoalPile> mGoalPiles = new ArrayList<>();
	final List<WorkPile> mWorkPiles = new ArrayList<>();
	boolean mFinished;
	DraggingCard mDraggingCard;
	Pile mLastDrawPile;
	/**
	 * A start time of 0 hides the clock. mPauseTime is 0 when the game is not paused.
	 */
	long mStartTime, mFinishTime, mPauseTime = 0;
	Timer mTimer;
	VictoryAnimation mVictoryAnimation;
	DefeatAnimation mDefeatAnimation;
	int mFullScreenHeight;
	boolean mDisableUndo;
	DisplayMetrics mDisplayMetrics;
	View mUndoView;
	SharedPreferences mSharedPreferences;
	AdView mAdView;
	Bitmap mBackgroundBitmap;
	float mBackgroundBitmapY;
	int mDifficulty = 0;
	/**
	 * Two digits per move, as written by addMoveHistory.
	 */
	String mGameHistory = "";
	boolean mRestoreGame, mRetry;
	private boolean mHighScore = false;
	private long mElapsedTime = 0;
	private boolean mVictoryNotified = false;
	private TutorialAnimation mTutorialAnimation;
	private boolean mTutorial = false;
}
