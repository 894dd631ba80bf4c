/*
 * Hosts the game screen. It connects the GameView to ad views, this activity's private
 * preferences, the display metrics, the undo view and the menu button, and it receives win and
 * loss callbacks through OnGameFinished. Win counts and best times are read from keys built from
 * the difficulty index, such as "wins.1" and "highscore.1", in the same preferences object handed
 * to GameView. A "first_exec" flag decides whether the tutorial dialog opens at start. A won
 * game's dialog is held in mVictoryDialog so that onPause can cancel it and onResume can post it
 * again.
 */
package com.evrilio.a234;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class GameActivity extends AppCompatActivity implements OnGameFinished {
    GameView mGameView;
    ImageButton mMenuButton;
    /**
     * Created with the activity, so it posts to the thread that built it.
     */
    Handler mHandler = new Handler();
    ImageView mTutorialView;
    SharedPreferences mSharedPreferences;
    View mUndoView;
    InterstitialAd mInterstitialAd;
    /**
     * Non-null from a win until the runnable runs; it clears the field itself.
     */
    Runnable mVictoryDialog;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the theme applies to the inflated views.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // getPreferences gives a file private to this activity. The same object goes to GameView,
        // so both read and write the same keys.
        mSharedPreferences = getPreferences(MODE_PRIVATE);

        // Load sounds
        SoundManager.getInstance().loadSounds(this);

        // Initialize mobile ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Create ad request
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Setup ad banner
        AdView adView = findViewById(R.id.adView);
        // The same request object also drives the first interstitial load below.
        adView.loadAd(adRequest);

        // Setup game view
        mGameView = findViewById(R.id.gameView);
        mGameView.setAdView(adView);
        mGameView.setSharedPreferences(mSharedPreferences);

            // Create and Load interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The listener detaches itself, so this reload after closing happens on the first
                // close only.
                mInterstitialAd.setAdListener(null);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(adRequest);

        // Setup tutorial imageview
        mTutorialView = findViewById(R.id.tutorialImageView);

        // Get metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mGameView.setMetrics(metrics);

        // Setup undo
        mUndoView = findViewById(R.id.undoView);
        // Undo runs on finger lift. Returning false lets the view's own touch handling still run.
        mUndoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGameView.undo();
                }
                return false;
            }
        });
        mGameView.setUndoView(mUndoView);

        mGameView.setOnGameFinishedListener(this);

        // Setup menu button
        mMenuButton = findViewById(R.id.menuButton);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuDialogFragment dialog = new MenuDialogFragment();
                dialog.show(getSupportFragmentManager(), "menu");
            }
        });

        // Show tutorial message
        if (mSharedPreferences.getBoolean("first_exec", true)) {
            showTutorialDialog();
        }
    }

    void resetGame() {
        // Any reset counts as the player having started, so the tutorial no longer opens
        // automatically.
        saveFirstExec();
        mGameView.reset();
    }

    public void requestDifficulty() {
        DifficultyDialogFragment dialog = new DifficultyDialogFragment();
        dialog.show(getSupportFragmentManager(), "difficulty");
    }

    public void setDifficulty(int level) {
        // The new level is applied through the reset that follows.
        mGameView.setDifficulty(level);
        mGameView.reset();
    }

    public void winGame() {
        mGameView.winGame();
    }

    public void loseGame() {
        mGameView.loseGame();
    }

    @Override
    public void onGameWon(final long elapsedTime, final boolean highscore, final int difficulty) {
        // If no interstitial has finished loading, the win continues without one.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        // The victory dialog appears 1000 ms later. Wins and highscore are read from preferences
        // when it runs, not when the game is won. While the activity is paused it waits.
        mVictoryDialog = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a later onResume does not post the dialog again.
                mVictoryDialog = null;
                VictoryDialogFragment dialog = new VictoryDialogFragment();
                Bundle args = new Bundle();
                args.putBoolean("record", highscore);
                args.putLong("elapsedTime", elapsedTime);
                args.putInt("difficulty", difficulty);
                // The key joins the difficulty index, so difficulty 2 reads "wins.2". A missing
                // key yields 0.
                args.putInt("wins", mSharedPreferences.getInt("wins." + difficulty, 0));
                args.putLong("highscore", mSharedPreferences.getLong("highscore." + difficulty, 0));
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "victory");
            }
        };
        mHandler.postDelayed(mVictoryDialog, 1000);
    }

    @Override
    public void onGameLost() {
        DefeatDialogFragment dialog = new DefeatDialogFragment();
        dialog.show(getSupportFragmentManager(), "defeat");
    }

    public void showHighScores() {
        // Indices 0, 1 and 2 are read as easy, medium and hard, the same suffixes onGameWon builds
        // from the difficulty.
        int easyWins = mSharedPreferences.getInt("wins.0", 0);
        long easyHighscore = mSharedPreferences.getLong("highscore.0", 0);
        int mediumWins = mSharedPreferences.getInt("wins.1", 0);
        long mediumHighscore = mSharedPreferences.getLong("highscore.1", 0);
        int hardWins = mSharedPreferences.getInt("wins.2", 0);
        long hardHighscore = mSharedPreferences.getLong("highscore.2", 0);
        Bundle args = new Bundle();
        args.putInt("easy.wins", easyWins);
        args.putLong("easy.highscore", easyHighscore);
        args.putInt("medium.wins", mediumWins);
        args.putLong("medium.highscore", mediumHighscore);
        args.putInt("hard.wins", hardWins);
        args.putLong("hard.highscore", hardHighscore);
        HighscoresDialogFragment highscoresDialog = new HighscoresDialogFragment();
        highscoresDialog.setArguments(args);
        highscoresDialog.show(getSupportFragmentManager(), "highscores");
    }

    @Override
    protected void onPause() {
        // The game is paused before the activity pauses and resumed only after the activity has
        // resumed. A dialog shown once the state is saved would throw, so the victory dialog
        // waits for the resume.
        mGameView.pause();
        // Cancels only the pending post. The field stays set, so onResume can schedule it again.
        mHandler.removeCallbacks(mVictoryDialog);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameView.resume();
        if (mVictoryDialog != null) {
            // The full 1000 ms delay restarts, even if part of it had already passed before the
            // pause.
            mHandler.postDelayed(mVictoryDialog, 1000);
        }
    }

    public void retryGame() {
        mGameView.retry();
    }

    public void tutorial() {
        saveFirstExec();
        mGameView.tutorial(mTutorialView);
    }

    public void showTutorialDialog() {
        TutorialDialogFragment tutorialDialog = new TutorialDialogFragment();
        tutorialDialog.show(getSupportFragmentManager(), "tutorial");
    }

    public void saveFirstExec() {
        // Writes only while the flag is still true. apply updates memory at once and saves to disk
        // in the background.
        if (mSharedPreferences.getBoolean("first_exec", true)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("first_exec", false);
            editor.apply();
        }
    }
}
