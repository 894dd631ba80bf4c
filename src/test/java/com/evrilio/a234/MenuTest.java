/*
 * Drives the menu through GameTestBase's clicks and checks what each button changes: the
 * difficulty and its new deal, the high-score texts, the sound setting across launches, the menu's
 * forced victory and defeat with their end dialogs, and the drawn clock. Every test launches with
 * the tutorial prompt counted as answered, so only the menu's own dialogs come up.
 */
package com.evrilio.a234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The menu's jobs and the clock, run from GameActivity. */
public class MenuTest extends GameTestBase {
    /**
     * dialog() returns null for a tag that is not showing, so reading a closed dialog fails here
     * with a NullPointerException rather than returning text.
     */
    String text(String dialog, int id) {
        return ((TextView) dialog(dialog).getView().findViewById(id)).getText().toString();
    }

    String drawnClock() {
        // The lazy .*? keeps the first time, such as 0:03, among the drawn lines; if no line
        // matches, replaceAll returns the whole string and the caller's assertEquals fails.
        return drawn().replaceAll("(?s).*?(\\d+:\\d\\d).*", "$1");
    }

    @Test
    public void difficultyDealsANewGameWithSixFiveOrFourWorkPiles() {
        launch(false);
        // Kept so the test can show that the medium choice deals a new seed rather than redealing
        // this one.
        long seed = view.mSeed;
        // One move is made so the new deal can be seen to empty the history.
        play("04");
        menu(R.id.difficultyButton);
        // Choosing the difficulty closes the menu before the difficulty dialog opens.
        assertNull(dialog("menu"));
        click("difficulty", R.id.mediumButton);
        advance(2000);
        assertEquals(5, view.mWorkPiles.size());
        assertEquals("", view.mGameHistory);
        assertEquals(48, deck().size());
        assertTrue(seed != view.mSeed);
        // The stored difficulty is checked after the pause; medium is stored as 1, matching the
        // index used by the wins and highscore keys.
        controller.pause();
        assertEquals(1, prefs().getInt("difficulty", 0));
    }

    @Test
    public void highScoresShowWinsAndBestTimePerDifficulty() {
        // Keys end in the difficulty index and best times are in seconds: 75 s reads 1:15 and 3725
        // s reads 1:02:05, while medium, with nothing stored, shows 0 wins and a dash.
        prefs().edit().putInt("wins.0", 2).putLong("highscore.0", 75).putInt("wins.2", 1).putLong("highscore.2", 3725).commit();
        launch(false);
        menu(R.id.highscoresButton);
        assertEquals("Fácil\n2\n1:15", text("highscores", R.id.statsEasyText));
        assertEquals("Médio\n0\n-", text("highscores", R.id.statsMediumText));
        assertEquals("Difícil\n1\n1:02:05", text("highscores", R.id.statsHardText));
    }

    @Test
    public void soundOnOffIsToldByTheMenuAndKeptAcrossLaunches() {
        launch(false);
        // The menu is opened by hand, not through menu(), because the sound label is read before
        // any click.
        activity.mMenuButton.performClick();
        advance(500);
        assertEquals("Desligar som", text("menu", R.id.soundButton));
        click("menu", R.id.soundButton);
        assertFalse(SoundManager.getInstance().isOn());
        // The activity is torn down fully, yet the next launch must still find the sound off.
        controller.pause().stop().destroy();

        launch(false);
        assertFalse(SoundManager.getInstance().isOn());
        activity.mMenuButton.performClick();
        advance(500);
        assertEquals("Ligar som", text("menu", R.id.soundButton));
        click("menu", R.id.soundButton);
        assertTrue(SoundManager.getInstance().isOn());
    }

    @Test
    public void menuVictoryAndDefeatEndTheGameAtOnce() {
        launch(false);
        // A menu victory ends the game at once and counts a win under easy, index 0.
        menu(R.id.victoryButton);
        assertTrue(view.mFinished);
        assertEquals(1, prefs().getInt("wins.0", 0));
        // The victory dialog is looked for only after 12 s; the defeat dialog below is expected
        // within 1 s.
        advance(12000);
        assertNotNull(dialog("victory"));
        // From the victory dialog, the difficulty button swaps it for the difficulty dialog.
        click("victory", R.id.difficultyButton);
        assertNull(dialog("victory"));
        click("difficulty", R.id.hardButton);
        advance(2000);
        assertEquals(4, view.mWorkPiles.size());
        assertFalse(view.mFinished);

        menu(R.id.defeatButton);
        assertTrue(view.mFinished);
        advance(1000);
        assertNotNull(dialog("defeat"));
    }

    @Test
    public void theVictoryDialogDueWhileTheGameIsAwayShowsOnItsReturn() {
        launch(false);
        menu(R.id.victoryButton);
        // At 10.6 s the activity goes to the background; the dialog falls due while it is stopped
        // and must appear within 1.2 s of the return.
        advance(10600);
        controller.pause().stop();
        advance(2000);
        controller.restart().resume();
        advance(1200);
        assertNotNull(dialog("victory"));
    }

    @Test
    public void belowApi28TheEndDialogsLeaveNoBackStackEntryBehind() {
        launch(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 27 so the end dialogs take their pre-28 path; the finally block
        // restores the real value for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            menu(R.id.defeatButton);
            advance(1000);
            click("defeat", R.id.resetButton);
            // Reset from each end dialog must leave the fragment back stack empty.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            menu(R.id.victoryButton);
            advance(12000);
            click("victory", R.id.resetButton);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void clockCountsWholeSecondsButNotWhilePaused() {
        launch(false);
        // After the 2 s deal the clock reads 0:01, and 1.5 s more gives 0:03, so only whole
        // seconds are drawn.
        assertEquals("0:01", drawnClock());
        advance(1500);
        assertEquals("0:03", drawnClock());
        controller.pause();
        // A minute passes while paused and the clock stays at 0:03; a minute after the resume it
        // reads 1:03.
        advance(60000);
        controller.resume();
        assertEquals("0:03", drawnClock());
        advance(60000);
        assertEquals("1:03", drawnClock());
    }
}
