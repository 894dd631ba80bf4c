/*
 * Tests rules on the game's piles and helpers without drags: a goal pile's climb, the deck's
 * face-up card, score saving and time formats.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;

/** The rules that the play jobs rest on, on the game's own piles. */
public class RulesTest extends GameTestBase {
    Card card(int number) {
        // Only the number matters to these rules; the other arguments are zero.
        return new Card(number, 0, 0, 0, view);
    }

    @Test
    public void goalPileClimbsByItsStepModulo13AndTakesNothingAfterTheK() {
        launch(false);
        // A goal pile with step 2: it climbs from its starter by 2 modulo 13.
        GoalPile pile = new GoalPile(0, 0, 2, view.mResources, view);
        // An empty goal pile accepts nothing; its starter 1 is placed with dropCard.
        assertFalse(pile.canDropCard(card(1)));
        pile.dropCard(card(1), false);
        // From 1 by steps of 2: 11 + 2 wraps to 0, and the twelfth step ends on 12.
        int[] climb = {3, 5, 7, 9, 11, 0, 2, 4, 6, 8, 10, 12};
        for (int number : climb) {
            for (int other = 0; other < 13; other++) {
                // Exactly one number fits at each step.
                assertEquals(other == number, pile.canDropCard(card(other)));
            }
            assertFalse(pile.isFinished());
            pile.dropCard(card(number), false);
        }
        assertTrue(pile.isFinished());
        for (int other = 0; other < 13; other++) {
            assertFalse(pile.canDropCard(card(other)));
        }
    }

    @Test
    public void deckHoldsOneFaceUpCardAndGivesItFirst() {
        launch(false);
        DeckPile deck = view.mDeckPile;
        Card first = deck.drawCard();
        deck.returnCard(first);
        assertTrue(deck.visibleCard());
        // With a card already face up, this return leaves the list at 47, and the face-up card is
        // the next drawn.
        deck.returnCard(card(5));
        assertEquals(47, deck().size());
        assertEquals(first, deck.drawCard());
        assertFalse(deck.visibleCard());
        assertEquals(deck().get(46), deck.drawCard());
    }

    @Test
    public void everyWinCountsButOnlyAFasterOneIsTheBestTime() {
        launch(false);
        long[] seconds = {100, 200, 50};
        long[] best = {100, 100, 50};
        for (int i = 0; i < 3; i++) {
            view.mFinishTime = SystemClock.elapsedRealtime();
            // Start lies the seconds plus 999 ms before finish, so 100999 ms counts as 100: only a
            // faster win replaces the best.
            view.mStartTime = view.mFinishTime - seconds[i] * 1000 - 999;
            view.saveScore();
            assertEquals(i + 1, prefs().getInt("wins.0", 0));
            assertEquals(best[i], prefs().getLong("highscore.0", 0));
        }
    }

    @Test
    public void timesShowAsMinutesOrHoursAndNoScoreAsADash() {
        // Zero is a dash as a score but 0:00 as a time; from 3600 s an hours field appears.
        assertEquals("-", TimeHelper.formatScore(0));
        assertEquals("0:00", TimeHelper.formatTime(0));
        assertEquals("1:15", TimeHelper.formatScore(75));
        assertEquals("59:59", TimeHelper.formatTime(3599));
        assertEquals("1:02:05", TimeHelper.formatScore(3725));
        assertEquals("1:00:00", TimeHelper.formatTime(3600));
    }
}
