package com.evrilio.a234;

/**
 * A win reports the score, a new-highscore flag and the difficulty.
 */
public interface OnGameFinished {
    void onGameWon(long score, boolean highscore, int difficulty);
    void onGameLost();
}
