/*
 * Checks that a game in progress survives a full teardown and relaunch: table() writes the goal
 * tops, every work pile's cards, the deck size and the face-up flag into one string, and
 * relaunch() compares it before and after a minute away. The clock, undo and a finished game are
 * then checked against what was restored.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;

/** Saving the game when GameActivity pauses and replaying it at the next launch. */
public class RestoreTest extends GameTestBase {
    /** Every pile's cards, the deck's size and whether it shows a card. */
    String table() {
        StringBuilder table = new StringBuilder();
        for (int pile = 0; pile < 4; pile++) {
            table.append(goalTop(pile)).append(' ');
        }
        for (WorkPile pile : view.mWorkPiles) {
            for (Card card : (Iterable<Card>) field(pile, "mCards")) {
                table.append(card.mNumber).append(',');
            }
            table.append(' ');
        }
        // The flag follows the size directly, as in 45true.
        return table.append(deck().size()).append(view.mDeckPile.visibleCard()).toString();
    }

    /** Pauses GameActivity for a minute, launches it again and finds the same table. */
    void relaunch() {
        String table = table();
        controller.pause().stop().destroy();
        advance(60000);
        launch(false);
        assertEquals(table, table());
    }

    @Test
    public void nextLaunchReplaysTheGameAndTheClockGoesOn() {
        launch(false);
        deal(12);
        // The clock starts 10.5 s ahead; after the moves and the minute away it reads 0:18, so the
        // minute is not counted.
        view.mStartTime = SystemClock.elapsedRealtime() - 10500;
        play("0204040505");
        relaunch();
        assertEquals("0204040505", view.mGameHistory);
        assertTrue(drawn().startsWith("0:18\n"));
        // Undo still takes back the restored last move.
        tap(activity.mUndoView);
        assertEquals("02040405", view.mGameHistory);
        assertTrue(view.mDeckPile.visibleCard());
    }

    @Test
    public void aFaceUpDeckCardIsFaceUpAgainAndNoUndoIsOffered() {
        launch(false);
        deal(12);
        play("0204");
        // A refused drag leaves a face-up deck card, which must survive the relaunch without
        // offering undo.
        drag(view.mDeckPile, view.mGoalPiles.get(0));
        relaunch();
        assertTrue(view.mDeckPile.visibleCard());
        tap(activity.mUndoView);
        assertEquals("0204", view.mGameHistory);
    }

    @Test
    public void aFinishedGameIsNotRestored() {
        launch(false);
        deal(12);
        play("02");
        // A menu victory finishes the game, so the next launch deals fresh.
        menu(R.id.victoryButton);
        controller.pause().stop().destroy();
        launch(false);
        assertEquals("", view.mGameHistory);
        assertEquals(48, deck().size());
        assertFalse(view.mFinished);
    }
}
