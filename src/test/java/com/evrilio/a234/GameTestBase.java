package com.evrilio.a234;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Runs GameActivity as Android and a player would: frames every 16 ms, touches, clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class GameTestBase {
    ActivityController<GameActivity> controller;
    GameActivity activity;
    GameView view;

    @Before
    public void exactFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
    }

    /** Starts GameActivity; unless firstLaunch, the tutorial prompt counts as answered. The deal takes 2 s. */
    void launch(boolean firstLaunch) {
        if (!firstLaunch) {
            prefs().edit().putBoolean("first_exec", false).commit();
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        view = activity.mGameView;
        advance(2000);
    }

    /** The deal of the given seed, as the menu's retry deals it again. */
    void deal(long seed) {
        view.mSeed = seed;
        activity.retryGame();
        advance(2000);
    }

    /** Lets time pass as on a screen, whose frames come every 16 ms; it draws the game each 96 ms. */
    void advance(long ms) {
        for (long t = 0; t < ms; t += 96) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(96, ms - t)));
            // Legacy graphics only describe what is drawn on a canvas without a bitmap: no pixels.
            view.draw(new Canvas());
        }
    }

    /** The texts that the game draws now, a line each. */
    String drawn() {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }

    void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger takes the top card of one pile and lifts it over another, where it lets go. Like a
     * player told by the tutorial, it waits up to 30 s for each pile to thaw.
     */
    void drag(Pile from, Pile to) {
        for (int t = 0; t < 30000 && !from.canDrawCard(); t += 96) {
            advance(96);
        }
        touch(view, MotionEvent.ACTION_DOWN, from.x + from.mWidth / 2, from.y + from.mHeight / 2);
        advance(150);
        // The card is held 7/6 of its height above the finger; its centre must be over the target.
        float y = to.y + to.mHeight / 2 + view.mResources.mCardHeight * 2 / 3;
        touch(view, MotionEvent.ACTION_MOVE, to.x + to.mWidth / 2, y);
        for (int t = 0; t < 30000 && to.mFreeze; t += 96) {
            advance(96);
        }
        advance(450);
        touch(view, MotionEvent.ACTION_UP, to.x + to.mWidth / 2, y);
        advance(600);
    }

    /** Plays moves written as the game's history: source 0 deck, 1.. work pile; target 0-3 goal, 4.. work pile. */
    void play(String moves) {
        for (int i = 0; i < moves.length(); i += 2) {
            int source = moves.charAt(i) - '0';
            int target = moves.charAt(i + 1) - '0';
            drag(source == 0 ? view.mDeckPile : view.mWorkPiles.get(source - 1),
                    target < 4 ? view.mGoalPiles.get(target) : view.mWorkPiles.get(target - 4));
        }
    }

    /** A tap through the window, which reaches only views that take it. */
    void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
        advance(200);
    }

    DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** Opens the menu from its button and clicks one of its buttons. */
    void menu(int button) {
        activity.mMenuButton.performClick();
        advance(500);
        click("menu", button);
    }

    void click(String dialog, int button) {
        dialog(dialog).getView().findViewById(button).performClick();
        advance(500);
    }

    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    List<Card> deck() {
        return (List<Card>) field(view.mDeckPile, "mDeck");
    }

    int goalTop(int pile) {
        return ((Card) field(view.mGoalPiles.get(pile), "mLastDrop")).mNumber;
    }
}
