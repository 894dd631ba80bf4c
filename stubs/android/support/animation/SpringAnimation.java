// Stand-in for the support library's dynamic-animation, which no registry here serves: a spring
// stepped frame by frame on the main thread's Choreographer. Each frame sets the property and calls
// the update listeners; once it settles it lands exactly on the final position and calls the end
// listeners, which cancel() calls too.
package android.support.animation;

import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

public final class SpringAnimation extends DynamicAnimation implements Choreographer.FrameCallback {
    private static final float SETTLED_DISTANCE = 0.01f;
    private static final float SETTLED_VELOCITY = 0.1f;

    private final Object mObject;
    @SuppressWarnings("rawtypes")
    private final FloatPropertyCompat mProperty;
    private final List<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
    private final List<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private SpringForce mSpring;
    private boolean mRunning;
    private float mValue;
    private float mVelocity;
    private long mLastFrameNanos;

    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property) {
        mObject = object;
        mProperty = property;
    }

    public SpringAnimation setSpring(SpringForce spring) {
        mSpring = spring;
        return this;
    }

    public SpringAnimation addUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.add(listener);
        return this;
    }

    public SpringAnimation addEndListener(OnAnimationEndListener listener) {
        mEndListeners.add(listener);
        return this;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @SuppressWarnings("unchecked")
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mValue = mProperty.getValue(mObject);
        mVelocity = 0;
        mLastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Moves the target of the spring, which keeps its velocity if running, or starts it. */
    public void animateToFinalPosition(float finalPosition) {
        mSpring.mFinalPosition = finalPosition;
        start();
    }

    public void cancel() {
        if (mRunning) {
            end(true);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        // The first frame only takes the time; later ones step the spring in 1 ms steps.
        long steps = mLastFrameNanos == 0 ? 0 : (frameTimeNanos - mLastFrameNanos) / 1000000;
        mLastFrameNanos = frameTimeNanos;
        for (long i = 0; i < steps; i++) {
            mVelocity += mSpring.acceleration(mValue, mVelocity) * 0.001f;
            mValue += mVelocity * 0.001f;
        }
        boolean settled = Math.abs(mValue - mSpring.mFinalPosition) < SETTLED_DISTANCE
                && Math.abs(mVelocity) < SETTLED_VELOCITY;
        if (settled) {
            mValue = mSpring.mFinalPosition;
            mVelocity = 0;
        }
        mProperty.setValue(mObject, mValue);
        for (OnAnimationUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAnimationUpdate(this, mValue, mVelocity);
        }
        if (settled) {
            end(false);
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    private void end(boolean canceled) {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(this);
        for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
            listener.onAnimationEnd(this, canceled, mValue, mVelocity);
        }
    }
}
