/*
 * Plays a fireworks celebration over a View: twelve rockets launch from the bottom edge at
 * staggered times, each arcs upward and bursts into a 30-particle explosion, while a translucent
 * overlay fades in and later out. A TimeAnimator is started 1.5 s after construction through a
 * delayed post on the view, and it calls onTimeUpdate each frame. That method advances and prunes
 * the Firework and Explosion lists, computes the overlay alpha and invalidates the view, and draw
 * paints the overlay, rockets and explosions onto a supplied Canvas. Each Firework holds the
 * Explosion it triggers, and all pieces share mRandom and the screen size. The animation cancels
 * itself once every explosion has run its course, after which isFinished returns true.
 */
package com.evrilio.a234;

import android.animation.TimeAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VictoryAnimation implements TimeAnimator.TimeListener {

    /**
     * Overlay alpha from 0 to 180, set in onTimeUpdate from the total run time and read by draw.
     */
    private int mFadeAlpha;
    private final int mScreenWidth, mScreenHeight;
    private final Random mRandom = new Random();
    /**
     * Set to null by cancel, which the delayed start task checks before starting.
     */
    private TimeAnimator mTimeAnimator = new TimeAnimator();
    private final List<Firework> mFireworkList = new ArrayList<>();
    private final List<Explosion> mExplosionList = new ArrayList<>();
    private final View mView;
    private boolean mFinished = false;

    VictoryAnimation(int screenWidth, int screenHeight, View view) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mView = view;
        mTimeAnimator.setTimeListener(this);
        // Rocket i is scheduled at i*500 ms, jittered by about ±250 ms in Firework, so launches
        // span about 5.5 s. Explosions are listed in the same order but stay idle until their
        // rocket bursts.
        for (int i = 0; i < 12; i++) {
            Explosion explosion = new Explosion();
            mFireworkList.add(new Firework(i * 500, explosion));
            mExplosionList.add(explosion);
        }
        // If cancel runs before this 1500 ms delay ends, the null check keeps the animator from
        // starting.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimeAnimator != null)
                    mTimeAnimator.start();
            }
        }, 1500);
    }

    /**
     * Stops the animator, detaches this listener and drops the reference so isFinished reports
     * true; onTimeUpdate calls it once all explosions are gone.
     */
    void cancel() {
        mTimeAnimator.cancel();
        mTimeAnimator.setTimeListener(null);
        mTimeAnimator.removeAllListeners();
        mTimeAnimator = null;
        mFinished = true;
    }

    boolean isFinished() {
        return mFinished;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {

        // After a removal, i-- keeps the element shifted into slot i from being skipped. A
        // firework is removed only after it has exploded and its trail has fully shrunk.
        for (int i = 0; i < mFireworkList.size(); i++) {
            if (mFireworkList.get(i).update(deltaTime)) {
                mFireworkList.remove(i);
                i--;
            }
        }

        // An explosion reports done 4000 ms after it starts, and an idle one never does, so this
        // list empties only after every rocket has burst and its explosion has finished.
        for (int i = 0; i < mExplosionList.size(); i++) {
            if (mExplosionList.get(i).update(deltaTime)) {
                mExplosionList.remove(i);
                i--;
            }
        }

        // After cancelling, the frame still computes the fade and invalidates, so the final state
        // gets painted.
        if (mExplosionList.size() == 0)
            cancel();

        // The fade rises by 1/8 per ms and reaches the 180 cap at 1440 ms. Between 3000 and 8000
        // ms it is left unchanged, and from 8000 ms it falls, reaching 0 at 9440 ms.
        if (totalTime <= 3000)
            mFadeAlpha = (int)Math.min(180, totalTime / 8);
        else if (totalTime >= 8000)
            mFadeAlpha = (int)Math.max(0, 180 - (totalTime - 8000) / 8);

        mView.invalidate();
    }

    void draw(Canvas canvas, DrawingResources resources) {

        // The overlay dims whatever is already on the canvas, and then rockets and explosions are
        // painted on top of it.
        if (mFadeAlpha != 0) {
            resources.mFadePaint.setAlpha(mFadeAlpha);
            canvas.drawRect(0, 0, mScreenWidth, mScreenHeight, resources.mFadePaint);
        }

        for (Firework firework: mFireworkList)
            firework.draw(canvas, resources);

        for (Explosion explosion: mExplosionList)
            explosion.draw(canvas, resources);

    }

    /**
     * Thirty particles stay inert until the owning Firework calls start at its burst point; update
     * returns true 4000 ms after that.
     */
    class Explosion {

        List<Particle> mParticles = new ArrayList<>();
        long elapsed = 0;
        boolean mRunning = false;

        Explosion() {
            for (int i = 0; i < 30; i++)
                mParticles.add(new Particle());
        }

        void start(float x, float y) {
            for (Particle particle: mParticles)
                particle.create(x, y);

            mRunning = true;

            SoundManager.getInstance().fireworks();
        }

        boolean update(long deltaTime) {

            if (!mRunning) return false;

            for (Particle particle: mParticles)
                particle.update(deltaTime);

            elapsed += deltaTime;

            return (elapsed >= 4000);
        }

        void draw(Canvas canvas, DrawingResources resources) {
            if (!mRunning) return;

            for (Particle particle: mParticles)
                particle.draw(canvas, resources);
        }
    }

    class Firework {

        /**
         * x and y are the top-left of the rocket bitmap, vx is in pixels per second, and delay
         * counts down in milliseconds before launch.
         */
        float x, y, vx, elapsed, delay, peakHeight, fuseTime;
        int dt, rotation;
        Explosion mExplosion;
        static final int TRAIL_SIZE = 20;
        float[] tx = new float[TRAIL_SIZE];
        float[] ty = new float[TRAIL_SIZE];
        /**
         * Trail ring buffer: ts is the oldest sample and te the slot after the newest. It starts
         * with one sample at the launch point, and because te catching up with ts pushes ts
         * forward, at most 19 samples are kept.
         */
        int ts = 0, te = 1;
        boolean mFinished = false;

        Firework(long _delay, Explosion explosion) {

            mExplosion = explosion;

            x = mRandom.nextInt(mScreenWidth);
            y = mScreenHeight;

            elapsed = 0;

            dt = 0;

            rotation = 0;

            // Jitter runs from -250 to 249 ms and is clamped so the first rocket never gets a
            // negative delay.
            delay = Math.max(0, _delay + mRandom.nextInt(500) - 250);

            // Drifts toward the horizontal center at a quarter of the screen width per second; the
            // division is done on ints before the float conversion.
            vx = (x > mScreenWidth / 2? -mScreenWidth: mScreenWidth) / 4;

            // The peak height lies between one third of the screen height and the full screen
            // height.
            peakHeight = mScreenHeight * ((2.0f * mRandom.nextFloat()) + 1.0f) / 3.0f;

            // The fuse is 1600 to 1999 ms, just past the apex of the flight curve in update, so
            // bursts happen near the top.
            fuseTime = 1600 + mRandom.nextInt(400);

            tx[0] = x;
            ty[0] = y;
        }

        boolean update(long deltaTime) {

            // While the delay counts down, the rocket stays at the bottom and draw skips it.
            if (delay > 0) {
                delay -= deltaTime;
                return false;
            }

            if (!mFinished) {

                x += (vx * deltaTime / 1000);
                elapsed += deltaTime;
                // The height factor 0.00135t - 0.00000045t² peaks at t = 1500 ms with a value of
                // 1.0125, so the rocket rises slightly past peakHeight above the bottom edge
                // before it starts to fall.
                y = mScreenHeight - peakHeight * (elapsed * 0.00135f - elapsed * elapsed * 0.00000045f);
                // Cycles through bitmap frames 0, 1 and 2, changing every 100 ms.
                rotation = (int)(elapsed / 100.0f % 3);

                dt += deltaTime;
                // A trail sample is recorded every 50 ms, and the remainder is kept so the
                // sampling does not drift.
                if (dt >= 50) {
                    dt %= 50;

                    tx[te] = x;
                    ty[te] = y;
                    te = (te + 1) % TRAIL_SIZE;
                    if (ts == te)
                        ts = (ts + 1) % TRAIL_SIZE;
                }

                // The burst hands the current position to the paired Explosion, and the rocket
                // stops moving from then on.
                if (elapsed >= fuseTime) {
                    mExplosion.start(x, y);
                    mFinished = true;
                }

                return false;
            }
            else {
                // After the burst, the tail end drops one sample every 50 ms. Returning true once
                // the buffer is empty lets onTimeUpdate remove this firework.
                dt += deltaTime;
                if (dt >= 50) {
                    dt %= 50;
                    ts = (ts + 1) % TRAIL_SIZE;
                    return (ts == te);
                }

                return false;
            }
        }

        void draw(Canvas canvas, DrawingResources resources) {

            if (delay > 0) return;

            Paint paint = resources.mFireworkPaint;
            float maxWidth = 3.0f * resources.mBorderMargin;

            int color, stp;
            float sw, ux, uy, vx, vy;
            // Half the bitmap width offsets every line so the trail runs through the bitmap's
            // center, because bitmaps are drawn with their top-left at x, y.
            float cx = resources.mFireworkBitmap[0].getWidth() / 2;

            // Segments go from oldest to newest, and alpha and width grow by 1/20 per step; the
            // first segment gets alpha 12 and width maxWidth/20.
            for (int i = 0; i < TRAIL_SIZE; i++) {
                stp = ((ts + i) % TRAIL_SIZE);
                int enp = ((stp + 1) % TRAIL_SIZE);
                if (enp == te) break;
                ux = tx[stp];
                uy = ty[stp];
                vx = tx[enp];
                vy = ty[enp];
                color = (i + 1) * 255 / TRAIL_SIZE;
                sw = maxWidth * (i + 1) / TRAIL_SIZE;
                paint.setStrokeWidth(sw);
                paint.setAlpha(color);
                canvas.drawLine(ux + cx, uy + cx, vx + cx, vy + cx, paint);
            }

            // Connect the newest trail point to the current position using the last segment's paint settings
            int ic = (te - 1 + TRAIL_SIZE) % TRAIL_SIZE;
            ux = tx[ic];
            uy = ty[ic];
            vx = x;
            vy = y;
            canvas.drawLine(ux + cx, uy + cx, vx + cx, vy + cx, paint);

            // In flight the rocket bitmap is drawn. After the burst only a dot stays at the end of
            // the shrinking trail, until the trail is empty.
            if (!mFinished) {
                canvas.drawBitmap(resources.mFireworkBitmap[rotation], x, y, null);
                return;
            }

            if (ts == te) return;

            Paint pointPaint = resources.mFireworkPointPaint;
            // Copies the width and alpha that the last trail segment left on the shared paint.
            pointPaint.setStrokeWidth(paint.getStrokeWidth());
            pointPaint.setAlpha(paint.getAlpha());
            canvas.drawPoint(x + cx, y + cx, pointPaint);
        }

    }

    /**
     * One spark of an explosion, with a trail ring buffer handled the same way as in Firework.
     */
    class Particle {

        float x, y, vx, vy;
        int rotation, elapsed, dt;
        int alpha;
        float[] tx = new float[TRAIL_SIZE];
        float[] ty = new float[TRAIL_SIZE];
        int ts = 0, te = 1;
        static final int TRAIL_SIZE = 20;

        void create(float _x, float _y) {
            x = _x;
            y = _y;
            double angle = 2.0 * Math.PI * mRandom.nextFloat();
            float v = 0.9f + 0.1f * mRandom.nextFloat();
            // Speed is 0.9 to 1.0 of a quarter screen height per second, stored per millisecond
            // because update multiplies it by deltaTime. For example, a 2000 px tall screen gives
            // 0.45 to 0.5 px/ms.
            vx = v * (float)Math.cos(angle) * (float)mScreenHeight / 4000;
            vy = v * (float)Math.sin(angle) * (float)mScreenHeight / 4000;

            alpha = 255;

            rotation = 0;
            elapsed = 0;

            tx[0] = x;
            ty[0] = y;
        }

        void update(long deltaTime) {
            x += vx * deltaTime;
            y += vy * deltaTime;
            // Gravity: each update adds screenHeight/200000 to the downward speed, whatever the
            // value of deltaTime.
            vy += (float)mScreenHeight / 200000;

            elapsed += deltaTime;
            rotation = (elapsed / 100) % 3;

            // The spark is fully opaque for the first second. After that alpha is (3000 -
            // elapsed)*255/3000, which jumps to 170 at 1000 ms and reaches 0 at 3000 ms.
            if (elapsed >= 1000)
                alpha = Math.max(0, (3000 - elapsed) * 255 / 3000);

            dt += deltaTime;
            if (dt >= 50) {
                dt %= 50;

                tx[te] = x;
                ty[te] = y;
                te = (te + 1) % TRAIL_SIZE;
                if (ts == te)
                    ts = (ts + 1) % TRAIL_SIZE;
            }
        }

        void draw(Canvas canvas, DrawingResources resources) {

            Paint paint = resources.mFireworkPaint;
            float maxWidth = 3.0f * resources.mBorderMargin;

            int color, stp;
            float sw, ux, uy, vx, vy;
            float cx = resources.mFireworkBitmap[0].getWidth() / 2;

            for (int i = 0; i < TRAIL_SIZE; i++) {
                stp = ((ts + i) % TRAIL_SIZE);
                int enp = ((stp + 1) % TRAIL_SIZE);
                if (enp == te) break;
                ux = tx[stp];
                uy = ty[stp];
                vx = tx[enp];
                vy = ty[enp];
                // Trail alpha is also scaled by the spark's own fade, so the trail disappears
                // along with the spark.
                color = alpha * (i + 1) / TRAIL_SIZE;
                sw = maxWidth * (i + 1) / TRAIL_SIZE;
                paint.setStrokeWidth(sw);
                paint.setAlpha(color);
                canvas.drawLine(ux + cx, uy + cx, vx + cx, vy + cx, paint);
            }

            // Connect the newest trail point to the current position using the last segment's paint settings
            int ic = (te - 1 + TRAIL_SIZE) % TRAIL_SIZE;
            ux = tx[ic];
            uy = ty[ic];
            vx = x;
            vy = y;
            canvas.drawLine(ux + cx, uy + cx, vx + cx, vy + cx, paint);

            // At full opacity the bitmap is drawn without a paint. Fading sparks use the shared
            // firework paint with their alpha, and fully faded sparks are not drawn.
            if (alpha == 255)
                canvas.drawBitmap(resources.mFireworkBitmap[rotation], x, y, null);
            else if (alpha > 0) {
                resources.mFireworkPaint.setAlpha(alpha);
                canvas.drawBitmap(resources.mFireworkBitmap[rotation], x, y, resources.mFireworkPaint);
            }
        }


    }

}
