/*
 * Draws a face-up playing card from a value index and a suit index, optionally enlarged by the
 * inherited scale. The value picks the corner label from the shared label table, and the suit
 * picks the small and large suit bitmaps from DrawingResources.
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

/* Playing cards
 * N = value {0,...,12} = ( A,2,3,4,5,6,7,8,9,10,J,Q,K ) }
 * S = suit {0,1,2,3}
 */

public class Card extends Movable {
    /**
     * Index 0 to 12 into NUMBER_STR; an index outside that range throws when the card is drawn.
     */
    final int mNumber;
    /**
     * Index into the small and big suit bitmap arrays of DrawingResources.
     */
    private final int mSuit;

    Card(int number, int suit, float x, float y, View view) {
        super(x, y, view);
        this.mNumber = number;
        this.mSuit = suit;
    }

    @Override
    public void draw(Canvas canvas, DrawingResources resources) {
        // The scale and translate below change the canvas matrix, so restore at the end keeps them
        // from affecting anything drawn afterwards.
        canvas.save();
        // Scale card
        canvas.scale(mScale, mScale);   // Scale around viewport view position
        // After scale(s), a point p lands at s·(p + t); with t = x/s − x the card corner stays
        // fixed, e.g. s = 1.2, x = 100 gives t ≈ −16.67 and 1.2·83.33 = 100, so the card grows
        // from its top-left.
        canvas.translate(x / mScale - x, y / mScale - y);   // Scaling again around card x,y position
        // Card background with borders and number and suit symbol
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardBackground);
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardBorder);
        canvas.drawText(NUMBER_STR[mNumber], x + resources.mCardWidth / 10, y + resources.mCardWidth * 7.0f / 20, resources.mCardFont);
        canvas.drawBitmap(resources.mSmallSuitBitmap[mSuit], x + resources.mCardWidth * 0.6f, y + resources.mCardWidth * 0.08f, null);
        canvas.drawBitmap(resources.mBigSuitBitmap[mSuit], x + resources.mCardWidth * 0.15f, y + resources.mCardWidth * 0.45f, null);
        canvas.restore();
    }

    /**
     * Index 9 gives the two-character label "10".
     */
    static final String[] NUMBER_STR = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
}
