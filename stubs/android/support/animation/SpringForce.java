// Stand-in for the support library's dynamic-animation, which no registry here serves: a damped
// spring (unit mass) pulling towards its final position.
package android.support.animation;

public final class SpringForce {
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;

    float mFinalPosition;
    float mStiffness = 1500f;
    float mDampingRatio = 0.5f;

    public SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    /** Acceleration at the given value and velocity. */
    float acceleration(float value, float velocity) {
        return -mStiffness * (value - mFinalPosition)
                - 2f * mDampingRatio * (float) Math.sqrt(mStiffness) * velocity;
    }
}
