package com.evrilio.a234;

import android.graphics.Canvas;

/* DrawableItem is the abstract base class of items drawn at a position. */
public abstract class DrawableItem {
    float x, y;
    float mScale;   // Scale is only used when drawing a Card

    DrawableItem(float x, float y) {
        this.x = x;
        this.y = y;
        // Every item starts at scale 1, so a Card draws at full size until mScale changes.
        mScale = 1.0f;
    }

    public abstract void draw(Canvas canvas, DrawingResources resources);
}
