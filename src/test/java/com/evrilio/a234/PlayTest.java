/*
 * Plays deals with dragged cards and checks which moves each pile takes, the history string, undo,
 * a refused draw, and both ends of a game. deal() fixes the cards by seed, so the move strings
 * replay identically; each digit pair is read by play() as source then target.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The play jobs, run from GameActivity with a finger's touches. */
public class PlayTest extends GameTestBase {
    // Seed 12 is won by these moves on easy; seed 0 is lost by these.
    static final String WIN_12 = "02040405050405040105021206050104040404060706000100200002070803131213112308020242070701070111102021233141050304040232121201410030100508005020035323435343";
    /**
     * A pair such as 02 moves the deck card to goal pile 2, and 04 moves it to the first work
     * pile.
     */
    static final String LOSE_0 = "030304050405060105040404040701040005040508040404020707040800040807070404013111030401111104022200200602080208";

    @Test
    public void deckCardGoesOnAGoalPileOnlyWhenItFitsAndOnAnyWorkPile() {
        launch(false);
        deal(12);
        // The deck's top card is the last list entry, index 47 of 48.
        Card first = deck().get(47);
        // On seed 12 this card does not follow goal pile 0's starter, so the drop is refused.
        drag(view.mDeckPile, view.mGoalPiles.get(0));
        assertEquals(0, goalTop(0));
        // A refused card stays face up on the deck but outside its list, which now holds 47.
        assertTrue(view.mDeckPile.visibleCard());
        assertEquals(47, deck().size());

        // The same card fits goal pile 2, after which the deck shows no face-up card.
        play("02");
        assertFalse(view.mDeckPile.visibleCard());
        assertEquals(first, field(view.mGoalPiles.get(2), "mLastDrop"));

        Card second = deck().get(46);
        // A deck card may go on any work pile, and the history records 02 then 04.
        play("04");
        assertEquals(second, view.mWorkPiles.get(0).peekCard());
        assertEquals("0204", view.mGameHistory);

        DeckPile deck = view.mDeckPile;
        touch(view, MotionEvent.ACTION_DOWN, deck.x + deck.mWidth / 2, deck.y + deck.mHeight / 2);
        advance(150);
        // A cancelled touch returns the drawn card face up, while the list has shrunk to 45.
        touch(view, MotionEvent.ACTION_CANCEL, deck.x + deck.mWidth / 2, deck.y + deck.mHeight / 2);
        advance(600);
        assertTrue(deck.visibleCard());
        assertEquals(45, deck().size());
    }

    @Test
    public void aDealWhileTheLastIsStillBeingDealtGetsOnlyItsOwnStarters() {
        launch(false);
        // retryGame interrupts the resetGame deal 0.7 s in, before that deal's 2 s are over.
        activity.resetGame();
        advance(700);
        activity.retryGame();
        advance(2000);
        for (int pile = 0; pile < 4; pile++) {
            assertEquals(pile, goalTop(pile));
            // Each goal pile holds only its own starter, with no earlier drop left beneath it.
            assertNull(field(view.mGoalPiles.get(pile), "mPreviousDrop"));
        }
    }

    @Test
    public void workPileCardGoesUpWhenItFitsButNeverToAnotherWorkPile() {
        launch(false);
        deal(12);
        play("0204040505040504010502");
        Card top = view.mWorkPiles.get(0).peekCard();
        // 15 tries the first work pile onto the second, which is refused, so the top card stays
        // and no history is written.
        play("15");
        assertEquals(top, view.mWorkPiles.get(0).peekCard());
        // 12 sends that card to goal pile 2, and only 12 joins the history.
        play("12");
        assertEquals(top.mNumber, goalTop(2));
        assertEquals("020404050504050401050212", view.mGameHistory);
    }

    @Test
    public void undoTakesBackTheLastMoveOnlyAndNothingAfterADraw() {
        launch(false);
        deal(12);
        // Undo is off until a move is made.
        assertFalse(activity.mUndoView.isClickable());
        play("02");
        assertTrue(activity.mUndoView.isClickable());
        // Undoing 02 returns the card face up to the deck and goal pile 2 shows its starter 2
        // again.
        tap(activity.mUndoView);
        assertEquals(2, goalTop(2));
        assertTrue(view.mDeckPile.visibleCard());
        assertEquals("", view.mGameHistory);
        assertFalse(activity.mUndoView.isClickable());

        play("0204");
        tap(activity.mUndoView);
        assertNull(view.mWorkPiles.get(0).peekCard());
        // A second undo right after the first does nothing: only 04 is taken back and 02 stays.
        tap(activity.mUndoView);
        assertEquals("02", view.mGameHistory);

        play("04");
        // A refused drag leaves a drawn card face up; the undo after it takes nothing back.
        drag(view.mDeckPile, view.mGoalPiles.get(0));
        tap(activity.mUndoView);
        assertNotNull(view.mWorkPiles.get(0).peekCard());
        assertEquals("0204", view.mGameHistory);
    }

    @Test
    public void fourKingsUpWinSaveTheScoreAndShowTheVictoryDialog() {
        launch(false);
        deal(12);
        // WIN_12 raises all four goal piles to the K, number 12.
        play(WIN_12);
        for (int pile = 0; pile < 4; pile++) {
            assertEquals(12, goalTop(pile));
        }
        assertEquals(1, prefs().getInt("wins.0", 0));
        long best = prefs().getLong("highscore.0", -1);
        // The game took over a minute on the clock.
        assertTrue(best > 60);
        advance(12000);
        View victory = dialog("victory").getView();
        // The stats read difficulty, this time, best time and wins; with a single win both times
        // are equal.
        assertEquals("Fácil\n" + TimeHelper.formatScore(best) + "\n" + TimeHelper.formatScore(best) + "\n1",
                ((TextView) victory.findViewById(R.id.statsTextView)).getText().toString());
        assertEquals(View.VISIBLE, victory.findViewById(R.id.highScoreView).getVisibility());

        // The high scores open over the victory dialog, which stays open.
        click("victory", R.id.highscoresButton);
        assertNotNull(dialog("highscores"));
        assertNotNull(dialog("victory"));
        click("victory", R.id.resetButton);
        assertNull(dialog("victory"));
        advance(2000);
        assertEquals(48, deck().size());
        assertEquals("", view.mGameHistory);
    }

    @Test
    public void noMoveLeftLosesAndRetryDealsTheSameCardsAgain() {
        launch(false);
        deal(0);
        // The list is copied because the deck's own list changes as cards are drawn.
        List<Card> cards = new ArrayList<>(deck());
        play(LOSE_0);
        assertTrue(view.mFinished);
        advance(1000);
        assertNotNull(dialog("defeat"));
        click("defeat", R.id.retryButton);
        assertNull(dialog("defeat"));
        advance(2000);
        // Retry keeps seed 0, and the new deck matches the old one card for card by number.
        assertEquals(0, view.mSeed);
        assertEquals(cards.size(), deck().size());
        for (int i = 0; i < cards.size(); i++) {
            assertEquals(cards.get(i).mNumber, deck().get(i).mNumber);
        }
    }
}
