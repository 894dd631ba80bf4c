/*
 * Runs the tutorial as a player would, from the first-launch prompt or the menu, and checks how
 * the screen changes around it: the ad view hides, no clock is drawn and every pile stays frozen
 * until a step asks for it. Two helpers carry the tutorial to fixed points that tests continue
 * from, and assertNormalGame checks that a plain game has returned.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The first launch's prompt and the tutorial, run from GameActivity. */
public class TutorialTest extends GameTestBase {
    /**
     * A plain game shows the ad view, hides the tutorial view, draws a clock such as 0:03 and
     * freezes no pile.
     */
    void assertNormalGame() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.mTutorialView.getVisibility());
        assertTrue(drawn().matches("(?s).*\\d:\\d\\d.*"));
        for (Pile pile : view.mPiles) {
            assertFalse(pile.mFreeze);
        }
    }

    /** Follows the tutorial from the menu until it asks for cards on the work piles. */
    void followTutorialToItsWorkPiles() {
        launch(false);
        menu(R.id.tutorialButton);
        // The ad view hides at once, while the tutorial view appears only after a second.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, activity.mTutorialView.getVisibility());
        assertFalse(drawn().matches("(?s).*\\d:\\d\\d.*"));
        for (Pile pile : view.mPiles) {
            assertTrue(pile.mFreeze);
        }
        // Two deck cards go to goal pile 0, with undo disabled meanwhile; each drag waits for its
        // pile to thaw.
        play("0000");
        assertTrue(view.mDisableUndo);
        assertEquals(2, goalTop(0));
        // Deck cards go to goal piles 1, 1, 2, 3, 2, 3, after which the tutorial praises the
        // player.
        play("010102030203");
        advance(500);
        assertTrue(drawn().contains("Perfeito!"));
    }

    /** Follows the tutorial from the menu until it has armed its undo step. */
    void followTutorialToItsUndoStep() {
        followTutorialToItsWorkPiles();
        // One deck card goes on each of five work piles; the fifth gets a 7.
        play("0405060708");
        assertEquals(7, view.mWorkPiles.get(4).peekCard().mNumber);
        // 54 tries the fifth work pile onto the first, which is refused, so the 7 stays.
        play("54");
        assertEquals(7, view.mWorkPiles.get(4).peekCard().mNumber);
        play("51");
        assertEquals(7, goalTop(1));
        // Undo becomes available only at this step.
        play("04");
        assertFalse(view.mDisableUndo);
    }

    @Test
    public void firstLaunchPromptStartsTheTutorialOnceAndNotAgain() {
        launch(true);
        click("tutorial", R.id.yesButton);
        assertNull(dialog("tutorial"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, activity.mTutorialView.getVisibility());
        controller.pause().stop().destroy();
        // The yes answer is stored, so a second first launch shows no prompt.
        launch(true);
        assertNull(dialog("tutorial"));
    }

    @Test
    public void firstLaunchPromptDealsANewGameOnNo() {
        launch(true);
        // Before an answer the seed is 0; no deals a new seed and stores first_exec as false.
        assertEquals(0, view.mSeed);
        click("tutorial", R.id.noButton);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        advance(2000);
        assertTrue(view.mSeed != 0);
        assertEquals(48, deck().size());
        assertFalse(prefs().getBoolean("first_exec", true));
        assertNormalGame();
    }

    @Test
    public void tutorialMovesOnWithThePlayerToItsEndAndLeavesForANewGame() {
        followTutorialToItsUndoStep();
        advance(1000);
        assertTrue(drawn().contains("o movimento clicando no botão abaixo."));
        // The tutorial asks for undo, which puts the card back face up on the deck before the
        // closing text.
        tap(activity.mUndoView);
        assertTrue(view.mDeckPile.visibleCard());
        advance(1000);
        assertTrue(drawn().contains("Muito bem! Isso é tudo."));
        menu(R.id.resetButton);
        advance(2000);
        assertNormalGame();
    }

    @Test
    public void aWorkPileCardLetGoCountsAsADropAndWithNoEightOnTopItsLessonIsSkipped() {
        followTutorialToItsWorkPiles();
        play("04");
        // A deck card let go on the deck, and a work-pile card let go on another work pile, both
        // count as drops.
        drag(view.mDeckPile, view.mDeckPile);
        drag(view.mWorkPiles.get(0), view.mWorkPiles.get(1));
        play("050607");
        // With no eight on top, the tutorial skips ahead to its strategy text.
        advance(3000);
        assertTrue(drawn().contains("A estratégia deste jogo é tentar"));
    }

    @Test
    public void aMoveOfTheGameBeforeTheTutorialCannotBeUndoneInIt() {
        launch(false);
        play("04");
        menu(R.id.tutorialButton);
        assertFalse(activity.mUndoView.isClickable());
        // Undo stays off in the tutorial, so the last game's move is not taken back.
        tap(activity.mUndoView);
        // The last game's deck, with the card taken back, is not drawn over the tutorial's table.
        assertNull(view.mLastDrawPile);
    }

    @Test
    public void undoInANewGameAfterLeavingTheTutorialAtItsUndoStepIsAPlainUndo() {
        followTutorialToItsUndoStep();
        menu(R.id.resetButton);
        advance(2000);
        assertNormalGame();
        play("04");
        // After leaving at the undo step, undo in a new game just takes back 04 and the card can
        // be drawn again.
        tap(activity.mUndoView);
        assertEquals("", view.mGameHistory);
        assertNotNull(view.mDeckPile.drawCard());
    }
}
