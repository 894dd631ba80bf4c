/*
 * Process-wide singleton wrapping a SoundPool of up to six streams, with one sound id per game
 * event. loadSounds fills the ids and must run before the play methods. SoundPool loads
 * asynchronously, so a sound may not play until its load completes. mSoundsOn is the player's
 * setting and gates every sound. mMute silences only the short card sounds (draw, drop and goal),
 * not shuffle, victory, fireworks or defeat.
 */
package com.evrilio.a234;

import android.content.Context;
import android.media.SoundPool;

public class SoundManager {
    private int mDrawSound;
    private int mDropSound;
    private int mCorrectSound;
    private int mShuffleSound;
    private int mVictorySound;
    private int mFireworksSound;
    private int mDefeatSound;
    private boolean mMute = false;
    private boolean mSoundsOn = true;
    private SoundPool mSoundPool;
    /**
     * Stream of the latest shuffle, victory or defeat sound; fireworks is not recorded, so stop
     * does not cut it.
     */
    private int mPlaying = 0;

    private static SoundManager mInstance;

    private SoundManager() {
        mSoundPool = new SoundPool.Builder().setMaxStreams(6).build();
    }

    /**
     * Created on first use and shared after that.
     */
    public static SoundManager getInstance() {
        if(mInstance == null) {
            mInstance = new SoundManager();
        }
        return mInstance;
    }

    void loadSounds(Context context) {
        // Each load uses priority 1 and returns the id that the play calls pass back.
        mDrawSound = mSoundPool.load(context, R.raw.draw, 1);
        mDropSound = mSoundPool.load(context, R.raw.drop, 1);
        mCorrectSound = mSoundPool.load(context, R.raw.correct, 1);
        mShuffleSound = mSoundPool.load(context, R.raw.shuffle, 1);
        mVictorySound = mSoundPool.load(context, R.raw.victory, 1);
        mFireworksSound = mSoundPool.load(context, R.raw.fireworks, 1);
        mDefeatSound = mSoundPool.load(context, R.raw.defeat, 1);
    }

    void drawCard() {
        if(!mMute && mSoundsOn) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            mSoundPool.play(mDrawSound, 1, 1, 0, 0, 1);
        }
    }

    void dropCard() {
        if(!mMute && mSoundsOn) {
            mSoundPool.play(mDropSound, 1, 1, 0, 0, 1);
        }
    }

    void dropGoal() {
        if(!mMute && mSoundsOn) {
            mSoundPool.play(mCorrectSound, 1, 1, 0, 0, 1);
        }
    }

    void shuffle() {
        if(mSoundsOn) {
            // The longer sounds ignore mMute and record their stream so stop can end them.
            mPlaying = mSoundPool.play(mShuffleSound, 1, 1, 0, 0, 1);
        }
    }

    void victory() {
        if(mSoundsOn) {
            mPlaying = mSoundPool.play(mVictorySound, 1, 1, 0, 0, 1);
        }
    }

    void fireworks() {
        if(mSoundsOn) {
            mSoundPool.play(mFireworksSound, 1, 1, 0, 0, 1);
        }
    }

    void defeat() {
        if(mSoundsOn) {
            mPlaying = mSoundPool.play(mDefeatSound, 1, 1, 0, 0, 1);
        }
    }
    void stop() {
        // A sound started before the sounds were turned off is cut too.
        mSoundPool.stop(mPlaying);
    }

    void mute() {
        mMute = true;
    }

    void unMute() {
        mMute = false;
    }

    void soundsOn() {
        mSoundsOn = true;
    }

    void soundsOff() {
        mSoundsOn = false;
    }

    boolean isOn() {
        return mSoundsOn;
    }
}
