/*
 * Called when a card is dropped onto a pile or returned to it.
 */
package com.evrilio.a234;

public interface OnDropCard {
    void onCardDropped();
}
