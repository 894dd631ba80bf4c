// Stand-in for the support library's dynamic-animation, which no registry here serves: the
// listener types of an animation and the view property that the callers animate.
package android.support.animation;

import android.view.View;

public abstract class DynamicAnimation {
    public static final FloatPropertyCompat<View> ALPHA = new FloatPropertyCompat<View>("alpha") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }
}
