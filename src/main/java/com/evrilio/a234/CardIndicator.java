package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

/* Indicator card: shows only the number, no suit symbol
 * N = value {0,...,12} = ( A,2,3,4,5,6,7,8,9,10,J,Q,K ) }
 */
public class CardIndicator extends Card {

    /**
     * The suit is fixed at 0 because this draw never shows a suit.
     */
    CardIndicator(int number, float x, float y, View view) {
        super(number, 0, x, y, view);
    }

    /**
     * Unlike Card, this draw ignores mScale and never saves the canvas.
     */
    @Override
    public void draw(Canvas canvas, DrawingResources resources) {
        // Card background with borders and number
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardIndicatorBackground);
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardIndicatorBorder);
        canvas.drawText(NUMBER_STR[mNumber], x + resources.mCardWidth / 10, y + resources.mCardWidth * 7.0f / 20, resources.mCardIndicatorFont);
    }
}
