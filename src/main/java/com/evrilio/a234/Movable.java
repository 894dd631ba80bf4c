/*
 * Base for drawable items that glide to a position and scale with spring physics. Three
 * SpringAnimations drive x, y and mScale through the property adapters below, and every frame
 * invalidates the host view so it redraws at the new values. One optional listener is told when
 * neither the x nor the y spring is still running. A static switch turns every Movable's motion
 * into instant jumps.
 */
package com.evrilio.a234;

import android.support.animation.DynamicAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.view.View;

abstract class Movable extends DrawableItem {
    /**
     * The springs are bound to this object and write its fields through XProperty, YProperty and
     * ScaleProperty.
     */
    private final SpringAnimation mMoveXAnimation = new SpringAnimation(this, new XProperty());
    private final SpringAnimation mMoveYAnimation = new SpringAnimation(this, new YProperty());
    private final SpringAnimation mScaleAnimation = new SpringAnimation(this, new ScaleProperty());
    private float mDampingRatio;
    private float mStiffness;
    /**
     * One listener per item; setting a new one replaces the old, and null removes it.
     */
    private OnAnimationFinished mOnAnimationFinishedListener;
    /**
     * Static, so disable and enable affect every Movable at once.
     */
    private static boolean mDisabled;

    Movable(float posX, float posY, final View view) {
        super(posX, posY);

        mMoveXAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // Redraw on every spring step so draw sees the moving position.
                view.invalidate();
            }
        });
        mMoveYAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                view.invalidate();
            }
        });
        mScaleAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                view.invalidate();
            }
        });
        // Low-bouncy damping and stiffness 400 are shared by all three springs; changing them
        // alters the speed and overshoot of every move and scale.
        mDampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY;
        mStiffness = 400.0f;

        DynamicAnimation.OnAnimationEndListener animationListener = new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // Both x and y end here; the check fires the listener only when the other axis has
                // also stopped, and cancelled ends count too. The scale spring has no end
                // listener, so scaling never triggers it.
                if (mOnAnimationFinishedListener != null && !mMoveXAnimation.isRunning() && !mMoveYAnimation.isRunning() ) {
                    mOnAnimationFinishedListener.onAnimationFinished(Movable.this);
                }
            }
        };

        mMoveXAnimation.addEndListener(animationListener);
        mMoveYAnimation.addEndListener(animationListener);
    }

    static void disable() {
        mDisabled = true;
    }

    static void enable() {
        mDisabled = false;
    }

    void setOnAnimationFinishedListener(OnAnimationFinished listener) {
        mOnAnimationFinishedListener = listener;
    }

    boolean isMoving() {
        return mMoveXAnimation.isRunning() || mMoveYAnimation.isRunning();
    }

    void moveTo(float coordX, float coordY) {
        // When disabled the item jumps to the target and the listener runs synchronously, even if
        // the item was already there.
        if (mDisabled) {
            x = coordX;
            y = coordY;
            if (mOnAnimationFinishedListener != null) {
                mOnAnimationFinishedListener.onAnimationFinished(this);
            }
        } else {
            // A running spring is retargeted so motion carries on from its current speed;
            // otherwise a new spring is built and started from the current x.
            if (mMoveXAnimation.isRunning()) {
                mMoveXAnimation.animateToFinalPosition(coordX);
            } else {
                mMoveXAnimation.cancel();
                mMoveXAnimation
                        .setSpring(new SpringForce(coordX)
                                .setDampingRatio(mDampingRatio)
                                .setStiffness(mStiffness))
                        .start();
            }

            if (mMoveYAnimation.isRunning()) {
                mMoveYAnimation.animateToFinalPosition(coordY);
            } else {
                mMoveYAnimation.cancel();
                mMoveYAnimation
                        .setSpring(new SpringForce(coordY)
                                .setDampingRatio(mDampingRatio)
                                .setStiffness(mStiffness))
                        .start();
            }
        }
    }

    void scaleTo(float scale){
        // Disabled scaling jumps straight to the target, with no callback.
        if (mDisabled) {
            mScale = scale;
        } else {
            if (mScaleAnimation.isRunning()) {
                mScaleAnimation.animateToFinalPosition(scale);
            } else {
                mScaleAnimation.cancel();
                mScaleAnimation
                        .setSpring(new SpringForce(scale)
                                .setDampingRatio(mDampingRatio)
                                .setStiffness(mStiffness))
                        .start();
            }
        }
    }

    /**
     * Adapter that lets a SpringAnimation read and write the item's x field.
     */
    static class XProperty extends FloatPropertyCompat<Movable> {
        XProperty() {
            super("X");
        }

        @Override
        public float getValue(Movable object) {
            return object.x;
        }

        @Override
        public void setValue(Movable object, float value) {
            object.x = value;
        }
    }

    static class YProperty extends FloatPropertyCompat<Movable> {
        YProperty() {
            super("Y");
        }

        @Override
        public float getValue(Movable object) {
            return object.y;
        }

        @Override
        public void setValue(Movable object, float value) {
            object.y = value;
        }
    }

    static class ScaleProperty extends FloatPropertyCompat<Movable> {
        ScaleProperty() {
            super("Scale");
        }

        @Override
        public float getValue(Movable object) {
            return object.mScale;
        }

        @Override
        public void setValue(Movable object, float value) {
            object.mScale = value;
        }
    }

}
