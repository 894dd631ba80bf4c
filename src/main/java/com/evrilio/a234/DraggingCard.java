package com.evrilio.a234;

/* DraggingCard contains the data structures necessary to keep track of cards being dragged: */

class DraggingCard {

    Card mCard;
    Pile mSourcePile;

    /* Constructor: */
    private DraggingCard(Card card, Pile sourcePile) {
        mCard = card;
        mSourcePile = sourcePile;
    }

    /*
    drawCard(pile): attempt to draw a card from the given pile and return a DraggingCard instance,
    else return null if the pile is null or canDrawCard fails
     */
    static DraggingCard drawCard(Pile pile) {
        // canDrawCard is checked first so drawCard is only called when the pile allows it.
        if (pile != null && pile.canDrawCard()) {
            return new DraggingCard(pile.drawCard(), pile);
        }
        return null;
    }

    /*
    returnCard(): return the card to its source pile
     */
    void returnCard() {
        // The card always goes back to the pile it came from.
        mSourcePile.returnCard(mCard);
    }
}
