/*
 * A column pile that takes cards dragged from a DeckPile and stacks them a third of a scaled card
 * height apart; only the top card can be taken off again. The constructor sizes the column from
 * the available space. repositionCards lays out every card again after each drop, draw or return,
 * and packs the lower cards closer together once they no longer fit. draw paints the pile outline,
 * highlighted while a droppable card hovers over it, then the cards, and optionally a frame around
 * the top card.
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WorkPile extends Pile {

    private final List<Card> mCards = new ArrayList<>();
    /**
     * How many cards fit at full one-third spacing before the pile has to compress them.
     */
    private int mNumCards;
    boolean mHighlightCard;

    WorkPile(float _x, float _y, float height, float scale, DrawingResources r, View v) {
        super(_x, _y, r, v);
        mScale = scale;
        // n cards need n + 2 steps, because the last card extends three steps below its own
        // offset. For example, card height 300, scale 0.5 (step 50 px) and 620 px of space give
        // floor(12.4) - 2 = 10 cards, and mHeight = 150*12/3 = 600, exactly the bottom of the
        // tenth card.
        mNumCards = (int)(Math.floor((height - _y)/(r.mCardHeight * mScale / 3)) - 2);
        mHeight = (r.mCardHeight * mScale) * (mNumCards + 2) / 3;
        mWidth = r.mCardWidth * mScale;
    }

    @Override
    void reset() {
        mCards.clear();
    }

    @Override
    public void draw(Canvas canvas, DrawingResources resources, DraggingCard draggingCard) {

        canvas.save();
        // The clip stops short of the outline's bottom edge, so the bottom corners are cut off. It
        // is restored before the cards are drawn, so the cards are not clipped.
        canvas.clipRect(0, 0, resources.mScreenWidth, y + mHeight - resources.mCardWidth/10 - resources.mBorderMargin);

        // Highlighted when flagged, or while a card that may be dropped here is dragged inside the
        // pile.
        if (mHighlight || (draggingCard != null && canDropCard(draggingCard) && isCardInside(draggingCard))) {
            canvas.drawRoundRect(x - resources.mBorderMargin, y - resources.mBorderMargin,
                    x + resources.mCardWidth*resources.mWorkPilesScale + resources.mBorderMargin,
                    y + mHeight,
                    resources.mCardWidth/10 + resources.mBorderMargin/2,
                    resources.mCardWidth/10 + resources.mBorderMargin/2,
                    resources.mHighlightBorder);
        } else {
            float margin = resources.mBorderMargin / 2;
            canvas.drawRoundRect(x - margin,
                    y - margin,
                    x + resources.mCardWidth*resources.mWorkPilesScale + margin,
                    y + mHeight,
                    resources.mCardWidth / 10,
                    resources.mCardWidth / 10,
                    resources.mWorkpileBorder);
        }

        canvas.restore();

        for (Card card: mCards)
            card.draw(canvas, resources);

        if (mHighlightCard && mCards.size() > 0) {
            Card card = mCards.get(mCards.size() - 1);
            canvas.save();
            canvas.scale(mScale, mScale);

            // After the scale, this translate keeps (card.x, card.y) where it is on screen, since
            // s*(card.x + card.x/s - card.x) = card.x. Unscaled card sizes below then match the
            // scaled card.
            canvas.translate(card.x/mScale - card.x, card.y/mScale - card.y);

            float w = resources.mHighlightBorder.getStrokeWidth();
            // Dividing by mScale keeps the on-screen stroke width unchanged, and the original
            // width is restored afterwards because the paint is shared.
            resources.mHighlightBorder.setStrokeWidth(w / mScale);
            canvas.drawRoundRect(card.x - resources.mBorderMargin,
                    card.y - resources.mBorderMargin,
                    card.x + resources.mCardWidth + resources.mBorderMargin,
                    card.y + resources.mCardHeight + resources.mBorderMargin,
                    resources.mCardWidth / 10 + resources.mBorderMargin, resources.mCardWidth / 10 + resources.mBorderMargin,
                    resources.mHighlightBorder);
            resources.mHighlightBorder.setStrokeWidth(w);

            canvas.restore();
        }

    }

    @Override
    boolean canDropCard(DraggingCard draggingCard) {
        // Only cards coming from a DeckPile are accepted, and none while the pile is frozen.
        return (!mFreeze && (draggingCard.mSourcePile instanceof DeckPile));
    }

    @Override
    void dropCard(DraggingCard draggingCard) {
        super.dropCard(draggingCard);
        SoundManager.getInstance().dropCard();
        mCards.add(draggingCard.mCard);
        // Cards in this pile are drawn at the pile's scale, and drawCard restores scale 1 when a
        // card leaves.
        draggingCard.mCard.scaleTo(mScale);
        repositionCards();
    }

    @Override
    boolean canDrawCard() {
        return !mFreeze && mCards.size() > 0;
    }

    @Override
    Card drawCard() {
        // Returns null when the pile is frozen or empty.
        if (canDrawCard()) {
            SoundManager.getInstance().drawCard();
            Card card = mCards.remove(mCards.size() - 1);
            card.scaleTo(1.0f);
            repositionCards();
            super.drawCard();
            return card;
        }
        else
            return null;
    }

    /**
     * Returns the top card without removing it, or null when the pile is empty.
     */
    Card peekCard() {
        if (mCards.size() > 0)
            return mCards.get(mCards.size() - 1);
        return null;
    }

    @Override
    void returnCard(Card card) {
        // Same bookkeeping as dropCard, but without the DeckPile check.
        SoundManager.getInstance().dropCard();
        mCards.add(card);
        card.scaleTo(mScale);
        repositionCards();
        super.returnCard(card);
    }

    private void repositionCards() {

        // Within capacity, each card sits i thirds of a scaled card height below the top of the
        // pile.
        if (mCards.size() <= mNumCards) {
            for (int i = 0; i < mCards.size(); i++)
                mCards.get(i).moveTo(x, y + i * (mResources.mCardHeight * mScale) / 3);
        }
        else {
            // Too many cards to fit: keep the top card in place and compress the offsets of the ones below it
            float ty = (mNumCards - 1) / 3f;
            float tyy = mNumCards - 1;
            mCards.get(mCards.size() - 1).moveTo(x, y + ty * mResources.mCardHeight * mScale);
            // Trace with mNumCards 4 and 6 cards: offsets are 1 card height for the top card, then
            // 0.667, 0.4, 0.2, 0.067 and 0. tyy steps from 3 down to 1 at the last card, which
            // brings its offset to 0, so the bottom card stays at y and the gaps shrink toward it.
            for (int i = mCards.size() - 2; i >= 0; i--) {
                ty -= ty / tyy;
                tyy -= ((float)mNumCards - 2) / (mCards.size() - 2);
                mCards.get(i).moveTo(x, y + ty * mResources.mCardHeight * mScale);
            }
        }
    }


}
