/*
 * Keeps a pile that takes cards only in an arithmetic run modulo 13: each new card's number must
 * equal the top card's number plus the pile's multiplier, mod 13, and a card numbered 12 closes
 * the pile. Cards rest at mDropY, a third of a card height below the pile's top. The strip above
 * the cards holds a CardIndicator showing the number wanted next. Each drop slides the old
 * indicator down onto the card slot and puts up a new one. drawCard steps back to the card
 * underneath. Because reset leaves mLastDrop null, nothing can be dropped by the player until a
 * first card is placed through dropCard(Card, boolean).
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

public class GoalPile extends Pile {
    private int mMultiplier;
    private float mDropY;
    /**
     * Top card of the pile, or null until the first dropCard.
     */
    private Card mLastDrop;
    /**
     * Card under the top one, kept so drawCard can restore it and draw can show it while the new
     * top card slides in.
     */
    private Card mPreviousDrop;

    /**
     * mNextIndicator shows the wanted number in the top strip; mMovingIndicator is the replaced
     * indicator sliding down, released once it lands.
     */
    private CardIndicator mNextIndicator;
    private CardIndicator mMovingIndicator;

    boolean mHighlightIndicator;

    GoalPile(float x, float y, int multiplier, DrawingResources resources, View view) {
        super(x, y, resources, view);
        mMultiplier = multiplier;
        // The hit area covers the card plus the indicator strip, so isPointInside also accepts
        // drops over the strip; e.g. card height 120 gives mHeight 160 and mDropY = y + 40.
        mHeight = mResources.mCardHeight * 4.0f / 3.0f;
        mDropY = y + mResources.mCardHeight / 3.0f;
        reset();
    }

    @Override
    void reset() {
        mLastDrop = null;
        mNextIndicator = null;
    }

    @Override
    public void draw(Canvas canvas, final DrawingResources resources, DraggingCard dragging) {
        if (mNextIndicator != null) {
            mNextIndicator.draw(canvas, resources);
        }

        if (mMovingIndicator != null) {
            // Once the sliding indicator sits exactly on the card slot it is dropped and no longer
            // drawn.
            if (mMovingIndicator.x == x && mMovingIndicator.y == mDropY) {
                mMovingIndicator = null;
            }
            else {
                mMovingIndicator.draw(canvas, resources);
            }
        }

        // Outlines the card slot when forced by mHighlight, or when a dragged card is legal here
        // and its centre is over the pile.
        if (mHighlight || (dragging != null && canDropCard(dragging) && isCardInside(dragging))) {
            canvas.drawRoundRect(x - resources.mBorderMargin,
                    mDropY - resources.mBorderMargin,
                    x + resources.mCardWidth + resources.mBorderMargin,
                    mDropY + resources.mCardHeight + resources.mBorderMargin,
                    resources.mCardWidth / 10.0f + resources.mBorderMargin,
                    resources.mCardWidth / 10.0f + resources.mBorderMargin,
                    resources.mHighlightBorder);
        }

        if (mLastDrop != null) {
            // The previous card shows only while the new top card is still away from it; once they
            // coincide the top card covers it.
            if (mPreviousDrop != null && (mPreviousDrop.x != mLastDrop.x || mPreviousDrop.y != mLastDrop.y)) {
                mPreviousDrop.draw(canvas, resources);
            }
            mLastDrop.draw(canvas, resources);
        }

        // This outline covers only the indicator strip above the card slot.
        if (mHighlightIndicator) {
            canvas.drawRoundRect(x - resources.mBorderMargin,
                    y - resources.mBorderMargin,
                    x + resources.mCardWidth + resources.mBorderMargin,
                    y + resources.mCardHeight / 3.0f - resources.mBorderMargin,
                    resources.mCardWidth / 10.0f + resources.mBorderMargin,
                    resources.mCardWidth / 10.0f + resources.mBorderMargin,
                    resources.mHighlightBorder);
        }
    }

    @Override
    public void draw(Canvas canvas, DrawingResources resources) {
        this.draw(canvas, resources, null);
    }

    private int nextNumber() {
        // E.g. top 5 with multiplier 3 wants 8; top 11 with multiplier 3 gives 14 % 13 = 1.
        return (mLastDrop.mNumber + mMultiplier) % 13;
    }

    @Override
    boolean canDropCard(DraggingCard card) {
        // mFreeze blocks only player drags; the Card overload below ignores it.
        return !mFreeze && mLastDrop != null && mLastDrop.mNumber != 12 && nextNumber() == card.mCard.mNumber;
    }

    boolean canDropCard(Card card) {
        return mLastDrop != null && mLastDrop.mNumber != 12 && nextNumber() == card.mNumber;
    }

    @Override
    void dropCard(DraggingCard card) {
        // The base call notifies the drop listener before the pile state changes.
        super.dropCard(card);
        SoundManager.getInstance().dropGoal();
        // Passes false so only the goal sound plays, not the generic drop sound as well.
        dropCard(card.mCard, false);
    }

    void dropCard(Card card, boolean sound) {
        if(sound) {
            SoundManager.getInstance().dropCard();
        }

        mPreviousDrop = mLastDrop;
        mLastDrop = card;

        // With an indicator present it slides down and is replaced at once; for the first card the
        // indicator is made only after the card lands.
        if (mNextIndicator != null) {
            mMovingIndicator = mNextIndicator;
            mMovingIndicator.moveTo(x, mDropY);

            if (mLastDrop.mNumber != 12) {
                mNextIndicator = new CardIndicator(nextNumber(), x, y, mView);
            }
        }
        else if(card.mNumber != 12) {
            mLastDrop.setOnAnimationFinishedListener(new OnAnimationFinished() {
                @Override
                public void onAnimationFinished(Movable movable) {
                    mNextIndicator = new CardIndicator(nextNumber(), x, mDropY, mView);
                    mNextIndicator.moveTo(x, y);
                    // The listener removes itself so later moves of this card make no further
                    // indicators.
                    movable.setOnAnimationFinishedListener(null);
                }
            });
        }

        // The move starts after the listener is set; with Movable disabled the listener then runs
        // at once inside this call.
        mLastDrop.moveTo(x, mDropY);
    }

    @Override
    Card drawCard() {
        Card card = mLastDrop;
        mLastDrop = mPreviousDrop;
        mPreviousDrop = null;

        // A fresh indicator rises from the card slot, showing the number that follows the restored
        // top card.
        mNextIndicator = new CardIndicator(nextNumber(), x, mDropY, mView);
        mNextIndicator.moveTo(x, y);

        return card;
    }

    public boolean isFinished() {
        // The pile is complete once a 12 is on top.
        return mLastDrop != null && mLastDrop.mNumber == 12;
    }
}
