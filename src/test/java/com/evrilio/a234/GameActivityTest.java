/*
 * Checks the launch deal: after its 2 s, each goal pile i holds starter number i, the deck keeps
 * 48 cards and six work piles stand.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameActivityTest extends GameTestBase {
    @Test
    public void startDealsTheFourStartersAndKeeps48CardsInTheDeck() {
        launch(false);
        for (int pile = 0; pile < 4; pile++) {
            assertEquals(pile, goalTop(pile));
        }
        assertEquals(48, deck().size());
        assertEquals(6, view.mWorkPiles.size());
    }
}
