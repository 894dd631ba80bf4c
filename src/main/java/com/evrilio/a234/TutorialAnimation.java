/*
 * Runs a scripted, timed tutorial over a GameView. init() fills an ordered list of Step objects,
 * and update() walks that list, running steps one after another and pausing through the Handler
 * whenever a step has a start delay. Some steps draw overlays (text bands, a dashed guide path, a
 * ring) by adding themselves to mDrawables, which draw(Canvas) paints; others toggle highlight or
 * freeze flags on piles. Steps that wait for the player install draw, drop or undo listeners that
 * rewrite mStep and restart update() via delay(0), while JumpStep moves mStep back to repeat blink
 * loops or keeps it in place to idle. cancel() ends the tutorial: it restores pile flags and undo,
 * removes pending callbacks and drops the view and resource references.
 */
package com.evrilio.a234;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class TutorialAnimation {
	/**
	 * The ordered script, built once by init(); mStep is the only cursor into it.
	 */
	private final List<Step> mSteps = new ArrayList<>();
	/**
	 * Index of the step update() runs next. JumpStep, FindCardStep and the draw, drop and undo
	 * listeners overwrite it, and the step arithmetic assumes update() adds one after each run().
	 */
	private int mStep = 0;
	/**
	 * True while the current step's start delay has already been waited out, so the next update()
	 * runs that step instead of scheduling the delay again.
	 */
	private boolean mDelayed = false;
	private final Handler mHandler = new Handler();
	/**
	 * Steps currently painted by draw(Canvas), in painting order; the default Step.run() appends,
	 * PathStep inserts at the front, and ClearStep empties the list after fading.
	 */
	private final List<Step> mDrawables = new ArrayList<>();
	private DrawingResources mResources;
	/**
	 * Scratch rectangle reused by RightTextStep to measure text width; mPath is likewise reused by
	 * each PathStep draw.
	 */
	private Rect mBounds = new Rect();
	private Path mPath = new Path();
	private Update mUpdate = new Update();
	/**
	 * Single looping dash animation of the guide path; every place that cancels it also sets it to
	 * null, which the null checks rely on.
	 */
	private ValueAnimator mAnimator;
	/**
	 * Pile stored by FindCardStep; steps built without an explicit pile fall back to it.
	 */
	private WorkPile mSelectedPile;
	private ImageView mTutorialView;
	private GameView mGameView;

	/**
	 * Runs init() then update() synchronously; the first step has a 1000 ms start, so update()
	 * only schedules it and returns.
	 */
	TutorialAnimation(GameView gameView, ImageView tutorialView) {
		mGameView = gameView;
		mTutorialView = tutorialView;
		mResources = mGameView.mResources;
		init();
		update();
	}

	// be sure to nullify the field references
	void cancel() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Clears every freeze and highlight flag a step may have set, because the delayed
		// highlight resets are removed below and would otherwise never run.
		for (Pile p : mGameView.mPiles) {
			p.mFreeze = false;
			p.mHighlight = false;
			if (p instanceof WorkPile)
				((WorkPile) p).mHighlightCard = false;
			if (p instanceof GoalPile)
				((GoalPile) p).mHighlightIndicator = false;
		}
		mGameView.mDisableUndo = false;
		mGameView.setOnUndoListener(null);
		mTutorialView.setVisibility(View.GONE);
		// Drops the pending update plus all delayed highlight resets and drawable removals;
		// animator callbacks still running check mGameView for null instead.
		mHandler.removeCallbacksAndMessages(null);
		mGameView = null;
		mResources = null;
		mTutorialView = null;
	}

	void draw(Canvas canvas) {
		for (int i=0; i<mDrawables.size(); i++)
			mDrawables.get(i).draw(canvas);
	}

	/**
	 * Freezes every pile and disables undo, so the player can act only where a step unfreezes a
	 * pile. The text steps read mResources, so this must run after that field is set.
	 */
	private void init() {
		for (Pile p : mGameView.mPiles)
			p.mFreeze = true;
		mGameView.mDisableUndo = true;
		mSteps.add(new TitleStep(1000));
		mSteps.add(new TextStep(1500,
				mResources.mCardHeight * 15f / 6f, "Objetivo do jogo:", "Subir as 4 pilhas acima até o K"));
		mSteps.add(new BlinkPileStep(2000, 3000, mGameView.mGoalPiles.get(0)));
		mSteps.add(new BlinkPileStep(100, 3000, mGameView.mGoalPiles.get(1)));
		mSteps.add(new BlinkPileStep(100, 3000, mGameView.mGoalPiles.get(2)));
		mSteps.add(new BlinkPileStep(100, 3000, mGameView.mGoalPiles.get(3)));
		mSteps.add(new TextStep(4000,
				mResources.mCardHeight * 10f / 3f, "A primeira pilha sobe de 1 em 1,", "na seguinte ordem:", "A 2 3 4 5 6 7 8 9 10 J Q K"));
		mSteps.add(new BlinkPileStep(1000, 4000, mGameView.mGoalPiles.get(0)));
		mSteps.add(new RightTextStep(4000,
				mResources.mScreenHeight - mResources.mCardHeight, "Compre uma carta"));
		// Recurring pattern: DrawCardStep(0, 4) arms a draw listener whose target is four steps
		// ahead. The two deck blinks pulse 1700 ms and then 300 ms later, 150 ms each, and
		// JumpStep(0, -2) returns to the first blink, so the deck pulses about every 2000 ms until
		// a card is drawn.
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 15f / 6f, "Esta é a próxima carta da 1ª pilha", "Não precisa ser do mesmo naipe", "Coloque a carta na 1ª pilha"));
		// DropCardStep(0, 3) targets the step after JumpStep(5000, 0); until the card lands,
		// PathStep shows the guide and that jump idles in place.
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(0)));
		mSteps.add(new PathStep(1000, mGameView.mGoalPiles.get(0)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 15f / 6f, "Muito bem!", "Agora compre outra carta e veja", "se ela pode ser subida"));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(0)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(0)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 15f / 6f, "Note que o indicador acima mostra", "a próxima carta que pode ser subida"));
		// Three indicator pulses: on for 200 ms after 1000 ms, again 400 ms after that, then held
		// for 3000 ms.
		mSteps.add(new BlinkIndicatorStep(1000, 200, mGameView.mGoalPiles.get(0)));
		mSteps.add(new BlinkIndicatorStep(400, 200, mGameView.mGoalPiles.get(0)));
		mSteps.add(new BlinkIndicatorStep(400, 3000, mGameView.mGoalPiles.get(0)));
		mSteps.add(new TextStep(3000,
				mResources.mCardHeight * 10f / 3f, "A segunda pilha sobe de 2 em 2,", "na seguinte ordem:", "2 4 6 8 10 Q A 3 5 7 9 J K", "Compre duas cartas e coloque-as", "na segunda pilha"));
		// Increment 6 skips the goal blink, a 4000 ms pause (JumpStep with count 1 only waits) and
		// the three-step deck loop, landing on the DropCardStep.
		mSteps.add(new DrawCardStep(0, 6, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(500, 6000, mGameView.mGoalPiles.get(1)));
		mSteps.add(new JumpStep(4000, 1));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(1)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(1)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(1)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(1)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 15f / 6f, "OK, certo! Como você já imaginou,", "a terceira pilha sobe de 3 em 3:", "3 6 9 Q 2 5 8 J A 4 7 10 K",
				"E a quarta pilha de 4 em 4:", "4 8 Q 3 7 J 2 6 10 A 5 9 K", "Suba algumas cartas nessas pilhas"));
		mSteps.add(new DrawCardStep(0, 6, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(500, 4000, new Pile[]{mGameView.mGoalPiles.get(2), mGameView.mGoalPiles.get(3)}));
		mSteps.add(new JumpStep(5000, 1));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(2)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(2)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(3)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(3)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(2)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(2)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 3, mGameView.mGoalPiles.get(3)));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(3)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 15f / 6f, "Perfeito!"));
		mSteps.add(new JumpStep(1500, 1));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 25f / 6f, "Você também pode colocar as cartas", "nas pilhas de baixo, em qualquer",
				"ordem e independente dos naipes.", "Coloque algumas cartas nessas pilhas"));
		mSteps.add(new DrawCardStep(0, 6, mGameView.mDeckPile));
		// Shared array of all work piles; DropCardStep(0, 2) waits for a drop on any of them and
		// then refreezes them all.
		final Pile[] piles = mGameView.mWorkPiles.toArray(new Pile[0]);

		mSteps.add(new BlinkPileStep(1000, 4000, piles));
		mSteps.add(new JumpStep(3000, 1));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 2, piles));
		mSteps.add(new JumpStep(5000, 0));
		for (int i = 0; i < 4; i++) {
			mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
			mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
			mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
			mSteps.add(new JumpStep(0, -2));
			mSteps.add(new DropCardStep(0, 2, piles));
			mSteps.add(new JumpStep(5000, 0));
		}
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 25f / 6f, "Somente a última carta de cada pilha", "pode ser removida, e ela não pode ir",
				"para outra pilha de baixo.", "Tente mover o 8 para outra pilha"));
		// Stores the first work pile whose top card matches. The later steps built without a pile
		// act on that stored pile. With no such pile, they are skipped, up to the ClearStep(0).
		mSteps.add(new FindCardStep(0, 7, 11));
		mSteps.add(new DrawCardStep(0, 4));
		mSteps.add(new BlinkWorkPileCardStep(1700, 150));
		mSteps.add(new BlinkWorkPileCardStep(300, 150));
		mSteps.add(new JumpStep(0, -2));
		// A drop on the stored pile goes back four steps to the DrawCardStep for another try. A
		// drop on the second goal pile, armed just after, jumps five steps ahead to the
		// ClearStep(0).
		mSteps.add(new DropCardStep(0, -4));
		mSteps.add(new DropCardStep(0, 5, mGameView.mGoalPiles.get(1)));
		mSteps.add(new ClearStep(1000));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 25f / 6f, "O 8 só pode ser movido para a", "segunda pilha de cima"));
		mSteps.add(new PathStep(2000, mGameView.mGoalPiles.get(1)));
		mSteps.add(new JumpStep(5000, 0));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 23f / 6f, "A estratégia deste jogo é tentar", "montar as pilhas de baixo na ordem",
				"em que as cartas serão subidas.", "Compre outra carta e coloque em", "alguma pilha"));
		// Re-enables undo and, whenever the player undoes, jumps fourteen steps ahead to
		// UnfreezeStep(0, true), skipping whatever remains of the drop and undo prompts.
		mSteps.add(new UndoStep(0, 14));
		mSteps.add(new DrawCardStep(0, 4, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(1700, 150, mGameView.mDeckPile));
		mSteps.add(new BlinkPileStep(300, 150, mGameView.mDeckPile));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new DropCardStep(0, 2, piles));
		mSteps.add(new JumpStep(5000, 0));
		// Unfreezes every pile except the deck, so the board stays playable while the undo prompt
		// runs.
		mSteps.add(new UnfreezeStep(0, false));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 25f / 6f, "Se você colocar uma carta numa pilha", "errada por engano, pode desfazer",
				"o movimento clicando no botão abaixo.", "Experimente"));
		// The first ring stays for 2000 ms; after that, the 1700/300 ms pair and JumpStep(0, -2)
		// repeat until the undo listener moves on.
		mSteps.add(new BlinkUndoStep(0, 2000));
		mSteps.add(new BlinkUndoStep(1700, 150));
		mSteps.add(new BlinkUndoStep(300, 150));
		mSteps.add(new JumpStep(0, -2));
		mSteps.add(new UnfreezeStep(0, true));
		mSteps.add(new ClearStep(0));
		mSteps.add(new TextStep(600,
				mResources.mCardHeight * 25f / 6f, "Muito bem! Isso é tudo.", "Boa sorte nos seus jogos.",
				"Clique no menu abaixo e escolha", "\"Novo Jogo\" para iniciar"));
	}

	/**
	 * A single shared Runnable, so delay() can remove a pending update before posting another and
	 * at most one is ever queued.
	 */
	class Update implements Runnable {
		@Override
		public void run() {
			update();
		}
	}

	/**
	 * Removing first matters when a listener calls delay(0) while a blink loop's delayed update is
	 * still queued; otherwise that older update would also fire and run steps out of turn.
	 * delay(0) leaves mDelayed false, so the step at mStep still waits its own start.
	 */
	private void delay(int delay) {
		mHandler.removeCallbacks(mUpdate);
		if (delay > 0) {
			mHandler.postDelayed(mUpdate, delay);
			mDelayed = true;
		} else {
			mDelayed = false;
			mHandler.post(mUpdate);
		}
	}

	/**
	 * Runs steps back to back until one has a nonzero start not yet waited, then schedules itself
	 * and returns. A waiting step such as DrawCardStep only arms a listener, so the loop continues
	 * past it into the blink loop.
	 */
	private void update() {
		while (mStep < mSteps.size()) {
			Step step = mSteps.get(mStep);
			if (!mDelayed && step.mStart != 0) {
				delay(step.mStart);
				return;
			}
			mDelayed = false;
			step.run();
			mStep++;
		}
	}

	/**
	 * mStart is the wait in ms, counted from when the previous step ran; mDuration is how long a
	 * drawn step stays, with 0 meaning until a ClearStep. mAlpha, 0 to 255, is written by the fade
	 * animators and read by draw().
	 */
	abstract class Step {
		final int mStart, mDuration;
		int mAlpha;

		Step(int start) {
			mStart = start;
			mDuration = 0;
		}

		Step(int start, int duration) {
			mStart = start;
			mDuration = duration;
		}

		/**
		 * Default for overlay steps: join mDrawables, fade in, and leave after mDuration when it
		 * is nonzero.
		 */
		void run() {
			mDrawables.add(this);
			fadeIn();
			if (mDuration != 0) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDrawables.remove(Step.this);
					}
				}, mDuration);
			}
		}

		void fadeIn() {
			// Animates 0 to 255*255 over 500 ms and takes the square root, so alpha rises quickly
			// at first: an animated value of 32512 gives alpha 180.
			ValueAnimator va = ValueAnimator.ofInt(0, 255 * 255);
			va.setDuration(500);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					if (mGameView != null) {
						mAlpha = (int) Math.sqrt((Integer) animation.getAnimatedValue());
						mGameView.invalidate();
					}
				}
			});
			va.start();
		}

		void fadeOut() {
			ValueAnimator va = ValueAnimator.ofInt(0, 255 * 255);
			va.setDuration(500);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					if (mGameView != null) {
						// Mirror of fadeIn: the same 32512 gives 255 - 180 = 75.
						mAlpha = 255 - (int) Math.sqrt((Integer) animation.getAnimatedValue());
						mGameView.invalidate();
					}
				}
			});
			va.start();
		}

		/**
		 * Draws nothing by default, for steps that act only through run().
		 */
		void draw(Canvas canvas) {
		}
	} // Step

	/**
	 * Waits for the player to draw from a pile, which is unfrozen only for this. The listener
	 * refreezes the pile and, when mIncStep is nonzero, jumps to mIncStep steps after this one.
	 */
	class DrawCardStep extends Step {
		Pile mPile;
		int mIncStep, mTargetStep;

		DrawCardStep(int start, int incStep) {
			super(start);
			mIncStep = incStep;
		}

		DrawCardStep(int start, int incStep, Pile pile) {
			this(start, incStep);
			mPile = pile;
		}

		void run() {
			// Resolved once, on the first run. With neither an explicit pile nor a stored pile,
			// the step does nothing and update() continues.
			if (mPile == null)
				mPile = mSelectedPile;
			if (mPile == null)
				return;
			mPile.mFreeze = false;
			// The target is computed at run time from the current index, since the constructor
			// does not know its position.
			if (mIncStep != 0)
				mTargetStep = mStep + mIncStep;
			mPile.setOnDrawCardListener(new OnDrawCard() {
				@Override
				public void onCardDrawn() {
					mPile.setOnDrawCardListener(null);
					mPile.mFreeze = true;
					if (mIncStep != 0) {
						mStep = mTargetStep;
						delay(0);
					}
				}
			});
		}
	} // DrawCardStep

	/**
	 * mFreeze here means unfreeze the piles on run. It is true for explicit piles and false for
	 * the stored-pile form, whose pile is left as it is. Either way, the listener refreezes every
	 * pile in mPiles.
	 */
	class DropCardStep extends Step {
		Pile[] mPiles;
		int mIncStep, mTargetStep;
		boolean mFreeze;

		DropCardStep(int start, int incStep) {
			super(start);
			mIncStep = incStep;
			mFreeze = false;
		}

		DropCardStep(int start, int incStep, Pile pile) {
			this(start, incStep, new Pile[]{pile});
		}

		DropCardStep(int start, int incStep, Pile[] piles) {
			super(start);
			mIncStep = incStep;
			mPiles = piles;
			mFreeze = true;
		}

		@Override
		void run() {
			if (mPiles == null)
				mPiles = new Pile[]{mSelectedPile};
			if (mIncStep != 0)
				mTargetStep = mStep + mIncStep;
			for (Pile p : mPiles) {
				if (mFreeze)
					p.mFreeze = false;
				p.setOnDropCardListener(new OnDropCard() {
					@Override
					public void onCardDropped() {
						// On drop, the guide animation stops and every PathStep leaves mDrawables;
						// c-- keeps the index on the element that shifted into the removed slot.
						if (mAnimator != null) {
							mAnimator.cancel();
							mAnimator = null;
						}
						for (int c = 0; c < mDrawables.size(); c++)
							if (mDrawables.get(c) instanceof PathStep) {
								mDrawables.remove(c--);
							}
						for (Pile pile : mPiles) {
							pile.setOnDropCardListener(null);
							pile.mFreeze = true;
						}
						if (mIncStep != 0)
							mStep = mTargetStep;
						// Runs even without a jump, restarting update() so any start delay at the
						// new index is scheduled afresh.
						delay(0);
					}
				});
			}
		}

	} // DropCardStep

	/**
	 * Draws a dashed curve from the deck or the dragged card to mTargetPile, with a phase animator
	 * that makes the dashes crawl.
	 */
	class PathStep extends Step {
		Pile mTargetPile;

		PathStep(int start, Pile targetPile) {
			super(start);
			mTargetPile = targetPile;
		}

		void run() {
			// Inserted at the front so it is painted under text bands added later.
			mDrawables.add(0, this);
			fadeIn();
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			final float density = mGameView.mDisplayMetrics.density;
			// The phase covers one dash period, 10 + 20 = 30 dp, in 2000 ms with a linear
			// interpolator, so each repeat continues seamlessly.
			mAnimator = ValueAnimator.ofFloat(0, 30 * density);
			mAnimator.setDuration(2000);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.setInterpolator(new LinearInterpolator());
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					if (mGameView == null || mResources == null)
						return;
					float val = (float) animation.getAnimatedValue();
					DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10 * density, 20 * density}, val);
					mResources.mTutorialPathPaint.setPathEffect(dashPathEffect);
					mGameView.invalidate();
				}
			});
			mAnimator.start();
		}

		void draw(Canvas canvas) {
			final float x1, y1;
			// The start point is a third of the way down the deck's card when the deck shows one,
			// otherwise on the dragged card; with neither, nothing is drawn.
			if (mGameView.mDeckPile.visibleCard()) {
				x1 = mGameView.mDeckPile.x + mResources.mCardWidth / 2f;
				y1 = mGameView.mDeckPile.y + mResources.mCardHeight * 1f / 3f;
			} else if (mGameView.mDraggingCard != null) {
				x1 = mGameView.mDraggingCard.mCard.x + mResources.mCardWidth / 2f;
				y1 = mGameView.mDraggingCard.mCard.y + mResources.mCardHeight * 1f / 3f;
			} else
				return;
			final float x2 = mTargetPile.x + mResources.mCardWidth / 2f;
			final float y2 = mTargetPile.y + mResources.mCardHeight;
			mPath.reset();
			mPath.moveTo(x2, y2);
			// The curve leaves the target pile's bottom centre heading straight down. The first
			// control point keeps x2 at half height; the second sits at mid x and five sixths of
			// the way to y1. With y2 = 600 and y1 = 1200, they lie at y 900 and 1100.
			mPath.cubicTo(x2, (y2 + y1) / 2, (x2 + x1) / 2, (y2 + 5 * y1) / 6, x1, y1);
			mResources.mTutorialPathPaint.setAlpha(mAlpha);
			canvas.drawPath(mPath, mResources.mTutorialPathPaint);
		}
	} // PathStep

	/**
	 * Left-aligned lines on a translucent band; the first baseline is y and each later line is
	 * lineHeight lower. The field initializers read mResources, so instances can only be created
	 * after that field is set.
	 */
	class TextStep extends Step {
		String[] mText;
		final float x = mResources.mTutorialFontMargin;
		final float y;
		final float ascent = mResources.mTutorialFont.ascent();
		final float descent = mResources.mTutorialFont.descent();
		final float lineHeight = descent - ascent + mResources.mTutorialFontMargin / 2f;

		TextStep(int start, float y, String... text) {
			super(start);
			this.y = y;
			mText = text;
		}

		@Override
		void draw(Canvas canvas) {
			// Caps the band at 220 of 255: the integer chain gives 220 at mAlpha 255 and 155 at
			// mAlpha 180.
			mResources.mFadePaint.setAlpha(255 * mAlpha * 220 / 255 / 255);
			// The band runs from one margin above the first line's ascent to one margin below the
			// last line's descent, since n*lineHeight + ascent + margin/2 equals the last baseline
			// plus descent plus margin.
			canvas.drawRect(0, y + ascent - mResources.mTutorialFontMargin,
					mResources.mScreenWidth, y + lineHeight * mText.length + ascent + mResources.mTutorialFontMargin / 2f, mResources.mFadePaint);
			mResources.mTutorialFont.setAlpha(mAlpha);
			float ty = y;
			for (String text : mText) {
				canvas.drawText(text, x, ty, mResources.mTutorialFont);
				ty += lineHeight;
			}
		}
	}

	class RightTextStep extends Step {
		String mText;
		final float x, y, ascent, descent, margin;

		RightTextStep(int start, float y, String text) {
			super(start);
			margin = mResources.mTutorialFontMargin;
			ascent = mResources.mTutorialFont.ascent();
			descent = mResources.mTutorialFont.descent();
			this.y = y;
			mText = text;
			// compute its width
			mResources.mTutorialFont.getTextBounds(text, 0, text.length(), mBounds);
			// Right-aligns the single line so its measured right edge sits one margin from the
			// screen edge.
			x = mResources.mScreenWidth - mBounds.width() - margin;
		}

		@Override
		void draw(Canvas canvas) {
			mResources.mFadePaint.setAlpha(255 * mAlpha * 220 / 255 / 255);
			canvas.drawRect(0, y + ascent - margin, mResources.mScreenWidth, y + descent + margin, mResources.mFadePaint);
			mResources.mTutorialFont.setAlpha(mAlpha);
			canvas.drawText(mText, x, y, mResources.mTutorialFont);
		}
	} // RightTextStep

	/**
	 * Highlights piles for mDuration ms through a delayed reset. It never joins mDrawables, so
	 * ClearStep does not touch it; with no piles given, it uses the stored pile.
	 */
	class BlinkPileStep extends Step {
		Pile[] mPiles;

		BlinkPileStep(int start, int duration, Pile pile) {
			this(start, duration, new Pile[]{pile});
		}

		BlinkPileStep(int start, int duration, Pile[] piles) {
			super(start, duration);
			mPiles = piles;
		}

		@Override
		void run() {
			if (mPiles == null)
				mPiles = new Pile[]{mSelectedPile};
			for (Pile pile : mPiles)
				pile.mHighlight = true;
			mGameView.invalidate();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					for (Pile pile : mPiles)
						pile.mHighlight = false;
					if (mGameView != null)
						mGameView.invalidate();
				}
			}, mDuration);
		}
	} // BlinkPileStep

	/**
	 * Same delayed-reset pattern, applied to a goal pile's indicator flag.
	 */
	class BlinkIndicatorStep extends Step {
		final GoalPile mPile;

		BlinkIndicatorStep(int start, int duration, GoalPile pile) {
			super(start, duration);
			mPile = pile;
		}

		@Override
		void run() {
			mPile.mHighlightIndicator = true;
			mGameView.invalidate();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mPile.mHighlightIndicator = false;
					if (mGameView != null)
						mGameView.invalidate();
				}
			}, mDuration);
		}
	} // BlinkIndicatorStep

	/**
	 * Same pattern on the top card of mSelectedPile; FindCardStep skips these steps when it stores
	 * no pile.
	 */
	class BlinkWorkPileCardStep extends Step {
		BlinkWorkPileCardStep(int start, int duration) {
			super(start, duration);
		}

		@Override
		void run() {
			mSelectedPile.mHighlightCard = true;
			mGameView.invalidate();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mSelectedPile.mHighlightCard = false;
					if (mGameView != null)
						mGameView.invalidate();
				}
			}, mDuration);
		}
	}

	/**
	 * Fades out every drawn step, then, once the 500 ms fade ends, empties mDrawables and stops
	 * the guide animator.
	 */
	class ClearStep extends Step {
		ClearStep(int start) {
			super(start);
		}

		@Override
		void run() {
			for (Step step : mDrawables)
				step.fadeOut();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mDrawables.clear();
					if (mAnimator != null) {
						mAnimator.cancel();
						mAnimator = null;
					}
				}
			}, 500);
		}
	}

	class FindCardStep extends Step {
		final int mNumber, mIncStep;

		FindCardStep(int start, int number, int incStep) {
			super(start);
			mNumber = number;
			mIncStep = incStep;
		}

		@Override
		void run() {
			// Takes the first matching work pile in list order; if none matches, any previously
			// stored pile is kept.
			for (WorkPile pile : mGameView.mWorkPiles) {
				Card card = pile.peekCard();
				if (card != null && card.mNumber == mNumber) {
					mSelectedPile = pile;
					break;
				}
			}
			// As in JumpStep, one is subtracted because update() adds one after run().
			if (mSelectedPile == null)
				mStep += mIncStep - 1;
		}
	}

	/**
	 * Shows the tutorial image view and springs its alpha from 0 to 1; the low stiffness of 20
	 * makes the fade slow.
	 */
	class TitleStep extends Step {
		TitleStep(int start) {
			super(start);
		}

		@Override
		void run() {
			mTutorialView.setVisibility(View.VISIBLE);
			mTutorialView.setAlpha(0f);
			SpringAnimation anim = new SpringAnimation(mTutorialView, SpringAnimation.ALPHA);
			anim.setSpring(new SpringForce(1f).setStiffness(20f));
			anim.start();
		}
	} // TitleStep

	/**
	 * After update() adds one, the net move is count steps from this one: -2 returns two steps
	 * back, 1 simply continues so the step acts as a pause, and 0 repeats itself, idling every
	 * mStart ms until a listener moves mStep.
	 */
	class JumpStep extends Step {
		final int mCount;

		JumpStep(int start, int count) {
			super(start);
			mCount = count - 1;
		}

		@Override
		void run() {
			mStep += mCount;
		}
	} // JumpStep

	/**
	 * Enables undo and, on the first undo, jumps mIncStep steps ahead of this one; the listener
	 * removes itself.
	 */
	class UndoStep extends Step {
		int mIncStep, mTargetStep;

		UndoStep(int start, int incStep) {
			super(start);
			mIncStep = incStep;
		}

		@Override
		void run() {
			mGameView.mDisableUndo = false;
			mTargetStep = mStep + mIncStep;
			mGameView.setOnUndoListener(new OnUndo() {
				@Override
				public void onUndo() {
					if (mGameView != null)
						mGameView.setOnUndoListener(null);
					mStep = mTargetStep;
					delay(0);
				}
			});
		}
	}

	/**
	 * mUnfreezeDeck decides whether the deck pile is freed as well.
	 */
	class UnfreezeStep extends Step {
		final boolean mUnfreezeDeck;

		UnfreezeStep(int start, boolean unfreezeDeck) {
			super(start);
			mUnfreezeDeck = unfreezeDeck;
		}

		@Override
		void run() {
			for (Pile p : mGameView.mPiles) {
				if (mUnfreezeDeck || p != mGameView.mDeckPile)
					p.mFreeze = false;
			}
		}
	}
	
	/**
	 * Uses the default run, so the ring shows for mDuration ms. It is drawn at fixed dp offsets
	 * from the bottom-left corner: 68 dp across and 18 dp up, with a 36 dp radius.
	 */
	class BlinkUndoStep extends Step {
			
		BlinkUndoStep(int start, int duration) {
			super(start, duration);
		}

		@Override
		void draw(Canvas canvas) {
			final float density = mGameView.mDisplayMetrics.density;
			canvas.drawCircle(68 * density, mResources.mScreenHeight - density * 18f,
					density * 36f, mResources.mHighlightBorder);
		}
	} // BlinkUndoStep
	
}
