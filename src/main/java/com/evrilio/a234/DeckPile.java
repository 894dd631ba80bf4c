/*
 * Holds the draw pile: 48 shuffled cards with four fixed cards appended on top, plus one slot for
 * a single card that was put back. Drawing takes the put-back card first, then the last list
 * element. On a normal reset, six card backs jitter around the pile for 600 ms as a shuffle
 * animation. The restore flag suppresses that animation only on the first reset. The tutorial path
 * instead builds a fixed order and starts no animation.
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DeckPile extends Pile {
    private final List<Card> mDeck = new ArrayList<>(48);
    /**
     * True only until the first reset finishes, so a restored game does not replay the shuffle
     * animation.
     */
    private boolean mRestoreGame;

    private final Backcard mBackcard;
    private final List<Backcard> mShuffleCards = new ArrayList<>();
    private Card mVisibleCard;
    private long mShuffleStartTime;
    private final Random mRandom;

    DeckPile(float x, float y, DrawingResources resources, View view, long initialRandomSeed, boolean restoreGame, boolean tutorial) {
        super(x, y, resources, view);
        mRestoreGame = restoreGame;
        // The same seed yields the same first deck order; because draw also takes values from this
        // generator for the animation offsets, later decks also depend on how many offsets were
        // drawn in between.
        mRandom = new Random(initialRandomSeed);

        // This single back stands for the whole face-down stack at the pile position.
        mBackcard = new Backcard(x, y, view);
        for (int i = 0; i < 6; i++) {
            mShuffleCards.add(new Backcard(x, y, view));
        }
        // The tutorial path never sets mShuffleStartTime, so no shuffle animation runs.
        if (tutorial)
            tutorial();
        else
            reset();
    }

    @Override
    void reset() {
        mDeck.clear();
        for (int val = 0; val < 13; val++) {
            for (int suit = 0; suit < 4; suit++) {
                // Skips the four pairs where value equals suit and value is below 4, (0,0) through
                // (3,3), leaving 52 − 4 = 48 cards; those four are appended after the shuffle.
                if (val >= 4 || val != suit) {
                    mDeck.add(new Card(val, suit, x, y, mView));
                }
            }
        }
        for (int i = 0; i < 47; i++) {
            // Forward Fisher–Yates: j is in [0, 48 − i), so position i swaps with a random
            // position from i to 47; the last step, i = 46, chooses between 46 and 47.
            int j = mRandom.nextInt(48 - i);
            Collections.swap(mDeck, i, i + j);
        }
        // Add solution
        mDeck.add(new Card(3, 3, x, y, mView));
        mDeck.add(new Card(2, 2, x, y, mView));
        mDeck.add(new Card(1, 1, x, y, mView));
        // Cards are drawn from the end of the list, so these come out in the order value 0 suit 0,
        // value 1 suit 1, value 2 suit 2, value 3 suit 3, before any shuffled card.
        mDeck.add(new Card(0, 0, x, y, mView));

        // A nonzero start time turns on the animation in draw.
        if (!mRestoreGame) {
            mShuffleStartTime = SystemClock.elapsedRealtime();
        }
        mRestoreGame = false;
    }

    void tutorial() {
        mDeck.clear();
        mDeck.add(new Card(9, 2, x, y, mView));
        mDeck.add(new Card(4, 1, x, y, mView));
        mDeck.add(new Card(10, 2, x, y, mView));
        mDeck.add(new Card(12, 2, x, y, mView));
        mDeck.add(new Card(11, 0, x, y, mView));
        mDeck.add(new Card(5, 3, x, y, mView));
        mDeck.add(new Card(7, 3, x, y, mView));
        mDeck.add(new Card(12, 3, x, y, mView));
        mDeck.add(new Card(2, 3, x, y, mView));
        mDeck.add(new Card(6, 0, x, y, mView));
        mDeck.add(new Card(1, 3, x, y, mView));
        mDeck.add(new Card(4, 2, x, y, mView));
        mDeck.add(new Card(9, 0, x, y, mView));
        mDeck.add(new Card(4, 3, x, y, mView));
        mDeck.add(new Card(0, 1, x, y, mView));
        mDeck.add(new Card(3, 0, x, y, mView));
        mDeck.add(new Card(8, 1, x, y, mView));
        mDeck.add(new Card(7, 2, x, y, mView));
        mDeck.add(new Card(5, 1, x, y, mView));
        mDeck.add(new Card(6, 2, x, y, mView));
        mDeck.add(new Card(10, 1, x, y, mView));
        mDeck.add(new Card(12, 0, x, y, mView));
        mDeck.add(new Card(8, 3, x, y, mView));
        mDeck.add(new Card(0, 3, x, y, mView));
        mDeck.add(new Card(10, 3, x, y, mView));
        mDeck.add(new Card(10, 0, x, y, mView));
        mDeck.add(new Card(12, 1, x, y, mView));
        mDeck.add(new Card(11, 1, x, y, mView));
        mDeck.add(new Card(0, 2, x, y, mView));
        mDeck.add(new Card(6, 1, x, y, mView));
        mDeck.add(new Card(9, 3, x, y, mView));
        mDeck.add(new Card(11, 3, x, y, mView));
        mDeck.add(new Card(3, 2, x, y, mView));
        mDeck.add(new Card(2, 1, x, y, mView));
        mDeck.add(new Card(8, 0, x, y, mView));
        mDeck.add(new Card(7, 0, x, y, mView));
        mDeck.add(new Card(6, 3, x, y, mView));
        mDeck.add(new Card(1, 0, x, y, mView));
        mDeck.add(new Card(9, 1, x, y, mView));
        mDeck.add(new Card(4, 0, x, y, mView));
        mDeck.add(new Card(11, 2, x, y, mView));
        mDeck.add(new Card(8, 2, x, y, mView));
        mDeck.add(new Card(7, 1, x, y, mView));
        mDeck.add(new Card(5, 0, x, y, mView));
        mDeck.add(new Card(5, 2, x, y, mView));
        mDeck.add(new Card(3, 1, x, y, mView));
        mDeck.add(new Card(2, 0, x, y, mView));
        mDeck.add(new Card(1, 2, x, y, mView));
        // Add solution
        mDeck.add(new Card(3, 3, x, y, mView));
        mDeck.add(new Card(2, 2, x, y, mView));
        mDeck.add(new Card(1, 1, x, y, mView));
        mDeck.add(new Card(0, 0, x, y, mView));
    }

    @Override
    boolean isPointInside(float px, float py) {
        // The hit area has no right bound: it starts at two thirds of the screen width and spans
        // the card height plus mMarginY above and below.
        return (px >= mResources.mScreenWidth * 2 / 3 && py >= y - mResources.mMarginY && py <= y + mResources.mCardHeight + mResources.mMarginY);
    }

    @Override
    public void draw(Canvas canvas, DrawingResources resources, DraggingCard draggingCard) {
        // Shuffle cards animation
        if (mShuffleStartTime != 0) {
            // Milliseconds since the shuffle started.
            int time = (int)(SystemClock.elapsedRealtime() - mShuffleStartTime);

            // After 600 ms the animation ends, and every back is sent home so the next shuffle
            // starts from the pile.
            if (time >= 600) {
                mShuffleStartTime = 0;
                for (Backcard backcard : mShuffleCards) {
                    backcard.moveTo(x, y);
                }
            }
            else {
                for (Backcard backcard : mShuffleCards) {
                    // An idle back alternates between home and a random spot up to a third of the
                    // card width left or right and a twentieth of the height up or down; for a
                    // 150-pixel card that is ±50 pixels.
                    if (!backcard.isMoving()) {
                        if (backcard.x == x && backcard.y == y) {
                            backcard.moveTo(x + (mRandom.nextFloat() - 0.5f) * resources.mCardWidth / 1.5f, y + (mRandom.nextFloat() - 0.5f) * resources.mCardHeight / 10);
                        }
                        else {
                            backcard.moveTo(x, y);
                        }
                    }
                }
            }

            for (Backcard backcard : mShuffleCards) {
                backcard.draw(canvas, resources);
            }
        }

        // Deck
        if (mDeck.size() > 0) {
            // The back is hidden only when the put-back card sits exactly on it; while that card
            // is still moving home, the back shows through.
            if (mVisibleCard == null || mVisibleCard.x != mBackcard.x || mVisibleCard.y != mBackcard.y) {
                mBackcard.draw(canvas, resources);
            }
        }
        // Visible Card
        if (mVisibleCard != null) {
            mVisibleCard.draw(canvas, resources);
        }

        // Pile border highlight
        if (mHighlight) {
            canvas.drawRoundRect(x - resources.mBorderMargin, y - resources.mBorderMargin, x + resources.mCardWidth + resources.mBorderMargin, y + resources.mCardHeight + resources.mBorderMargin, resources.mCardWidth / 10 + resources.mBorderMargin, resources.mCardWidth / 10 + resources.mBorderMargin, resources.mHighlightBorder);
        }
    }

    @Override
    boolean canDrawCard() {
        // A put-back card can be taken even when the pile is frozen or the deck is empty; the deck
        // itself needs both conditions.
        return mVisibleCard != null || (!mFreeze && mDeck.size() > 0);
    }

    @Override
    Card drawCard() {
        super.drawCard();
        // The put-back card is handed out before the deck, so a card that was put back is picked
        // up again first.
        if (mVisibleCard != null) {
            // Return visible card
            SoundManager.getInstance().drawCard();
            Card card = mVisibleCard;
            mVisibleCard = null;
            return card;
        }
        if (mDeck.size() > 0) {
            SoundManager.getInstance().drawCard();
            // The last element is the top of the deck.
            return mDeck.remove(mDeck.size() - 1);
        }
        // Null when both the slot and the deck are empty.
        return null;
    }

    @Override
    void dropCard(DraggingCard draggingCard) {
        returnCard(draggingCard.mCard);
    }

    @Override
    void returnCard(Card card) {
        // The slot holds one card; a card returned while it is occupied is not stored here.
        if (mVisibleCard == null) {
            SoundManager.getInstance().dropCard();
            mVisibleCard = card;
            // The card travels from wherever it was dropped back to the pile position.
            mVisibleCard.moveTo(x, y);
        }
    }

    /**
     * Tells whether a put-back card is waiting on top of the deck.
     */
    boolean visibleCard() {
        return mVisibleCard != null;
    }
}
