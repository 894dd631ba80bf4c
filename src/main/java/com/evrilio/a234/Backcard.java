/*
 * Draws the face-down back of a card at its current position, using sizes and paints from the
 * shared DrawingResources; it adds no state of its own beyond the position it inherits.
 */
package com.evrilio.a234;

import android.graphics.Canvas;
import android.view.View;

public class Backcard extends Movable {

    Backcard(float x, float y, View view) {
        super(x, y, view);
    }

    @Override
    public void draw(Canvas canvas, DrawingResources resources) {
        // Draw card border and background
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardBackground);
        // The outline uses the same rectangle and radius as the fill, so it is drawn second to sit
        // on top of the background.
        canvas.drawRoundRect(x, y, x + resources.mCardWidth, y + resources.mCardHeight, resources.mCardWidth / 10, resources.mCardWidth / 10, resources.mCardBorder);
        // The inner panel is inset by three border margins on every side; its corner radius is a
        // tenth of the card width minus twelve margins.
        canvas.drawRoundRect(x + 3 * resources.mBorderMargin, y + 3 * resources.mBorderMargin, x + resources.mCardWidth - 3 * resources.mBorderMargin, y + resources.mCardHeight - 3 * resources.mBorderMargin, (resources.mCardWidth - 12 * resources.mBorderMargin) / 10, (resources.mCardWidth - 12 * resources.mBorderMargin) / 10, resources.mBackcardBackground);
    }
}
