/*
 * Callback with no arguments, signalling that an undo happened.
 */
package com.evrilio.a234;

public interface OnUndo {
    void onUndo();
}
