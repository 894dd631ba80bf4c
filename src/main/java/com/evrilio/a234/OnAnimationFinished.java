/*
 * Called with the item once its x and y motion has finished.
 */
package com.evrilio.a234;

public interface OnAnimationFinished {
    void onAnimationFinished(Movable movable);
}
