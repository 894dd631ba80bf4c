/*
 * Runs a falling-star effect: 20 stars start about 200 ms apart from the top of the screen and
 * fall, each leaving a fading trail. A TimeAnimator, started 1.5 s after construction, passes each
 * frame's elapsed time to every star, drops stars that are done, and invalidates the view so draw
 * repaints. A star that passes the bottom stops, shows a point while its trail shrinks, and is
 * removed once the trail is gone. cancel stops the animator and marks the effect finished.
 */
package com.evrilio.a234;

import android.animation.TimeAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DefeatAnimation implements TimeAnimator.TimeListener {
    DefeatAnimation(int width, int height, View view) {
        mScreenWidth = width;
        mScreenHeight = height;
        mView = view;

        mTimeAnimator.setTimeListener(this);

        int i = 0;
        // Star i waits i × 200 ms before it starts, e.g. the last star waits 3800 ms.
        for (; i < 20; i++) {
            mStarList.add(new Star(i * 200));
        }

        // If cancel ran during the 1500 ms delay, the animator is already null, so the effect is
        // only marked finished.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimeAnimator != null) {
                    mTimeAnimator.start();
                }
                else {
                    mFinished = true;
                }
            }
        }, 1500);
    }

    void cancel() {
        // The animator is nulled afterwards, so the delayed start in the constructor can tell that
        // the effect was cancelled.
        mTimeAnimator.cancel();
        mTimeAnimator.setTimeListener(null);
        mTimeAnimator.removeAllListeners();
        mTimeAnimator = null;
        mFinished = true;
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long elapsedTime) {

        for (int i = 0; i < mStarList.size(); i++) {
            if (mStarList.get(i).update(elapsedTime)) {
                mStarList.remove(i);
                // Stepping back after a removal keeps the element that slid into index i from
                // being skipped.
                i--;
            }
        }

        // Once every star has been removed, the animator stops and isFinished turns true.
        if (mStarList.size() == 0) {
            cancel();
        }

        mView.invalidate();
    }


    void draw(Canvas canvas, DrawingResources resources) {
        for (Star star : mStarList) {
            star.draw(canvas, resources);
        }
    }

    class Star {
        /**
         * x and y are the position, t is the time spent falling, and s is the remaining start
         * delay in milliseconds.
         */
        float x, y, t, s;
        float[] tx, ty;
        static final int TRAIL_SIZE = 20;
        /**
         * ts and te are the oldest trail index and the next write index of the ring buffer; dt
         * collects time between trail steps, rotation selects one of eight star bitmaps, and dir 7
         * steps backwards because adding 7 modulo 8 equals subtracting 1.
         */
        int ts, te, dt, rotation, dir;
        boolean mFinished;

        Star(long starttime) {
            tx = new float[TRAIL_SIZE];
            ty = new float[TRAIL_SIZE];
            ts = 0;
            te = 1;
            // The horizontal start lies in [w/20, w/20 + 0.9w); for w = 1000 that is 50 to 949.
            x = mRandom.nextInt(mScreenWidth * 9 / 10) + mScreenWidth / 20;
            y = -50;
            t = 0;
            mFinished = false;
            dt = 0;
            rotation = 0;
            dir = !mRandom.nextBoolean() ? 7 : 1;
            // Adds up to 75 ms of jitter either way, clamped at zero, so the first star may start
            // at once.
            s = Math.max(0, starttime + mRandom.nextInt(150) - 75);
            tx[0] = x;
            ty[0] = y;
        }

        boolean update(long deltatime) {
            if (s > 0) {
                s -= deltatime;
                return false;
            }
            if (!mFinished) {
                t += deltatime;
                // The fall is linear and crosses the full screen height in 6000 ms.
                y = t * mScreenHeight / 6000;
                dt += deltatime;
                // Every 80 ms of falling, the star turns one step and records a trail point.
                if (dt >= 80) {
                    dt %= 80;
                    rotation = (rotation + dir) % 8;
                    tx[te] = x;
                    ty[te] = y;
                    te = (te + 1) % TRAIL_SIZE;
                    // When the buffer is full, the oldest point is dropped so the write index
                    // never overtakes the start.
                    if (ts == te)
                        ts = (ts + 1) % TRAIL_SIZE;
                }
                if (y > mScreenHeight) {
                    mFinished = true;
                }
                return false;
            }
            else {
                dt += deltatime;
                // After landing, one trail point is dropped every 50 ms; true is returned once the
                // trail is empty, which tells the caller to remove the star.
                if (dt >= 50) {
                    dt %= 50;
                    ts = (ts + 1) % TRAIL_SIZE;
                    return ts == te;
                }
                return false;
            }
        }

        void draw(Canvas c, DrawingResources resources) {
            if (s > 0) {
                return;
            }

            Paint paint = resources.mStarPaint;
            float margin = 3 * resources.mBorderMargin;
            Bitmap[] starBitmaps = resources.mStarBitmap;
            // Half the bitmap width shifts trail points to the center of the star bitmap.
            float middle = starBitmaps[0].getWidth() / 2;
            int i = 0;

            // Draw trail
            for (; i < TRAIL_SIZE; i++) {
                int p1 = (ts + i) % TRAIL_SIZE;
                int p2 = (p1 + 1) % TRAIL_SIZE;
                if (p2 == te)
                    break;
                // Opacity and stroke width grow from the oldest segment to the newest, e.g. alpha
                // 12 for i = 0 and 255 for i = 19.
                int alpha = ((i + 1) * 255 / TRAIL_SIZE);
                paint.setStrokeWidth(((i + 1) * margin) / TRAIL_SIZE);
                paint.setAlpha(alpha);
                c.drawLine(tx[p1] + middle, ty[p1] + middle, tx[p2] + middle, ty[p2] + middle, paint);
            }
            // The last segment joins the newest stored point to the current position, drawn with
            // the paint settings left by the loop.
            i = (te - 1 + TRAIL_SIZE) % TRAIL_SIZE;
            c.drawLine(tx[i] + middle, ty[i] + middle, x + middle, y + middle, paint);

            // Draw star
            if (!mFinished) {
                c.drawBitmap(resources.mStarBitmap[rotation], x, y, null);
            }
            // Draw Fireworks
            else if (ts != te) {
                // The point takes the width and fade of the last trail segment, so it shrinks and
                // fades together with the trail.
                Paint p = resources.mFireworkPointPaint;
                p.setStrokeWidth(paint.getStrokeWidth());
                p.setAlpha(paint.getAlpha());
                c.drawPoint(x + middle, y + middle, p);
            }
        }
    }

    private final int mScreenWidth, mScreenHeight;
    /**
     * Not final, because cancel sets it to null.
     */
    private TimeAnimator mTimeAnimator = new TimeAnimator();
    private final View mView;
    private final Random mRandom = new Random();
    private final List<Star> mStarList = new ArrayList<>();
    private boolean mFinished = false;
}
