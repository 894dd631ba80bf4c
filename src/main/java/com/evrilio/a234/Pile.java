/*
 * Base for card piles placed at a fixed point, with a hit box, drop and draw rules and two
 * listeners. The defaults refuse both drops and draws. Subclasses override canDropCard and
 * canDrawCard, and call the base dropCard, drawCard or returnCard so the listeners fire. The hit
 * box starts at one card's size and subclasses may enlarge it.
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

public abstract class Pile extends DrawableItem {
    final DrawingResources mResources;
    final View mView;

    float mWidth;
    float mHeight;

    private OnDrawCard mOnDrawCardListener;
    private OnDropCard mOnDropCardListener;

    /**
     * mHighlight forces the highlight outline; mFreeze lets subclasses refuse player drags.
     */
    boolean mHighlight;
    boolean mFreeze;

    Pile(float x, float y, DrawingResources resources, View view) {
        super(x, y);
        mResources = resources;
        mView = view;
        mWidth = mResources.mCardWidth;
        mHeight = mResources.mCardHeight;
    }

    abstract void reset();

    @Override
    public void draw(Canvas canvas, DrawingResources resources) {
        this.draw(canvas, resources, null);
    }

    abstract void draw(Canvas canvas, DrawingResources resources, DraggingCard dragging);

    /**
     * Edges count as inside; e.g. a card 80 by 120 at (10, 20) accepts the point (90, 140).
     */
    boolean isPointInside(float px, float py) {
        return px >= x && px <= x + mWidth
                && py >= y && py <= y + mHeight;
    }

    /**
     * A dragged card is over the pile when its centre point is.
     */
    boolean isCardInside(DraggingCard dragging) {
        return isPointInside(dragging.mCard.x + mResources.mCardWidth / 2.0f,
                dragging.mCard.y + mResources.mCardHeight / 2.0f);
    }

    boolean canDropCard(DraggingCard card) {
        return false;
    }

    void dropCard(DraggingCard card) {
        if(mOnDropCardListener != null) {
            mOnDropCardListener.onCardDropped();
        }
    }

    boolean canDrawCard() {
        return false;
    }

    Card drawCard() {
        if(mOnDrawCardListener != null) {
            mOnDrawCardListener.onCardDrawn();
        }

        // The base returns null; subclasses return the taken card after calling this for the
        // listener.
        return null;
    }

    /**
     * Returning a card counts as a drop for the listener.
     */
    void returnCard(Card card) {
        if(mOnDropCardListener != null) {
            mOnDropCardListener.onCardDropped();
        }
    }

    void setOnDrawCardListener(OnDrawCard listener) {
        mOnDrawCardListener = listener;
    }

    void setOnDropCardListener(OnDropCard listener) {
        mOnDropCardListener = listener;
    }
}
