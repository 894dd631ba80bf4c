/*
 * Called by Pile.drawCard when a card is taken from a pile.
 */
package com.evrilio.a234;

public interface OnDrawCard {
    void onCardDrawn();
}
